package org.selmetor.mullerwwl.event;

/**
 * Event to notify Zooming changes
 *
 */
public class ZoomEvent {
	private double newZoom;
	/**
	 * @param newZoom the new value of zooming
	 */
	public ZoomEvent(double newZoom) {
		// Holds the factor already stored in the model when the event is built.
		this.newZoom = newZoom;
	}

	public double getNewZoomFactor(){
		return newZoom;
	}
}
