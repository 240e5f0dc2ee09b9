package org.selmetor.mullerwwl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * The base class to handle the translation order. It allows to extract language
 * information.
 * 
 * 
 */
public class TranslationOrder {
    private DocumentBuilder db;
    private Document doc;
    private String orderId;

    /**
     * Raw bytes of the input file, trimmed to the exact length read; the DOM is parsed from this
     * copy, not from the file.
     */
    private byte[] xmlImage;

    /**
     * Builds the object by parsing the XML file of the translation order.
     * 
     * @param inputXml
     *            the XML file of the translation order.
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public TranslationOrder(File inputXml) throws SAXException, IOException,
            ParserConfigurationException {
        FileInputStream fis = new FileInputStream(inputXml);
        // The buffer starts at 1024000 bytes and grows in steps of the same size.
        xmlImage = new byte[1024000];
        int curoffset = 0;
        while (fis.available() > 0) {
            int read = fis.read(xmlImage, curoffset, xmlImage.length
                    - curoffset);
            curoffset += read;
            // A full buffer gets another 1024000 bytes, so the next read always has room at
            // curoffset.
            if (curoffset >= xmlImage.length) {
                xmlImage = Arrays.copyOf(xmlImage, xmlImage.length + 1024000);
            }
        }
        fis.close();
        // Trim to the bytes actually read; for example, 1500000 bytes read leaves a 1500000-byte
        // array, not 2048000.
        xmlImage = Arrays.copyOf(xmlImage, curoffset);

        ByteArrayInputStream bais = new ByteArrayInputStream(xmlImage);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // External entities and DTDs are not loaded
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay in the tree as reference nodes instead of being replaced by their
        // text.
        dbf.setExpandEntityReferences(false);
        db = dbf.newDocumentBuilder();
        doc = db.parse(bais);
    }

    /**
     * Creates a clone of the given object.
     * 
     * @param copy
     *            the original TranslationOrder to be cloned.
     */
    private TranslationOrder(TranslationOrder copy) {
        /*
         * This is an hard copy of the original TranslationORder.
         */
        doc = (Document) copy.doc.cloneNode(true);
        // getOrderId may run createDocuments on the source, so the copy always starts with orderId
        // set and never reparses.
        orderId = copy.getOrderId();
    }

    /**
     * @return the XML Document representing the order.
     */
    public Document getXMLDocument() {
        return doc;
    }

