/*
 * Holds one field's source text and its translations, one per target language, together with the
 * DOM node it came from and the document it belongs to.
 */
package org.selmetor.mullerwwl;

import java.util.HashMap;

import org.w3c.dom.Node;

public class FieldToTranslate {
	
	private String fieldId;
	private String text;
	private HashMap<Language,String> translated = new HashMap<Language,String>();
	private DocumentToTranslate container;
	private Node domRef;
		
	public FieldToTranslate(DocumentToTranslate container, Node domRef) {
		this.container = container;
		this.domRef = domRef;
	}
	
	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getTranslatedText(Language lang){
		return translated.get(lang);
	}
	
	/**
	 * Only languages listed by the containing document are stored. A second call for the same
	 * language replaces the earlier text, and any other language throws IllegalArgumentException.
	 */
	public void setTranslatedText(Language lang, String text) {
		if(container.getTranslationLanguages().contains(lang)) {
			translated.put(lang,text);
		} else {
			throw new IllegalArgumentException("Language " + lang + " is not among the ones required for this translation");
		}
	}
	
	public DocumentToTranslate getContainerDoc() {
		return container;
	}
	
	public Node getDomRef(){
		return domRef;
	}
}
