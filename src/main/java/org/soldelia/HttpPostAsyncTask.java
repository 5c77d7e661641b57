/*
 * Fixes the background step to a POST. params[0] must be the url String and params[1] a
 * BasicNameValuePair array, otherwise a ClassCastException escapes.
 */
package org.soldelia;

import org.apache.http.message.BasicNameValuePair;
import org.jalrinor.AudioException;
import org.utils.HttpUtils;

/**
 * Posts the pairs given to execute after the url, in the background; the subclass takes the
 * answer in onPostExecute on the main thread, null when the post failed.
 */
public abstract class HttpPostAsyncTask implements AsyncTaskDao {

	@Override
	public Object doInBackground(Object... params) {
		try {
			return HttpUtils.httpPost((String) params[0], (BasicNameValuePair[]) params[1]);
		} catch (AudioException e) {
			return null;
		}
	}
}
