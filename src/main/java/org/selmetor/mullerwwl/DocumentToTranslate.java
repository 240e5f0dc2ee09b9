/*
 * Holds one document of an order: its IDs, its source language, the fields whose text needs
 * translating and the target languages the order asks for. Fields are created through
 * addTextToTranslate, which ties each one to this document so it can check languages against
 * translationLanguages. addTranslation merges a translated copy of the same document into these
 * fields, matching them by field ID.
 */
package org.selmetor.mullerwwl;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public class DocumentToTranslate {

	private String orderId;
	private String docId;
	private Language sourceLanguage;
	private List<FieldToTranslate> textsToTranslate;
	private List<Language> translationLanguages = new LinkedList<Language>();
	private TranslationDocument sourceDoc;

	public DocumentToTranslate(TranslationDocument source) {
		textsToTranslate = new LinkedList<FieldToTranslate>();
		this.sourceDoc = source;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public Language getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(Language sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}
	
	public List<FieldToTranslate> getTextsToTranslate(){
		return textsToTranslate;
	}
	
	public FieldToTranslate addTextToTranslate(String fieldId, String textToTranslate, Node domRef) {
		FieldToTranslate ftt = new FieldToTranslate(this, domRef);
		ftt.setText(textToTranslate);
		ftt.setFieldId(fieldId);
		textsToTranslate.add(ftt);
		
		return ftt;
	}
	
	public List<Language> getTranslationLanguages() {
		return translationLanguages;
	}
	
	public void addTranslationLanguage(Language transLang) {
		translationLanguages.add(transLang);
	}
	
	/**
	 * Both checks run before any field changes, so a wrong document or an unrequested language
	 * leaves all translations untouched. Fields with no match in the translation keep their
	 * current text.
	 */
	public void addTranslation(final DocumentToTranslate translation,  Language lang) {
		if (!translation.getDocId().equals(getDocId())) {
			throw new IllegalArgumentException("Document IDS do not match");
		}
		
		if(!translationLanguages.contains(lang)){
			throw new IllegalArgumentException("Translation " + lang.getLangCode() + " not required by order " + getOrderId());
		}
		
		List<FieldToTranslate> translatedFields = translation.getTextsToTranslate();
		List<FieldToTranslate> fieldsToTranslate = getTextsToTranslate();
		
		for (FieldToTranslate ftt : fieldsToTranslate) {
			FieldToTranslate translated = getTranslatedFieldFromList(translatedFields,ftt.getFieldId());
			if (translated != null) {
				ftt.setTranslatedText(lang, translated.getText());
			}
		}
	}

	/**
	 * Sorts lftt in place by field ID, then binary-searches it for fieldId. For example, IDs [c,
	 * a, b] become [a, b, c], and a search for b returns the second element. Returns null when the
	 * ID is absent.
	 */
	private FieldToTranslate getTranslatedFieldFromList(
			List<FieldToTranslate> lftt, String fieldId) {
		
		// The search key is a String while the list elements are FieldToTranslate, so the
		// comparator accepts either type in either position and reverses the sign when the String
		// comes first.
		Comparator cmp = new Comparator(){
			public int compare(Object o1, Object o2) {
				if(!(o1 instanceof FieldToTranslate)){
					if(o2 instanceof FieldToTranslate){
						return -compare(o2,o1);
					}
					else {
						throw new ClassCastException("Comparing two non-FieldToTranslate instances.");						
					}
				}
				
				String o2id; 
				if(o2 instanceof FieldToTranslate) {
					o2id = ((FieldToTranslate)o2).getFieldId();
				} else {
					o2id = (String)o2;
				}
				
				return ((FieldToTranslate)o1).getFieldId().compareTo(o2id);
			}
			
			public boolean equals(Object obj) {
				return obj == this;
			}
		};
		
		Collections.sort(lftt, cmp);
		int index = Collections.binarySearch(lftt, fieldId, cmp);
		if(index >= 0){
			return lftt.get(index);
		} 
		
		return null;
	}

	public TranslationDocument getSourceDoc() {
		return sourceDoc;
	}
}
