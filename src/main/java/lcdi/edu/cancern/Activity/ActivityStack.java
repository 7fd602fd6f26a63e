package lcdi.edu.cancern.Activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A tab page that runs other activities inside itself: each one added is started by the local
 * activity manager and its window fills the layout that getMainView returns.
 */
public abstract class ActivityStack extends ActivityGroup {

	/**
	 * The layout that the added activities' windows are shown in.
	 */
	public abstract LinearLayout getMainView();

	/**
	 * Starts the intent's activity inside this group, keyed by its class, and shows its window in
	 * place of whatever getMainView showed before.
	 */
	public void addView(Intent intent) {
		// The activity is keyed by its class name, so the group holds at most one instance of each
		// activity class.
		View view = getLocalActivityManager().startActivity(
				intent.getComponent().getClassName(),
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		LinearLayout mainView = getMainView();
		// Only one page shows at a time. The old page's window leaves the layout, but its activity
		// stays in the local activity manager.
		mainView.removeAllViews();
		mainView.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
