package lcdi.edu.cancern.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import lcdi.edu.cancern.api.util.DownUtil;

/**
 * The update check: asks the server whether a newer APK than this version exists, downloads it
 * and opens the package installer on it. Reports to MainActivity's handler: 1 an update is
 * offered, 4 show the first page, 2 the download is done.
 */
public class UpdataUtil {

	/**
	 * This one instance holds the state shared by checkUpData, downFile and down, so all three
	 * must go through getInstance.
	 */
	private static UpdataUtil instance;
	private Context mContext;
	private Handler mHandler;
	private String mApkUrl;
	private File mApkFile;
	private ProgressDialog mProgressDialog;

	public static UpdataUtil getInstance() {
		if (instance == null) {
			instance = new UpdataUtil();
		}
		return instance;
	}

	public void checkUpData(final Context context, final Handler handler) {
		mContext = context;
		mHandler = handler;
		new Thread(new Runnable() {
			public void run() {
				// Stays empty on any failure, so an error reads as "no update" and message 4 is
				// sent.
				String answer = "";
				try {
					String version = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName;
					answer = RequstMusic.getUpdata(version).trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server answers with the new APK's address, or with nothing when this
				// version is the newest.
				if (answer.startsWith("http")) {
					// Written before message 1 is sent, so downFile, which runs after that
					// message, sees the address.
					mApkUrl = answer;
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	public void downFile() {
		// Needs checkUpData to have run first: it sets the context and the address.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Downloading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					File dir = new File(DownUtil.fileapk);
					dir.mkdirs();
					// The file takes the address's last path segment; for example,
					// ".../cancern-2.0.apk" is saved as cancern-2.0.apk.
					File file = new File(dir, mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1));
					InputStream in = new URL(mApkUrl).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					mApkFile = file;
					// The dialog stays open. down, which runs on message 2, dismisses it.
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the dialog is closed on the handler's thread, and no message is
					// sent.
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Needs downFile to have finished, because it uses both the dialog and the saved file.
	 */
	public void down() {
		mProgressDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
