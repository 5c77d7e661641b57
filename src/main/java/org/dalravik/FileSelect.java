/*
 * Browses external storage and lets the user pick an mp3 to upload. initFileManager starts at the
 * storage root, and loadData lists one directory at a time into dataLayout, remembering it in
 * currentPath. Directory rows reload the list for that folder. Mp3 rows open UploadRecordActivity
 * with the file path and close this screen. Both up controls call upFile, which moves to the
 * parent folder.
 */
package org.dalravik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.utils.ColorUtils;
import org.utils.Helper;

public class FileSelect extends BaseActivity {

	protected LinearLayout dataLayout = null;
	protected LayoutInflater layoutInflater = null;
	private String currentPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(thisActivity);
		initFileManager();
		View returnView = findViewById(R.id.return_c);
		if (returnView != null) {
			returnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thisActivity.finish();
				}
			});
		}
	}

	protected void initFileManager() {
		setContentView(R.layout.activity_record_file_manager);
		String initPath = null;
		// Without mounted storage, no list is drawn and the up buttons stay unwired; only the
		// toast shows.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			initPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		if (initPath != null) {

			Helper.textAddTypeface(findViewById(R.id.title), thisActivity);
			Helper.textAddTypeface(findViewById(R.id.current), thisActivity);

			ScaleAnimation scale = new ScaleAnimation(0, 1.4f, 0, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(3000);
			View view = findViewById(R.id.root);
			view.setBackgroundColor(ColorUtils.getFileManagerBGColor());

			dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
			loadData(initPath);
			findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					upFile();
				}
			});

			findViewById(R.id.upfile).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					upFile();
				}
			});
		} else {
			this.showToast("存储器不存在");
		}
	}

	private void upFile() {
		// currentPath is null only before the first load; in that case going up closes the screen.
		if (currentPath == null) {
			thisActivity.finish();
		} else {
			File file = new File(currentPath);
			// File("/").getParent() is null, so the root acts as a stop rather than passing null
			// to loadData. From "/storage" the parent "/" still loads.
			if (!"/".equals(currentPath)) {
				loadData(file.getParent());
			}
		}
	}

	protected void loadData(String path) {
		// Stored before the existence check, so a missing folder still becomes the place upFile
		// climbs from.
		currentPath = path;
		File file = new File(path);
		if(!file.exists()){
			showToast("该文件目录不存在");
		}else {
			dataLayout.removeAllViews();
			String[] fileString = file.list();
			// 无读取权限的目录返回null
			if (fileString == null) {
				// An empty array lets the sort and loop run without adding rows, leaving the
				// cleared list empty.
				fileString = new String[0];
			}
			// Plain String sort, so names order by character code: "B" comes before "a".
			Arrays.sort(fileString);
			for (String fileName : fileString) {
				final File itemFile = new File(path + "/" + fileName);
				View view = layoutInflater.inflate(R.layout.item_record_file_manager, null);
				ImageView type = (ImageView) view.findViewById(R.id.type);
				TextView fileNameTextView = (TextView) view.findViewById(R.id.fileName);
				Helper.textAddTypeface(fileNameTextView, thisActivity);
				if (itemFile.isDirectory()) {
					// Hidden folders get no row; hidden files are not checked here.
					if (!itemFile.isHidden()) {
						type.setImageResource(R.drawable.file);
						fileNameTextView.setText(itemFile.getName());
						dataLayout.addView(view);
						view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData(itemFile.getAbsolutePath());
							}
						});
					}
				} else if (itemFile.isFile() && itemFile.getAbsolutePath().endsWith("mp3")) {
					// The suffix test is case-sensitive and has no dot, so "a.MP3" is left out
					// while a name like "demp3" is listed.
					type.setImageResource(R.drawable.file_mp3);
					fileNameTextView.setText(itemFile.getName());
					dataLayout.addView(view);
					view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(thisActivity, UploadRecordActivity.class);
							intent.putExtra("path", itemFile.getAbsolutePath());
							startActivity(intent);
							// Finishing after the start means going back from the upload screen
							// skips this browser.
							thisActivity.finish();
						}
					});
				}

			}
		}
	}
}
