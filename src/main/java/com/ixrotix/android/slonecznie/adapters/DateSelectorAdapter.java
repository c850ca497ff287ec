/*
 * Binds CalendarDayVO items to rows inflated from the calendar_day layout, writing each item's
 * date string into the date text view. Rows handed back by the list are reused instead of being
 * inflated again. When DebugStatus.DEBUG is true, each bound position and its item are logged.
 */
package com.ixrotix.android.slonecznie.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.vo.CalendarDayVO;

import java.util.ArrayList;

public class DateSelectorAdapter extends ArrayAdapter<CalendarDayVO> {
	private final static String CLASS_NAME = "DateSelectorAdapter";
	protected int resource;

	public DateSelectorAdapter(Context pContext, int pResource,
			ArrayList<CalendarDayVO> pItems) {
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
			v = vi.inflate(R.layout.calendar_day, null);
		}

		CalendarDayVO data = getItem(position);
		if (DebugStatus.DEBUG) {
			Log.i(CLASS_NAME, position + "#" + "data=" + data);
		}
		// A null item leaves the row untouched, so a recycled row keeps whatever date it showed
		// last.
		if (data != null) {
			String date = data.getDate();

			TextView tv = (TextView) v.findViewById(R.id.date);
			if (tv != null)
				tv.setText(date);
			isEnabled(position);
		}
		return v;
	}

}
