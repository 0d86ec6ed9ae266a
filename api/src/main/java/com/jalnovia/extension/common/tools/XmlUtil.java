/*
 * Parses an XML stream with dom4j's SAXReader and returns only its root element; parse errors
 * surface as DocumentException.
 */
package com.jalnovia.extension.common.tools;

import java.io.InputStream;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {

	/**
	 * 解析xml输入流，返回根节点
	 */
	public static Element parseXml(InputStream in) throws DocumentException {
		return new SAXReader().read(in).getRootElement();
	}
}
