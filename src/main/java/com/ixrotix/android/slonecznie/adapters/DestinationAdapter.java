/*
 * Shows DestinationVO items in list_view_row rows, with each item's title in row_title.
 * DestinationVO items are handled through the BaseVO type, so titles and separator flags come from
 * there. isEnabled marks separator items as disabled, and getView uses that answer to pick the row
 * background: a transparent one for separators and the destination_row_states drawable for the
 * others.
 */
package com.ixrotix.android.slonecznie.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.model.vo.BaseVO;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;

import java.util.ArrayList;

public class DestinationAdapter extends ArrayAdapter<DestinationVO> {
	private final static String CLASS_NAME = "DestinationAdapter";
	protected int resource;

	public DestinationAdapter(Context pContext, int pResource,
			ArrayList<DestinationVO> pItems) {
		super(pContext, pResource, pItems);
		resource = pResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_view_row, null);
		}

		BaseVO data = getItem(position);
		if (data != null) {
			String title = data.getTitle();

			TextView tv = (TextView) v.findViewById(R.id.row_title);
			if (tv != null)
				tv.setText(title);

			// The background is set on both paths so that a recycled row never keeps the
			// background of its previous item.
			if (isEnabled(position)) {
				v.setBackgroundResource(R.drawable.destination_row_states);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		BaseVO data = getItem(position);
		// Only a non-null separator item is disabled; every other item gets the ArrayAdapter
		// default.
		if (data != null && data.isSeparator())
			return false;
		else
			return super.isEnabled(position);
	}

}
