package com.ixrotix.android.slonecznie.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers that report whether a network is up and whether a test request over it succeeds.
 */
public class NetworkStatusUtils {
	private static final String CLASS_NAME = "NetworkStatusUtils";
	
	
	/**
	 * Checks if the network is available and connected. It does not mean that there is a valid connection to the Internet.
	 * It will return true even if there is connected network but without Internet.
	 * @param ctx
	 * @return True if there is available and connected network.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// check Network
	    ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // False when there is no connectivity service or no active network; otherwise whatever the
	    // active network reports as connected.
	    return (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) ? connectivityManager.getActiveNetworkInfo().isConnected() : false;
	}
	
	/**
	 * Blocks on an HTTP request, so it belongs off the main thread. True only for response code
	 * 200. No network, or any exception, gives false.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
	    if (isNetworkAvailable(context)) {
	        try {
	            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
	            urlc.setRequestProperty("User-Agent", "Test");
	            urlc.setRequestProperty("Connection", "close");
	            // 1500 ms limits only the connect; reading the response code uses the connection's
	            // default read timeout.
	            urlc.setConnectTimeout(1500); 
	            urlc.connect();
	            return (urlc.getResponseCode() == 200);
	        } catch (IOException e) {
	    		if(DebugStatus.DEBUG) Log.e(CLASS_NAME,"Error checking internet connection", e);
	        }
	        catch(Exception ex){
	    		if(DebugStatus.DEBUG) Log.e(CLASS_NAME,"Unknown error while checking internet connection", ex);
	        }
	    } else {
    		if(DebugStatus.DEBUG) Log.d(CLASS_NAME,"No network available!");
	    }
	    return false;
	}
}
