/*
 * Builds the editing view for one document: a combo box of its translation languages and labels
 * with its document and order IDs on top, and below them a scrolling stack of one FieldPanel per
 * field. Every FieldPanel listens to a shared LanguageSelectionModel, and the combo box updates
 * that model on each selection. Switching language therefore makes all fields save and reload
 * their translations together.
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.selmetor.mullerwwl.event.LanguageSelectionModel;

public class DocumentPanel extends JPanel {
	
	private DocumentToTranslate dtt;
	private JComboBox languages;
	private JLabel documentId;
	private JLabel orderId;
	private FieldsScrollPane fsp;
	private LanguageSelectionModel langsel;

	public DocumentPanel(DocumentToTranslate dtt, List<Language> preferredLanguages) {
		this.dtt = dtt;
		
		List<Language> langs = dtt.getTranslationLanguages();
		Language[] allTheLangs = new Language[langs.size()];
		langs.toArray(allTheLangs);
		languages = new JComboBox(allTheLangs);
		
		// Picks the first document language, in the document's order, that also appears in
		// preferredLanguages. For example, document [de, fr, it] with preferred [it, fr] selects
		// fr at index 1. With no match or a null list, index 0 is used, so the document must list
		// at least one translation language.
		int preferredLangIndex = -1;
		if(preferredLanguages != null) {
			for(int i=0; i<allTheLangs.length && preferredLangIndex < 0; i++){
				if (preferredLanguages.contains(allTheLangs[i])) {
					preferredLangIndex = i;
				}
			}
		}
		
		if (preferredLangIndex < 0) {
			preferredLangIndex = 0;
		}
		
		languages.setSelectedIndex(preferredLangIndex);
		
		// The model gets its language before the FieldPanels are built, because each panel reads
		// its starting language from it.
		langsel = new LanguageSelectionModel();
		langsel.setLanguage(allTheLangs[preferredLangIndex]);
				
		documentId = new JLabel("Document ID: " + dtt.getDocId());
		orderId = new JLabel("Order ID: " + dtt.getOrderId());
		
		List<FieldToTranslate> fields = dtt.getTextsToTranslate();
		FieldsContainer fc = new FieldsContainer();
		for(FieldToTranslate ftt : fields){
			FieldPanel fp = new FieldPanel(ftt, langsel,fc);
			fc.addPanel(fp);
		}
		
		fc.validate();	

		fsp = new FieldsScrollPane(fc);
		
		langsel.setLanguage((Language)languages.getSelectedItem());
		languages.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				langsel.setLanguage((Language)languages.getSelectedItem());
			}
		});
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,2,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0);
		add(languages,gbc);
		gbc.gridx++;
		add(documentId,gbc);
		gbc.gridx++;
		add(orderId,gbc);
		gbc.gridx=0;
		gbc.gridy++;
		gbc.gridwidth=3;
		// Row weights of 1 and 50 give almost all extra height to the fields scroll pane.
		gbc.weighty=50;
		add(fsp,gbc);
	}
	
	
	/**
	 * Re-fires the current language so every FieldPanel stores any non-blank editor text and then
	 * reloads it.
	 */
	public void bindUIToRAM() {
		langsel.forceFireLanguageSelectionChanged();
	}
	
	
	public boolean canClose() {
		return true;
	}
	
	public Dimension getPreferredSize(){
		Dimension defl = super.getPreferredSize();
		Dimension screen = Utilities.getRelativeSize(0.7);
		if(defl.height > screen.height){
			screen.height = defl.height;
		}
		
		return screen;
	}
	
	public Dimension getMinimumSize(){
		return getPreferredSize();
	}
	
	public JLabel getDocumentId() {
		return documentId;
	}
	
	public DocumentToTranslate getDocumentToTranslate() {
		return dtt;
	}
	
	public void updateTranslatedFields() {
		fsp.updateTranslatedFields();
	}
}
