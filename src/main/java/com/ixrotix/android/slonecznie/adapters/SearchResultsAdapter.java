/*
 * Fills search result rows from SearchResultVO items using the layout id given to the constructor.
 * Tag strings, the currency symbol and thumbnail drawables come from the shared IModel, reached
 * through the Application of the hosting Activity. Which views the layout contains decides the
 * wording. If a resRowOperator view exists, the price is labelled with the offer tag and the dates
 * get the travel period prefix; otherwise the price uses the result tag and the dates are shown
 * bare.
 */
package com.ixrotix.android.slonecznie.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

public class SearchResultsAdapter extends ArrayAdapter<SearchResultVO> {
	private final static String CLASS_NAME = "SearchResultsAdapter";
	protected int resource;
	/**
	 * Created on the first getView call that needs a new row, then kept for later ones.
	 */
	protected LayoutInflater inflater;

	public SearchResultsAdapter(Context pContext, int pResource,
			ArrayList<SearchResultVO> pItems) {
		super(pContext, pResource, pItems);
		resource = pResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			if (inflater == null)
				inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}

		SearchResultVO data = getItem(position);
		if (data != null) {

			IApplication app;
			IModel model;

			// This cast requires the adapter's Context to be an Activity whose Application
			// implements IApplication; any other context throws ClassCastException.
			app = (IApplication) ((Activity) getContext()).getApplication();
			model = app.getModel();

			String hotelName = data.getHotelName();
			int hotelStandard = data.getStarCount();
			String destination = data.getCountry();
			String dates = data.getPeriod("dd.MM.yy", "-");

			TextView tv;
			tv = (TextView) v.findViewById(R.id.resRowHotelName);
			if (tv != null)
				tv.setText(hotelName);

			tv = (TextView) v.findViewById(R.id.resRowDestination);
			if (tv != null)
				tv.setText(destination);

			RatingBar rtb = (RatingBar) v.findViewById(R.id.resRowHotelStandard);
			if (rtb != null) {
				// With a maximum of 50, the star count is read in tenths of a star, so a count of
				// 35 shows 3.5 stars.
				if (rtb.getMax() != 50)
					rtb.setMax(50); // 5.0 stars
				rtb.setProgress(hotelStandard);
			}

			ImageView img = (ImageView) v.findViewById(R.id.resRowThumb);
			if (img != null) {
				String thumbUrl = data.getThumbUrl();
				Drawable t = model.getImageDrawable(thumbUrl);
				// When the model has no drawable for the URL, a bundled placeholder is shown, so a
				// recycled row never keeps another hotel's picture.
				if (t != null)
					img.setImageDrawable(t);
				else
					img.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.no_image_100x60));
			}

			// Optional right side fields: price, operator, departure

			boolean bVisited = data.getVisited();

			// This becomes true only when the layout has an operator view, which marks the richer
			// row variant.
			boolean bIsAvailableDatesRow = false;

			String tvStr = model.getOperatorTag() + " " + data.getTourOpName();
			tv = (TextView) v.findViewById(R.id.resRowOperator);
			if (tv != null) {
				tv.setText(tvStr);
				bIsAvailableDatesRow = true;
			}

			tvStr = model.getDepartureTag() + " " + data.getFlyFrom();
			tv = (TextView) v.findViewById(R.id.resRowDeparture);
			if (tv != null) {
				tv.setText(tvStr);
			}

			tvStr = (bIsAvailableDatesRow ? model.getOfferPriceTag() : model
					.getResultPriceTag())
					+ " "
					+ data.getPrice()
					+ model.getPriceCurrencySymbol();
			tv = (TextView) v.findViewById(R.id.resRowPrice);
			if (tv != null) {
				tv.setText(tvStr);
				// The colour is set in both cases so that a recycled row never keeps the visited
				// colour of its previous item.
				if (bVisited)
					tv.setTextColor(getContext().getResources().getColor(
							R.color.offer_price_text_format_visited));
				else
					tv.setTextColor(getContext().getResources().getColor(
							R.color.offer_price_text_format));
			}

			// For example, in the variant without an operator view the dates show as the bare
			// period string, with no tag in front.
			tvStr = (bIsAvailableDatesRow ? (model.getTravelPeriodTag() + " ")
					: "")
					+ dates;
			tv = (TextView) v.findViewById(R.id.resRowDates);
			if (tv != null) {
				tv.setText(tvStr);
			}
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

}
