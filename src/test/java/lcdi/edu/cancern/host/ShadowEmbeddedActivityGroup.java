package lcdi.edu.cancern.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: keeps ShadowEmbeddedActivity for groups and answers getCurrentActivity as a device does.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddedActivityGroup extends ShadowEmbeddedActivity {

	@Implementation
	protected Activity getCurrentActivity() {
		// Asks the group's local activity manager, which knows the embedded screen shown.
		return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
	}
}
