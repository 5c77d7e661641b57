/*
 * Fixes the background step of an AsyncTaskDao to a GET of params[0], which must be a String url;
 * any other type throws ClassCastException.
 */
package org.soldelia;

import org.utils.HttpUtils;

/**
 * Gets the url given to execute in the background; the subclass takes the answer, or null, in
 * onPostExecute on the main thread.
 */
public abstract class HttpGetAsyncTask implements AsyncTaskDao {

	@Override
	public Object doInBackground(Object... params) {
		return HttpUtils.httpGet((String) params[0]);
	}
}
