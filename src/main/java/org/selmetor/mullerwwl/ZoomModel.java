package org.selmetor.mullerwwl;

import com.zenbetia.binding.GenericListenersList;

import org.selmetor.mullerwwl.event.ZoomAdapter;
import org.selmetor.mullerwwl.event.ZoomEvent;

/**
 * This class models the logic behind the zooming abstraction. Different output UI
 * can react to requests to change the zoom applied on the shown stuff.
 *
 */
public class ZoomModel {
	private double zoomFactor;
	private double delta;

	private GenericListenersList<ZoomEvent, ZoomAdapter> listeners;

	public ZoomModel() {
		// The model starts unzoomed, and each inc or dec step is 0.1.
		zoomFactor = 1.0d;
		setDelta(0.1d);
		listeners = new GenericListenersList<ZoomEvent, ZoomAdapter>();
	}

	/**
	 * @return the {@code double} zoom factor currently set in the model.
	 */
	public double getZoomFactor() {
		return zoomFactor;
	}

	/**
	 * Set the new zoom factor ignoring any value not greater than zero.
	 * @param newZoomFactor
	 */
	public void setZoomFactor(double newZoomFactor) {
		// fire is computed before the range check; a value of zero or less is dropped silently and
		// fires nothing.
		boolean fire = (newZoomFactor != zoomFactor);
		if (newZoomFactor > 0) {
			zoomFactor = newZoomFactor;
			// Setting the same factor again stores it but notifies no one.
			if (fire)
				listeners.fireEvent(new ZoomEvent(zoomFactor));
		}
	}

	/**
	 * Increase zooming the increase (delta) previously specified otherwise
	 * a default value
	 */
	public void incZoom() {
		setZoomFactor(zoomFactor + delta);
	}

	/**
	 * Decrease zooming of the decrement (delta) previously specified otherwise
	 * a default value
	 */
	public void decZoom() {
		// A step that would bring the factor to zero or below is ignored, so the factor stays
		// positive.
		setZoomFactor(zoomFactor - delta);
	}

	/**
	 * Add an object interested in the ZoomEvent@see ZoomEvent.
	 * @param za
	 */
	public void addListener(ZoomAdapter za) {
		listeners.addListener(za);
	}

	/**
	 * The increase and decrease value when the incZoom and decZoom are called.
	 * @return the delta added to the current zoomFactor when incZoom is called
	 */
	public double getDelta() {
		return delta;
	}

	/**
	 * The increase and decrease value when the incZoom and decZoom are called.
	 * @param delta the new value for the delta
	 */
	public void setDelta(double delta) {
		// delta is not checked; a negative value swaps the effect of incZoom and decZoom.
		this.delta = delta;
	}
}
