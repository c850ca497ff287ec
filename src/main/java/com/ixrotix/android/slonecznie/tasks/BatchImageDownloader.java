package com.ixrotix.android.slonecznie.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskProgressListener;
import com.ixrotix.android.slonecznie.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * @description Downloads a batch of images into a shared cache and reports every processed URL to the listener.
 *
 */
public class BatchImageDownloader extends AsyncTask<Void, String, Void> {

	/* Class / Domain name */
    private final static String CLASS_NAME = "BatchImageDownloader";
	
	/* Images cache which should be updated in case of successfully downloaded files */
	HashMap<String, Drawable> m_vImageCache;
	
	/* callback which will be called on task completion */
	private AsyncTaskProgressListener<String> m_oCallback;
	
	/* urls to download */
	List<String> imgUrls = new ArrayList<String>();
	
	/* Data type received in onTaskComplete/onTaskProgress so results can be assigned to the right receiver */
	private String m_sDataType;
	
	/* flag : if set to true then task was cancelled and no further processing should be done */
	private boolean m_bCancelled = false;
	
	/**
	 * Constructor for the task
	 *
	 */
	public BatchImageDownloader(HashMap<String, Drawable> imageCache, String dataType, AsyncTaskProgressListener<String> callback) {
		m_oCallback = callback;
		m_vImageCache = imageCache;
		m_sDataType = dataType;
	}
	
