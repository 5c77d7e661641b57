/*
 * Shows a JSONArray as rows with a cover image, a name and a "dy" text. The image address is the
 * mp3_link string resource followed by the item's "cover", loaded through HttpUtils.toBitmap.
 * Lookup and render errors are caught, and render errors are reported through Utils.showMsg.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.dalravik.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

public class ListeningAdapter extends BaseAdapter {
	protected JSONArray jsonArray;
	protected LayoutInflater layoutInflater;
	protected Context context;

	public ListeningAdapter(JSONArray jsonArray, Context context) {
		this.jsonArray = jsonArray;
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Null when the entry is missing or not an object.
		JSONObject result=null;
		try {
			result=jsonArray.getJSONObject(position);
		} catch (JSONException e) {}
		return result; 
	}

	@Override
	public long getItemId(int position) {
		// 0 is returned when the id cannot be read.
		long result = 0;
		try {
			result = Helper.parseInteger(getItem(position).get("id"), 0);
		} catch (JSONException e) {}
		return result;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			if (view == null) {
				view = layoutInflater.inflate(R.layout.sub_activity_listening, null);
			}
			ImageView poster =(ImageView) view.findViewById(R.id.image);
			// The string resource and "cover" are joined with nothing between them.
			HttpUtils.toBitmap(context.getString(R.string.mp3_link) + getItem(position).getString("cover"), poster);
			
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(getItem(position).getString("name"));
			
			TextView dy = (TextView) view.findViewById(R.id.dy);
			dy.setText(getItem(position).getString("dy"));
			
			Helper.textAddTypeface(name, context);
			Helper.textAddTypeface(dy, context);
			// A message is shown for every row that is rendered.
			Utils.showMsg("创建："+name.getText());
		}catch(Exception e){
			// Any error in the steps above is caught and the partly filled view is returned.
			Utils.showMsg("创建试图出现错误:"+e.getMessage());
		}
		return view;
	}
}
