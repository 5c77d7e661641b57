/*
 * Builds a two-level list of finished downloads from the ResourceEntity table. The constructor
 * reads the groups once from the distinct sname/sid pairs. Each group's resources are reloaded
 * from the database every time the list asks for its child count. Each child row has a delete
 * button, which after confirmation removes the file, the row and the cached entry and then
 * refreshes, and a play button that opens PlayerActivity. Group rows show a marker while the group
 * still has unplayed rows. The specials list and each group's resources are shared state that the
 * views and the click handlers both change.
 */
package org.rallazo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dalravik.PlayerActivity;
import org.dalravik.R;
import org.jalrorex.AudioDialog;
import org.beltevia.FinishLogo;
import org.ixvito.DBOpenHelper;
import org.utils.Config;
import org.utils.Helper;

public class DownOverListAdapter extends BaseExpandableListAdapter {
	/**
	 * Deletes a single row by its own id, not a whole group; only the delete dialog below uses it.
	 */
	protected static final String DELETE_SPECIAL_SQL = "DELETE FROM ResourceEntity WHERE id=?";
	/**
	 * DISTINCT reduces the result to at most one row, so callers only test whether it is empty:
	 * non-empty means at least one row in the group has isplay 0.
	 */
	protected static final String QUERY_ISNEW_SPECIAL = "SELECT DISTINCT isplay FROM ResourceEntity WHERE isplay=0 AND sid = ?";
	/**
	 * Distinct over the pair, so a sid stored with two different snames yields two separate
	 * groups.
	 */
	protected static final String QUERY_SPECIAL_SQL = "SELECT DISTINCT sname,sid FROM ResourceEntity";
	/**
	 * Only rows whose finish equals the ordinal of FinishLogo.完成 are listed, in ascending serial
	 * order.
	 */
	protected static final String QUERY_RESOURCE_SQL = "SELECT * FROM ResourceEntity WHERE finish = "
			+ FinishLogo.完成.ordinal() + " and  sid=? order by serial ASC";
	protected Context context;
	protected LayoutInflater layoutInflater;
	/**
	 * One entry per group, in query order; the group position is the index into this list. It is
	 * public, so other code may add or remove groups and must then notify the adapter.
	 */
	public List<Special> specials = new Vector<Special>();

	/**
	 * The groups are queried only here, so groups added to the table later appear only in a new
	 * adapter; each group's resources start empty until getChildrenCount fills them.
	 */
	public DownOverListAdapter(final Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		List<Map<String, Object>> maps = dbOpenHelper.query(QUERY_SPECIAL_SQL);
		for (Map<String, Object> map : maps) {
			Special special = new Special();
			// 0 is passed as the fallback for the sid value.
			special.id= Helper.parseInteger(map.get("sid"), 0);
			special.name =  Helper.checkNull(map.get("sname"));
			specials.add(special);
		}
		dbOpenHelper.close();
	}

