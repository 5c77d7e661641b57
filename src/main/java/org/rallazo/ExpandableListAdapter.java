/*
 * Adapts a list of DataView rows to an ExpandableListView with two levels: each top-level DataView
 * is a group, and its groups list holds that group's children. The caller supplies the datas list;
 * add and remove change it and call notifyDataSetChanged so the view redraws. Row ids come from
 * each row's id string, and both levels inflate the same item layout.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import org.dalravik.R;
import org.utils.Helper;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * An inner class, so instances are made through an adapter as adapter.new DataView(). Children
	 * use the same type, and their own groups list stays empty.
	 */
	public class DataView {
		public String id;
		public String name;
		public String count;
		public List<DataView> groups = new Vector<DataView>();
		public String groupDefault;
		public boolean updateflag;
		public boolean deleteflag;
	}

	protected List<DataView> datas;
	protected Context context;
	protected LayoutInflater layoutInflater;

	public ExpandableListAdapter(List<DataView> datas, Context context) {
		this.datas = datas;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return datas.size();
	}

	public void add(DataView dataView) {
		datas.add(dataView);
		notifyDataSetChanged();
	}

	/**
	 * childPosition -1, as given by a group's packed position, removes the whole group with its
	 * children; any other value removes only that child.
	 */
	public void remove(int groupPosition, int childPosition) {
		if (childPosition == -1) {
			datas.remove(groupPosition);
		} else {
			datas.get(groupPosition).groups.remove(childPosition);
		}
		notifyDataSetChanged();
	}

	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).groups.size();
	}

	public DataView getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	public DataView getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).groups.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		// Uses Helper.parseInteger on the id string with 0 as the fallback value.
		return Helper.parseInteger(datas.get(groupPosition).id, 0);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return Helper.parseInteger(getChild(groupPosition, childPosition).id, 0);
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_book_item,
					null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.name);
		Helper.textAddTypeface(textView, context);
		// The group label is the name followed by its child count, so a group with 3 children
		// shows "name(3)"; the name is passed through Helper.checkNull first.
		textView.setText(Helper.checkNull(getGroup(groupPosition).name) + "("
				+ getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_book_item,
					null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.name);
		Helper.textAddTypeface(textView, context);
		// Children are indented by four spaces and show the count string from the server, not a
		// computed count.
		textView.setText("    " + getChild(groupPosition, childPosition).name
				+ "(" + getChild(groupPosition, childPosition).count + ")");
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
