/*
 * Static helpers that parse XML text into a DOM, read the trimmed text of a tag's first node,
 * build hex MD5 checksums, and check whether a named service is running. Parsing and text lookup
 * are used together: parseDocument yields the document, and getNodeText reads values from its tag
 * lists.
 */
package com.sydedor.AdPublisher;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 校验码、XML解析和服务状态的工具方法<br>
 */
public class Digests {

	/** 解析XML文本，失败时返回null */
	public static Document parseDocument(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			// The text is trimmed first, because whitespace before an XML declaration makes the
			// parser fail. Any parse error yields null instead of an exception.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/** 取第一个节点的文本，没有节点时返回null */
	public static String getNodeText(NodeList nodes) {
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		Node node = nodes.item(0);
		// Only the first match counts, and surrounding whitespace is dropped, e.g. "<Id> 7 </Id>"
		// gives "7".
		return node.getTextContent().trim();
	}

	/** 校验码：MD5的十六进制小写文本 */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits, e.g. -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 指定类名的服务是否在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
