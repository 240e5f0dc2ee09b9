/*
 * Parses an order XML file, removes every element whose LangCode attribute names another language,
 * then repairs the document-level data. A first walk deletes those elements and collects the DocId
 * of each DOC element that survives. A second walk writes that count into every NumDocuments
 * attribute and removes DOCID entries whose DocId was not kept. crunch returns the modified DOM
 * without writing it back to the file.
 */
package org.selmetor.mullerwwl;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Strips from the XML original order every language but the one to keep.
 */
public class ExtraLanguagesStripper {

	private final File xml;
	private final Language languageToKeep;

	public ExtraLanguagesStripper(File xml, Language toKeep) {
		this.xml = xml;
		languageToKeep = toKeep;
	}

	public Document crunch() throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The parser is set not to load external general or parameter entities and not to process
		// XInclude.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setXIncludeAware(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(xml);

		final List<String> keptDocIds = this.nodesWalk(doc, new NodeWalker<String>(){
			public String process(Node n, Node parent) {				
				if(n.hasAttributes()){
					NamedNodeMap attrs = n.getAttributes();
					Node langcode = attrs.getNamedItem("LangCode");
					if(langcode != null){
						if(!languageToKeep.getLangCode().equals(langcode.getNodeValue())){
							parent.removeChild(n);
							return null;
						}
					}	
				}
				
				// Only kept nodes reach this point, so a DOC element removed for its language
				// contributes no DocId.
				if("DOC".equals(n.getNodeName())) {
					return n.getAttributes().getNamedItem("DocId").getNodeValue();
				}
				
				return null;
			}
		});
		
		nodesWalk(doc, new NodeWalker<Void>(){				
			public Void process(Node n, Node parent) {				
				if(n.hasAttributes()){
					NamedNodeMap attrs = n.getAttributes();					
					Node ndocs = attrs.getNamedItem("NumDocuments");
					if(ndocs != null) {
						ndocs.setNodeValue("" + keptDocIds.size());
					}
				}
				
				if("DOCID".equals(n.getNodeName()) && n.hasAttributes()) {
					NamedNodeMap attrs = n.getAttributes();
					Node ndocid = attrs.getNamedItem("DocId");
					String docid = ndocid.getNodeValue();
					if(!keptDocIds.contains(docid)) {
						parent.removeChild(n);
					}
				}
				
				return null;
			}			
		});
		
		return doc;
	}

	/**
	 * Walks depth-first, handling a node's children before the node itself, and passes each node
	 * with its parent so the walker can detach it. Non-null results are gathered in visiting
	 * order.
	 */
	private <M> List<M> nodesWalk(Node doc, NodeWalker<M> nc){
		List<M> result = new LinkedList<M>();

		NodeList nodes = doc.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++){
			Node n = nodes.item(i);
			result.addAll(nodesWalk(n, nc));
			M res = nc.process(n, doc);
			if(res != null){
				result.add(res);
			}
			if(n.getParentNode() != doc){
				// the walker removed this node, so the next sibling now sits at index i
				i--;
			}

		}

		return result;
	}

	private interface NodeWalker<T> {
		T process(Node n, Node parent);
	}


}
