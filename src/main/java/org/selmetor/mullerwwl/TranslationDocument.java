/*
 * Turns one DOM document element into an editable DocumentToTranslate. Its DocId, LangCode and
 * LangId attributes give the id and source language, LANGUAGELIST children give the target
 * languages, and each LINE child becomes a text to translate that keeps a reference to its DOM
 * node. saveChangesToDom later writes one language's translations back into those same LINE nodes,
 * so it relies on the references that createDocument stored.
 */
package org.selmetor.mullerwwl;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TranslationDocument
{
	private Node doc;

	public TranslationDocument(Node doc)
	{
		super();
		this.doc = doc;
	}
	
	public DocumentToTranslate createDocument(String orderId)
	{
		DocumentToTranslate result = new DocumentToTranslate(this);
		NamedNodeMap nnn = doc.getAttributes();
		// If the DocId, LangCode or LangId attribute is missing, getNamedItem returns null and
		// these lines throw a NullPointerException.
		result.setDocId(nnn.getNamedItem("DocId").getNodeValue());
		String langCode = nnn.getNamedItem("LangCode").getNodeValue();
		String langId = nnn.getNamedItem("LangId").getNodeValue();
		Language doclang = new Language();
		doclang.setLangCode(langCode);
		doclang.setLangId(langId);
		result.setSourceLanguage(doclang);
		NodeList nl = doc.getChildNodes();
		for(int i=0; i<nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if(n.getNodeName().equals("LANGUAGELIST"))
			{
				this.addLanguages(result, n);
			}
			else if(n.getNodeName().equals("LINE"))
			{
				String lineId = n.getAttributes().getNamedItem("LineId").getNodeValue();
				// Only the first child (text or CDATA) is read, and a LINE without children yields
				// an empty string.
				Node cdata = n.getFirstChild();
				String text;
				if(cdata != null)
				{
					text = cdata.getNodeValue();
				}
				else
				{
					text = "";
				}
				result.addTextToTranslate(lineId, text, n);
			}
		}
		result.setOrderId(orderId);
		return result;
	}
	
	/**
	 * Counts only direct LANGUAGE children; other nodes, such as whitespace text, are skipped.
	 */
	public static List<Language> getLanguagesForTranslation(Node languages)
	{
		List<Language> result = new LinkedList<Language>();
		NodeList nl = languages.getChildNodes();
		for(int i=0; i<nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if(n.getNodeName().equals("LANGUAGE"))
			{
				Language l = new Language();
				l.setLangCode(n.getAttributes().getNamedItem("LangCode").getNodeValue());
				l.setLangId(n.getAttributes().getNamedItem("LangId").getNodeValue());
				result.add(l);
			}
		}
		return result;
	}
	
	/**
	 * Lists from several LANGUAGELIST children are concatenated and duplicates are kept.
	 */
	public static List<Language> getLanguagesForTranslationFromDocNode(Node doc)
	{
		List<Language> result = new LinkedList<Language>();
		NodeList nl = doc.getChildNodes();
		for(int i=0; i<nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if(n.getNodeName().equals("LANGUAGELIST"))
			{
				result.addAll(getLanguagesForTranslation(n));
			}
		}
		return result;
	}
	
	private void addLanguages(DocumentToTranslate doc, Node languages)
	{
		List<Language> langs = getLanguagesForTranslation(languages);
		for(Language l : langs)
		{
			doc.addTranslationLanguage(l);
		}
	}
	
	public void saveChangesToDom(DocumentToTranslate translated, Language lang, Document domdoc)
	{
		List<FieldToTranslate> fttl = translated.getTextsToTranslate();
		for(FieldToTranslate translatedField : fttl)
		{
			String transText = translatedField.getTranslatedText(lang);
			if(transText == null)
			{
				transText = "";
			}
			else
			{
				System.out.println(transText);
			}
			Node n = translatedField.getDomRef();
			// The translation replaces the first child's value, so the LINE node ends up holding
			// the translated text instead of the source text. A LINE with no child gets a new
			// CDATA section first. A missing translation is written as an empty string.
			Node cdata = n.getFirstChild();
			if(cdata == null)
			{
				cdata = domdoc.createCDATASection("");
				n.appendChild(cdata);
			}
			cdata.setNodeValue(transText);
		}
	}
}
