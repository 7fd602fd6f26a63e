package lcdi.edu.cancern.Utils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import java.util.List;

/**
 * Tab buttons: the chosen one is shown selected (see drawable/bottom_btn), the others not.
 */
public class UIUtils {

	/**
	 * Marks the first chosen button. The listener returned never holds up a draw; callers hand it
	 * back on each change.
	 */
	public static ViewTreeObserver.OnPreDrawListener initButtonState(Button button) {
		button.setSelected(true);
		return new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Returning true lets every draw go ahead.
				return true;
			}
		};
	}

	public static void buttonStateChange(List<View> views, Button chosen,
			ViewTreeObserver.OnPreDrawListener listener) {
		// Exactly one view ends up selected when chosen is among them. Otherwise none does.
		for (View view : views) {
			view.setSelected(view == chosen);
		}
	}
}
