/*
 * Runs a recording screen that steers RecordService by sending integer command keys through
 * startService, and by reading and writing the service's static recording and isRecord flags. The
 * start button toggles between recording and paused, swapping panels and the blinking red-button
 * animation. Delete, upload and back lead to DELETE_RECORD, MERGEMP3 with STOP, or finishing the
 * screen. Elapsed time arrives as a broadcast caught by the inner receiver registered in onStart,
 * which writes it into the timer view. init must run before any listener or broadcast fires, since
 * they all use the view fields it fills.
 */
package org.dalravik;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.jalrorex.AudioDialog;
import org.ixvito.RecordService;
import org.utils.Config;
import org.utils.Helper;

public class RecordActivity extends BaseActivity {

	protected ImageView recordImageView = null;
	protected ImageView startRecordImageView = null;
	protected ImageView selectSdcardImageView = null;
	protected ImageView backImageView = null;
	protected ImageView red_button = null;
	protected TextView recordTitleTextView = null;
	protected LinearLayout dataLayout = null;
	protected TextView timeTextView = null;
	protected ImageView deleteImageView = null;
	protected RelativeLayout redButtonFatherRelativeLayout = null;
	protected ImageView uploadImageView = null;
	/**
	 * Alpha runs from 0.1 to 1.0 and back again, since initInterface1 sets reverse mode and a
	 * repeat count of Integer.MAX_VALUE, so the red button blinks with one fade every
	 * ANIMATION_LENGTH milliseconds.
	 */
	protected AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
	int ANIMATION_LENGTH = 300;

	protected LayoutInflater layoutInflater = null;
	protected TextView directoryTextView = null;

	/**
	 * FIRST is the only key init acts on, and any other key leaves the screen without a layout.
	 */
	static final int FIRST = 1;
	/**
	 * 访问文件夹
	 */
	static final int FILE_MANAGER = 5;
	/**
	 * ing and noing are alternative panels: starting a recording shows ing and hides noing, and a
	 * confirmed delete reverses that.
	 */
	protected View ing, noing;

