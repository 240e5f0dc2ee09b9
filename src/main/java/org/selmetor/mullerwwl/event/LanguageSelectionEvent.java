package org.selmetor.mullerwwl.event;

import org.selmetor.mullerwwl.Language;

/**
 * Event to notify language selection changes
 *
 */
public final class LanguageSelectionEvent {
	private Language language;
	/**
	 * @param lang the newly selected language
	 */
	public LanguageSelectionEvent(Language lang) {
		// Holds the language passed to setLanguage, which is the value now stored in the model.
		language = lang;
	}

	/**
	 * 
	 * @return the selected language
	 */
	public Language getLanguage(){
		return language;
	}
}
