package com.ixrotix.android.slonecznie.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.service.Service;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts booking form data to the gateway and reports a status message on completion.
 *
 */
public class SendBookingInfoTask extends AsyncTask<ArrayList<NameValuePair>, Void, String> {

	/* Class / Domain name */
    private final static String CLASS_NAME = "SendBookingInfoTask";

    /* gateway URL */
	private String m_sGateway;
	
	/* callback which will be called on task completion */
	private AsyncTaskCompleteListener<String> m_oCallback;
	
	
	/* flag : if set to true then task was cancelled and no further processing should be done */
	private boolean m_bCancelled = false;
	
	/**
	 * Constructor for the task
	 *
	 */
	public SendBookingInfoTask(String p_sGateway, AsyncTaskCompleteListener<String> callback) {
		m_sGateway = p_sGateway;
		m_oCallback = callback;
	}

	@Override
	protected String doInBackground(ArrayList<NameValuePair>... paramsList) {

		// With no gateway, this returns before any network work, and the message is passed to the
		// callback like any other status.
		if(m_sGateway == null){
			return "No gateway specified.";
		}
		
		// The status stays "OK" unless an exception is caught or the server answers with an
		// error status. The response body is logged only and does not change the status.
		String _sStatus =  "OK";

		if( isCancelled() == true || m_bCancelled==true){
			return "Wykonanie zapytania zostało przerwane.";
		}
		
		try{          
			/* Send data */
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), Service.TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), Service.TIMEOUT);
			HttpPost post = new HttpPost(m_sGateway);
			
			if( isCancelled() == true ||  m_bCancelled==true){
				return "Wykonanie zapytania zostało przerwane.";
			}
			
			// Only the first argument list is sent, so execute must be called with at least one
			// list.
			List<NameValuePair> params = paramsList[0];
			
			// The form is encoded as UTF-8 so that non-ASCII field values are sent intact.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			
			post.setEntity(ent);
			
			if( isCancelled() == true ||  m_bCancelled==true){
				return "Wykonanie zapytania zostało przerwane.";
			}
			
			// This blocks until the server responds. The cancellation check after it discards the
			// result if the task was cancelled meanwhile.
			HttpResponse responsePOST = client.execute(post);
			
			if( isCancelled() == true ||  m_bCancelled==true){
				return "Wykonanie zapytania zostało przerwane.";
			}
			
			// A status other than 2xx means that the server did not take the booking.
			if (responsePOST.getStatusLine().getStatusCode() / 100 != 2) {
				_sStatus = "Http error " + responsePOST.getStatusLine().getStatusCode() + ".";
			}
			
			HttpEntity resEntity = responsePOST.getEntity();

			if(DebugStatus.DEBUG && resEntity != null) Log.i(CLASS_NAME, "getContentCharSet="+EntityUtils.getContentCharSet(resEntity));
			if (resEntity != null){

				if( isCancelled() == true ||  m_bCancelled==true){
					return "Wykonanie zapytania zostało przerwane.";
				}  
				// Reading the body consumes the entity, which lets the connection be released.
				String response = EntityUtils.toString(resEntity, "UTF-8").trim();

				if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "Response:"+response);  
			}

		}catch (ClientProtocolException cpe){
			cpe.printStackTrace();

			_sStatus = "Http protocol error."; 
		}catch (SocketException e){
			e.printStackTrace();
			_sStatus = "Connection error.";
		}catch (Exception e){
			e.printStackTrace();
			_sStatus = "Unknown Error";
		}

		// A cancellation takes priority over any status, including an error from the catch blocks.
		if( isCancelled() == true ||  m_bCancelled==true){
			return "Wykonanie zapytania zostało przerwane.";
		}  
		
		return _sStatus;
	}//END doInBackground
	
	
	@Override
	protected void onPostExecute(String result){
			
		/* if any callback object associated, notify it */
		if(m_oCallback != null){
			// The status message is delivered once, and the callback is cleared afterwards.
			m_oCallback.onTaskComplete(result);
			m_oCallback = null;
		}
	}
}
