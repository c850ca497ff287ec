/*
 * Runs one service query on a background thread. It posts the query's XML as the form field
 * "mdsXML" to the gateway and parses the reply into a DOM Document. For the GROUPS data type it
 * then sends a GET to the details gateway, built from each offer's tourOp/code pair, and appends
 * every returned hotelData element under the offer obj element at the same index. Failures and
 * cancellation come back as small error Documents built from the constant XML strings rather than
 * as exceptions. onPostExecute hands the Document to the callback together with the data type.
 */
package com.ixrotix.android.slonecznie.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.service.Service;
import com.ixrotix.android.slonecznie.service.ServiceQuery;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Only the first ServiceQuery passed to execute is read; no progress is published.
 */
public class SendQueryTask extends AsyncTask<ServiceQuery, Void, Document>{

	// debug
	private static final String CLASS_NAME = "SendQueryTask";
	
	private String m_sGateway;
	private String m_sDetailsGateway;
	/**
	 * Set by onCancelled and polled together with isCancelled() before each network, parse and
	 * loop step.
	 */
	private boolean m_bCancelled = false;
	/**
	 * Written only by dumbNodeCopy; doInBackground declares locals with the same names that shadow
	 * these two fields.
	 */
	private DocumentBuilderFactory dbf;
	private DocumentBuilder db;
	/**
	 * Compared with ServiceQueryType.GROUPS to decide whether the details request is made, and
	 * passed back to the listener with the result.
	 */
	private String m_sDataType;

	/**
	 * The callback is held until onPostExecute delivers the result and then released.
	 */
	public SendQueryTask( String sGateway
						, String sDetailsGateway 
						, String sDataType
						, AsyncTaskCompleteListener<Document> callback)
	{
		m_oCallback = callback;
		m_sGateway = sGateway;
		m_sDetailsGateway = sDetailsGateway;
		m_sDataType = sDataType;
	}

