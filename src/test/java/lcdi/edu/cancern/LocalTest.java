/*
 * Checks the Local tab end to end: MediaStoreStandIn serves two songs, the test opens the tab and
 * checks the row texts, then clicks the second song. It checks the player's title and hidden
 * download button, and the lyric lines read from river.lrc, which sits beside the song file.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.Activity.PlayerActivity;
import lcdi.edu.cancern.api.impl.AlbumFunctions;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocalTest extends Host {

	/** The device's media store: two songs, in the columns' order that the app asks for. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric constructs the provider itself; the test fills it before
		 * registering the provider.
		 */
		static Object[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The columns are the ones the app asks for, so each row's values must follow that
			// order; selection and sort are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void localSongsAreListedAndPlayWithTheirLyrics() throws Exception {
		// The lyric file is named after the song; after the title and artist tags come two timed
		// lines, at 1 s and at 3 s.
		Files.write(new File(folder, "river.lrc").toPath(),
				"[ti:River]\n[ar:Mr.Big]\n[00:01.00]水面\n[00:03.00]Down by the river\n".getBytes(StandardCharsets.UTF_8));
		// The "<unknown>" artist is expected to show as "unknown", and the trailing space of
		// "River " is expected to be gone on the player screen.
		MediaStoreStandIn.rows = new Object[][] {
				{ "Song One", 150000, "<unknown>", 1, "one.mp3", "/mnt" + folder + "/one.mp3" },
				{ "River ", 200000, "Ana", 2, "river.mp3", "/mnt" + folder + "/river.mp3" } };
		// Registered under the authority "media", the one that MediaStore content URIs use.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

		MainActivity main = openMain();
		main.findViewById(R.id.btn_local).performClick();
		ListView list = find(main.getWindow().getDecorView(), R.id.list_music);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Song One", text(list.getChildAt(0), R.id.AlbumRowAlbum));
		assertEquals("unknown", text(list.getChildAt(0), R.id.AlbumRowArtist));
		assertEquals("Ana", text(list.getChildAt(1), R.id.AlbumRowArtist));

		tellLengths(AlbumFunctions.getAlbums(RuntimeEnvironment.getApplication()));
		// Position 1 is the second row, River, which becomes BSTApplication.curPos.
		list.performItemClick(list.getChildAt(1), 1, 1);
		PlayerActivity player = openPlayer();
		View screen = player.getWindow().getDecorView();
		assertEquals("River", text(screen, R.id.SongTextView));
		// A local play passes "local", which hides the download button.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.downButton).getVisibility());
		waitFor(() -> BSTApplication.hasLrc);
		play(5);
		// By then both lines, at 1 s and 3 s, have begun: lrc1 holds the earlier one and lrc the
		// current one.
		assertEquals("水面", text(screen, R.id.lrc1));
		assertEquals("Down by the river", text(screen, R.id.lrc));
	}
}
