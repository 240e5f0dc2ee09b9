package org.selmetor.mullerwwl.event;

import com.zenbetia.binding.GenericListenersList;

import org.selmetor.mullerwwl.Language;

/**
 * This model represent the current language selected for translation. If different from the current during setting
 * a <code>LanguageSelectionEvent</code> is fired.
 *
 */
public class LanguageSelectionModel {
	private Language language;
	private GenericListenersList<LanguageSelectionEvent, LanguageSelectionAdapter> listeners;

	public LanguageSelectionModel(){
		listeners = new GenericListenersList<LanguageSelectionEvent, LanguageSelectionAdapter>();
	}

	/**
	 * @return the current language set in the model.
	 */
	public Language getLanguage() {
		return language;
	}

	/**
	 * In certain situation is convenient to force a notification to listeners for the current language. Use with care.
	 */
	public void forceFireLanguageSelectionChanged(){
		Language saved = language;
		// Clearing the field first makes setLanguage see a change, so the event fires even when
		// the language is the same.
		language = null;
		setLanguage(saved);
	}

	/**
	 * Set the new target language if different from the current (or null) and fire a <code>LanguageSelectionEvent</code>
	 * @param lang the new language to be set.
	 */
	public void setLanguage(Language lang) {
		// A null lang always fires, so forceFireLanguageSelectionChanged notifies even before any
		// language is set; before the first call language is null, and any non-null lang fires.
		boolean fire = (lang == null || !lang.equals(language));
		language = lang;
		if (fire)
			listeners.fireEvent(new LanguageSelectionEvent(lang));
	}

	/**
	 * Add an object interested in the <code>LanguageSelectionEvent</code>.
	 * @param l the new listener.
	 */
	public void addSelectionListener(LanguageSelectionAdapter l) {
		listeners.addListener(l);
	}
}
