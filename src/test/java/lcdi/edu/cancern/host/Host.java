package lcdi.edu.cancern.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.Activity.PlayerActivity;
import lcdi.edu.cancern.Activity.SearchActivity;
import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Utils.RequstMusic;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.util.DownUtil;
import lcdi.edu.cancern.media.PlayerEngine;
import lcdi.edu.cancern.media.PlayerService;
import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device and the network are for the app under test: the stand-in music server on a free
 * port, DownUtil's folders in a fresh folder, and the host's part of running started services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	protected MusicServer server;
	protected File folder;
	private ServiceController<PlayerService> service;
	private int startId;

	@Before
	public void setUpHost() throws Exception {
		// A fresh folder per test, so a file from an earlier test cannot pass an exists check.
		folder = Files.createTempDirectory("cancern").toFile();
		DownUtil.filelrc = folder + "/lrc/";
		DownUtil.filesong = folder + "/song/";
		DownUtil.filelist = folder + "/list/";
		DownUtil.fileapk = folder + "/apk/";
		// The app keeps its lists in statics, which outlive one test in the same sandbox.
		BSTApplication.albums = new ArrayList<Album>();
		BSTApplication.tempAlbums = new ArrayList<Album>();
		BSTApplication.listNewTop.clear();
		BSTApplication.curPos = -1;
		BSTApplication.hasLrc = false;
		BSTApplication.isLoadinglrc = false;
		startServer("1.0");
	}

	@After
	public void tearDownHost() {
		// Frees the server's port after every test.
		server.stop();
	}

	protected void startServer(String newestVersion) throws Exception {
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system pick a free port.
		server = new MusicServer(0, newestVersion);
		// The app's addresses must follow every restart, as the port changes.
		RequstMusic.urlFirst = server.urlFirst();
		RequstMusic.urlSecond = server.urlSecond();
	}

	/** Starts the app and waits for the first page in content. */
	protected MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout content = main.findViewById(R.id.content);
		// The first page is in when content has a child.
		waitFor(() -> content.getChildCount() > 0);
		return main;
	}

	/** Looks a view up through the windows of the activities that run inside others, too. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, int id) {
		// Searches the whole tree and gives null when no view has the id.
		if (root.getId() == id) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper, and the services the app starts, until the condition holds. */
	public void waitFor(BooleanSupplier condition) {
		// The limit is 20 s of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Services run first so intents the app queued reach PlayerService before the looper
			// moves on.
			runServices();
			// Each round moves the main looper 10 ms of virtual time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The real sleep lets background threads, such as network calls, get on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Types the word on the search page, presses Search and waits for the answer. */
	protected void search(String word) {
		SearchActivity page = SearchActivity.instance;
		((EditText) page.findViewById(R.id.SearchEditText)).setText(word);
		page.findViewById(R.id.SearchButton).performClick();
		waitForLoading();
	}

	/** Clicks the row of the list and opens the player the click asks for, as the host would. */
	protected PlayerActivity playRow(ListView list, int position) {
		// Lengths are told before the click so the shadow knows them when the player prepares the
		// song.
		tellLengths(BSTApplication.getAllAlbum());
		list.performItemClick(list.getChildAt(position), position, position);
		return openPlayer();
	}

	protected PlayerActivity playSearchRow(int position) {
		return playRow(SearchActivity.instance.findViewById(R.id.SearchListView), position);
	}

	protected PlayerActivity openPlayer() {
		// Robolectric only records the start; the player is built from that intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		waitFor(() -> engine().isPlaying());
		return player;
	}

	protected static PlayerEngine engine() {
		return BSTApplication.getInstance().getPlayerEngineInterface();
	}

	/** Lets the given seconds of playback pass. */
	protected void play(int seconds) {
		// Rounds of 100 ms: play(3) is 30 rounds, 3000 ms; play(0) runs none.
		for (int i = 0; i < seconds * 10; i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits until the loading dialog shown last is gone. */
	public void waitForLoading() {
		// Keeps waiting while no dialog exists yet; a dialog closed earlier and still the latest
		// ends the wait at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The host's part of a started service: create it once, hand it each intent, end it on stopSelf.
	 * Intents go straight to onStartCommand, one after another, as the system queues them: the
	 * controller's startCommand would run the main looper between two of them.
	 */
	protected void runServices() {
		Intent intent;
		// Drains every start the app queued.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				// Created once and reused while it runs.
				service = Robolectric.buildService(PlayerService.class, intent).create();
			}
			// Start ids count up from 1 within a test.
			service.get().onStartCommand(intent, 0, ++startId);
			// After stopSelf the service is destroyed, and the next intent creates a new one.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
	}

	/** Tells the MediaPlayer shadow how long each song lasts. */
	protected static void tellLengths(List<Album> albums) {
		for (Album album : albums) {
			// Album lengths are in seconds; the shadow wants milliseconds: 198 becomes 198000.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(album.getSongLink()),
					new ShadowMediaPlayer.MediaInfo(album.getTime() * 1000, 0));
		}
	}

	/** What a user's scroll to the bottom of the list tells its scroll listener. */
	protected static void scrollToEnd(ListView list) {
		// The listener is read by reflection from ListView's field.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int count = list.getAdapter().getCount();
		// First visible row 0 and as many visible as there are rows, so the last row is on screen.
		listener.onScroll(list, 0, count, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
