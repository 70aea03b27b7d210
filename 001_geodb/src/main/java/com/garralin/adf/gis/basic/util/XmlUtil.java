/*
 * Small DOM and XPath helpers that build or parse documents, append elements, write documents as
 * indented UTF-8, and read values by XPath relative to a context node. The typed readers all go
 * through findfirstNodeStringValue, so they share its trimming and its null result for a missing
 * node.
 */
package com.garralin.adf.gis.basic.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * xml读写（DOM + XPath，路径相对于给定节点）
 */
public class XmlUtil {

    private XmlUtil() {
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // DOCTYPE declarations are refused, so parsing any document that has one throws
        // SAXException. The factory is otherwise left at its defaults and is therefore not
        // namespace-aware.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    public static Document createDocument() throws ParserConfigurationException {
        return newBuilder().newDocument();
    }

    public static Document readDocumentFromStr(String xml) throws ParserConfigurationException, IOException, SAXException {
        return newBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static Document readDocumentFromFile(File file) throws ParserConfigurationException, IOException, SAXException {
        return newBuilder().parse(file);
    }

    /**
     * 添加子节点，value不为null时作为节点文本
     */
    public static Element appendElement(Element parent, String name, Object value) {
        Element element = parent.getOwnerDocument().createElement(name);
        // A null value leaves the element empty; otherwise toString becomes its text. The new
        // element goes last among the parent's children.
        if (value != null) {
            element.setTextContent(value.toString());
        }
        parent.appendChild(element);
        return element;
    }

    public static String toXmlString(Document document) throws TransformerException {
        StringWriter writer = new StringWriter();
        transform(document, new StreamResult(writer));
        return writer.toString();
    }

    public static void write2File(File file, Document document) throws TransformerException {
        transform(document, new StreamResult(file));
    }

    /**
     * Makes a new transformer for each call; output is UTF-8 and indented, and the file variant
     * creates or replaces the file.
     */
    private static void transform(Document document, Result result) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), result);
    }

    public static Node findfirstNode(Node node, String path) throws XPathExpressionException {
        // Evaluates the path against node, so relative paths start there. It returns null when
        // nothing matches, and a malformed expression throws XPathExpressionException.
        return (Node) XPathFactory.newInstance().newXPath().evaluate(path, node, XPathConstants.NODE);
    }

    public static NodeList findNodeList(Node node, String path) throws XPathExpressionException {
        // An unmatched path gives an empty list, not null.
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, node, XPathConstants.NODESET);
    }

    public static String findfirstNodeStringValue(Node node, String path) throws XPathExpressionException {
        Node found = findfirstNode(node, path);
        // Trims surrounding whitespace; a node that is found but blank gives an empty string, not
        // null.
        return found == null ? null : found.getTextContent().trim();
    }

    public static Integer findfirstNodeIntValue(Node node, String path) throws XPathExpressionException {
        String value = findfirstNodeStringValue(node, path);
        // A missing or blank node gives null; any other text must parse, so " 42 " gives 42 and
        // "abc" throws NumberFormatException.
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    public static Double findfirstNodeDoubleValue(Node node, String path) throws XPathExpressionException {
        String value = findfirstNodeStringValue(node, path);
        return value == null || value.isEmpty() ? null : Double.valueOf(value);
    }

    public static boolean findfirstNodeBooleanValue(Node node, String path) throws XPathExpressionException {
        // Only text equal to true, ignoring case, gives true; a missing node gives false.
        return Boolean.parseBoolean(findfirstNodeStringValue(node, path));
    }
}
