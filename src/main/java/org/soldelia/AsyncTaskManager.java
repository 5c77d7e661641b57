/*
 * Adapts an AsyncTaskDao to Android's AsyncTask: the dao's background step runs on a worker thread
 * and its result step on the UI thread.
 */
package org.soldelia;

import android.os.AsyncTask;

/**
 * 异步管理线程
 */
public class AsyncTaskManager extends AsyncTask<Object, Integer, Object> {

	/** 后台执行的dao */
	private AsyncTaskDao asyncTaskDao;

	/**
	 * 静态方法
	 */
	public static AsyncTaskManager getAsyncTask(AsyncTaskDao asyncTaskDao) {
		return new AsyncTaskManager(asyncTaskDao);
	}

	/**
	 * 构造器
	 */
	public AsyncTaskManager(AsyncTaskDao asyncTaskDao) {

		this.asyncTaskDao = asyncTaskDao;

	}

	@Override
	protected Object doInBackground(Object... params) {

		return asyncTaskDao.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {

		asyncTaskDao.onPostExecute(result);

	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	/**
	 * Same as getAsyncTask; the task runs only once execute is called on it.
	 */
	public static AsyncTaskManager addTaskDao(AsyncTaskDao taskdao) {
		return new AsyncTaskManager(taskdao);
	}

}