	/**
	 * Removes the first group with a matching id and returns whether one was found; it does not
	 * call notifyDataSetChanged, so the caller must.
	 */
	public boolean removeSpecial(long sid) {
		boolean ret = false;
		for (Special special : specials) {
			if (special.id.longValue() == sid) {
				specials.remove(special);
				ret = true;
				// Leaving the loop right after the removal avoids continuing an iterator over a
				// list that has just changed.
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the first group whose id matches, or null when none does.
	 */
	public Special getSpecial(long sid) {
		Special ret = null;
		for (Special special : specials) {
			if (special.id.longValue() == sid) {
				ret = special;
				break;
			}
		}
		return ret;
	}

	@Override
	public Resource getChild(int group, int child) {
		// Reads the cached list, so it relies on getChildrenCount having filled this group's
		// resources first.
		return getGroup(group).resources.get(child);
	}

	@Override
	public long getChildId(int group, int child) {
		// The row id is narrowed to int and then widened to the long id.
		return getChild(group, child).id.intValue();
	}

	@Override
	public View getChildView(final int group, final int child, boolean lastChild,
			View view, ViewGroup parent) {

		final Resource resource = getChild(group, child);
		final Special special = getGroup(group);
		// A recycled view still carries the previous row's listeners, but both are replaced below
		// on every call.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.activity_downloaded, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.id);
		// Shows the 1-based position within the group, not the row id: child 0 shows "1".
		textView.setText(String.valueOf(child + 1));
		TextView name = (TextView) view.findViewById(R.id.show_name);
		name.setText(resource.filename);
		Helper.textAddTypeface(textView, context);
		Helper.textAddTypeface(name, context);
		// 删除已完成的下载
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioDialog audioDialog = new AudioDialog(context);
				audioDialog.setTitle(R.string.warn).setIcon(R.drawable.exclamation_mark)
						.setMessage("是否确认删除《" + resource.filename + "》?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored absolutePath is appended to the SD root, so it is
								// kept relative to that root; only a regular file is deleted.
								File file = new File(Config.getSDPath() + resource.absolutePath);
								if (file.exists() && file.isFile()) {
									file.delete();
								}
								DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
								// The row is deleted even when no file was found on disk.
								dbOpenHelper.delete(DELETE_SPECIAL_SQL, String.valueOf(resource.id));
								dbOpenHelper.close();
								// Only the cached resource is dropped; the group stays in specials
								// even when it becomes empty.
								special.resources.remove(resource);
								notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		// 离线播放
		view.findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PlayerActivity receives the group id as sid, the row id as mid, the group name
				// and addtype "download".
				Intent intent = new Intent(context, PlayerActivity.class);
				intent.putExtra("sid", special.id.intValue());
				intent.putExtra("mid", resource.id.intValue());
				intent.putExtra("sname", special.name);
				intent.putExtra("addtype", "download");
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int group) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		Special special = getGroup(group);
		// Queried again on every call, so every count the list asks for costs a database read.
		List<Map<String, Object>> maps = dbOpenHelper.query(QUERY_RESOURCE_SQL,	String.valueOf(special.id));
		// The rows read now replace the group's earlier ones.
		special.resources.clear();
		for (Map<String, Object> map : maps) {
			Resource resource = new Resource();
			resource.sid = Helper.parseInteger(map.get("sid"), 0);
			resource.id= Helper.parseInteger(map.get("id"), 0);
			resource.filename= Helper.checkNull(map.get("filename"));
			resource.absolutePath= Helper.checkNull(map.get("absolutepath"));
			special.resources.add(resource);
		}
		dbOpenHelper.close();
		// Equals the size of the list just rebuilt, so indexes from 0 to size-1 are valid for
		// getChild.
		return maps.size();
	}

	@Override
	public Special getGroup(int group) {
		return specials.get(group);
	}

	@Override
	public int getGroupCount() {
		return specials.size();
	}

	@Override
	public long getGroupId(int group) {
		return getGroup(group).id.intValue();
	}

	@Override
	public View getGroupView(int group, boolean childView, View view, ViewGroup parent) {
		Special special = getGroup(group);
		if (view == null) {
			view = layoutInflater.inflate(R.layout.activity_downed_father_item, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(special.name);
		Helper.textAddTypeface(textView, context);
		// 查询该专辑下是否有未播放的资源
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		// Runs once for every group row that is drawn.
		List<Map<String, Object>> maps = dbOpenHelper.query(QUERY_ISNEW_SPECIAL, String.valueOf(getGroup(group).id));
		// The marker is shown or hidden on every call, so a recycled view never keeps another
		// group's state.
		if (!maps.isEmpty()) {
			view.findViewById(R.id.newc).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.newc).setVisibility(View.GONE);
		}
		textView.setText(getGroup(group).name);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// The ids come from database sid and row id values.
		return true;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		// Rows respond only through their delete and play buttons.
		return false;
	}

	/**
	 * One group: a name, its sid and the resources cached by getChildrenCount.
	 */
	public static class Special implements Serializable {
		private static final long serialVersionUID = -2038301650519197271L;
		public String name;
		public Integer id;
		public List<Resource> resources = new Vector<Resource>();
	}

	/**
	 * One finished row: its own id, its group's sid, the name shown, and the path relative to the
	 * SD root.
	 */
	public static class Resource implements Serializable {
		private static final long serialVersionUID = -151549667630060258L;
		public Integer id;
		public Integer sid;
		public String filename;
		public String absolutePath;
	}
}
