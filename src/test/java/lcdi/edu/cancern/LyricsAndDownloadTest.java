/*
 * Drives the app under Robolectric against the music server that Host starts, to check lyric
 * display, song length read from a lyric file, downloads from three places and saving to the
 * playlist. Each test opens the main screen, searches, then acts on list rows through clicks or
 * the long-press menu. Simulated time passes through play(seconds), while waitFor keeps pumping
 * the main looper and started services until a condition holds. Every file check looks in the
 * fresh temporary folder that Host points DownUtil at, so it sees only what the current test
 * wrote.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import lcdi.edu.cancern.Activity.NewTopDetailActivity;
import lcdi.edu.cancern.Activity.PlayerActivity;
import lcdi.edu.cancern.Activity.SearchActivity;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.api.util.DownUtil;
import lcdi.edu.cancern.api.util.LRCUtils;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class LyricsAndDownloadTest extends Host {

	/** The three lyric lines shown: previous, current, next. */
	static String lines(View screen) {
		// Joins previous, current and next with "|", so an empty slot shows as nothing between
		// separators: "|Morning Tide|..." means there is no previous line yet.
		return text(screen, R.id.lrc1) + "|" + text(screen, R.id.lrc) + "|" + text(screen, R.id.lrc3);
	}

	@Test
	public void lyricsAreSavedAndFollowTheSong() throws Exception {
		openMain();
		search("Morning");
		// playSearchRow gives the shadow player each song's length, clicks the row and returns
		// only once the engine is playing.
		PlayerActivity player = playSearchRow(0);
		View screen = player.getWindow().getDecorView();
		// The lyric file is fetched at the first second.
		waitFor(() -> BSTApplication.hasLrc);
		assertTrue(new File(DownUtil.filelrc, "Morning Tide.lrc").exists());
		// Tags are not lines; the line at 0:08 has no text; the last line lasts to the end.
		play(2);
		assertEquals("|Morning Tide|The boats go out before the light", lines(screen));
		play(3);
		assertEquals("Morning Tide|The boats go out before the light|", lines(screen));
		play(6);
		// Here the empty line sits in the previous slot, so the display stepped onto it and then
		// past it rather than skipping it.
		assertEquals("|Salt on the wind and gulls in flight|The harbour wakes and so do I", lines(screen));
		play(5);
		// With nothing after the last line, that line fills both the current and the next slot.
		assertEquals("Salt on the wind and gulls in flight|The harbour wakes and so do I|The harbour wakes and so do I",
				lines(screen));
		play(60);
		assertEquals("The harbour wakes and so do I", text(screen, R.id.lrc));

		// A song's length from its last time tag, also one without a fraction.
		File lrc = new File(folder, "length.lrc");
		Files.write(lrc.toPath(), "[00:01.50]a\n[03:05]b\n".getBytes(StandardCharsets.UTF_8));
		// The last tag decides the length: [03:05] is 3 * 60 + 5 = 185 seconds, and the earlier
		// [00:01.50] does not count.
		assertEquals(185, LRCUtils.getLRCTime(lrc.getPath()));
	}

	@Test
	public void nextSongShowsItsOwnLyricsOrSaysThereAreNone() {
		openMain();
		search("Vale");
		// Every song first gets its stored length; the line below then sets the first song to 3000
		// ms, replacing that entry so it ends soon.
		tellLengths(BSTApplication.getAllAlbum());
		// Morning Tide, with lyrics, lasts 3 s; then Salt and Stone, without, plays by itself.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BSTApplication.getAllAlbum().get(0).getSongLink()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);
		// The row is clicked directly instead of through playRow, which would call tellLengths
		// again and put back the full length.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PlayerActivity player = openPlayer();
		View screen = player.getWindow().getDecorView();
		waitFor(() -> BSTApplication.hasLrc);
		// Four seconds pass the 3 s end, so the app moves on to the next song without any input.
		play(4);
		assertEquals("Salt and Stone", text(screen, R.id.SongTextView));
		// The no-lyrics text appears only after the lyric lookup for the new song has finished,
		// hence the wait.
		waitFor(() -> player.getString(R.string.nolyrics).equals(text(screen, R.id.lrc)));
	}

	/** Long-presses the row, picks the menu item and confirms the download if it asks. */
	void pickFromMenu(ListView list, int row, int item) {
		// The long press opens the row's menu dialog; clickOnItem then picks the entry by its
		// position in that list.
		list.getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		play(0);
	}

	/**
	 * Presses the positive button of the dialog shown last, which is the download question, then
	 * waits for this exact toast text; any other text keeps waiting until waitFor's 20 s limit
	 * fails the test.
	 */
	void confirmDownload(String toast) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadsFromBothMenusAndThePlayer() {
		openMain();
		search("Vale");
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);
		// Item 1 of the row menu is Download.
		pickFromMenu(list, 0, 1);
		confirmDownload("Morning Tide downloaded");
		assertTrue(new File(DownUtil.filesong, "Morning Tide.mp3").length() > 0);

		// An answer without a length saves nothing and says so.
		BSTApplication.getAllAlbum().get(2).setSongLink(server.urlFirst().replace("RequstMp3?", "uploadapk?v=9"));
		pickFromMenu(list, 2, 1);
		confirmDownload("Download failed");
		// A failed answer must leave no file at all, not even an empty one.
		assertFalse(new File(DownUtil.filesong, "Lighthouse Keeper.mp3").exists());

		// A third failure case: the link points to another server path, and only the failure toast
		// is checked.
		BSTApplication.getAllAlbum().get(1).setSongLink(server.base() + "/song/999.mp3");
		pickFromMenu(list, 1, 1);
		confirmDownload("Download failed");

		// A hand-built album is passed under the "entity" extra, so the detail screen opens
		// directly and loads its songs from the server's /album/4 path.
		NewTopEntity album = new NewTopEntity();
		album.albumName = "City Rain";
		album.albumUrl = server.base() + "/album/4";
		NewTopDetailActivity detail = Robolectric.buildActivity(NewTopDetailActivity.class,
				new Intent().putExtra("entity", album)).setup().get();
		ListView songs = detail.findViewById(R.id.listView);
		// The detail list fills asynchronously; two rows mean the album's songs have arrived.
		waitFor(() -> songs.getChildCount() == 2);
		pickFromMenu(songs, 1, 1);
		confirmDownload("Neon Streets downloaded");
		assertTrue(new File(DownUtil.filesong, "Neon Streets.mp3").length() > 0);

		// The player's own download button saves the song that is playing, here row 0.
		PlayerActivity player = playRow(songs, 0);
		player.findViewById(R.id.downButton).performClick();
		confirmDownload("City Rain downloaded");
		assertTrue(new File(DownUtil.filesong, "City Rain.mp3").length() > 0);
	}

	@Test
	public void addToPlaylistKeepsEverySongAdded() {
		openMain();
		search("Vale");
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);
		// Item 2 of the row menu is Add to playlist; rows 0 and 3 are added in that order.
		pickFromMenu(list, 0, 2);
		pickFromMenu(list, 3, 2);
		ArrayList<Album> saved = DownUtil.getAllList();
		assertEquals(2, saved.size());
		assertEquals("Morning Tide", saved.get(0).getSongName());
		assertEquals("Northern Roads", saved.get(1).getSongName());
		// The saved entry keeps the song's length, 198 seconds, as well as its name.
		assertEquals(198, saved.get(1).getTime());
	}
}
