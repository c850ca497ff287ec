/*
 * Shows a booking summary for the model's current offer and collects the customer's contact
 * details to send a booking. onCreate either restarts at Main when the model needs its settings
 * reloaded, or builds the layout, caches the four input fields and calls updateViewFromModel.
 * updateViewFromModel reads the CHECK document with XPath and either fills the summary rows and
 * stores the total price in m_sTotalPrice, or hides the form. onClick validates the inputs, hands
 * the contact fields, the offer fields and that stored price to the model, and then opens
 * LoadingView.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.vo.BaseVO;
import com.ixrotix.android.slonecznie.service.IService;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.utils.RegexUtils;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Booking screen for the offer held as the model's current offer. It fills the summary from the
 * ServiceQueryType.CHECK document and posts the contact details with the offer fields through the
 * model.
 */
public class BookingFormView extends Activity implements View.OnClickListener
{
	private static final String CLASS_NAME = "(Slonecznie)BookingFormView";
	
	/**
	 * Input fields cached in onCreate and read by onClick; they stay null when onCreate redirects
	 * to Main.
	 */
	private TextView m_tviName;
	private TextView m_tviSurname;
	private TextView m_tviPhone;
	private TextView m_tviEmail;
	
	/**
	 * Price posted with the booking. updateViewFromModel sets it from the price attribute of
	 * pricetotal, appending the currency symbol when it differs from the model's default symbol;
	 * it stays empty when no price is found.
	 */
	private String m_sTotalPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IApplication _app = (IApplication)getApplication();
		IModel _model = _app.getModel();
		// When settings must be reloaded, the activity restarts at Main and finishes without
		// setting a layout, so none of the fields below are initialised.
		if(_model.needReloadSettings())
		{
			Intent intent = new Intent(this, Main.class);
			// CLEAR_TOP with SINGLE_TOP reuses a Main already in the task and finishes the
			// activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		    finish();
		}
		else
		{
			setContentView(R.layout.booking_form_view);
			
			m_tviName = (TextView)findViewById(R.id.inputName);
			m_tviSurname = (TextView)findViewById(R.id.inputSurname);
			m_tviPhone = (TextView)findViewById(R.id.inputPhone);
			m_tviEmail = (TextView)findViewById(R.id.inputEmail);
			
			// Runs before the listeners are attached, so the send button may already be hidden
			// when the offer is unavailable.
			updateViewFromModel();
			
			Button _home = (Button)findViewById(R.id.list_view_back_btn);
			Button _send = (Button)findViewById(R.id.booking_form_send_btn);
			
			_home.setOnClickListener(this);
			_send.setOnClickListener(this);
			
			// Hack to disable focus on edit text's on load
			TextView _name = (TextView)findViewById(R.id.inputName);
			if(_name != null)
			{
				_name.clearFocus();
			}
			
			// The focusGrabber view takes the focus the name field gave up; both lookups are
			// null-checked, so a layout without these views still loads.
			View _focus = findViewById(R.id.focusGrabber);
			if(_focus != null)
			{
				_focus.requestFocus();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		findViewById(R.id.focusGrabber);
	}
	
	/**
	 * Update view from model
	 */
	protected void updateViewFromModel()
	{
		IModel _model = ((SlonecznieApp)getApplication()).getModel();
		IService _service = ((SlonecznieApp)getApplication()).getService();
		// The CHECK document supplies both the offer status and the total price; the offer itself
		// comes from the model.
		Document _document = _service.getDocumentData(ServiceQueryType.CHECK);
		XPath _xPath = XPathFactory.newInstance().newXPath(); 
		SearchResultVO _oData = _model.getCurrentOffer();
		
		String _sOfferStatusPath = "/response/offerstatus";
		NodeList _oOfferStatus = null;
		try
		{
			_oOfferStatus = (NodeList)_xPath.evaluate(_sOfferStatusPath, _document, XPathConstants.NODESET);
		}
		catch (XPathExpressionException ex)
		{
			ex.printStackTrace();
		}
		
		// The summary is shown only when the offer reports itself available and the document has
		// an offerstatus node whose text is not XX. A failed XPath evaluation leaves the node list
		// null and falls into the unavailable branch.
		if(_oData.offerAvailable() && _oOfferStatus != null && _oOfferStatus.getLength() > 0 && !_oOfferStatus.item(0).getTextContent().equals("XX"))
		{
			if(DebugStatus.DEBUG)
			{
				Log.i(CLASS_NAME, "OFFER ID:"+ _oData.getOfferId());
			}
			
			/* Load data into view */
			// Vacation name
			TextView _tvi = (TextView)findViewById(R.id.resRowHotelName);
			if(_tvi != null)
			{
				_tvi.setText(_oData.getHotelName());
			}
			// Vacation destination
			_tvi = (TextView)findViewById(R.id.resRowDestination);
			if(_tvi != null)
			{
				_tvi.setText(_oData.getCountry());
			}
			// Vacation period
			_tvi = (TextView)findViewById(R.id.resRowDates);
			if(_tvi != null)
			{
				_tvi.setText(_oData.getPeriod());
			}
			// Vacation standard
			RatingBar _rtb = (RatingBar)findViewById(R.id.resRowHotelStandard);
			if(_rtb != null )
			{
				// With a max of 50, the star count is drawn as a fraction of 50; for example, a
				// count of 35 fills 35/50 of the bar.
				if(_rtb.getMax() != 50)
				{
					_rtb.setMax(50);
				}
				
				_rtb.setProgress(_oData.getStarCount());
			}
			// Vacation food service
			_tvi = (TextView)findViewById(R.id.resRowFoodService);
			if(_tvi != null)
			{
				_tvi.setText(_model.getFoodServiceTag() +" "+ _oData.getFoodService());
				_tvi.setVisibility(View.VISIBLE);
			}
			// Vacation departure point
			_tvi = (TextView)findViewById(R.id.resRowFlyFrom);
			if(_tvi != null)
			{
				_tvi.setText(_model.getDepartureTag() +" "+ _oData.getDepDesc());
				_tvi.setVisibility(View.VISIBLE);
			}
			// Vacation total price
			m_sTotalPrice = "";
			_tvi = (TextView)findViewById(R.id.resRowPrice);
			if(_tvi != null)
			{
				NodeList _nodeListPriceTotal = null;
				try
				{
					String _sQuery = "/response/pricetotal";
					_nodeListPriceTotal = (NodeList)_xPath.evaluate(_sQuery, _document, XPathConstants.NODESET);
				}
				catch (XPathExpressionException e)
				{
					e.printStackTrace();
				}
				
				if(_nodeListPriceTotal != null && _nodeListPriceTotal.getLength() > 0)
				{
					Node _node = _nodeListPriceTotal.item(0);			
					NamedNodeMap _map = _node.getAttributes();
					if(_map != null)
					{
						Node _nodePrice = _map.getNamedItem("price");
						Node _nodeCurrency = _map.getNamedItem("curr");
						
						// The displayed text always carries the offer's currency symbol, while the
						// posted price carries it only when it differs from the model's default.
						// Price 2500 in the default currency posts 2500; in another currency it
						// posts 2500 followed by that symbol.
						m_sTotalPrice = _nodePrice.getTextContent();
						_tvi.setText(_model.getTotalPriceTag() + m_sTotalPrice + _model.getPriceCurrencySymbol(_nodeCurrency.getTextContent()));
						
						if(!_model.getPriceCurrencySymbol(_nodeCurrency.getTextContent()).equals(_model.getPriceCurrencySymbol()))
						{
							m_sTotalPrice = m_sTotalPrice + _model.getPriceCurrencySymbol(_nodeCurrency.getTextContent());
						}
					}
				}
				else
				{
					// Without a pricetotal node, the price row is hidden and the posted price
					// stays empty.
					_tvi.setVisibility(View.GONE);
				}
			}
			// Current adults
				
			BaseVO _oAdults = _model.getCurrentAdults();
			_tvi = (TextView)findViewById(R.id.resRowAdults);
			if(_tvi != null)
			{
				_tvi.setText(_model.getAdultsTag() +" "+ _oAdults.getTitle());
				_tvi.setVisibility(View.VISIBLE);
			}
			
			BaseVO _oChildren = _model.getCurrentChildren();
			// The children row is filled only when a selection exists and its request value is not
			// 0; otherwise it keeps its layout visibility.
			if(_oChildren != null && !_oChildren.getReq().equals("0"))
			{
				_tvi = (TextView)findViewById(R.id.resRowChildren);
				if(_tvi != null)
				{
					_tvi.setText(_model.getChildrenTag() +" "+ _oChildren.getTitle());
					_tvi.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			if(_oOfferStatus!= null && _oOfferStatus.getLength() > 0 && DebugStatus.DEBUG)
				Log.e(CLASS_NAME, "offerstatus="+_oOfferStatus.item(0).getTextContent().equals("XX"));
			
			// For an unavailable offer, the send button, the form and the hotel summary are hidden
			// and the heading switches to the no-availability text, so onClick's send path cannot
			// be reached.
			Button _btnSend = (Button)findViewById(R.id.booking_form_send_btn);
			if(_btnSend != null)
			{
				_btnSend.setVisibility(View.GONE);
			}
			
			View _bookingForm = findViewById(R.id.booking_form_include);
			if(_bookingForm != null)
			{
				_bookingForm.setVisibility(View.GONE);
			}
			
			View _hotelContainer = findViewById(R.id.resRowMainLayout);
			if(_hotelContainer != null)
			{
				_hotelContainer.setVisibility(View.GONE);
			}
			
			TextView _tviNoAvaTitle = (TextView)findViewById(R.id.bookingViewTitle);
			if(_tviNoAvaTitle != null)
			{
				_tviNoAvaTitle.setText(getResources().getString(R.string.booking_form_heading_no_available_label));
			}
		}
	}

	/**
	 * Any clicked view other than the back button takes the send path; only the back and send
	 * buttons are given this listener.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.list_view_back_btn:
				onBackPressed();
			break;
			default:
				// Request parameter keys
				final String _GIVEN_NAME = "name";
				final String _SURNAME = "surname";
				final String _EMAIL = "email";
				final String _PHONE = "tel";
				// Every field is checked even after one fails, so all invalid fields are marked
				// red in one pass and valid ones are reset to the normal background.
				boolean _bValid = true;
				
				// INPUT NAME
				String _sName = m_tviName.getText().toString().trim();
				// Names are trimmed first; a one-letter value such as A fails, while Al passes.
				if(_sName.equals("") || _sName.length() < 2)
				{
					m_tviName.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background_red));
					_bValid = false;
				}
				else
				{
					m_tviName.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background));
				}
				// INPUT SURNAME
				String _sSurName = m_tviSurname.getText().toString().trim();
				if(_sSurName.equals("") || _sSurName.length() < 2)
				{
					m_tviSurname.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background_red));
					_bValid = false;
				}
				else
				{
					m_tviSurname.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background));
				}
				// INPUT EMAIL
				String _sEmail = m_tviEmail.getText().toString().trim();
				// Email format is decided by RegexUtils.validateEmail; the phone number below is
				// only checked for being non-empty.
				if(_sEmail.equals("") || !RegexUtils.validateEmail(_sEmail))
				{
					m_tviEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background_red));
					_bValid = false;
				}
				else
				{
					m_tviEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background));
				}
				// INPUT PHONE
				String _sPhone = m_tviPhone.getText().toString().trim();
				if(_sPhone.equals(""))
				{
					m_tviPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background_red));
					_bValid = false;
				}
				else
				{
					m_tviPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_large_background));
				}
				
				if(!_bValid)
				{
					// No request is sent while any field is invalid.
					Toast.makeText(getApplicationContext(), R.string.booking_form_invalid_entry, Toast.LENGTH_LONG).show();
				}
				else
				{
					IModel _model = ((SlonecznieApp)getApplication()).getModel();
					SearchResultVO _oData = _model.getCurrentOffer();
					
						try
						{
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(_GIVEN_NAME, _sName));
							nameValuePairs.add(new BasicNameValuePair(_SURNAME, _sSurName));
							nameValuePairs.add(new BasicNameValuePair(_EMAIL, _sEmail));
							nameValuePairs.add(new BasicNameValuePair(_PHONE, _sPhone));
							
							// Offer fields come from the model's current offer and the price from
							// m_sTotalPrice, which updateViewFromModel must have set.
							nameValuePairs.add(new BasicNameValuePair("depDesc", _oData.getDepDesc()));
							nameValuePairs.add(new BasicNameValuePair("country", _oData.getCountry()));
							nameValuePairs.add(new BasicNameValuePair("service", _oData.getFoodService()));
							nameValuePairs.add(new BasicNameValuePair("hotel", _oData.getHotelName()));
							nameValuePairs.add(new BasicNameValuePair("price", m_sTotalPrice));
							
							BaseVO _oAdults = _model.getCurrentAdults();
							nameValuePairs.add(new BasicNameValuePair("adults", _oAdults.getReq()));
							BaseVO _oChildren = _model.getCurrentChildren();
							// No children selection is sent as "0", as updateViewFromModel shows it.
							nameValuePairs.add(new BasicNameValuePair("children", _oChildren != null ? _oChildren.getReq() : "0"));
							
							Intent intent = new Intent(this, LoadingView.class);
							intent.putExtra(LoadingView.KEY_SEARCH_TYPE, ServiceQueryType.SEND_BOOKING_INFO);
							// The parameters are handed to the model before LoadingView starts.
							// LoadingView is told the ServiceQueryType.SEND_BOOKING_INFO type
							// through the extra set above.
							_model.sendBookingInfo(nameValuePairs);
					
							startActivity(intent);
						}
						catch(Exception ex)
						{
							// Any exception thrown while building or handing over the parameters
							// is printed and swallowed, and the screen stays on the form.
							if(DebugStatus.DEBUG)
							{
								Log.e(CLASS_NAME, "Error in perparing booking info.");
							}
							ex.printStackTrace();
						}
						
				}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back always goes to AvailableDatesView, reusing an instance already in the task, and
		// finishes this screen rather than popping the back stack.
		Intent intent = new Intent(this, AvailableDatesView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	    finish();
	}
}