    /**
     * This method creates the Documents to be translated and stores the order
     * number.
     * 
     * @return the ordered list of all documents of the order.
     */
    public final List<TranslationDocument> createDocuments() {
        // Each call builds new TranslationDocument objects from the current tree and overwrites
        // orderId.
        NodeList ord = doc.getElementsByTagName("ns2:TRANSLATION_ORDER");
        if (ord.getLength() == 0) {
            // Fallback for documents with a differently structured root
            ord = doc.getElementsByTagName("inv:TRANSLATION_INVOICE");
        }
        // Only the first matching element is used; if neither tag exists, ord1 is null and the
        // attribute lookup below throws NullPointerException.
        Node ord1 = ord.item(0);

        /*
         * We extract the important information...
         */
        NamedNodeMap map = ord1.getAttributes();
        Node ordnumnode = map.getNamedItem("OrderNum");
        // A root without OrderNum throws NullPointerException here.
        orderId = ordnumnode.getTextContent();

        // DOC elements are matched at any depth, in document order, which fixes the order of the
        // returned list.
        NodeList nl = doc.getElementsByTagName("DOC");
        LinkedList<TranslationDocument> result;
        result = new LinkedList<TranslationDocument>();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            TranslationDocument td = new TranslationDocument(n);
            result.add(td);
        }
        return result;
    }

    /**
     * @return the PO document number.
     */
    public final String getOrderId() {
        // The id is filled lazily: the first call parses the order through createDocuments and
        // discards the list.
        if (orderId == null) {
            createDocuments();
        }
        return orderId;
    }

    /**
     * Saves the document, once its language and other information have been
     * omlogated to reflect data of the given target laguage. Missing
     * translations, documents are removed, accordingly.
     * 
     * @param xmlfile
     *            the file where to save the document.
     * @param lang
     *            the language for translation.
     * @throws IOException
     * @throws TransformerException
     * @throws ParserConfigurationException
     * @throws SAXException
     * 
     * 
     */
    public void saveTo(File xmlfile, Language lang) throws IOException,
            TransformerException, SAXException, ParserConfigurationException {
        /*
         * The changes are applied to a copy, leaving the original Document
         * untouched.
         */
        TranslationOrder saveOrder = new TranslationOrder(this);
        saveOrder.doSaveTo(xmlfile, lang);
    }

    /**
     * @param xmlfile
     * @param lang
     * @throws IOException
     * @throws TransformerException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    private void doSaveTo(File xmlfile, Language lang) throws IOException,
            TransformerException, SAXException, ParserConfigurationException {
        /*
         * This method is called by saveTo; Here we remove all the documents
         * which needs no translation in the given language
         */
        List<Node> docsNotNeedingTranslationInThisLanguage = setLanguage(lang);
        // An empty list means every DOC requests this language, so the tree is serialized
        // unchanged.
        if (docsNotNeedingTranslationInThisLanguage.size() > 0) {
            Map<Node, List<Node>> removedNodes = null;
            int removed = 0;
            // Starting below removed forces at least one pass.
            int oldRemoved = -1;

            /*
             * So that we iterate till no other nodes can be removed.
             */
            while (oldRemoved < removed) {
                oldRemoved = removed;
                // Removing a child shifts its later siblings in the live child list, which is why
                // one pass may not reach every matching DOC.
                removedNodes = removeDocNodes(doc,
                        docsNotNeedingTranslationInThisLanguage);
                /*
                 * And then remove the document ids
                 */
                removeDocIds(removedNodes);
                // NumDocuments is rewritten after each pass to the number of DOC elements left.
                updateDocsTotal(
                        doc.getElementsByTagName("DOC").getLength());
                // This adds up the parents that lost children, including DOCIDLIST, so the total
                // grows as long as a pass removes anything.
                removed += removedNodes.size();
            }
        }

        /*
         * This object helps into transforming the translation order in the
         * invoice for our work.
         */
        TranslationInvoice ti = new TranslationInvoice(this);
        // The invoice document built from this copy is what gets written, not doc itself.
        Document ti_doc = ti.createDocument();
        DOMSource domSource = new DOMSource(ti_doc);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
        StreamResult streamResult = new StreamResult(baos);

        /*
         * This is the code which serializes the Document...
         */
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer serializer;

        serializer = tf.newTransformer();
        // Setup indenting to "pretty print"
        serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.transform(domSource, streamResult);
        /*
         * On Windows, CR LF sequences are written as a single LF.
         */
        boolean convertCRSequences = true;
        // The conversion runs only when os.name contains "windows", ignoring case.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            // Only on Windows
            convertCRSequences = false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(
                baos.toByteArray());

        // Any existing file is overwritten; bytes are written one at a time.
        FileOutputStream fos = new FileOutputStream(xmlfile);
        while (bais.available() > 0) {
            int i_ch1 = bais.read();
            // A CR directly followed by LF is written as LF alone: 0D 0A 41 becomes 0A 41, while
            // 0D 41 is kept as it is.
            if (convertCRSequences && i_ch1 == /* \r */0xd) {
                // mark lets reset step back to the byte after the CR when it is not an LF.
                bais.mark(2);
                int i_ch2 = bais.read();
                if (i_ch2 == /* \n */0xa) {
                    i_ch1 = i_ch2;
                } else {
                    bais.reset();
                }
            }
            fos.write(i_ch1);
        }
        fos.flush();
        fos.close();
        bais.close();
    }

    /**
     * @param parent
     * @param docsNotNeedingTranslationInThisLanguage
     * @example if parent is ns2:TRANSLATION_ORDER
     * @example and it has only 4 <DOC>s stored as children, but only 2 of them
     *          need translation
     * @example docsNotNeedingTranslation would then contain two <DOC>s
     * @example removedNodes would have 1 element, with parent
     *          ns2:TRANSLATION_ORDER and children the 2 <DOC> not needing
     *          translations.
     */
    private Map<Node, List<Node>> removeDocNodes(Node parent,
            List<Node> docsNotNeedingTranslationInThisLanguage) {
        /*
         * In this very old good style we are going to remove what must be
         * removed and we take notice of this nodes.
         */
        Map<Node, List<Node>> parentNodesAndTheirRemovedChildren;
        parentNodesAndTheirRemovedChildren = new HashMap<Node, List<Node>>();
        // Matching DOCs are removed and not descended into; every other child is searched
        // recursively and its results are merged.
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (isContainedByDocID(child, docsNotNeedingTranslationInThisLanguage)) {
                parent.removeChild(child);
                saveNodeInMap(parentNodesAndTheirRemovedChildren, parent, child);
            } else {
                parentNodesAndTheirRemovedChildren
                        .putAll(removeDocNodes(child,
                                docsNotNeedingTranslationInThisLanguage));
            }
        }
        return parentNodesAndTheirRemovedChildren;
    }

    /**
     * @param removedNodes
     */
    private void removeDocIds(Map<Node, List<Node>> removedNodes) {
        // Only the first ns2:DOCIDLIST (inv:DOCIDLIST in an invoice) is updated.
        NodeList lists = doc.getElementsByTagName("ns2:DOCIDLIST");
        if (lists.getLength() == 0) {
            lists = doc.getElementsByTagName("inv:DOCIDLIST");
        }
        Node docIdsList = lists.item(0);
        List<Node> removedDocs = new LinkedList<Node>();
        // The keys are copied first because the loop below adds the DOCIDLIST entry to the same
        // map.
        removedDocs.addAll(removedNodes.keySet());

        /*
         * We need to take care of the removal in the "DOCIDLIST" tag.
         */
        for (Node parent : removedDocs) {
            List<Node> removedChildren = removedNodes.get(parent);
            for (Node removedDoc : removedChildren) {
                // A removed DOC without a DocId attribute throws NullPointerException here.
                Node docIdAttr = removedDoc.getAttributes()
                        .getNamedItem("DocId");
                String removedDocId = docIdAttr.getNodeValue();

                Node removedDocIdNode = removeDocFromDocIdsList(docIdsList,
                        removedDocId, removedNodes);
                saveNodeInMap(removedNodes, docIdsList, removedDocIdNode);
            }
        }
    }

    /**
     * @param docIdsList
     * @param docIdAttrValue
     * @param removedNodes
     */
    private Node removeDocFromDocIdsList(Node docIdsList,
            String docIdAttrValue, Map<Node, List<Node>> removedNodes) {
        NodeList childDocId = docIdsList.getChildNodes();
        Node result = null;
        for (int i = 0; i < childDocId.getLength(); i++) {
            Node docIdNode = childDocId.item(i);
            // Text between the DOCID elements has no attributes at all (null).
            Node docIdAttr = docIdNode.hasAttributes() ? docIdNode.getAttributes().getNamedItem("DocId") : null;
            if (docIdAttr != null) { // skip children without a DocId attribute
                if (docIdAttr.getNodeValue().equals(docIdAttrValue)) {
                    docIdsList.removeChild(docIdNode);
                    result = docIdNode;
                    saveNodeInMap(removedNodes, docIdsList, docIdNode);
                    // Only the first entry with this DocId is removed; the result is null if none
                    // matches.
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Appends child to the list stored under parent, creating the list on first use; duplicates
     * are kept.
     */
    private void saveNodeInMap(Map<Node, List<Node>> removedNodes, Node parent,
            Node child) {
        /*
         * To memorize in the map for the future...
         */
        List<Node> alreadyRemovedFromThisParent;
        if (removedNodes.containsKey(parent)) {
            alreadyRemovedFromThisParent = removedNodes.get(parent);
        } else {
            alreadyRemovedFromThisParent = new LinkedList<Node>();
            removedNodes.put(parent, alreadyRemovedFromThisParent);
        }
        alreadyRemovedFromThisParent.add(child);
    }

    @SuppressWarnings("unused")
    private void reinsertNodes(Map<Node, List<Node>> removedNodes) {
        for (Node n : removedNodes.keySet()) {
            for (Node c : removedNodes.get(n)) {
                n.appendChild(c);
            }
        }
    }

    /**
     * This method set the given language on all the nodes of type <code>doc</code>.
     *
     * @param lang the new target language for all the nodes.
     *
     * @return the list of nodes where the language was not set.
     */
    private List<Node> setLanguage(Language lang) {
        // DOCs that request the language are changed in place; only the others are returned.
        List<Node> untouched = new LinkedList<Node>();
        NodeList docs = doc.getElementsByTagName("DOC");
        for (int i = 0; i < docs.getLength(); i++) {
            Node docTag = docs.item(i);
            if (!setLanguage(docTag, lang)) {
                untouched.add(docTag);
            }
        }
        return untouched;
    }

    /**
     * @param docTag
     * @param lang
     * @return true if the document requests a translation in the given
     *         language and its attributes were updated.
     */
    private boolean setLanguage(Node docTag, Language lang) {
        List<Language> requestedTranslations;
        requestedTranslations = TranslationDocument
                .getLanguagesForTranslationFromDocNode(docTag);
        // Matching relies on Language.equals.
        if (requestedTranslations.contains(lang)) {
            NamedNodeMap attrs = docTag.getAttributes();
            // LangId, LangCode and TranslatedType must already exist on the DOC; they are
            // overwritten, never created.
            Node attr_lang_id = attrs.getNamedItem("LangId");
            attr_lang_id.setNodeValue("" + lang.getLangId());

            Node attr_lang_code = attrs.getNamedItem("LangCode");
            String langCode = lang.getLangCode();
            attr_lang_code.setNodeValue(langCode);

            Node attr_translated_type = attrs.getNamedItem("TranslatedType");
            attr_translated_type.setNodeValue("true");
            return true;
        }
        return false;
    }

    /**
     * This method change the total number of document in the process.
     * 
     * @param newtot
     *            the total number of documents.
     * @return the old total number of documents
     */
    private String updateDocsTotal(int newtot) {
        return updateDocsTotal("" + newtot);
    }

    /**
     * This method allows to update the document total as String in the
     * <code>NumDocuments</code> attribute.
     * 
     * @param newtot
     *            the new total as String.
     * @return the old total number of documents.
     */
    private String updateDocsTotal(String newtot) {
        // As in createDocuments, an invoice root stands in for a missing order root.
        NodeList ord = doc.getElementsByTagName("ns2:TRANSLATION_ORDER");
        if (ord.getLength() == 0) {
            ord = doc.getElementsByTagName("inv:TRANSLATION_INVOICE");
        }
        Node transord = ord.item(0);
        Node numdoc = transord.getAttributes().getNamedItem("NumDocuments");
        String curValue = numdoc.getNodeValue();
        numdoc.setNodeValue(newtot);
        return curValue;
    }

    /**
     * This method checks whether the given node is a <code>DOC</code> whose
     * DocId matches one of the given documents.
     * 
     * @param child
     * @param docsNotNeedingTranslationInThisLanguage
     * @return true if a matching DocId was found.
     */
    private boolean isContainedByDocID(Node child,
            List<Node> docsNotNeedingTranslationInThisLanguage) {
        // The tag name is compared ignoring case, and DocIds are compared as numbers, so "07" and
        // "7" match.
        if (child.getNodeName().equalsIgnoreCase("DOC")) {
            int childDocId = getDocumentId(child);
            for (Node node : docsNotNeedingTranslationInThisLanguage) {
                int notransid = getDocumentId(node);
                if (childDocId == notransid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param child
     * @return the numeric value of the <code>DocId</code> attribute.
     */
    private int getDocumentId(Node child) {
        // A missing DocId throws NullPointerException; a non-integer value throws
        // NumberFormatException.
        return Integer.parseInt(child.getAttributes().getNamedItem("DocId")
                .getNodeValue());
    }
}