	protected TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DELETE_RECORD is the same command sent on a confirmed delete and on a confirmed exit, so
		// each visit starts from that state. The leftover temporary mp3 is then removed.
		sendRecordMsg(RecordService.DELETE_RECORD);
		if (RecordService.recordTempMp3 != null
				&& RecordService.recordTempMp3.exists())
			RecordService.recordTempMp3.delete();
		this.init(FIRST);
		// The inflater is assigned after init, so it is still null while initInterface1 runs.
		layoutInflater = LayoutInflater.from(this.thisActivity);
	}

	protected void init(int key) {
		switch (key) {
		case FIRST:
			this.initInterface1();
			break;
		}
	}

	/**
	 * 初始化界面
	 */
	protected void initInterface1() {
		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.activity_record_start);

		ing = findViewById(R.id.ing);
		noing = findViewById(R.id.noing);
		titleTextView = (TextView) findViewById(R.id.title);

		Helper.textAddTypeface(findViewById(R.id.a11), thisActivity);
		Helper.textAddTypeface(titleTextView, this);

		recordImageView = (ImageView) findViewById(R.id.record_cd);
		startRecordImageView = (ImageView) findViewById(R.id.startRecord);
		redButtonFatherRelativeLayout = (RelativeLayout) findViewById(R.id.redButtonFather);
		selectSdcardImageView = (ImageView) findViewById(R.id.selectSdcard);
		backImageView = (ImageView) findViewById(R.id.back);
		uploadImageView = (ImageView) findViewById(R.id.upload);
		uploadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendRecordMsg only queues intents, so the service handles MERGEMP3 and STOP
				// after this handler has dismissed the dialog and finished the screen.
				AlertDialog dialog = new AudioDialog(thisActivity).setTitle(
						"提示").setMessage("正在保存录音...").show();
				// MERGEMP3 is always sent. STOP follows only while recording, the same key the pause
				// branch sends.
				sendRecordMsg(RecordService.MERGEMP3);
				if (RecordService.recording) {
					RecordActivity.this.animation.cancel();
					RecordActivity.this.sendRecordMsg(RecordService.STOP);
				}
				dialog.dismiss();
				startActivity(new Intent(thisActivity,
						UploadRecordActivity.class));
				thisActivity.finish();
			}
		});
		recordTitleTextView = (TextView) findViewById(R.id.recordTitle);
		Helper.textAddTypeface(recordTitleTextView, this);
		// The title is the name of the file Helper.getMaxFile returns for the record folder, cut
		// at its first dot, so "12.mp3" shows as "12".
		String maxName = new File(Helper.getMaxFile(Config.getSDPath()
				+ "record")).getName();
		maxName = maxName.substring(0, maxName.indexOf("."));
		recordTitleTextView.setText(maxName);
		timeTextView = (TextView) findViewById(R.id.timeText);
		Helper.textAddTypeface(timeTextView, this);
		red_button = (ImageView) findViewById(R.id.red_button);
		deleteImageView = (ImageView) findViewById(R.id.delete);
		if (red_button != null) {
			animation.setDuration(ANIMATION_LENGTH);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Integer.MAX_VALUE);
			// setAnimation only attaches the animation; the start click calls startNow, and the
			// cancel at the end of this method keeps the idle screen from blinking.
			red_button.setAnimation(animation);
		}
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
		if (startRecordImageView != null) {
			startRecordImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The static flag is flipped here before the service has answered.
					// START_RECORD is sent when no session exists yet, and GONO_RECORD when
					// isRecord is already set.
					if (!RecordService.recording) {
						titleTextView.setText("录音中");
						RecordActivity.this.animation.startNow();
						showRedButton();
						RecordService.recording = true;
						startRecordImageView
								.setImageResource(R.drawable.record_nav2);
						if (!RecordService.isRecord)
							RecordActivity.this
									.sendRecordMsg(RecordService.START_RECORD);
						else
							RecordActivity.this
									.sendRecordMsg(RecordService.GONO_RECORD);
						uploadImageView.setVisibility(View.VISIBLE);
						backImageView.setVisibility(View.GONE);
						selectSdcardImageView.setVisibility(View.GONE);
						deleteImageView.setVisibility(View.VISIBLE);
						ing.setVisibility(View.VISIBLE);
						noing.setVisibility(View.GONE);
					} else {
						titleTextView.setText("上传或录制有声书");
						RecordActivity.this.animation.cancel();
						RecordService.recording = false;
						startRecordImageView
								.setImageResource(R.drawable.gono_record);
						RecordActivity.this.sendRecordMsg(RecordService.STOP);
						hideRedButton();
					}
				}
			});
		}
		if (deleteImageView != null) {
			deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioDialog dialog = new AudioDialog(
							RecordActivity.this.thisActivity);
					dialog.setTitle("警告");
					dialog.setMessage("是确认删除录音选集？");
					dialog.setIcon(R.drawable.exclamation_mark);
					dialog.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// After DELETE_RECORD, the views return to their idle layout
									// and the timer shows zero.
									RecordActivity.this
											.sendRecordMsg(RecordService.DELETE_RECORD);
									selectSdcardImageView
											.setVisibility(View.VISIBLE);
									deleteImageView
											.setVisibility(View.GONE);
									startRecordImageView
											.setImageResource(R.drawable.record_nav1);
									animation.cancel();
									backImageView
											.setVisibility(View.VISIBLE);
									uploadImageView
											.setVisibility(View.GONE);
									RecordActivity.this.hideRedButton();
									timeTextView.setText(Helper
											.getIntervalUpdateTime(0L));
									ing.setVisibility(View.GONE);
									noing.setVisibility(View.VISIBLE);

								}
							}).setNegativeButton(R.string.cancel, null)
							.show();
				}
			});
		}
		selectSdcardImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(thisActivity, FileSelect.class));
			}
		});
		// Leaves the attached animation stopped until recording starts.
		animation.cancel();
	}

	/**
	 * Both children are removed before re-adding because addView throws for a view that already
	 * has a parent; only recordImageView comes back, so red_button ends up detached and GONE.
	 */
	private void hideRedButton() {
		redButtonFatherRelativeLayout.removeView(recordImageView);
		redButtonFatherRelativeLayout.removeView(red_button);
		redButtonFatherRelativeLayout.addView(recordImageView);
		red_button.setVisibility(View.GONE);
	}

	/**
	 * red_button is added after recordImageView so the RelativeLayout draws it on top.
	 */
	private void showRedButton() {
		redButtonFatherRelativeLayout.removeView(recordImageView);
		redButtonFatherRelativeLayout.removeView(red_button);
		redButtonFatherRelativeLayout.addView(recordImageView);
		redButtonFatherRelativeLayout.addView(red_button);
		red_button.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while a session exists (isRecord); returning true consumes the
		// key, so the screen stays until the dialog is confirmed.
		if (keyCode == KeyEvent.KEYCODE_BACK && RecordService.isRecord) {
			AudioDialog dialog = new AudioDialog(RecordActivity.this);
			dialog.setIcon(R.drawable.exclamation_mark);
			dialog.setTitle(R.string.warn);
			if (RecordService.recording)
				dialog.setMessage("正在录音是否确认退出录音？");
			else
				dialog.setMessage("录音未上传是否确认退出录音？");
			dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							thisActivity.finish();
							sendRecordMsg(RecordService.DELETE_RECORD);
						}
					}).setNegativeButton(R.string.cancel, null);
			dialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	protected RecordCastReceiver receiver;

	@Override
	protected void onStart() {
		super.onStart();
		// One receiver for the screen's life: a return from the background keeps it.
		if (receiver != null)
			return;
		receiver = new RecordCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.dalravik.record");
		// The receiver listens for "org.dalravik.record" and is unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	/**
	 * Reads the int extra "recordlLength", which defaults to 0 when absent, and formats it through
	 * Helper.getIntervalUpdateTime into the timer view set up by init.
	 */
	public class RecordCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int length = intent.getIntExtra("recordlLength", 0);
			RecordActivity.this.timeTextView.setText(Helper
					.getIntervalUpdateTime(length));
		}
	}

	/**
	 * Each command is a fresh intent carrying the extra "key"; repeated startService calls reach
	 * the same running service instance instead of creating new ones.
	 */
	protected void sendRecordMsg(int key) {
		Intent intent = new Intent(this, RecordService.class);
		intent.putExtra("key", key);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
