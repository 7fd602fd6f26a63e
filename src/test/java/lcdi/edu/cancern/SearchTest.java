/*
 * Checks the online search page: numbered rows with title, artist and cover, the long-press menu,
 * paging until an empty page, a return to the first page after switching tabs, covers arriving
 * late into reused rows, the hint shown for an empty word, the no-results view, and words in
 * Chinese sent straight to the server. Every search goes to the server that Host starts for each
 * test. Rows are built through the adapter's getView, so they can be checked without scrolling the
 * list.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.Activity.SearchActivity;
import lcdi.edu.cancern.Utils.RequstMusic;
import lcdi.edu.cancern.Utils.ImageCache;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.host.Host;
import lcdi.edu.cancern.widget.RemoteImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends Host {



	@Test
	public void searchListsNumberedSongsPagesAndComesBackToFirstPage() {
		MainActivity main = openMain();
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);

		search("Vale");
		// The first page holds five songs.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		// Each number is the position plus one, padded to two digits and followed by a dot:
		// position 2 shows "03.".
		assertEquals("03.", text(row, R.id.number_id));
		assertEquals("Lighthouse Keeper", text(row, R.id.AlbumRowAlbum));
		assertEquals("Mira Vale", text(row, R.id.AlbumRowArtist));
		RemoteImageView cover = row.findViewById(R.id.AlbumRowImageView);
		// The cover from the row's address is 100 pixels wide; the default picture is not.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 100);

		list.getChildAt(0).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The menu order is fixed: index 1 is Download and index 2 is Add to playlist, the
		// positions LyricsAndDownloadTest relies on.
		assertEquals("Play", menu.getAdapter().getItem(0).toString());
		assertEquals("Download", menu.getAdapter().getItem(1).toString());
		assertEquals("Add to playlist", menu.getAdapter().getItem(2).toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Reporting the last row as visible asks for the next page, which adds one song: 5 + 1 =
		// 6.
		scrollToEnd(list);
		waitForLoading();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("06.", text(list.getAdapter().getView(5, null, list), R.id.number_id));
		// The page after the last is empty: paging stops.
		scrollToEnd(list);
		waitForLoading();
		assertEquals(6, list.getAdapter().getCount());
		// After the empty page the list's scroll listener has been removed, so no more page
		// requests follow.
		assertNull(ReflectionHelpers.getField(list, "mOnScrollListener"));

		// Switching to the local tab and back yields a search page whose list holds only the first
		// page again.
		main.findViewById(R.id.btn_local).performClick();
		main.findViewById(R.id.btn_online).performClick();
		ListView again = SearchActivity.instance.findViewById(R.id.SearchListView);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(5, again.getAdapter().getCount());
		assertEquals("Morning Tide", text(again.getAdapter().getView(0, null, again), R.id.AlbumRowAlbum));
	}

	@Test
	public void lateCoverNeverLandsOnARowShowingAnotherSong() {
		openMain();
		search("Vale");
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);
		ImageCache cache = BSTApplication.getInstance().getImageCache();
		String firstCover = ((Album) list.getAdapter().getItem(0)).getSongPicSmall();
		String fourthCover = ((Album) list.getAdapter().getItem(3)).getSongPicSmall();
		// Waits until the fourth cover is cached, then removes the first one so its load has to
		// start over.
		waitFor(() -> cache.get(fourthCover) != null);
		cache.remove(firstCover);
		// The row is bound to the first song, whose cover is on its way, then reused for the fourth.
		View row = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
		// Waits for the first song's late cover to arrive, which is the moment it could wrongly
		// land on the row.
		waitFor(() -> cache.get(firstCover) != null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.AlbumRowImageView)).getDrawable()).getBitmap();
		// The fourth song's album cover is orange (aa6633), the first's blue (3366aa).
		assertTrue(Color.red(shown.getPixel(50, 50)) > Color.blue(shown.getPixel(50, 50)));
	}

	@Test
	public void emptyWordOnlyShowsHint() {
		openMain();
		// The field is left empty before Search is pressed.
		SearchActivity.instance.findViewById(R.id.SearchButton).performClick();
		assertEquals(SearchActivity.instance.getString(R.string.inputaword), ShadowToast.getTextOfLatestToast());
		// No dialog was shown at all, so no loading started for the empty word.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noMatchAndServerDownShowNoResults() {
		openMain();
		ViewFlipper flipper = SearchActivity.instance.findViewById(R.id.SearchViewFlipper);
		search("zzz");
		// Flipper child 2 is the no-results view; the search for "Vale" after server.stop() must
		// end there too.
		assertEquals(2, flipper.getDisplayedChild());
		server.stop();
		search("Vale");
		assertEquals(2, flipper.getDisplayedChild());
	}

	@Test
	public void chineseWordsAreSentSoTheServerFindsThem() throws Exception {
		// Calls the request helper directly, without any screens, for page 0; the server answers
		// with a JSON array of songs.
		JSONArray songs = new JSONArray(RequstMusic.searchMusicSogou("月光", 0));
		assertEquals(3, songs.length());
		assertEquals("月光", songs.getJSONObject(0).getString("songName"));
		songs = new JSONArray(RequstMusic.searchMusicSogou("city rain", 0));
		assertEquals("City Rain", songs.getJSONObject(0).getString("songName"));
	}
}
