package org.selmetor.mullerwwl.event;

import com.zenbetia.binding.GenericListener;

/**
 * Directly implementable listener of {@code ZoomEvent}s
 *
 */
public abstract class ZoomAdapter implements GenericListener<ZoomEvent> {

}
