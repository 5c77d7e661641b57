/*
 * Splits a job into a background step and a result step.
 */
package org.soldelia;

public interface AsyncTaskDao {
	
	public Object doInBackground(Object... object);

	public void onPostExecute(Object object);
}
