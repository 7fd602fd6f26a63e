/*
 * Checks the new-albums page that the main screen's suggest button opens: its numbered rows, the
 * next page arriving when scrolled to the end, an album's detail page and the way back, and
 * NewTopParser on good and bad JSON. The list belongs to a page embedded in the main screen, so it
 * is found from the main window's root view. Loading goes through background work whose results
 * the tests collect with waitFor and waitForLoading, both of which run the main looper.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.Activity.NewTopDetailActivity;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.api.impl.NewTopParser;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewTopTest extends Host {


	@Test
	public void newAlbumsPageOpenAndGoBack() throws InterruptedException {
		MainActivity main = openMain();
		main.findViewById(R.id.btn_suggest).performClick();
		// findViewById on the main activity would not reach the embedded page's list, so the whole
		// decor tree is searched.
		ListView list = find(main.getWindow().getDecorView(), R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("02.", text(row, R.id.number_id));
		assertEquals("月光小夜曲", text(row, R.id.AlbumRowAlbum));
		// The date and the artist share one text view, separated by a newline.
		assertEquals("2026-05-20\n林晓", text(row, R.id.AlbumRowArtist));

		scrollToEnd(list);
		// The next page reaches the list on the UI thread only.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			assertEquals(3, list.getAdapter().getCount());
		}
		// waitForLoading runs the looper, which lets the posted rows in: 3 + 2 = 5, with numbering
		// continuing to "05.".
		waitForLoading();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("05.", text(list.getAdapter().getView(4, null, list), R.id.number_id));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The click only records a request to start the detail activity; the test builds that
		// activity itself from the recorded intent.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NewTopDetailActivity detail = Robolectric.buildActivity(NewTopDetailActivity.class, open).setup().get();
		assertEquals("月光小夜曲", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		ListView songs = detail.findViewById(R.id.listView);
		waitFor(() -> songs.getAdapter() != null);
		assertEquals(3, songs.getAdapter().getCount());
		assertEquals("小夜曲", text(songs.getAdapter().getView(1, null, songs), R.id.AlbumRowAlbum));

		songs.getChildAt(0).performLongClick();
		// Long-pressing a detail row offers a menu of three items.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		// Back on the list, the pages loaded before stay.
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void parserKeepsGoodAlbumsAndDropsBadAnswers() {
		// The empty object {} still becomes an entry, with an empty name, and is not dropped.
		ArrayList<NewTopEntity> albums = NewTopParser.Parser("[{\"albumName\":\"A\",\"albumUrl\":\"u\"},{}]");
		assertEquals(2, albums.size());
		assertEquals("A", albums.get(0).albumName);
		assertEquals("u", albums.get(0).albumUrl);
		assertEquals("", albums.get(1).albumName);
		assertEquals(0, NewTopParser.Parser("").size());
		assertEquals(0, NewTopParser.Parser("<html>busy</html>").size());
		// One element that is not an object discards the whole answer, including the good album
		// "A" before it.
		assertEquals(0, NewTopParser.Parser("[{\"albumName\":\"A\"}, 3]").size());
	}
}