	@Override
	protected Document doInBackground(ServiceQuery... query) {
		Document result = null;
		HttpResponse responsePOST = null;
		// Error code set by the catch blocks: 0 none, 1 SocketException, 2 any other exception, 3
		// NoHttpResponseException, 4 UnknownHostException; each nonzero code is mapped to an error
		// document after the try.
		int _nStatus = 0;

		// A null gateway returns a plain null, not an error document, so the listener receives
		// null.
		if (m_sGateway == null) {
			return null;
		} else {
			if (isCancelled() || m_bCancelled) {
				result = (Document) transformStringToXML(ERROR_CANCELLED, false);
				return result;
			}
	
			try {
				HttpClient client = new DefaultHttpClient();
				// Both the connect timeout and the socket read timeout use the same
				// Service.TIMEOUT value in milliseconds.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), Service.TIMEOUT);
				HttpConnectionParams.setSoTimeout(client.getParams(), Service.TIMEOUT);
				HttpPost post = new HttpPost(m_sGateway);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mdsXML", query[0].getQueryString()));
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(ent);
	
				if (isCancelled() || m_bCancelled) {
					result = (Document) transformStringToXML(ERROR_CANCELLED, false);
					return result;
				}
				
				responsePOST = client.execute(post);
				
				if (isCancelled() || m_bCancelled) {
					result = (Document) transformStringToXML(ERROR_CANCELLED, false);
					return result;
				}
				
				HttpEntity resEntity = responsePOST.getEntity();
	
				// With no response entity, result stays null and null is returned.
				if (resEntity != null) {
					if (isCancelled() || m_bCancelled) {
						result = (Document) transformStringToXML(ERROR_CANCELLED, false);
						return result;
					}
					
					// Trimming removes whitespace before the XML declaration, which the parser
					// would reject; the string is re-encoded as UTF-8 bytes for parsing.
					String response = EntityUtils.toString(resEntity, "UTF-8").trim();
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					
					if (isCancelled() || m_bCancelled) {
						result = (Document) transformStringToXML(ERROR_CANCELLED, false);
						return result;
					}
					
					InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
					result = db.parse(is);
					result.getDocumentElement().normalize();
					is.close();
					is = null;
					
					// clear params for second part
					params.clear();
					
					if (isCancelled() || m_bCancelled) {
						result = (Document) transformStringToXML(ERROR_CANCELLED, false);
						return result;
					}
					
					if (ServiceQueryType.GROUPS.equals(m_sDataType)) {
						//-------------
						//Lets combine the data from different returned xmls
						//-------------
						HttpClient client2 = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(client2.getParams(), Service.TIMEOUT);
						HttpConnectionParams.setSoTimeout(client2.getParams(), Service.TIMEOUT);
						
						// The two lists are paired purely by index, so tourOp i is matched with
						// the obj code of the i-th node in document order.
						String sPathTourOp = "/response/grp/ofr/@tourOp";
						String sPathOfrCode = "/response/grp/ofr/obj/@code";
						XPath xpath = XPathFactory.newInstance().newXPath();
						
						if (isCancelled() || m_bCancelled) {
							result = (Document) transformStringToXML(ERROR_CANCELLED, false);
							return result;
						}
						
						NodeList nodelistTourOp = (NodeList) xpath.evaluate(sPathTourOp, result,
								XPathConstants.NODESET);
						NodeList nodelistOfrCode = (NodeList) xpath.evaluate(sPathOfrCode, result,
								XPathConstants.NODESET);
	
						int min, max;
						// Only the shorter length is iterated so that item(i) exists in both
						// lists; for example, 5 tourOp and 4 codes gives 4 pairs and an error log
						// reporting a difference of 1.
						min = Math.min(nodelistTourOp.getLength(), nodelistOfrCode.getLength());
						max = Math.max(nodelistTourOp.getLength(), nodelistOfrCode.getLength());
						
						if (min != max) {
							if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"There is a difference in number of @tourOp codes and @code. ("+ (max-min) +")");}
						}
						
						if (isCancelled() || m_bCancelled) {
							result = (Document) transformStringToXML(ERROR_CANCELLED, false);
							return result;
						}
						
						if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"Number of iterations: "+min+", maximum:"+max);}
						for(int i = 0; i < min; i++) {
							if (isCancelled() || m_bCancelled) {
								result = (Document) transformStringToXML(ERROR_CANCELLED, false);
								return result;
							}
							
							String sTourOp = nodelistTourOp.item(i).getTextContent();
							String sCode = nodelistOfrCode.item(i).getTextContent();
							params.add(new BasicNameValuePair("tourOp" + i, sTourOp));
							params.add(new BasicNameValuePair("code" + i, sCode));
						}
						// A closing pair with the value END follows the real pairs; with min = 2
						// the query is tourOp0, code0, tourOp1, code1, tourOp2=END, code2=END, and
						// with no offers only tourOp0=END and code0=END are sent.
						params.add(new BasicNameValuePair("tourOp" + min, "END"));
						params.add(new BasicNameValuePair("code" + min, "END"));
						String sUrlQuery = URLEncodedUtils.format(params, "UTF-8");
						if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"urlQuery="+sUrlQuery);}
						
						HttpGet getrequest = new HttpGet(m_sDetailsGateway+"?" + sUrlQuery);
						if (isCancelled() || m_bCancelled) {
							result = (Document) transformStringToXML(ERROR_CANCELLED, false);
							return result;
						}
						
						// responsePOST and resEntity are reused for the GET reply; the parsed
						// first Document stays in result.
						responsePOST = client2.execute(getrequest);
						
						if (isCancelled() || m_bCancelled) {
							result = (Document) transformStringToXML(ERROR_CANCELLED, false);
							return result;
						}
						
						resEntity = responsePOST.getEntity();
						if (resEntity != null) {
							if (isCancelled() || m_bCancelled) {
								result = (Document) transformStringToXML(ERROR_CANCELLED, false);
								return result;
							}
							
							response = EntityUtils.toString(resEntity, "UTF-8").trim();
	
							is = new ByteArrayInputStream(response.getBytes("UTF-8"));
							Document resultDetails;
							// Reuses the local builder from the first parse; this is a separate
							// document from result.
							resultDetails = db.parse(is);
							resultDetails.getDocumentElement().normalize();
							
							if (isCancelled() || m_bCancelled) {
								result = (Document) transformStringToXML(ERROR_CANCELLED, false);
								return result;
							}
							
							if (resultDetails != null) {
								String sPathOfr_obj = "/response/grp/ofr/obj";
								String sPathHotelData = "/main/hotelData";
								String sPathStatus = "/main/status";
								
								NodeList nodelistStatus = (NodeList) xpath.evaluate(sPathStatus, resultDetails,
										XPathConstants.NODESET);
								
								// If the details reply has no /main/status node, item(0) is null,
								// and the exception falls to the generic catch, which yields the
								// unknown-error document.
								if (nodelistStatus.item(0).getTextContent().equalsIgnoreCase("ok")) {
								
									// obj elements of the first reply are paired by index with
									// hotelData elements of the details reply, again iterating
									// only up to the shorter length.
									NodeList nodelistOfr_obj = (NodeList) xpath.evaluate(sPathOfr_obj, result,
											XPathConstants.NODESET);
									NodeList nodelistHotelData = (NodeList) xpath.evaluate(sPathHotelData, resultDetails,
											XPathConstants.NODESET);
									
									min = Math.min(nodelistOfr_obj.getLength(), nodelistHotelData.getLength());
									max = Math.max(nodelistOfr_obj.getLength(), nodelistHotelData.getLength());
									
									if (min != max) {
										if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"There is a difference in number of ofr_obj entries and returned hotelData entries. ("+ (max-min) +")");}
									}
									
									if (isCancelled() || m_bCancelled) {
										result = (Document) transformStringToXML(ERROR_CANCELLED, false);
										return result;
									}
									
									if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"Number of iterations: "+min+", maximum:"+max);}
									for(int i = 0; i < min; i++) {
										if (isCancelled() || m_bCancelled) {
											result = (Document) transformStringToXML(ERROR_CANCELLED, false);
											return result;
										}
										try {
											// hotelData belongs to resultDetails, so it is
											// serialized and reparsed into a detached copy, and
											// adoptNode moves that copy into result's document
											// before appendChild.
											Node nCopy = dumbNodeCopy(nodelistHotelData.item(i));
											
											if (nCopy != null) {
												nodelistOfr_obj.item(i).appendChild(
														nodelistOfr_obj.item(i).getOwnerDocument().adoptNode(nCopy)
														);
											} else {
												// debug
												if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"Copy of nodes4#"+i+", failed.");}
											}
										} catch (DOMException dome) {
											// A DOM failure on one entry is only logged, and the
											// loop continues with the next pair.
											dome.printStackTrace();
											
											// debug
											if (DebugStatus.DEBUG){Log.e(CLASS_NAME,dome.code+"");}
											
										}
									}
								} else {
									// debug
									if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"Status item was not 'OK'. "+nodelistStatus.item(0).getTextContent());}
									// When the status is not ok, result is returned without hotel
									// data.
									if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"XML="+transformXmlToString(nodelistStatus.item(0)));}
								}
								
							}
						}
						
						// Closes the stream of the details parse; the first stream was closed
						// right after its own parse.
						if (is != null) {
							is.close();
						}
						params.clear();
					}
				}
			} catch (SocketException se) {
				// SocketException, NoHttpResponseException and UnknownHostException are caught
				// before the generic Exception, so each gets its own code.
				se.printStackTrace();
				_nStatus = 1;
				// debug
				if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"SocketException. "+"doInBackground error.");}
			} catch (NoHttpResponseException nhre) {
				nhre.printStackTrace();
				_nStatus = 3;
				// debug
				if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"NoHttpResponseException. "+"doInBackground error.");}
			} catch (UnknownHostException uhe) {
				uhe.printStackTrace();
				_nStatus = 4;
				// debug
				if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"UnknownHostException. "+"doInBackground error.");}
			} catch (Exception e) {
				e.printStackTrace();
				_nStatus = 2;
				// debug
				if (DebugStatus.DEBUG){Log.e(CLASS_NAME,"Exception. "+"doInBackground error.");}
			}
		
			// With code 0, result keeps whatever was produced, whether a parsed reply or null.
			if (_nStatus == 2) {
				result = (Document) transformStringToXML(ERROR_UNKNOWN, false);
			} else if (_nStatus == 1) {
				result = (Document) transformStringToXML(ERROR_CONN_TIMEOUT, false);
			} else if (_nStatus == 3) {
				result = (Document) transformStringToXML(ERROR_CONN_NO_RESPONSE, false);
			} else if (_nStatus == 4) {
				result = (Document) transformStringToXML(ERROR_CONN_UNKNOWN_HOST, false);
			}
			
			// last point of return
			if (isCancelled() || m_bCancelled) {
				return (Document) transformStringToXML(ERROR_CANCELLED, false);
			} else {
				return result;
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute for a cancelled task, so the listener is
		// not called in that case.
		m_bCancelled = true;
	}
	

	/**
	 * Parses the string's UTF-8 bytes into a new Document and returns either the Document or, when
	 * p_bGetNode is true, its first child. It returns null for null input or any parse failure, so
	 * the Document casts in doInBackground can produce null.
	 */
	private Node transformStringToXML(String p_sDoc, boolean p_bGetNode) {
		InputStream is = null;
		Document doc = null;
	
		if (p_sDoc != null) {
			try {
				is = new ByteArrayInputStream(p_sDoc.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (is == null) {
				return null;
			} else {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					doc = db.parse(is);
					doc.getDocumentElement().normalize();
					is.close();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} // end - else of - if (is == null) {
			
			if (doc == null) {
				return null;
			} else {
				if (p_bGetNode) {
					return doc.getFirstChild();
				} else {
					return doc;
				}
			}
		} // end - if (p_sDoc != null) {
		return null;
	}
	
	/**
	 * Defaults to returning the first child, which is the root element for strings without a
	 * prolog or leading comment, such as the error constants.
	 */
	private Node transformStringToXML(String p_sDoc) {
		return transformStringToXML(p_sDoc, true);
	}
	
	/**
	 * Makes a detached deep copy by serializing the node and parsing the text into a fresh
	 * document whose first child is returned; the XML declaration the transformer writes is not a
	 * node, so that child is the copied element. It returns null if serialization yields null or
	 * parsing fails.
	 */
	private Node dumbNodeCopy(Node originalNode) {
		Node returnNode = null;
		
		String xmlString = transformXmlToString(originalNode);

		if (xmlString != null) {
			InputStream is = null;
			Document doc = null;
			
			try {
				is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (is == null) {
				returnNode = null;
			} else {
				// Overwrites the shared builder fields on every call.
				dbf = DocumentBuilderFactory.newInstance();
		
				try {
					db = dbf.newDocumentBuilder();
					doc = db.parse(is);
					doc.getDocumentElement().normalize();
					is.close();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} // end - else of - if (is == null) {
			
			if (doc == null) {
				returnNode = null;
			} else {
				returnNode = doc.getFirstChild();
			}
		} else {
			returnNode = null;
		}
			
		return returnNode;
	}

	/**
	 * Serializes a node with an identity Transformer. It returns null only when no transformer can
	 * be created, and it is also used for debug logging.
	 */
	private String transformXmlToString(Node node) {
		TransformerFactory tf;
		Transformer transformer = null;
		
		try {
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		
		if (transformer == null) {
			return null;
		} else {
			// Indentation adds whitespace text nodes to the copy when dumbNodeCopy reparses this
			// output.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(node);
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// After a TransformerException, whatever was written so far is still returned,
			// possibly an empty string, which then fails to parse in dumbNodeCopy.
			return result.getWriter().toString();
		}
	}
	
	@Override
	protected void onPostExecute(Document result) {
		// The reference is cleared after the first delivery, so the task no longer holds the
		// listener.
		if (this.m_oCallback != null) {
			m_oCallback.onTaskComplete(result, m_sDataType);
				
			// release the callback reference
			m_oCallback =	null;
		}
	}
	
	// members
	private AsyncTaskCompleteListener<Document> m_oCallback;
	/**
	 * Error replies use the same response/status shape as service replies; ids are cancelled 3,
	 * timeout 1, unknown 2, no response 4 and unknown host 5, which differ from the _nStatus
	 * codes.
	 */
	private static final String ERROR_CANCELLED = "<response><status>ERROR</status>"
		+"<id>3</id>"
		+"<msg>Wykonanie zapytania zosta\u0142o przerwane.</msg>"
		+"</response>";
	
	private static final String ERROR_CONN_TIMEOUT = "<response><status>ERROR</status>"
		+"<id>1</id>"
		+"<msg>Zapytanie przekroczy\u0142o limit czasu po\u0142\u0105czenia.</msg>"
		+"</response>";
	
	private static final String ERROR_UNKNOWN = "<response><status>ERROR</status>"
		+"<id>2</id>"
		+"<msg>Nieznany b\u0142\u0105d.</msg>"
		+"</response>";
	
	private static final String ERROR_CONN_NO_RESPONSE = "<response><status>ERROR</status>"
		+"<id>4</id>"
		+"<msg>The target server failed to respond.</msg>"
		+"</response>";
	
	private static final String ERROR_CONN_UNKNOWN_HOST = "<response><status>ERROR</status>"
		+"<id>5</id>"
		+"<msg>Unknown host.</msg>"
		+"</response>";
}
