package lcdi.edu.cancern.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Runs doInBackground off the UI thread behind a progress dialog, then hands the result to
 * doStuffWithResult on the UI thread. A null result also shows the failure message.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {

	private final Activity mActivity;
	private final ProgressDialog mProgressDialog;
	/**
	 * A string resource id, shown as a toast when the result is null.
	 */
	private final int mFailMsg;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		mActivity = activity;
		mFailMsg = failMsg;
		// An activity shown inside a tab has no window of its own to put a dialog on.
		mProgressDialog = new ProgressDialog(activity.getParent() != null ? activity.getParent() : activity);
		mProgressDialog.setMessage(activity.getString(loadingMsg));
		// The user cannot dismiss the dialog. It stays until onPostExecute.
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	public abstract Result doInBackground(Params... params);

	@Override
	protected void onPostExecute(Result result) {
		mProgressDialog.dismiss();
		// doStuffWithResult still runs after the toast, so it must accept null.
		if (result == null) {
			Toast.makeText(mActivity, mFailMsg, Toast.LENGTH_SHORT).show();
		}
		doStuffWithResult(result);
	}

	public abstract void doStuffWithResult(Result result);
}
