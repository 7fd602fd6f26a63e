/*
 * Plays search results on the player screen and checks what it shows, its play, seek, next and
 * previous controls, recovery from a stream error, moving through tracks, and how the back key and
 * back button act on the player and main screens. Host's engine() reads the app's player engine to
 * tell whether anything is playing. Song lengths and failures are set per song link through
 * ShadowMediaPlayer before playback starts. Simulated time passes through play(seconds) and
 * waitFor, which also run the services the app starts.
 */
package lcdi.edu.cancern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.IOException;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.Activity.PlayerActivity;
import lcdi.edu.cancern.Activity.SearchActivity;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends Host {

	/**
	 * Returns the resource id the button's background was created from, so the play and pause
	 * icons can be compared with R.drawable ids.
	 */
	static int picture(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/**
	 * Sends a down event and then an up event, as one real key press would, so a handler that acts
	 * on either one sees it.
	 */
	static void press(Activity screen, int key) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void clickedSongPlaysAndTheControlsWork() {
		openMain();
		search("Vale");
		PlayerActivity player = playSearchRow(2);
		assertEquals("Lighthouse Keeper", text(player.getWindow().getDecorView(), R.id.SongTextView));
		assertEquals("Mira Vale", text(player.getWindow().getDecorView(), R.id.ArtistTextView));
		// Total time is shown as minutes and seconds, with the seconds padded to two digits.
		assertEquals("4:01", text(player.getWindow().getDecorView(), R.id.TotalTimeTextView));
		// The big cover's address with its 100 size swapped for 300; once that key is in the image
		// cache, the cover view must hold a 300-pixel-wide bitmap.
		String cover = BSTApplication.getAllAlbum().get(2).getSongPicBig().replace("1.100.jpg", "1.300.jpg");
		waitFor(() -> BSTApplication.getInstance().getImageCache().get(cover) != null);
		assertEquals(300, ((BitmapDrawable) ((ImageView) player.findViewById(R.id.CoverImageView))
				.getDrawable()).getBitmap().getWidth());

		play(3);
		assertEquals("0:03", text(player.getWindow().getDecorView(), R.id.CurrentTimeTextView));
		SeekBar seekBar = player.findViewById(R.id.seekbar);
		// Seek bar progress is counted in seconds, so 3 seconds of play gives 3.
		assertEquals(3, seekBar.getProgress());

		View playButton = player.findViewById(R.id.PlayImageButton);
		assertEquals(R.drawable.player_pause_light, picture(playButton));
		playButton.performClick();
		assertFalse(engine().isPlaying());
		assertEquals(R.drawable.player_play_light, picture(playButton));
		playButton.performClick();
		assertTrue(engine().isPlaying());
		assertEquals(R.drawable.player_pause_light, picture(playButton));

		// A user drag is simulated by calling the listener directly: start tracking, move to 100
		// with fromUser true, stop. 100 s is 1:40, and about 2 more seconds give 1:42; checking
		// only "1:4" leaves room for drift.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		drag.onProgressChanged(seekBar, 100, true);
		drag.onStopTrackingTouch(seekBar);
		play(2);
		assertTrue(text(player.getWindow().getDecorView(), R.id.CurrentTimeTextView).startsWith("1:4"));

		// Next goes from row 2, Lighthouse Keeper, to row 3; pressing Prev twice goes back to row
		// 1, Salt and Stone.
		player.findViewById(R.id.NextImageButton).performClick();
		waitFor(() -> engine().isPlaying());
		assertEquals("Northern Roads", text(player.getWindow().getDecorView(), R.id.SongTextView));
		player.findViewById(R.id.PrevImageButton).performClick();
		player.findViewById(R.id.PrevImageButton).performClick();
		waitFor(() -> engine().isPlaying());
		assertEquals("Salt and Stone", text(player.getWindow().getDecorView(), R.id.SongTextView));
	}

	@Test
	public void streamErrorShowsToastAndPlaysNextSongLater() {
		openMain();
		search("Vale");
		Album broken = BSTApplication.getAllAlbum().get(1);
		// Registering an IOException for this song's data source makes the shadow player fail when
		// it is given that link.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getSongLink()), new IOException("gone"));
		long start = System.currentTimeMillis();
		// The player opens on the broken song; the next one plays 8 s after the error.
		PlayerActivity player = playSearchRow(1);
		// playSearchRow returns only once a song is playing, which happens only after the 8 s
		// delay. waitFor advances the looper 10 ms and sleeps 10 ms per round, so 8000 ms takes
		// about 800 rounds, or roughly 8 s of real time; the check for 7000 leaves some slack.
		assertTrue(System.currentTimeMillis() - start >= 7000);
		assertEquals(player.getString(R.string.mistake), ShadowToast.getTextOfLatestToast());
		assertEquals("Lighthouse Keeper", text(player.getWindow().getDecorView(), R.id.SongTextView));
	}

	@Test
	public void tracksFollowEachOtherAndNextPrevWrapAtTheEnds() {
		openMain();
		search("city");
		// The first song lasts 2 s and every later one 5 s.
		int seconds = 2;
		for (Album album : BSTApplication.getAllAlbum()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(album.getSongLink()),
					new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
			seconds = 5;
		}
		ListView list = SearchActivity.instance.findViewById(R.id.SearchListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PlayerActivity player = openPlayer();
		View screen = player.getWindow().getDecorView();
		assertEquals("City Rain", text(screen, R.id.SongTextView));
		// After 3 s the 2-second City Rain has ended, and the next track has started on its own.
		play(3);
		waitFor(() -> engine().isPlaying());
		assertEquals("Neon Streets", text(screen, R.id.SongTextView));
		// Six more seconds pass the 5-second second track.
		play(6);
		// The last track ended: playback stops there.
		assertFalse(engine().isPlaying());
		assertEquals("Neon Streets", text(screen, R.id.SongTextView));
		assertEquals(R.drawable.player_play_light, picture(player.findViewById(R.id.PlayImageButton)));

		// At the last track Next wraps to the first one, and at the first track Prev wraps back to
		// the last one.
		player.findViewById(R.id.NextImageButton).performClick();
		waitFor(() -> engine().isPlaying());
		assertEquals("City Rain", text(screen, R.id.SongTextView));
		player.findViewById(R.id.PrevImageButton).performClick();
		waitFor(() -> engine().isPlaying());
		assertEquals("Neon Streets", text(screen, R.id.SongTextView));
	}

	@Test
	public void backOnMainScreenAsksWhilePlaying() {
		MainActivity main = openMain();
		search("Vale");
		PlayerActivity player = playSearchRow(0);
		// Other keys reach the screen's views: Enter on the play button pauses, then plays.
		player.findViewById(R.id.PlayImageButton).requestFocus();
		press(player, KeyEvent.KEYCODE_ENTER);
		assertFalse(engine().isPlaying());
		press(player, KeyEvent.KEYCODE_ENTER);
		assertTrue(engine().isPlaying());
		// The back button finishes the player and starts the main screen.
		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// The back key, down then up, opens the main screen once.
		press(player, KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// Only one start was recorded, so the key's down and up events did not both open the main
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Only a down event is dispatched to the main screen; while music plays, that alone brings
		// up the exit question.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.suretoexit), shadowOf(ask).getTitle().toString());
		// The negative button keeps the main screen open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		play(1);
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(back);
		// The neutral button closes the main screen but leaves the music playing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		play(1);
		assertTrue(main.isFinishing());
		assertTrue(engine().isPlaying());

		MainActivity again = openMain();
		again.dispatchKeyEvent(back);
		// The positive button stops playback as well as finishing the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !engine().isPlaying());
		assertTrue(again.isFinishing());

		// Clears the record of dialogs shown, so the null check below covers only this last
		// screen, which closes at once now that nothing is playing.
		ShadowAlertDialog.reset();
		MainActivity last = openMain();
		last.dispatchKeyEvent(back);
		assertTrue(last.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
