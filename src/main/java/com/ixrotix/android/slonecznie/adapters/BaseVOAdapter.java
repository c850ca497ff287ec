/*
 * Binds a list of BaseVO items to rows inflated from list_view_row, putting each item's title in
 * the row_title text view. getView asks isEnabled for each row, and isEnabled reports separator
 * items as disabled. Disabled rows get a transparent background and the other rows get the
 * destination_row_states drawable. The same isEnabled answer also tells the list which rows can be
 * selected.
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

import java.util.ArrayList;

public class BaseVOAdapter extends ArrayAdapter<BaseVO> {
	private final static String CLASS_NAME = "BaseVOAdapter";
	protected int resource;

	public BaseVOAdapter(Context pContext, int pResource,
			ArrayList<BaseVO> pItems) {
		super(pContext, pResource, pItems);
		resource = pResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row from the list is reused as is; a new row is inflated only when none is
		// supplied.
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

			// Both branches set the background because a recycled row may still carry the
			// background of the item it showed before.
			if (isEnabled(position))
				v.setBackgroundResource(R.drawable.destination_row_states);
			else
				v.setBackgroundColor(Color.TRANSPARENT);
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		BaseVO data = getItem(position);
		// A null item is never treated as a separator, so it falls through to the default answer.
		if (data != null && data.isSeparator())
			return false;
		else
			return super.isEnabled(position);
	}

}
