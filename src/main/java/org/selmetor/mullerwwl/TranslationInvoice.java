/*
 * Builds an invoice XML document from a translation order's source DOM. The root carries the order
 * number, the DOC count and the source Version. DOCID elements are copied under DOCIDLIST and DOC
 * elements under DOCS, and each DOC copy has its NOTELIST elements removed and the Tipo attribute
 * stripped from its LINE elements. All changes are made on imported copies, so the source is only
 * read.
 */
package org.selmetor.mullerwwl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TranslationInvoice 
{
	private TranslationOrder order;
	
	public TranslationInvoice(TranslationOrder order)
	{
		super();
		this.order = order;
	}
	
	public Document createDocument() throws ParserConfigurationException 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		DOMImplementation impl = builder.getDOMImplementation();
		DocumentType type = impl.createDocumentType("invoice.trans.reply.it", "inv", null);
		Document result = impl.createDocument("invoice.trans.reply.it", "inv:TRANSLATION_INVOICE", type);
		Document source = order.getXMLDocument();
		Element root = result.getDocumentElement();
		root.setAttribute("xmlns:inv", "invoice.trans.reply.it");
		root.setAttribute("xmlns", "document.trans.reply.it");
		root.setAttribute("OrderNum", order.getOrderId());
		// getElementsByTagName searches the whole source tree, so DOC elements at any depth are
		// counted, and the loop below copies the same set.
		root.setAttribute("NumDocuments", ""+source.getElementsByTagName("DOC").getLength());
		root.setAttribute("Version", source.getDocumentElement().getAttribute("Version"));
		
		// DOCIDLIST
		Node docidlist = result.createElement("inv:DOCIDLIST");
		root.appendChild(docidlist);
		NodeList docids = source.getElementsByTagName("DOCID");
		for(int i=0; i<docids.getLength(); i++)
		{
			Node src_docid = docids.item(i);
			// Deep import copies the whole subtree into the result document and leaves the source
			// node unchanged.
			Node dest = result.importNode(src_docid, true);
			docidlist.appendChild(dest);
		}
		
		// DOCS
		Node docs = result.createElement("inv:DOCS");
		root.appendChild(docs);
		NodeList src_docs = source.getElementsByTagName("DOC");
		for(int i=0; i<src_docs.getLength(); i++)
		{
			Node src_doc = src_docs.item(i);
			Node dest = result.importNode(src_doc, true);
			removeOptionalTags(dest);
			docs.appendChild(dest);
		}
		return result;
	}
	
	/**
	 * Recurses through all children: a NOTELIST is removed wherever it appears, while a LINE only
	 * loses its Tipo attribute and its own children are not visited.
	 */
	private void removeOptionalTags(Node trans_doc)
	{
		if(trans_doc.getNodeName().equals("NOTELIST"))
		{
			trans_doc.getParentNode().removeChild(trans_doc);
			return;
		}
		NodeList children = trans_doc.getChildNodes();
		// walk backwards: a removed NOTELIST must not make the loop skip its next sibling
		for(int i=children.getLength()-1; i>=0; i--)
		{
			Node child = children.item(i);
			if(child.getNodeName().equals("LINE"))
			{
				NamedNodeMap nnn = child.getAttributes();
				if(nnn.getNamedItem("Tipo") != null)
				{
					nnn.removeNamedItem("Tipo");
				}
			}
			else
			{
				removeOptionalTags(child);
			}
		}
	}
}
