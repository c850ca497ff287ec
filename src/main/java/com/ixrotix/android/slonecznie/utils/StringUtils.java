package com.ixrotix.android.slonecznie.utils;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class StringUtils {
	/**
	 * Convert input string to 'Title Case' (see any descent's newspaper)
	 * meaning capitalize every begunning of a word.
	 * @param p_sInput - any string
	 * @return - string in 'Title Case'
	 */
	public static String toTitleCase(String p_sInput) {
		String returnStr = null;
		if (p_sInput != null){
			returnStr = "";
			// Splitting on single spaces keeps empty tokens, so runs of spaces survive the rejoin,
			// e.g. "a  b" becomes "A  B".
			String[] tokens = p_sInput.split(" ");
			for (int i=0; i<(tokens.length); i++){
				returnStr += (i==0?"":" ") + toInitalCaps(tokens[i]);
			}
		}
		return returnStr;
	}
	
	/**
	 * Capitalize first letter of a word, and change rest of letters to lowercase
	 * Method respects local rules
	 * @param p_sInput - any string
	 * @return - first letter capitalized, rest of letters lowercased
	 */
	public static String toInitalCaps(String p_sInput){
		String returnStr = "";
		if (p_sInput == null) {
			returnStr = "";
		} 
		else if (p_sInput == ""){
			returnStr = "";
		}
		else if (p_sInput == " ") {
			returnStr = " ";
		} else {
			// Single-character words are returned unchanged, so "a" stays lowercase.
			if (p_sInput.length() == 1){
				returnStr = p_sInput;
			} else  {
				if (p_sInput.length() ==0) {
					returnStr = "";
				} else {
					try {
						// toUpperCase and toLowerCase without arguments use the default locale,
						// which is why the casing follows local rules.
						returnStr = p_sInput.substring(0, 1).toUpperCase() + p_sInput.substring(1).toLowerCase();
					} catch (Exception e) {
						returnStr = null;
						e.getStackTrace(); 
					}
				}
		}
	}
	return returnStr;	
	}
	
	/**
	 * Convert HTML to ASCII 
	 * @param p_sInput - HTML string
	 * @return - converted string
	 */
	public static String fromHtmlEntities(String p_sInput) {
		// A null input throws NullPointerException at the first indexOf.
		String retVal = p_sInput;
		for (int i = 0; i < Entities.entityList.size(); i++) {
			// replaceAll treats the entity as a regular expression; none of the current entries
			// contain regex metacharacters, so they match literally.
			if (retVal.indexOf(Entities.entityList.get(i).entity) != -1) {
				// replace symbolic entity 
				retVal = retVal.replaceAll(
						Entities.entityList.get(i).entity, 
						Entities.entityList.get(i).rendered);
			}
			if (Entities.entityList.get(i).hex != null) {
				if (retVal.indexOf(Entities.entityList.get(i).hex) != -1) {
					// replace numeric entity 
					retVal = retVal.replaceAll(
							Entities.entityList.get(i).hex, 
							Entities.entityList.get(i).rendered);
				}				
			}
			if (Entities.entityList.get(i).decimal != null) {
				if (retVal.indexOf(Entities.entityList.get(i).decimal) != -1) {
					// replace numeric entity 
					retVal = retVal.replaceAll(
							Entities.entityList.get(i).decimal, 
							Entities.entityList.get(i).rendered);
				}				
			}			
		}		
		return retVal;
	}

	/**
	 * Transformed XML DOM Node to String
	 * @param node
	 * 					Xml Node to be transformed to String
	 * @return
	 * 					Well formated String with whitespaces.
	 */
	public static String transformXmlToString(Node node) {
		TransformerFactory tf = null;
		Transformer transformer = null;

		try {
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		String xmlString = null;

		// Returns null when no transformer could be created.
		if (transformer != null) {
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(node);
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// The writer is still read after a failed transform, so the result may be partial or
			// empty instead of null.
			xmlString = result.getWriter().toString();
		}
		return xmlString;
	}

}
