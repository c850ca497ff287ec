/*
 * Shows the gallery images of one search result in a WebView. onCreate redirects to Main when
 * settings must be reloaded; otherwise it shows the loading row and calls updateViewFromModel.
 * That method takes the result at the intent's index, builds one img tag per image joined by line
 * breaks, puts them into the gallery template in place of INSERT_GALLERY, and loads the page
 * scaled to the screen width. The inner WebViewClient hides the loading row once a page finishes
 * and keeps followed links inside the same WebView.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

public class GalleryWebView extends Activity implements View.OnClickListener
{
	private static final String CLASS_NAME = "(Slonecznie)GalleryWebView";
	
	/**
	 * Intent extra holding a position in the model's search result list; when it is absent the
	 * value is -1, which finishes the activity.
	 */
	public static final String KEY_SEARCH_RESULT_INDEX = "com.ixrotix.android.slonecznie.views.gallery_web_view.key_search_result_index";
	
	/**
	 * Loading row shown in onCreate and hidden by HelloWebViewClient.onPageFinished, so the
	 * activity and the client share it.
	 */
	private View loadingMoreView;
	
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IApplication _app = (IApplication)getApplication();
		IModel _model = _app.getModel();
		if(_model.needReloadSettings())
		{
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		    finish();
		}
		else
		{
			setContentView(R.layout.gallery_webview);
			loadingMoreView = findViewById(R.id.loading_row);
			loadingMoreView.setVisibility(View.VISIBLE);
			
			updateViewFromModel();
			
			Button _back = (Button)findViewById(R.id.list_view_back_btn);
			_back.setOnClickListener(this);
		}
	}

	protected void updateViewFromModel()
	{	
		IModel _model = ((IApplication)getApplication()).getModel();
		
		boolean _bIsGallery = true;
		
		if(_bIsGallery)
		{
			String _GALLERY_TEMPLATE = getResources().getString(R.string.gallery_page_template);
			ArrayList<SearchResultVO> _data = _model.getSearchResultsList();
			
			int _nIndex = getIntent().getIntExtra(KEY_SEARCH_RESULT_INDEX, -1);
			if(_nIndex == -1)
			{
				if(DebugStatus.DEBUG)
				{
					Log.e(CLASS_NAME, "Item not found for index:"+ _nIndex);
				}
				
				//Close the activity
				finish();
			}
			else
			{
				// The index must be a valid position in the search result list. When the result
				// has no images, the template is loaded without the placeholder being replaced.
				SearchResultVO _oData = _data.get(_nIndex);
				if(_oData != null)
				{
					StringBuilder _sb = new StringBuilder();
					ArrayList<String> _pics = _oData.getGalleryImages();
					if(_pics != null && _pics.size() > 0)
					{
						final int _max = _pics.size();
						for(int i = 0; i < _max; i++)
						{
							String _sUrl = _pics.get(i);
							_sb.append(getImgTag(_sUrl));
							
							// The break goes only between images, so three images give img, br,
							// img, br, img.
							if(i < _max - 1)
							{
								_sb.append("<br />");
							}
						}
						
						if(DebugStatus.DEBUG)
							Log.i(CLASS_NAME, "PICS TO BE ADDED:"+ _sb.toString());
						
						// replace takes the generated HTML literally, so a "$" or "\" in an image
						// address stays as it is.
						_GALLERY_TEMPLATE = _GALLERY_TEMPLATE.replace("INSERT_GALLERY", _sb.toString());
					}
				}
			}
			
			// Scale the page to the screen width relative to the image width
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth();  // deprecated
			final int _MAGIC_WIDTH = 480;
			double p = (double)width / _MAGIC_WIDTH;
			if(DebugStatus.DEBUG)
				Log.i(CLASS_NAME, "p="+ p);
			if(DebugStatus.DEBUG)
				Log.i(CLASS_NAME, "p * 100"+(p * 100));
			// On a screen 720 pixels wide, p is 1.5 and the percent is 150, so the initial scale
			// below is 146; a 480-pixel screen gives 100 and 96.
			int _nPercent = (int)(p * 100);
			
			webview = (WebView)findViewById(R.id.webView);
			webview.getSettings().setJavaScriptEnabled(true);
			
	    	// SET LISTENERS
	    	webview.setWebViewClient(new HelloWebViewClient());
	    	
	    	webview.setInitialScale(_nPercent - 4);
			
			webview.loadData(_GALLERY_TEMPLATE, "text/html", "utf-8");
		}
	}
	
	protected String getImgTag(String p_sUrl)
	{
		// The address is HTML-escaped so quotes or angle brackets do not end the src attribute; a
		// null address becomes the text null through String.valueOf.
		return "<img src=\""+ TextUtils.htmlEncode(String.valueOf(p_sUrl)) +"\"/>";
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.list_view_back_btn:
				onBackPressed();
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	return super.onKeyDown(keyCode, event);
    }
	
	private class HelloWebViewClient extends WebViewClient
	{

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url)
         {
                 // Returning true after loading the URL here keeps followed links inside this
                 // WebView.
                 view.loadUrl(url);
                 return true;
         }

         @Override
         public void onPageFinished(WebView view, String url)
         {
                 super.onPageFinished(view, url);
                 loadingMoreView.setVisibility(View.GONE);
         }
	}
}
