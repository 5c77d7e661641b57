/*
 * Shows the objects of a JSONArray as rows with position, name, size, length and a downloaded
 * label. The label comes from a finished ResourceEntity row matching the item's "mid" whose stored
 * path exists on disk. getView writes its result back into the shared JSON objects as "exists"
 * and, when the file is found, "absolutepath", so other readers of the array see the outcome of
 * the last render. getCurrentPlay chooses the entry to play and records its index for
 * getCurrentPosition.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dalravik.R;
import org.beltevia.FinishLogo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvito.DBOpenHelper;
import org.utils.Helper;
import org.utils.Utils;

public class JsonAdapter extends BaseAdapter {
	protected LayoutInflater layoutInflater;
	protected Context context;
	protected JSONArray jsonArray;

	public JsonAdapter(JSONArray jsonArray, Context context) {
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
		// Null is returned after the message when the index is out of range or the entry is not an
		// object.
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (Exception e) {
			Utils.showMsg("获取jsonObject出现错误：" + e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// -1 marks a missing item; the "id" value itself is parsed with 0 as the fallback.
		long itemId = -1;
		JSONObject jsonObject = getItem(position);
		if (jsonObject != null) {
			try {
				itemId = Helper.parseInteger(jsonObject.get("id"), 0);
			} catch (JSONException e) {
				Utils.showMsg("获取jsonObject出现错误：" + e.getMessage());
			}
		}
		return itemId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.activity_player_item, null);
		}
		try {
			JSONObject demo = getItem(position);
			// Reset before the lookup so that an item whose file has gone is no longer marked as
			// present.
			demo.put("exists", false);
			TextView id = (TextView) view.findViewById(R.id.id);
			id.setText(Integer.toString(position + 1));
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(demo.getString("name"));
			TextView size = (TextView) view.findViewById(R.id.size);
			// The integer "size" is formatted for display by Helper.getAnthologySize.
			size.setText(Helper.getAnthologySize(demo.getInt("size")));
			TextView isDown = (TextView) view.findViewById(R.id.isdown);
			Helper.textAddTypeface(isDown, context);
			Helper.textAddTypeface(size, context);
			Helper.textAddTypeface(name, context);
			Helper.textAddTypeface(id, context);
			// The layout may lack the isdown view; without it the database lookup is skipped.
			if (isDown != null) {
				DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
				List<Map<String, Object>> maps = dbOpenHelper
						.query("SELECT * FROM ResourceEntity where finish=? and id=?",
								Integer.toString(FinishLogo.完成.ordinal()), demo.getString("mid"));
				if (!maps.isEmpty()) {
					Map<String, Object> map = maps.get(0);
					// The stored absolutepath is used directly as the file path.
					File file = new File(Helper.checkNull(map.get("absolutepath")));
					if (file.exists()) {
						isDown.setText("已下载");
						demo.put("exists", true);
						// A File object is stored, not a String.
						demo.put("absolutepath", file.getAbsoluteFile());
					} else {
						isDown.setText("未下载");
					}
				} else {
					isDown.setText("未下载");
				}
			}
			TextView length = (TextView) view.findViewById(R.id.length);
			// "mins" is multiplied by 1000 before formatting: 90 becomes 90000.
			length.setText(Helper.toTime(demo.getInt("mins") * 1000));
		} catch (Exception e) {
			Utils.showMsg("获取视图出现错误：" + e.getMessage());
		}
		return view;
	}

	/**
	 * Written only by getCurrentPlay; it is 0 until that runs.
	 */
	protected int currentPosition;

	/**
	 * Example with mids 5, 7, 9 where only index 1 has status 1: mid "9" gives index 2, mid "4"
	 * gives index 1, and with no status 1 at all it gives index 0. The loop does not stop early,
	 * so with duplicates the last matching mid and the last status 1 entry win.
	 */
	public JSONObject getCurrentPlay(String mid) {
		int currMid = Helper.parseInteger(mid, 0);
		JSONObject middle = null;
		int otherPosition = 0;
		JSONObject other = null;
		try {
			for (int x = 0; x < jsonArray.length(); x++) {
				JSONObject demo = jsonArray.getJSONObject(x);
				if (currMid == demo.getInt("mid")) {
					currentPosition = x;
					middle = demo;
				}
				if (demo.getInt("status") == 1) {
					otherPosition = x;
					other = demo;
				}
			}
			if (middle == null) {
				middle = other;
				currentPosition = otherPosition;
			}
			if (middle == null && jsonArray.length() > 0) {
				currentPosition = 0;
				middle = jsonArray.getJSONObject(0);
			}
		} catch (Exception e) {
			Utils.showMsg("初始化播放出现错误");
		}
		return middle;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
}
