/*
 * Shows one checkbox per language, labelled with its language code and stacked in a single column,
 * and pre-ticks those found in the selected list. getSelectedLanguages reads the ticks back in the
 * original list order.
 */
package org.selmetor.mullerwwl;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LanguageChoice extends JPanel {

	/**
	 * checks[i] and langs[i] always refer to the same language, and getSelectedLanguages relies on
	 * this index pairing.
	 */
	private JCheckBox[] checks;
	private Language[] langs;

	public LanguageChoice(List<Language> languages, List<Language> selected) {
		setLayout(new GridLayout(languages.size(), 1));
		checks = new JCheckBox[languages.size()];
		langs = new Language[languages.size()];
		langs = languages.toArray(langs);
		for (int i = 0; i < checks.length; i++) {
			Language lang = languages.get(i);
			checks[i] = new JCheckBox(lang.getLangCode());
			checks[i].setSelected(selected.contains(lang));
			add(checks[i]);
		} // End for
	}

	public List<Language> getSelectedLanguages() {
		List<Language> result = new LinkedList();
		for (int i = 0; i < checks.length; i++) {
			if (checks[i].isSelected()) result.add(langs[i]);
		} // End for
		return result;
	}

} // End of LanguageChoice

// End of LanguageChoice.java
