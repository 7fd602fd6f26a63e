package lcdi.edu.cancern.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import lcdi.edu.cancern.BSTApplication;

/**
 * An ImageView that loads its picture from a web address off the UI thread and keeps it in the
 * application's image cache. The default image shows while there is none.
 */
public class RemoteImageView extends ImageView {

	private int mDefaultImage;
	/** The address and list position this view shows now; a late download for others is dropped. */
	private String mUrl;
	/**
	 * -1 means the view is not in a list.
	 */
	private int mPosition = -1;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		mDefaultImage = resId;
		setImageResource(resId);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, -1, null);
	}

	/**
	 * In a list, position is the row this view is bound to now; the image is set only if the view
	 * still shows that row when the download ends.
	 */
	public void setImageUrl(String url, int position, ListView listView) {
		mUrl = url;
		mPosition = position;
		Bitmap cached = url == null ? null : BSTApplication.getInstance().getImageCache().get(url);
		// A cached picture is shown at once and no download starts.
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// 0 means no default image was set, so the old picture stays until the download ends.
		if (mDefaultImage != 0) {
			setImageResource(mDefaultImage);
		}
		if (url != null && url.length() > 0) {
			// The thread pool lets several rows download at the same time instead of one after
			// another.
			new DownloadTask(url, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final int position;

		DownloadTask(String url, int position) {
			this.url = url;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure gives null, which leaves the default image in place.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// Cached even when the view has moved on, so the row finds the picture next time
				// it is bound.
				BSTApplication.getInstance().getImageCache().put(url, bitmap);
			}
			// Both the address and the position must still match. A recycled row showing another
			// item keeps its own picture.
			if (bitmap != null && url.equals(mUrl) && position == mPosition) {
				setImageBitmap(bitmap);
			}
		}
	}
}
