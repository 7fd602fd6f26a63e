/*
 * Drives MainActivity under Robolectric: the first test clicks each tab and checks the content
 * area and which button is selected; the other two start the server with "2.0", so that an update
 * is offered, then accept or refuse the offer.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.io.File;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends Host {

	@Test
	public void startShowsSearchPageAndEachTabShowsItsPage() {
		MainActivity main = openMain();
		LinearLayout content = main.findViewById(R.id.content);
		assertNotNull(find(content, R.id.SearchEditText));
		assertNotNull(find(content, R.id.SearchButton));
		// The online tab is the one selected at start.
		assertTrue(main.findViewById(R.id.btn_online).isSelected());

		int[][] tabs = { { R.id.btn_local, R.id.list_music }, { R.id.btn_suggest, R.id.listView },
				{ R.id.btn_online, R.id.SearchEditText } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			// Each page appears after the click, so the test waits for its view; a single child
			// then shows that the new page replaced the old one rather than stacking on it.
			waitFor(() -> find(content, tab[1]) != null);
			assertEquals(1, content.getChildCount());
			// Exactly one button, the one clicked, is selected.
			for (int button : new int[] { R.id.btn_online, R.id.btn_local, R.id.btn_suggest }) {
				assertEquals(button == tab[0], main.findViewById(button).isSelected());
			}
		}
	}

	@Test
	public void offeredUpdateIsSavedAndInstalled() throws Exception {
		startServer("2.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		LinearLayout content = main.findViewById(R.id.content);
		// Until the offer is answered, no page is shown.
		assertEquals(0, content.getChildCount());

		// Accepting downloads the APK into the apk folder, named after the last part of the
		// offered address, then starts the package installer on it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals(new File(folder, "apk/cancern-2.0.apk"), apk);
		assertTrue(apk.length() > 0);
		assertEquals("Start downloading...", ShadowToast.getTextOfLatestToast());
		// After the installer starts, the search page is shown as well.
		assertNotNull(find(content, R.id.SearchEditText));
	}

	@Test
	public void refusedUpdateShowsSearchPage() throws Exception {
		startServer("2.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A key pressed before any page runs.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LinearLayout content = main.findViewById(R.id.content);
		waitFor(() -> find(content, R.id.SearchEditText) != null);
		// Refusing never downloads, so the apk folder is never created.
		assertFalse(new File(folder, "apk").exists());
	}
}
