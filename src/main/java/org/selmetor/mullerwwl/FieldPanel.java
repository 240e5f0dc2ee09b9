/*
 * Shows one field as a read-only source pane beside an editable translation pane, and keeps the
 * translation pane in step with the language chosen in a shared LanguageSelectionModel. On each
 * language event it saves the editor's text for the old language into the FieldToTranslate, then
 * loads the stored text for the new one. Fields whose text looks like HTML switch both panes to
 * HTML rendering. They also gain a row with a label and a button that copies the source markup
 * into the editor.
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.text.StyledEditorKit;

import org.selmetor.mullerwwl.event.LanguageSelectionAdapter;
import org.selmetor.mullerwwl.event.LanguageSelectionEvent;
import org.selmetor.mullerwwl.event.LanguageSelectionModel;

public class FieldPanel extends JPanel {

	private FixedSizeEditorPane sourceTextPanel;
	private FixedSizeEditorPane epanel;
	private GridBagLayout layout;
	private FieldToTranslate ftt;
	private JLabel html;
	private JButton copyHtml;
	private Language currentLanguage;
	private FieldsContainer fieldsContainer;

	private static String textMime = "text/plain; charset=UTF-8";
	private static String htmlMime = "text/html; charset=UTF-8";

	public FieldPanel(FieldToTranslate ftt, final LanguageSelectionModel langsel, FieldsContainer fc) {
		this.ftt = ftt;
		fieldsContainer = fc;

		langsel.addSelectionListener(new LanguageSelectionAdapter(){
			public void onEventFired(LanguageSelectionEvent lse) {
				changeLanguage(lse);
			}
		});

		layout = new GridBagLayout();
		setLayout(layout);

		epanel = new FixedSizeEditorPane(textMime, "", this);
		epanel.setEditorKitForContentType(textMime, new StyledEditorKit());
		sourceTextPanel = new FixedSizeEditorPane(textMime, ftt.getText(), this);
		sourceTextPanel.setEditable(false);
		// Moves each channel three quarters of the way toward 256: LIGHT_GRAY's 192 gives (192 +
		// 768) >> 2 = 240.
		final Color VERY_LIGHT_GRAY = new Color((Color.LIGHT_GRAY.getRed() + 768) >> 2,
				                                (Color.LIGHT_GRAY.getGreen() + 768) >> 2,
				                                (Color.LIGHT_GRAY.getBlue() + 768) >> 2);
		sourceTextPanel.setBackground(VERY_LIGHT_GRAY);
		html = new JLabel("This is preformatted HTML text");
		html.setBorder(new EtchedBorder());

		copyHtml = new JButton("->> Copy HTML text");

		GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,1d,30d,GridBagConstraints.CENTER
				,GridBagConstraints.BOTH,new Insets(2,2,2,2), 0,0);
		add(sourceTextPanel,gbc);
		gbc.gridx++;
		add(epanel,gbc);

		currentLanguage = langsel.getLanguage();

		// Treats the text as HTML when a '>' follows its first '<'. "a <b> c" qualifies, while "x
		// > y < z" does not because its first '>' comes before the '<'.
		int tagOpenIdx = ftt.getText().indexOf('<');
		int tagCloseIdx = ftt.getText().indexOf('>');
		if (tagOpenIdx >= 0 && tagCloseIdx > tagOpenIdx) {
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.weighty = 1;
			add(html, gbc);
			gbc.gridx++;
			add(copyHtml, gbc);

			copyHtml.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					copyHtmlClicked();
				}
			});

			copyHtml.setEnabled(false);
			copyHtml.setVisible(false);

			// Runs after currentLanguage is set, because it loads the translation for that
			// language.
			setHtmlMime();
		}

		setBorder(new EtchedBorder());
	}

	/**
	 * Changing a pane's content type replaces its document, so both texts are set again
	 * afterwards.
	 */
	private void setHtmlMime() {
		sourceTextPanel.setContentType(htmlMime);
		epanel.setContentType(htmlMime);
		sourceTextPanel.setText(ftt.getText());
		epanel.setText(ftt.getTranslatedText(getCurrentLanguage()));

		copyHtml.setEnabled(true);
		copyHtml.setVisible(true);
	}

	private void copyHtmlClicked(){
		int resp = JOptionPane.showConfirmDialog(this, "Translated text will be overwritten. Proceed?", "TransPanel", JOptionPane.YES_NO_OPTION);
		if(resp == JOptionPane.YES_OPTION){
			epanel.setText(sourceTextPanel.getText());
		}
	}

	private void changeLanguage(LanguageSelectionEvent lse){
		System.out.println(ftt.getFieldId() + " Newlang: " + lse.getLanguage());
		// Blank editor text is not saved, so clearing the editor keeps any stored translation for
		// the old language. setTranslatedText throws if that language is not one the document
		// requires.
		if(epanel.getText().trim().length() > 0){
			System.out.println("Saving text for oldlang: " + currentLanguage);
			System.out.println(epanel.getText());
			ftt.setTranslatedText(currentLanguage, epanel.getText());
		}

		currentLanguage = lse.getLanguage();
		sourceTextPanel.setText(ftt.getText());
		updateTranslatedField();
	}

	public Dimension getPreferredSize(){
		Dimension defaultpref = super.getPreferredSize();
		// Width comes from Utilities.getRelativeSize(0.99), while height stays at the layout's own
		// preferred height.
		Dimension screenpref = Utilities.getRelativeSize(0.99);
		screenpref.height = defaultpref.height;
		return screenpref;
	}

	/**
	 * A missing translation shows as an empty editor.
	 */
	public void updateTranslatedField() {
		String curtrans = ftt.getTranslatedText(currentLanguage);

		System.out.println(ftt.getFieldId() + " Retrieving text for language " + currentLanguage);
		if(curtrans == null){
			curtrans = "";
		}
		System.out.println(curtrans);

		epanel.setText(curtrans);
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public FieldToTranslate getFieldToTranslate() {
		return ftt;
	}

	public FieldsContainer getFieldsContainer() {
		return fieldsContainer;
	}

	public FixedSizeEditorPane getTranslationPanel() {
		return epanel;
	}

	public FixedSizeEditorPane getSourcePanel() {
		return sourceTextPanel;
	}

}
