/*
 * Prepares a recording for upload. It shows either a chosen audio file passed as the "path" extra
 * or RecordService's temporary recording, with its length, its size and an editable album name. A
 * category is fetched shortly after start and kept in cid. The upload button is rebound on every
 * name edit so that it uploads only when a name is present. uploadMusic checks the name, renames
 * the temporary recording to it, asks the server whether the name is free and then hands the file,
 * duration and category to HttpMultipartPost.
 */
package org.dalravik;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.jalrorex.AudioDialog;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpGetAsyncTask;
import org.ixvito.RecordService;
import org.utils.Helper;
import org.utils.HttpMultipartPost;
import org.utils.HttpUtils;
import org.utils.Utils;

/**
 * 上传录音
 * 
 */
public class UploadRecordActivity extends BaseActivity {
	private File mp3Music;
	private EditText nameEditText;
	/**
	 * Duration in milliseconds from getMp3Length, or 0 if it could not be read; the upload sends
	 * it in whole seconds.
	 */
	private int len=0;
	private View uploadView=null;
	/**
	 * Category id from the category reply; it stays null until that reply arrives.
	 */
	private String cid;
	private TextView cnameTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path=getIntent().getStringExtra("path");
		if(!"".equals(Helper.checkNull(path))){
			mp3Music=new File(path);
			setContentView(R.layout.activity_record_edit2);
			nameEditText=(EditText)findViewById(R.id.name);
			// The suggested name is the file name up to its first dot, e.g. "song.take1.mp3" gives
			// "song".
			nameEditText.setText(mp3Music.getName().substring(0, mp3Music.getName().indexOf('.')));
			
			TextView lenTextView=(TextView)findViewById(R.id.len);
			Helper.textAddTypeface(lenTextView, thisActivity);
			len=getMp3Length();
			lenTextView.setText("时长："+Helper.toTime(len).replace(":", "′")+"″");
			TextView sizeTextView=(TextView)findViewById(R.id.size);
			Helper.textAddTypeface(sizeTextView, thisActivity);
			sizeTextView.setText("大小："+Helper.getAnthologySize((int)mp3Music.length())+"M");
			
			TextView fnameTextView=(TextView)findViewById(R.id.fname);
			Helper.textAddTypeface(fnameTextView, thisActivity);
			fnameTextView.setText(nameEditText.getText().toString());
		}else{
			mp3Music=RecordService.recordTempMp3;
			setContentView(R.layout.activity_record_edit);
			nameEditText=(EditText)findViewById(R.id.name);
		}
		// findView must run before the text watcher is added, because changeText uses the
		// uploadView that findView looks up.
		findView();
		
