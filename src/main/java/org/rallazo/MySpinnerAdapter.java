/*
 * Offers the strings of the accusation_type array resource as spinner rows, each keyed and
 * identified by its index in that array.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dalravik.R;
import org.utils.Helper;

public class MySpinnerAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	/**
	 * LinkedHashMap filled with keys 0 to n-1 in array order, so a position is also its key.
	 */
	private Map<Integer, CharSequence> data = null;

	public MySpinnerAdapter(final Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		data = new LinkedHashMap<Integer, CharSequence>();
		CharSequence[] charsequece = context.getResources().getTextArray(R.array.accusation_type);
		for (int x = 0; x < charsequece.length; x++) {
			data.put(x, charsequece[x]);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CharSequence getItem(int position) {
		// A position with no key yields null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, matching the map keys.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.spinner, null);
		}
		// This local hides the data field for the rest of the method.
		CharSequence data = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(data);

		Helper.textAddTypeface(name, context);
		return view;
	}
}
