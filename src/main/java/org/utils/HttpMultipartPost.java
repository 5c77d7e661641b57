/*
 * Uploads one file as a multipart POST while showing a progress dialog. onPreExecute shows the
 * dialog, and doInBackground builds a progress-reporting entity, sends it and reads the response
 * as a string. Percentages go to onProgressUpdate, and onPostExecute dismisses the dialog. On
 * success a toast is posted through the handler and MainActivity is started with the zone link as
 * its "url" extra. Any exception gives a null result.
 */
package org.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.dalravik.MainActivity;
import org.dalravik.R;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {
		ProgressDialog pd ;
		/**
		 * Created together with the task, so posted runnables run on the looper of the thread that
		 * constructed it.
		 */
		Handler handler = new Handler();
		Activity context;
		/**
		 * Set from the entity's length before execute, so the progress callbacks fired during
		 * sending divide by the real total.
		 */
		long totalSize;
		String url = null;
		File mp3Music;
		
		public HttpMultipartPost(Activity context, String ulrString,File mp3Music) {
		this.context = context;
			this.url = ulrString;
			this.mp3Music = mp3Music;
		}
		
		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle("提示");
			pd.setIcon(R.drawable.info);
			pd.setMessage("正在上传..");
			pd.show();
		}
		
		@Override
		protected String doInBackground(HttpResponse... params) {
			String serverResponse = null;
			
			HttpClient httpClient= new DefaultHttpClient();
			HttpContext httpContext= new BasicHttpContext();
			// The url passed to the constructor is appended to the fixed server base.
			HttpPost httpPost = new HttpPost("http://www.audio-app.example/" + url);
	
			try{
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
					@Override
					public void transferred(long num) {
						publishProgress((int)(((float)num/totalSize) * 100));
					}
				});
				multipartContent.addPart("file", new FileBody(mp3Music));
				
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response= httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
				final String result = serverResponse;
				
				handler.post(new Runnable() {
					public void run() {
						Toast  toast = Toast.makeText(context.getApplicationContext(),
								HttpUtils.parseJson(result).get("data"),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}
				});
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("url",Helper.getFullUrl(Helper.getLinkString(context, R.string.myzone_special_link)));
				context.startActivity(intent);
				
			}catch (Exception e) {
				Utils.showMsg(e);
				serverResponse = null;
			} finally {
				// Shutting down the connection manager in finally releases connections on both
				// success and failure.
				httpClient.getConnectionManager().shutdown();
			}
			
			return serverResponse;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
		}
	
	}