		/* 获取专辑分类 */
		cnameTextView=(TextView)findViewById(R.id.cname);
		// The category request starts 300 ms after onCreate; an empty category name shows a
		// default label instead.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				showDialog("提示","正在获取分类");
				String url="http://www.recordhub.example/interface/special_getcategory";
				// 获取放在后台,结果在主线程显示
				AsyncTaskManager.addTaskDao(new HttpGetAsyncTask() {
					@Override
					public void onPostExecute(Object json) {
						Map<String,String> data=HttpUtils.parseJson((String) json);
						String cname=data.get("data");
						cid=data.get("id");
						if("".equals(Helper.checkNull(cname))){
							cname="自娱自乐";
						}
						cnameTextView.setText(cname);
						closeDialog();
					}
				}).execute(Helper.getFullUrl(url));
			}
		},300);
		
		// All three callbacks call changeText; the call from afterTextChanged sees the final text,
		// so it sets the button's last state.
		nameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeText();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				changeText();
			}
			@Override
			public void afterTextChanged(Editable s) {
				changeText();
			}
		});
		
		Helper.textAddTypeface(findViewById(R.id.a1), thisActivity);
		Helper.textAddTypeface(findViewById(R.id.a2), thisActivity);
		Helper.textAddTypeface(findViewById(R.id.cname), thisActivity);
	}
	
	private void changeText(){
		// The listener is replaced on each call so the button's action matches the current name.
		// Any non-empty text, even spaces alone, enables upload, and uploadMusic then rejects a
		// name that is blank after trimming.
		ImageView imageView=(ImageView)uploadView;
		if(!"".equals(Helper.checkNull(nameEditText.getText().toString()))){
			imageView.setImageResource(R.drawable.uploading3);
			uploadView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					uploadMusic();
				}
			});
		}else{
			imageView.setImageResource(R.drawable.uploading);
			uploadView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showToast("请输入专辑名");
				}
			});
		}
	}
	
	private void reStart(){
		AudioDialog dialog=new AudioDialog(thisActivity);
		dialog.setIcon(R.drawable.exclamation_mark).setTitle("提示").setMessage("确认取消本次录音？");
		// Confirming opens RecordActivity with key "restart" and closes this screen; cancel passes
		// no listener.
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(thisActivity,RecordActivity.class);
				intent.putExtra("key", "restart");
				startActivity(intent);
				thisActivity.finish();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void findView() {
		try{
			View returnView=findViewById(R.id.return_c);
			// Each view is null-checked because the two layouts do not contain the same views.
			if(returnView!=null){
				returnView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						reStart();
					}
				});
			}
			View view=findViewById(R.id.restart);
			if(view!=null){
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						reStart();
					}
				});
			}
			View playView=findViewById(R.id.play);
			if(playView!=null){
				TextView playTextView=(TextView)playView;
				Helper.textAddTypeface(playTextView, thisActivity);
				// Recomputes len for the play label, overwriting the value from onCreate with a
				// reading of the same file.
				len=getMp3Length();
				playTextView.setText(Helper.toTime(len).replace(":", "′")+"″");
				playView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// Falls back to the temporary recording if no file was set.
						if(mp3Music!=null){
							intent.setDataAndType(Uri.fromFile(mp3Music), "audio");
						}else{
							intent.setDataAndType(Uri.fromFile(RecordService.recordTempMp3), "audio");
						}
						startActivity(intent);
					}
				});
			}
			uploadView=findViewById(R.id.upload);
			changeText();
			View cancelView=findViewById(R.id.cancel);
			if(cancelView!=null){
				cancelView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						// The temporary recording is deleted as soon as cancel is tapped, before
						// the confirmation dialog appears.
						if(RecordService.recordTempMp3!=null&&RecordService.recordTempMp3.exists()){
							RecordService.recordTempMp3.delete();
						}
						reStart();
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取音乐时长
	 */
	private int getMp3Length(){
		// Stays 0 if the player cannot open or prepare the file; on success it holds the duration
		// in milliseconds.
		int duration=0;
		try{
			MediaPlayer mediaPlayer=new MediaPlayer();
			mediaPlayer.setDataSource(mp3Music.getAbsolutePath());
			mediaPlayer.prepare();
			duration=mediaPlayer.getDuration();
			mediaPlayer.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		return duration;
	}
	
	/**
	 * 上传
	 */
	private void uploadMusic(){
		final String name=nameEditText.getText().toString();
		// Names that are blank after trimming and names over 100 characters are rejected, so a
		// 100-character name passes and a 101-character name does not.
		if("".equals(Helper.checkNull(name).trim())){
			showToast("请输入专辑名");
			return;
		}else if(name.length()>100){
			showToast("专辑名称太长");
			return;
		}
		// Only this screen's own recording takes the album's name; a chosen file stays as it is.
		if(RecordService.recordTempMp3!=null&&RecordService.recordTempMp3.exists()&&RecordService.recordTempMp3.equals(mp3Music)){
			// The new name keeps the same folder, e.g. name "demo" gives "demo.mp3" beside the old
			// file. If renameTo fails, both references keep the old file.
			File m=new File(RecordService.recordTempMp3.getParent()+"/"+name+".mp3");
			if(RecordService.recordTempMp3.renameTo(new File(RecordService.recordTempMp3.getParent()+"/"+name+".mp3"))){
				RecordService.recordTempMp3=m;
				mp3Music=m;
			}
		}
		if(mp3Music==null){
			showToast("录音文件不存在");
			return;
		}
		showDialog("消息","正在检查专辑名是否存在");
		String url="http://www.recordhub.example/interface/special_vilidateName?name="+Uri.encode(name);
		// 检查放在后台,结果在主线程处理
		AsyncTaskManager.addTaskDao(new HttpGetAsyncTask() {
			@Override
			public void onPostExecute(Object json) {
				Map<String,String> data=HttpUtils.parseJson((String) json);
				// Only a successful name check starts the multipart upload, with len sent in
				// seconds (e.g. 125400 ms becomes 125) and a null userid sent as 0. Otherwise the
				// server's data message is shown, and the dialog closes in both cases.
				if(Utils.isSuccess(data)){
					Utils.showMsg("len--->"+len);
					HttpMultipartPost task = new HttpMultipartPost(thisActivity, "interface/special_uploadFile?name="+Uri.encode(name)+"&userid="+(userid==null?0:userid)+"&cid="+cid+"&len="+(len/1000),mp3Music);  
					task.execute(); 
				}else{
					showToast(data.get("data"));
				}
				closeDialog();
			}
		}).execute(url);
	}
}
