/*
 * Finds nodes in a parsed registration reply: getRpcNode locates the rpc element for a product,
 * and the sibling and child lookups then read other elements beside it by name.
 */
package com.almetix.commonrequestauthority;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 注册结果 XML（ks/k/rp、ks/k/rr）的节点查找
 */
class XMLNodeUtil {

	/**
	 * 获取内容为产品类型的 rpc 节点
	 * 
	 * @param document 注册结果
	 * @param productType 产品类型
	 * @return rpc 节点，没有时为 null
	 */
	public static Node getRpcNode(Document document, String productType) {
		NodeList rpcList = document.getElementsByTagName("rpc");
		for (int i = 0; i < rpcList.getLength(); i++) {
			// Text is trimmed before comparing, so whitespace around the product type still
			// matches; the first match in document order wins.
			if (rpcList.item(i).getTextContent().trim().equals(productType)) {
				return rpcList.item(i);
			}
		}
		return null;
	}

	/**
	 * 获取同级的指定名称节点
	 */
	public static Node getNodeBySiblingNode(Node node, String name) {
		return getNodeByParentNode(node.getParentNode(), name);
	}

	/**
	 * 获取指定名称的子节点
	 */
	public static Node getNodeByParentNode(Node parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct element children are checked, so text nodes and deeper descendants are
			// skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}
}
