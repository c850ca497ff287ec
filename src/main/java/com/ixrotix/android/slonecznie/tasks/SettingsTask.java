/*
 * Fetches an XML settings document from the URL given as the first execute argument and parses it
 * on a background thread. onPostExecute delivers the Document, or null, to the callback once and
 * then releases the callback.
 */
package com.ixrotix.android.slonecznie.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.service.Service;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SettingsTask extends AsyncTask<String, Void, Document> {

	// debug
	private static final String CLASS_NAME = "SettingsTask";
	
	public SettingsTask(AsyncTaskCompleteListener<Document> callback)
	{
		m_oCallback = callback;
	}

	@Override
	protected Document doInBackground(String... url) {
		Document doc = null;
		URL oURL;
		
		try {
			oURL = new URL(url[0]);
			if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"url="+oURL.toExternalForm());}
			// Connect and read timeouts both use Service.TIMEOUT, in milliseconds.
			HttpURLConnection oURLc = (HttpURLConnection)oURL.openConnection();
			oURLc.setConnectTimeout(Service.TIMEOUT);
			oURLc.setReadTimeout(Service.TIMEOUT);
			if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"getResponseCode()="+oURLc.getResponseCode());}
			// Only an HTTP 200 reply is parsed; any other status leaves doc null.
			if (oURLc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(new InputSource(oURLc.getInputStream()));
				doc.getDocumentElement().normalize();
				if (DebugStatus.DEBUG){Log.i(CLASS_NAME,"settings="+doc);}
			}
		}
		catch (Exception e)
		{
			if (DebugStatus.DEBUG){Log.e(CLASS_NAME," error   "+e.toString()+"      ");}
			doc = null;
		}
		
		return doc;
	}

	@Override
	protected void onPostExecute(Document result) {
		super.onPostExecute(result);
		
		if (DebugStatus.DEBUG){Log.i(CLASS_NAME," onPostExecute()");}
		
		if (this.m_oCallback != null) {
			
			m_oCallback.onTaskComplete(result);
				
			// release the callback reference
			m_oCallback =	null;
		}
	}
	
	// members
	private AsyncTaskCompleteListener<Document> m_oCallback;
}
