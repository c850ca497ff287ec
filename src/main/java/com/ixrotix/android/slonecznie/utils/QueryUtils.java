package com.ixrotix.android.slonecznie.utils;

import com.ixrotix.android.slonecznie.vo.StatusVO;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class QueryUtils {
	
	/**
	 * Parse status messages and create {@link StatusVO} object
	 * which can be used in handling of errors in interface. Method parses <code>/response/status</code>
	 * <code>/response/msg</code> and <code>/response/id</code>. If id is provided, it always should 
	 * have only one occurrence. Msg can contain only one message element, and can be 0..N. 
	 * Status has to be either OK or ERROR.
	 * <br />
	 * Method always return not NULL object, but some fields can be NULL. 
	 * If status field itself is NULL, default
	 * value assumed is 'OK'.
	 * @param p_oDoc DOM document to parse from
	 * @return {@link StatusVO}
	 */
	public static StatusVO getStatus(Document p_oDoc) {
		NodeList status = null;
		NodeList messages = null;
		NodeList ids = null;
		XPath xpath = XPathFactory.newInstance().newXPath();
		String _sStatusPath = "/response/status";
		String _sMessagePath = "/response/msg";
		String _sIdPath = "/response/id";
		try {
			// If any expression fails, the remaining lists stay null and the null checks below
			// fall back to status "OK".
			status = (NodeList)xpath.evaluate(_sStatusPath, p_oDoc, XPathConstants.NODESET);
			messages = (NodeList)xpath.evaluate(_sMessagePath, p_oDoc, XPathConstants.NODESET);
			ids = (NodeList)xpath.evaluate(_sIdPath, p_oDoc, XPathConstants.NODESET);				
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		StatusVO result = new StatusVO();
		result.setStatus(StatusVO.STATUS_OK);
		// Only an exact "ERROR" in the first status node changes the result; any other text, or no
		// status node, is treated as OK.
		if (status != null && status.getLength() > 0) {
			if (StatusVO.STATUS_ERROR.equals(status.item(0).getTextContent())) {
				result.setStatus(StatusVO.STATUS_ERROR);
				if (messages != null && messages.getLength() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < messages.getLength(); i++) {
						// Every message is followed by a space, so the joined text always has a
						// trailing space, e.g. "a b ".
						sb.append(messages.item(i).getTextContent()).append(" ");
					}
					result.setMessage(sb.toString());
				}
				if (ids != null && ids.getLength() > 0) {
					// Integer.parseInt throws NumberFormatException on non-numeric or blank id
					// text, and this call is not guarded.
					result.setErrorId(Integer.parseInt(ids.item(0).getTextContent()));
				}
			}
		}
		xpath.reset();
		return result;
	}
	
}
