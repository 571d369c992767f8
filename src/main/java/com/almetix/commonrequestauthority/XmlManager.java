/*
 * Builds and reads the small XML documents of the registration exchange, taking element names and
 * default values from XmlRequestData. generateXml2 streams a request through a SAX
 * TransformerHandler into a string. parseToMap walks a parsed DOM and copies recognised element
 * texts into a map keyed by element name. parseXml and parseXmlFile turn a string or a file into a
 * DOM, refusing DOCTYPE declarations where the parser supports it, and getDocumentFromString
 * converts parseXml's result into a dom4j document. getInstance hands out one shared instance that
 * holds no state, so the methods can be called in any order.
 */
package com.almetix.commonrequestauthority;

import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

class XmlManager {

	/**
	 * Created on the first getInstance call; the class has no other state.
	 */
	private static XmlManager instance = null;

	private XmlManager() {

	}

	public static XmlManager getInstance() {

		if (instance == null) {
			instance = new XmlManager();
		}

		return instance;

	}

	/**
	 * Writes one request as an XML string: a k element holding a single rp element, with element
	 * names and their values both taken from xmlNote. Text passes through characters(), so the
	 * serializer escapes markup characters. Any exception, including the one thrown when a value
	 * getter returns null, is logged and turns the result into the empty string.
	 */
	public String generateXml2(XmlRequestData xmlNote) {
		try {
			SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			TransformerHandler handler = factory.newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			// Indented output with an XML declaration naming version 1.0 and UTF-8; the
			// StringWriter holds characters, so UTF-8 appears only in that declaration.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			handler.setResult(result);
			// One empty attribute set is reused for every element, so none carries attributes.
			AttributesImpl atts = new AttributesImpl();
			atts.clear();
			// The calls must nest like the document: startDocument first, each startElement
			// matched by an endElement in reverse order, and endDocument last, after which the
			// writer holds the full text.
			handler.startDocument();
			// 构建k节点
			handler.startElement("", "", xmlNote.getKElementName(), atts);
			// 构建rp节点
			handler.startElement("", "", xmlNote.getRpElementName(), atts);

			// Children are written in this order: v, ac, csn, os, hsn, hi, tid, rpc, rt, er.
			handler.startElement("", "", xmlNote.getVElementName(), atts);
			handler.characters(xmlNote.getVersion().toCharArray(), 0, xmlNote.getVersion().length());

			handler.endElement("", "", xmlNote.getVElementName());

			handler.startElement("", "", xmlNote.getAcElementName(), atts);
			handler.characters(xmlNote.getAuthCode().toCharArray(), 0, xmlNote.getAuthCode().length());
			handler.endElement("", "", xmlNote.getAcElementName());

			handler.startElement("", "", xmlNote.getCsnElementName(), atts);
			handler.characters(xmlNote.getCompanySn().toCharArray(), 0, xmlNote.getCompanySn().length());
			handler.endElement("", "", xmlNote.getCsnElementName());

			handler.startElement("", "", xmlNote.getOsElementName(), atts);
			handler.characters(xmlNote.getOsType().toCharArray(), 0, xmlNote.getOsType().length());
			handler.endElement("", "", xmlNote.getOsElementName());

			handler.startElement("", "", xmlNote.getHsnElementName(), atts);
			handler.characters(xmlNote.getHardSn().toCharArray(), 0, xmlNote.getHardSn().length());
			handler.endElement("", "", xmlNote.getHsnElementName());

			handler.startElement("", "", xmlNote.getHiElementName(), atts);
			handler.characters(xmlNote.getHardInfo().toCharArray(), 0, xmlNote.getHardInfo().length());
			handler.endElement("", "", xmlNote.getHiElementName());

			handler.startElement("", "", xmlNote.getTidElementName(), atts);
			handler.characters(xmlNote.getTransactionId().toCharArray(), 0, xmlNote.getTransactionId().length());
			handler.endElement("", "", xmlNote.getTidElementName());

			handler.startElement("", "", xmlNote.getRpcElementName(), atts);
			handler.characters(xmlNote.getRegisterProductType().toCharArray(), 0, xmlNote.getRegisterProductType().length());
			handler.endElement("", "", xmlNote.getRpcElementName());

			handler.startElement("", "", xmlNote.getRtElementName(), atts);
			handler.characters(xmlNote.getRegisterType().toCharArray(), 0, xmlNote.getRegisterType().length());
			handler.endElement("", "", xmlNote.getRtElementName());

			handler.startElement("", "", xmlNote.getErElementName(), atts);
			handler.characters(xmlNote.getExpireRegister().toCharArray(), 0, xmlNote.getExpireRegister().length());
			handler.endElement("", "", xmlNote.getErElementName());
			// Closing rp before k mirrors the order in which they were opened.
			handler.endElement("", "", xmlNote.getRpElementName());
			handler.endElement("", "", xmlNote.getKElementName());
			handler.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			Log.e("AppRegister", "generateXml(...):" + e.toString());
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Copies recognised element texts into a map keyed by element name. The k element is searched
	 * among descendants of the root, so a document whose root is k itself finds none. In that case
	 * item(0) is null, the first dereference throws, and the empty map is returned. Each child of
	 * k is routed by its name to the b, p, rp or rr branch; other names are ignored.
	 */
	public Map<String, String> parseToMap(Document doc) {
		// Used for its element names and as scratch storage; a map entry is added only after the
		// matching setter ran, so default values never reach the map.
		XmlRequestData xmlNote = new XmlRequestData();
		Map<String, String> map = new HashMap<String, String>();
		try {
			Element rootElement = doc.getDocumentElement();
			NodeList kList = rootElement.getElementsByTagName(xmlNote.getKElementName());
			Element k = (Element) kList.item(0);
			NodeList kNodes = k.getChildNodes();
			for (int i = 0; i < kNodes.getLength(); i++) {

				Element element = (Element) kNodes.item(i);
				if (xmlNote.getBElementName().equals(element.getNodeName())) {
					NodeList bList = element.getChildNodes();
					for (int j = 0; j < bList.getLength(); j++) {
						// Non-element children of b, such as whitespace text, are skipped here.
						if (bList.item(j).getNodeType() == Node.ELEMENT_NODE) {
							Element childElement = (Element) bList.item(j);

							if (xmlNote.getVElementName().equals(childElement.getNodeName())) {
								// An element with no text has no first child, so getNodeValue
								// throws, the walk stops, and only entries put before it are
								// returned.
								xmlNote.setVersion(childElement.getFirstChild().getNodeValue().trim());
								map.put(xmlNote.getVElementName(), xmlNote.getVersion());
							} else if (xmlNote.getCsnElementName().equals(childElement.getNodeName())) {
								xmlNote.setCompanySn(childElement.getFirstChild().getNodeValue().trim());
								map.put(xmlNote.getCsnElementName(), xmlNote.getCompanySn());
							} else if (xmlNote.getHsnElementName().equals(childElement.getNodeName())) {
								xmlNote.setHardSn(childElement.getFirstChild().getNodeValue().trim());
								map.put(xmlNote.getHsnElementName(), xmlNote.getHardSn());
							} else if (xmlNote.getOsElementName().equals(childElement.getNodeName())) {
								xmlNote.setOsType(childElement.getFirstChild().getNodeValue().trim());
								map.put(xmlNote.getOsElementName(), xmlNote.getOsType());
							}
						}

					}

				} else if (xmlNote.getPElementName().equals(element.getNodeName())) {
					// p yields the keys pc, pt and ed.
					NodeList pList = element.getChildNodes();
					for (int j = 0; j < pList.getLength(); j++) {
						Element childElement = (Element) pList.item(j);

						if (xmlNote.getPcElementName().equals(childElement.getNodeName())) {
							xmlNote.setProductCode(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getPcElementName(), xmlNote.getProductCode());
						} else if (xmlNote.getPtElementName().equals(childElement.getNodeName())) {
							xmlNote.setProductAuthorityType(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getPtElementName(), xmlNote.getProductAuthorityType());
						} else if (xmlNote.getEdElementName().equals(childElement.getNodeName())) {
							xmlNote.setProductExpireDate(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getEdElementName(), xmlNote.getProductExpireDate());
						}

					}

				} else if (xmlNote.getRpElementName().equals(element.getNodeName())) {
					// rp yields the same ten keys that generateXml2 writes. A key such as v that
					// is also found under b ends up with whichever value was visited last.
					NodeList rpList = element.getChildNodes();
					for (int j = 0; j < rpList.getLength(); j++) {
						Element childElement = (Element) rpList.item(j);

						if (xmlNote.getVElementName().equals(childElement.getNodeName())) {
							xmlNote.setVersion(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getVElementName(), xmlNote.getVersion());
						} else if (xmlNote.getAcElementName().equals(childElement.getNodeName())) {
							xmlNote.setAuthCode(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getAcElementName(), xmlNote.getAuthCode());
						} else if (xmlNote.getCsnElementName().equals(childElement.getNodeName())) {
							xmlNote.setCompanySn(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getCsnElementName(), xmlNote.getCompanySn());
						} else if (xmlNote.getOsElementName().equals(childElement.getNodeName())) {
							xmlNote.setOsType(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getOsElementName(), xmlNote.getOsType());
						} else if (xmlNote.getHsnElementName().equals(childElement.getNodeName())) {
							xmlNote.setHardSn(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getHsnElementName(), xmlNote.getHardSn());
						} else if (xmlNote.getHiElementName().equals(childElement.getNodeName())) {
							xmlNote.setHardInfo(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getHiElementName(), xmlNote.getHardInfo());
						} else if (xmlNote.getTidElementName().equals(childElement.getNodeName())) {
							xmlNote.setTransactionId(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getTidElementName(), xmlNote.getTransactionId());
						} else if (xmlNote.getRpcElementName().equals(childElement.getNodeName())) {
							xmlNote.setRegisterProductType(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getRpcElementName(), xmlNote.getRegisterProductType());
						} else if (xmlNote.getRtElementName().equals(childElement.getNodeName())) {
							xmlNote.setRegisterType(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getRtElementName(), xmlNote.getRegisterType());
						} else if (xmlNote.getErElementName().equals(childElement.getNodeName())) {
							xmlNote.setExpireRegister(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getErElementName(), xmlNote.getExpireRegister());
						}

					}

				} else if (xmlNote.getRrElementName().equals(element.getNodeName())) {
					// rr yields f, e, et and ed. ed shares its key with p, so if k holds both p
					// and rr, the one later in document order wins.
					NodeList rrList = element.getChildNodes();
					for (int j = 0; j < rrList.getLength(); j++) {
						Element childElement = (Element) rrList.item(j);

						if (xmlNote.getFElementName().equals(childElement.getNodeName())) {
							xmlNote.setFlag(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getFElementName(), xmlNote.getFlag());
						} else if (xmlNote.getEElementName().equals(childElement.getNodeName())) {
							xmlNote.setError(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getEElementName(), xmlNote.getError());
						} else if (xmlNote.getEtElementName().equals(childElement.getNodeName())) {
							xmlNote.setErrorType(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getEtElementName(), xmlNote.getErrorType());
						} else if (xmlNote.getEdElementName().equals(childElement.getNodeName())) {
							xmlNote.setProductExpireDate(childElement.getFirstChild().getNodeValue().trim());
							map.put(xmlNote.getEdElementName(), xmlNote.getProductExpireDate());
						}
					}

				}

			}
		} catch (Exception e) {
			// Failures end the walk, but the partly filled map is still returned.
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Parses a string into a namespace-aware DOM. It returns null and logs the exception text on
	 * any failure, and also, where the parser supports the refusal, for any input with a DOCTYPE.
	 */
	public Document parseXml(String xmlString) {
		Document doc = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			// refuse DOCTYPE declarations so no external entities get resolved
			try {
				documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// the parser does not support this feature
			}
			// A new factory and builder are made per call, so no parser is shared between callers.
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Reading through a StringReader hands the parser characters, so the encoding named in
			// the XML declaration is not used for decoding.
			doc = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) {
			Log.e("AppRegister", e.toString());
		}
		return doc;
	}

	/**
	 * 解析 XML 字符串为可用 XPath 查询的 dom4j 文档，解析失败时为 null
	 */
	public org.dom4j.Document getDocumentFromString(String xmlString) {
		// The dom4j tree is built from parseXml's W3C document, so the same DOCTYPE refusal and
		// namespace handling apply.
		Document doc = parseXml(xmlString);
		return doc == null ? null : new DOMReader().read(doc);
	}

	/**
	 * Parses the file at the given path into a DOM, returning null with the exception logged when
	 * the file is missing or cannot be parsed.
	 */
	public Document parseXmlFile(String filePath) {
		Document doc = null;
		try {
			File f = new File(filePath);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities get resolved
			try {
				documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// the parser does not support this feature
			}
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			doc = documentBuilder.parse(f);
		} catch (Exception e) {
			Log.e("AppRegister", e.toString());
		}
		return doc;
	}
}
