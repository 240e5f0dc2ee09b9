package org.selmetor.mullerwwl;

import java.util.Objects;

/**
 * A language of an order, as its LangCode and LangId attributes give it. A plain JavaBean, so that
 * Main can keep the chosen languages in the config file through XMLEncoder.
 */
public class Language {

	private String langCode;
	private String langId;

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getLangId() {
		return langId;
	}

	public void setLangId(String langId) {
		this.langId = langId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Language)) return false;
		Language l = (Language)o;
		return Objects.equals(langCode, l.langCode) && Objects.equals(langId, l.langId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(langCode, langId);
	}

	/**
	 * The code, as the tab's language box shows it.
	 */
	@Override
	public String toString() {
		return langCode;
	}

} // End of Language

// End of Language.java
