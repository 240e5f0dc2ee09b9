package org.selmetor.mullerwwl.event;

import com.zenbetia.binding.GenericListener;

/**
 * Directly implementable listener of {@code LanguageSelectionEvent}s
 *
 */
public abstract class LanguageSelectionAdapter implements
		GenericListener<LanguageSelectionEvent> {
}