	/**
	 * @description Add url to the list of URLs for images which need to be downloaded
	 */
	public void addUrl(String url) {
		// Duplicates and nulls are rejected, so each URL is downloaded and reported at most once
		// per task.
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "addUrl(String url="+url+").");
        if(url != null && imgUrls.contains(url) == false){
        	if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "-- added.");
        	imgUrls.add(url);
        }else{
        	if(DebugStatus.DEBUG) Log.w(CLASS_NAME, "-- NOT added.");
        }
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Cancellation is checked before every blocking or state-changing step, so a cancelled
		// task stops without touching the cache.
		if( isCancelled() == true || m_bCancelled == true){
			return null;
		}
		String sUrl = null;
		// Only URLs accepted by addUrl are here: never null and never duplicated.
		for (Iterator<String> iterator = imgUrls.iterator(); iterator.hasNext();) {
			sUrl = iterator.next();
			
			if( isCancelled() == true || m_bCancelled == true){
				return null;
			}
			// Cached URLs are skipped entirely, so they produce no progress callback.
			if (m_vImageCache.containsKey(sUrl) == false ){
				//image download to cache
				if( isCancelled() == true || m_bCancelled == true){
					return null;
				}
				Drawable imgDrawable = downloadImage(sUrl);
				if( isCancelled() == true || m_bCancelled == true){
					return null;
				}
				if (imgDrawable != null) {
					if( isCancelled() == true || m_bCancelled == true){
						return null;
					}  
					
					// The cache is written before progress is published, so the listener can read
					// the drawable for this URL from the cache.
					m_vImageCache.put(sUrl, imgDrawable); 
					publishProgress(sUrl);
				} else {
					
					if( isCancelled() == true || m_bCancelled == true){
						return null;
					} 
					/* image not downloaded */
					if(DebugStatus.DEBUG) Log.e(CLASS_NAME,"Image for URL:"+ sUrl + ", not loaded.");
					
					// Failed downloads are reported too, so the listener hears about every URL
					// that was not already cached, whether it loaded or not.
					publishProgress(sUrl);
				}//END image downloading
			}//END if exists in cache
		}//END for
		return null;
	}//END doInBackground
	
	@Override
    protected void onProgressUpdate(String... values) {
		if(m_oCallback != null){
			// Only the first URL of a batch is forwarded; each publishProgress call above passes
			// exactly one.
			m_oCallback.onTaskProgress (values != null ? values[0] : null, m_sDataType);
		}
    }
	
	@Override
	protected void onPostExecute(Void v){
			
		/* if any callback object associated, notify it */
		if(m_oCallback != null){
			// Completion is delivered at most once; the callback is dropped afterwards.
			m_oCallback.onTaskComplete(null, m_sDataType); //no return data (set associated data in the caller object)
			m_oCallback = null;
		}
		// All references are released here, so this instance cannot be run or filled again after
		// completion.
		m_vImageCache = null;
		imgUrls.clear();
		imgUrls = null;
	}
	
	
	/**
	 * @description Call to retrieve Drawable item for view.setBackground call by giving an URL
	 */
	public Drawable downloadImage(String sUrl) {

		Drawable d = null;
		
		// Any failure below, including running out of memory while decoding, also yields null, so
		// the caller sees one failure value.
		if (sUrl == null) return null;
		
		InputStream stream = null;
		try {
			/* GET data */
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Service.TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), Service.TIMEOUT);
	        HttpGet httpGet = new HttpGet(sUrl);
	        HttpEntity entity = httpClient.execute(httpGet).getEntity();
	        // The entity is buffered so its content can be read twice: once for the size and once
	        // for the actual decode.
	        BufferedHttpEntity httpEntity = new BufferedHttpEntity(entity);

	        stream = httpEntity.getContent();
			
			/* Convert GET data into Drawable */
			try{
				/* Decode bounds only first, to learn the image size without allocating the bitmap */
				BitmapFactory.Options justSizeOpt = new BitmapFactory.Options();
				justSizeOpt.inJustDecodeBounds = true;

				if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"inJustDecodeBounds="+justSizeOpt.inJustDecodeBounds);
				
				
				stream.mark(0); //relies on the buffered content supporting mark/reset
				// With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
				// outHeight.
				Bitmap bmp = BitmapFactory.decodeStream(stream, null, justSizeOpt);
				// Rewinds to the start so the full decode below sees the whole image again.
				stream.reset();
				
				if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"BMP="+bmp);
				
				if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"justSizeOpt.outWidth:"+justSizeOpt.outWidth);
				if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"justSizeOpt.outHeight:"+justSizeOpt.outHeight);
				
				/* Retrieve picture with the size best suiting given frame  */
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
	            int nBmpImgWidth = justSizeOpt.outWidth, nBmpImgHeight = justSizeOpt.outHeight;
	            // Target frame of 216 by 136 pixels.
	            int nImageViewWidthAndHeight[] = {216, 136};
            	
	            /* frame size passed as source, so the ratio tells how many times the image exceeds the frame */
	            ResizeInfoVO ratioData = resizeToFrame(nImageViewWidthAndHeight[0], nImageViewWidthAndHeight[1], nBmpImgWidth, nBmpImgHeight, false); 

	            if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"Ratio:"+ratioData.ratio);

				bfOptions.inDither = false;                     //Disable Dithering mode
				bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
				bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
				bfOptions.inTempStorage = new byte[32 * 1024];  //Allocate some temporal memory for decoding
	            bfOptions.inJustDecodeBounds = false;
	            
	            bfOptions.inSampleSize = getSampleSize(ratioData.ratio);
	            if(DebugStatus.DEBUG) Log.i(CLASS_NAME,"inSampleSize="+bfOptions.inSampleSize);
	            
	            // Decodes from the rewound stream, downsampled by inSampleSize.
	            d = Drawable.createFromResourceStream(null, null, stream, "", bfOptions);
			}catch(OutOfMemoryError oome ) {
				oome.printStackTrace();

				d = null;
			}
			
		}catch (ClientProtocolException cpe){
			cpe.printStackTrace();
			d = null;
		}catch (IllegalStateException ise){
			ise.printStackTrace();
			d = null;
		}catch (IOException ioe){
			ioe.printStackTrace();
			d = null;
		}catch(Exception e){
			e.printStackTrace();
			d = null;
		}
	   
		return d;
	}//END downloadImage
	
	/**
	 * Cancel called from UI thread (!).
	 *
	 */
	@Override
	protected void onCancelled(){
		// This only sets a flag; doInBackground polls it together with isCancelled() between
		// steps.
		m_bCancelled = true;
	}
	
	/**
	 * @description Calculate scale factor used in BitmapFactory.Options to resize an image.  
	 */
	protected int getSampleSize(float ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		return (k == 0) ? 1 : k;
	}
	
	/**
	 * @description Resize source image to fit frame width/height.
	 * 
	 * @param int p_nSourceWidth: source image source width
	 * @param int p_nSourceHeight: source image source height
	 * @param int p_nFrameWidth: frame width size in pixels
	 * @param int p_nFrameHeight: frame height size in pixels
	 * @param boolean p_bFitWholeImage:
	 * 	if true then the whole image fits inside the frame (smaller ratio)
	 * 	if false then the image fills the whole frame (larger ratio)
	 * @return ResizeInfoVO object 
	 */
	 protected ResizeInfoVO resizeToFrame(int p_nSourceWidth, int p_nSourceHeight, int p_nFrameWidth, int p_nFrameHeight, boolean p_bFitWholeImage) {

	  ResizeInfoVO o = new ResizeInfoVO(p_nSourceWidth, p_nSourceHeight);

	  o.ratio_x = (float) p_nFrameWidth / (float) p_nSourceWidth;
	  o.ratio_y = (float) p_nFrameHeight / (float) p_nSourceHeight;

	  o.ratio = p_bFitWholeImage ? Math.min(o.ratio_x, o.ratio_y) : Math.max(o.ratio_x, o.ratio_y);

	  o.width = (int) ((float) p_nSourceWidth * o.ratio);
	  o.height = (int) ((float) p_nSourceHeight * o.ratio);

	  return o;
	 }

	/**
	 * @h1 ResizeInfoVO
	 * Value object for calculated resize ratio values. For given sourceWidth/Height and frame dimensions
	 * ratio values contain scaling relative to sourceWidth/Height.   
	 * 
	 */
	 class ResizeInfoVO{

		 /* size of the resized image */
		 public int width,height;
		 /* scale factors relative to the source size, e.g. 0.5 means halving the source size */
		 public float ratio,ratio_x,ratio_y;

		 /**
		  * The ratios start at 1, meaning no scaling until resizeToFrame sets them.
		  */
		 public ResizeInfoVO(int p_nWidth, int p_nHeight) {
			 width = p_nWidth;
			 height = p_nHeight;
			 ratio = 1f;
			 ratio_x = 1f;
			 ratio_y = 1f;
		 }
	 } 
		 
}
