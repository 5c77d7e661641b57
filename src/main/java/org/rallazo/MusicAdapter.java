/*
 * Lists the entries of a MusicList, highlighting the entry at musicList.getIndex() as the one
 * playing. Each render checks for a finished ResourceEntity row with the entry's mid whose derived
 * file exists. It records the result on the shared entry as exists and path. Entries without a
 * file get a download icon that opens DownActivity, and downloaded ones get no click handler.
 */
package org.rallazo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dalravik.DownActivity;
import org.dalravik.R;
import org.jalnenex.MusicList;
import org.beltevia.FinishLogo;
import org.ixvito.DBOpenHelper;
import org.ixvito.MusicService;
import org.utils.ColorUtils;
import org.utils.Helper;

public class MusicAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected MusicList musicList;

	public MusicAdapter(MusicList musicList, Context context) {
		this.musicList = musicList;
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public MusicList.Music getItem(int position) {
		return musicList.getCurrent(position);
	}

	@Override
	public long getItemId(int position) {
		// The entry's mid serves as the row id.
		return getItem(position).mid.intValue();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MusicList.Music music = getItem(position);
		if (view == null) {
			view = layoutInflater.inflate(R.layout.activity_player_item, null);
		}
		// A null entry leaves the inflated or recycled view unchanged.
		if (music != null) {
			int index = musicList.getIndex();
			// Both branches set the background and the indicator so that a recycled view does not
			// keep another row's playing state.
			if (position == index) {
				view.setBackgroundColor(ColorUtils.getPlayingColor());
				view.findViewById(R.id.music).setVisibility(View.VISIBLE);
			} else {
				view.setBackgroundColor(ColorUtils.getNotColor());
				view.findViewById(R.id.music).setVisibility(View.GONE);
			}
			TextView id = (TextView) view.findViewById(R.id.id);
			id.setText(String.valueOf(position + 1));
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(music.name);
			ImageView isDown = (ImageView) view.findViewById(R.id.isdown);
			// The not-downloaded icon is set first and replaced only when the file is found.
			isDown.setImageResource(R.drawable.down);
			// A file deleted since the last draw no longer counts as downloaded.
			music.exists = false;
			DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
			List<Map<String, Object>> maps = dbOpenHelper
					.query("SELECT * FROM ResourceEntity where finish=? and id=?",
							Integer.toString(FinishLogo.完成.ordinal()), String.valueOf(music.mid));
			if (!maps.isEmpty()) {
				Map<String, Object> map = maps.get(0);
				// The stored absolutepath is turned into a full path by Helper.getSaveMp3Path
				// before the existence check.
				File file = new File(Helper.getSaveMp3Path(Helper.checkNull(map.get("absolutepath"))));
				if (file.exists()) {
					isDown.setImageResource(R.drawable.down_ed);
					music.exists = true;
					// The full path is kept on the shared entry alongside exists.
					music.path = file.getAbsolutePath();
				}
			}
			if (!music.exists) {
				isDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DownActivity.class);
						intent.putExtra("id", music.mid);
						intent.putExtra("sid", musicList.id);
						// MusicService.pz is read when the icon is tapped, not when the row is
						// drawn.
						intent.putExtra("pz", MusicService.pz);
						context.startActivity(intent);
					}
				});
			} else {
				// 复用的视图可能还带着其他条目的下载监听
				isDown.setOnClickListener(null);
			}
			TextView length = (TextView) view.findViewById(R.id.length);
			// mins is multiplied by 1000 before formatting: 3 becomes 3000.
			length.setText(Helper.toTime(music.mins * 1000));
			TextView size = (TextView) view.findViewById(R.id.size);
			size.setText(music.size);

			Helper.textAddTypeface(size, context);
			Helper.textAddTypeface(length, context);
			Helper.textAddTypeface(name, context);
			Helper.textAddTypeface(id, context);
		}
		return view;
	}
}
