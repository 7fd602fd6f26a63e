/*
 * Shows the track the shared player engine is playing: title, artist, cover, times, a seek bar and
 * three lines of synced lyrics. It also offers play/pause, next, previous and a song download.
 * onCreate builds the views and may hand the intent's playlist to the engine. onResume registers
 * mPlayerEngineListener and pushes the selected track through onTrackChanged, and onPause
 * unregisters it, so engine callbacks only reach this screen while it is in front. Lyric loading
 * is coordinated through BSTApplication.hasLrc and isLoadinglrc: a progress tick with no lyrics
 * starts one loader thread, which fills lrc_map through read() and reports to the static handler
 * han.
 */
package lcdi.edu.cancern.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;

import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Utils.Helper;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.LRCbean;
import lcdi.edu.cancern.api.impl.Playlist;
import lcdi.edu.cancern.api.impl.PlaylistEntry;
import lcdi.edu.cancern.api.util.DownUtil;
import lcdi.edu.cancern.media.PlayerEngine;
import lcdi.edu.cancern.media.PlayerEngineListener;
import lcdi.edu.cancern.widget.RemoteImageView;

/**
 * Displays the currently playing track
 * 
 */
public class PlayerActivity extends Activity {

	/**
	 * Container in the player layout that receives the banner AdView built in onCreate.
	 */
	LinearLayout adLinear;// 广告布局
	AdView adView;

	/**
	 * Used for logging
	 */
	private static final String TAG = "PlayerActivity";
	
	/**
	 * Set in onCreate so the static handler han and the download toast can reach this activity's
	 * resources.
	 */
	public static PlayerActivity instance=null;

	/**
	 * Resolution of better album art
	 */
	private String mBetterRes;

	/**
	 * Used to display the current song cover
	 */
	private RemoteImageView mCoverImageView;

	/**
	 * Used to display the artist name
	 */
	private TextView mArtistTextView;

	/**
	 * Used to display the song name
	 */
	private TextView mSongTextView;

	/**
	 * Rating bar
	 */
	private RatingBar mRatingBar;

	/**
	 * Play button
	 */
	private ImageButton mPlayImageButton;

	/**
	 * Current and total playback time
	 */
	private TextView mCurrentTimeTextView;
	private TextView mTotalTimeTextView;
	/**
	 * Static so that the static handler han can update them. lrc shows the current line,
	 * lrcPrevious the previous one and lrcNext the next one.
	 */
	private static TextView lrc;
	private static TextView lrcPrevious;
	private static TextView lrcNext;

	private Button back;

	/**
	 * Next button
	 */
	private ImageButton mNextImageButton;

	/**
	 * Download button
	 */
	private ImageButton download;

	/**
	 * Prev button
	 */
	private ImageButton mPrevImageButton;
	/**
	 * Seek bar helping to navigate through currently playing track
	 */
	private SeekBar mSeekBar;


	/**
	 * Index of the selected row, copied from BSTApplication.curPos in initData and passed to
	 * Playlist.select.
	 */
	int CurPos = -1;

	/**
	 * Called then Play / Pause button is clicked
	 */
	private OnClickListener mPlayOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getPlayerEngine().isPlaying()) {
				// Pause
				getPlayerEngine().pause();
			} else {
				// Play
				getPlayerEngine().play();
			}
		}
	};

	/**
	 * Called when Next button is clicked
	 */
	private OnClickListener mNextOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing both flags makes the next progress tick show the loading text and start a
			// fresh lyric load for the new track.
			BSTApplication.hasLrc = false;
			BSTApplication.isLoadinglrc = false;
			getPlayerEngine().next();
		}

	};

	/**
	 * Called when Prev button is clicked
	 */
	private OnClickListener mPrevOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BSTApplication.hasLrc = false;
			BSTApplication.isLoadinglrc = false;
			getPlayerEngine().prev();
		}
	};

	/**
	 * Called when Stop button is clicked
	 */
	private OnClickListener mStopOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getPlayerEngine().stop();
		}
	};

	/** Replaced whole by read() on the loader thread, never changed in place. */
	private volatile TreeMap<Integer, LRCbean> lrc_map = new TreeMap<Integer, LRCbean>();

	/**
	 * Receives engine callbacks only between onResume and onPause. It updates the views and drives
	 * lyric display and loading.
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		// Last entry shown, compared by reference in onTrackChanged and read by the lyric loader
		// thread to find the link and song name.
		PlaylistEntry currentEntry;

		@Override
		public void onTrackBuffering(int percent) {
			return;
		}

		@Override
		public void onTrackChanged(PlaylistEntry playlistEntry) {
			
			// Track change - update info. Another track, also one the engine moves to by itself,
			// loads its own lyrics at the next progress tick.
			if (playlistEntry != currentEntry) {
				BSTApplication.hasLrc = false;
				BSTApplication.isLoadinglrc = false;
			}
			currentEntry = playlistEntry;
			mArtistTextView.setText(playlistEntry.getAlbum().getArtistName());
			mSongTextView.setText(playlistEntry.getAlbum().getSongName());
			mCurrentTimeTextView.setText(Helper.secondsToString(0));
			mTotalTimeTextView.setText(Helper.secondsToString(playlistEntry.getAlbum().getTime()));
			// Swaps the "1.100.jpg" ending of the small cover URL for the better_res string read
			// in onCreate.
			mCoverImageView.setImageUrl(playlistEntry.getAlbum().getSongPicBig().replaceAll("1.100.jpg", mBetterRes));
			mSeekBar.setProgress(0);
			// Progress is kept in seconds: the max is the track time and onTrackProgress sets
			// progress to elapsed seconds, so seekTo also receives seconds.
			mSeekBar.setMax(playlistEntry.getAlbum().getTime());
			mCoverImageView.performClick();
			if (mRatingBar != null) {
				// The rate is scaled by 10 against a max of 10.
				mRatingBar.setProgress(playlistEntry.getAlbum().getRate() * 10);
				mRatingBar.setMax(10);
			}
			// onResume calls this directly, so the button must match the engine's real state
			// rather than wait for onTrackStart or onTrackPause.
			if (getPlayerEngine() != null) {
				if (getPlayerEngine().isPlaying())
					mPlayImageButton.setBackgroundResource(R.drawable.player_pause_light);
				else
					mPlayImageButton.setBackgroundResource(R.drawable.player_play_light);
			}

		}

		@Override
		public void onTrackProgress(int seconds) {
			mCurrentTimeTextView.setText(Helper.secondsToString(seconds));
			mSeekBar.setProgress(seconds);

			// 开始显示LRC
			if (BSTApplication.hasLrc) {
				// A local copy of the volatile field, so that read() swapping in a new map cannot
				// mix two maps within one scan.
				TreeMap<Integer, LRCbean> lrc_map = PlayerActivity.this.lrc_map;
				Iterator<Integer> it = lrc_map.keySet().iterator();
				LRCbean val;
				Integer key;
				int second = seconds * 1000;

				while (it.hasNext()) {
					key = it.next();
					val = lrc_map.get(key);
					if (val != null) {
						// Both bounds are strict. Example: at 63 s, second is 63000, and a line
						// beginning at 62500 with lineTime 3000 matches because 62500 < 63000 <
						// 65500. At exactly 62500 it would not match.
						if (second > val.getBeginTime()
								&& second < val.getBeginTime() + val.getLineTime()) {

							// Keys are consecutive indices, so key - 1 is the line before. For
							// index 0 the previous view keeps whatever text it had.
							if (key > 0) {
								String nex = "";

								try {
									nex = lrc_map.get(key - 1).getLrcBody();
								} catch (Exception e) {

								}
								lrcPrevious.setText(nex);
							}
							// The last index is size - 1, and only lines below it have a following
							// line to show.
							if (key < lrc_map.size() - 1) {
								String nex = "";
								try {
									nex = lrc_map.get(key + 1).getLrcBody();
								} catch (Exception e) {

								}
								lrcNext.setText(nex);
							}
							lrc.setText(val.getLrcBody());
							return;
						}
					}
				}
			} else {
				// The loader thread is started at most once while isLoadinglrc is true. Message 1 or
				// 2, or a track change, clears the flag again.
				lrc.setText(R.string.loadlrc);
				if (!BSTApplication.isLoadinglrc) {
					new Thread(new Runnable() {
						public void run() {
							try {
								String lyricString = "";
								if (getIntent() != null && getIntent().getExtras() != null) {
									// With the "local" extra the lrc link is read as a file path.
									// Otherwise the lyrics are first downloaded to a file, and
									// that file's path is read.
									if ("local".equals(getIntent().getExtras().getString("local"))) {
										lyricString = read(currentEntry.getAlbum().getLrcLink());
									} else {
										String fileLrc = DownUtil.doDownloadTheFileToSDLrc
										(currentEntry.getAlbum().getLrcLink(),
												currentEntry.getAlbum().getSongName());
										lyricString = read(fileLrc);
									}
								} else {
									String fileLrc = DownUtil.doDownloadTheFileToSDLrc
									(
											currentEntry.getAlbum()
													.getLrcLink(),
											currentEntry.getAlbum()
													.getSongName());
									lyricString = read(fileLrc);
								}
								// Message 1 turns display on. If read() found no file, 4 follows
								// and replaces the loading text with the no-lyrics text, and with
								// an empty lrc_map the progress scan then leaves it there.
								han.sendEmptyMessage(1);
								if (lyricString.equals("")) {
									han.sendEmptyMessage(4);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Message 2 clears the flags, so the next progress tick tries again.
								han.sendEmptyMessage(2);
							}
						}
					}).start();
				}
				// Set on the UI thread right after the thread starts, so later ticks skip loading
				// until han or a track change clears it.
				BSTApplication.isLoadinglrc = true;
			}

		}

		@Override
		public boolean onTrackStart() {
			// Returning true lets playback start.
			mPlayImageButton.setBackgroundResource(R.drawable.player_pause_light);
			
			return true;
		}

		@Override
		public void onTrackStop() {
			mPlayImageButton.setBackgroundResource(R.drawable.player_play_light);
		}

		@Override
		public void onTrackPause() {
			mPlayImageButton.setBackgroundResource(R.drawable.player_play_light);

		}

		@Override
		public void onTrackStreamError() {
			BSTApplication.hasLrc = false;
			BSTApplication.isLoadinglrc = false;
			Toast.makeText(PlayerActivity.this, R.string.mistake, Toast.LENGTH_LONG).show();
			// Waits 8 seconds and then skips to the next track, off the UI thread.
			chooseNext();

		}
	};

	/**
	 * Returns player engine
	 * 
	 * @return Player engine
	 */
	private PlayerEngine getPlayerEngine() {
		// Every call goes through the application object, so this screen holds no engine reference
		// of its own.
		return BSTApplication.getInstance().getPlayerEngineInterface();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player);
		instance=this;
		mBetterRes = getResources().getString(R.string.better_res);

		adLinear = (LinearLayout) findViewById(R.id.ad);
		// A standard banner created in code and added to adLinear, with the request sent at once.
		adView = new AdView(PlayerActivity.this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");

		adLinear.addView(adView);

		adView.loadAd(new AdRequest());

		// initEvent must run before onResume, because onTrackChanged, called from onResume, sets
		// the background of mPlayImageButton.
		initView();
		initData();
		initEvent();
	}

	/**
	 * Initializes the layout
	 */
	public void initView() {
		// Playback info
		this.mArtistTextView = (TextView) findViewById(R.id.ArtistTextView);
		this.mSongTextView = (TextView) findViewById(R.id.SongTextView);
		this.mCurrentTimeTextView = (TextView) findViewById(R.id.CurrentTimeTextView);
		this.mTotalTimeTextView = (TextView) findViewById(R.id.TotalTimeTextView);
		this.mRatingBar = (RatingBar) findViewById(R.id.TrackRowRatingBar);
		lrc = (TextView) findViewById(R.id.lrc);
		lrcPrevious = (TextView) findViewById(R.id.lrc1);
		lrcNext = (TextView) findViewById(R.id.lrc3);
		this.back = (Button) findViewById(R.id.back);

		this.mCoverImageView = (RemoteImageView) findViewById(R.id.CoverImageView);
		this.mCoverImageView.setDefaultImage(R.drawable.music_albumart_mp_unknown);
		this.mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		this.download = (ImageButton) findViewById(R.id.downButton);
		this.download.setOnClickListener(downListener);

		// A locally played file has nothing to download, so the button is hidden but still takes
		// up its space.
		if (getIntent().getExtras() != null
				&& "local".equals(getIntent().getExtras().getString("local"))) {
			download.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.SearchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayerActivity.this, MainActivity.class));
				finish();
			}
		});

	}

	private void initData() {
		CurPos = BSTApplication.curPos;
		Playlist playlist = (Playlist) getIntent().getSerializableExtra("playlist");
		if (playlist != null) {
			mPlaylist = playlist;
			// The clicked row is the track that plays.
			mPlaylist.select(CurPos);
			// The check compares references. A playlist arriving through the intent replaces the
			// engine's playlist and starts playback unless it is the very same object.
			if (mPlaylist != getPlayerEngine().getPlaylist()) {
				getPlayerEngine().setPlaylist(mPlaylist);
				getPlayerEngine().play();
			}
		}
	}

	private Playlist mPlaylist;

	/**
	 * Initializes player engine listener
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so the listener is registered only while visible, and the screen is
		// refreshed from the engine's current state on return.
		BSTApplication.getInstance().setPlayerEngineListener(
				this.mPlayerEngineListener);

		// If the player has a playlist, show some info, otherwise go back
		// to the mainactivity
		if (getPlayerEngine() != null) {
			// With no playlist there is nothing to show, so the user is sent to MainActivity with
			// a toast.
			if (getPlayerEngine().getPlaylist() == null) {
				Toast.makeText(this, R.string.no_tracks, Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else
				this.mPlayerEngineListener.onTrackChanged(getPlayerEngine()
						.getPlaylist().getSelectedTrack());
		}

	}

	/**
	 * Initializes click event listeners
	 */
	public void initEvent() {
		this.mPlayImageButton = (ImageButton) findViewById(R.id.PlayImageButton);
		this.mPlayImageButton.setOnClickListener(mPlayOnClickListener);

		this.mNextImageButton = (ImageButton) findViewById(R.id.NextImageButton);
		this.mNextImageButton.setOnClickListener(mNextOnClickListener);

		this.mPrevImageButton = (ImageButton) findViewById(R.id.PrevImageButton);
		this.mPrevImageButton.setOnClickListener(mPrevOnClickListener);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayerActivity.this, MainActivity.class));
				finish();
			}
		});

		// SeekBar
		this.mSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					// Together with the two handlers below, a drag pauses on touch, seeks on each
					// user-driven change and resumes on release. Programmatic setProgress calls
					// are ignored through fromUser.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						getPlayerEngine().play();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						getPlayerEngine().pause();
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {
							getPlayerEngine().seekTo(progress);
						}
					}
				});
	}

	/**
	 * Sets player engine listener to null
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops callbacks from reaching views that are no longer in front.
		BSTApplication.getInstance().setPlayerEngineListener(null);
	}

	public void chooseNext() {
		new Thread(new Runnable() {
			public void run() {

				try {
					// An interrupt only logs and then still sends the message, so next() runs
					// early.
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handle.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Created on the UI thread with the activity, so next() runs there when chooseNext's thread
	 * posts message 0.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			getPlayerEngine().next();

		};
	};
	
	/**
	 * Static so that the loader threads and the song download, which is given han, can post to it.
	 * It reaches views through the static lyric fields and instance.
	 */
	public static Handler han = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 自动显示歌词 2自动不显示
			if (msg.what == 1) {
				BSTApplication.hasLrc = true;
				BSTApplication.isLoadinglrc = false;
				if (lrcPrevious != null) {
					lrcPrevious.setText("");
					lrc.setText(R.string.loadlrc);
					lrcNext.setText("");
				}
			} else if (msg.what == 2) {
				BSTApplication.hasLrc = false;
				BSTApplication.isLoadinglrc = false;
				if (lrcPrevious != null) {
					lrcPrevious.setText("");
					lrc.setText(R.string.loadlrc);
					lrcNext.setText("");
				}
			} else if (msg.what == 3) {
				// For message 3, obj carries the download result: the string "null" means failure,
				// anything else is the song name shown before the success text.
				if (msg.obj.equals("null")) {
					Toast.makeText(BSTApplication.getInstance(),
							R.string.downfail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							BSTApplication.getInstance(),
							msg.obj
									+ instance.getResources().getString(
											R.string.downsuccess),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 4) {
				lrcPrevious.setText("");
				lrc.setText(R.string.nolyrics);
				lrcNext.setText("");
			}
		}
	};

	View.OnClickListener downListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			downloadOnClick(v);
		}
	};
	

	/**
	 * Parses an lrc file into lrc_map, keyed by line index. It returns "" when the file does not
	 * exist and "success" otherwise, even when no timed line was found.
	 */
	private String read(String path) throws IOException {
		// Emptying the map first means progress ticks during the load find no line and leave the
		// current text unchanged.
		lrc_map = new TreeMap<Integer, LRCbean>();
		TreeMap<Integer, LRCbean> lrc_read = new TreeMap<Integer, LRCbean>();
		InputStreamReader inputStreamReader = null;

		File fileLrc = new File(path);
		if (!fileLrc.exists()) {
			return "";
		}
		BufferedReader br = null;
		FileInputStream inputstream = null;
		try {
			inputstream = new FileInputStream(fileLrc);

			inputStreamReader = new InputStreamReader(inputstream, "UTF-8");

			br = new BufferedReader(inputStreamReader);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String datatmp = null;
		int begintime = 0;

		String[] parts;
		String data, lrcContent, begintimeString;
		String[] lrcTime;
		int m, s, ms;
		String[] lrcString;

		LRCbean lrcbean;
		try {

			while ((datatmp = br.readLine()) != null) {
				 
					// Each raw line is split on the separator character in the literal, so one
					// physical line can yield several entries.
					lrcString = datatmp.split("\ue3ac");
					for(int i=0;i<lrcString.length;i++){
					data = lrcString[i].replace("\t", "");
					// A line counts as timed only when position 1 is a digit, position 3 is ':' and
					// position 6 is '.', which matches the "[mm:ss.xx" layout. Tag lines and untimed
					// text fail this test and are dropped.
					if (data.length() > 6 && Character.isDigit(data.charAt(1))
							&& data.charAt(3) == ':' && data.charAt(6) == '.') {
						data = data.replace("[", "");
						data = data.replace("]", "@");
						data = data.replace(".", ":");

						// After the replacements, "01:02:50@text" splits into the time and the
						// text. With no text, or with several tags on one line, the text is stored
						// as empty.
						parts = data.split("@");
						if (parts.length == 2) {
							lrcContent = parts[parts.length - 1];
						} else {
							lrcContent = "";
						}
						begintimeString = parts[0];
						lrcTime = begintimeString.split(":");
						m = Integer.parseInt(lrcTime[0]);
						s = Integer.parseInt(lrcTime[1]);
						// The fraction is read as milliseconds: "5" and "50" give 500.
						ms = Integer.parseInt((lrcTime[2] + "00").substring(0, 3));
						// Worked example: "[01:02.50]" becomes "01:02:50", so m=1, s=2, ms=500 and
						// begintime = (1*60+2)*1000+500 = 62500.
						begintime = (m * 60 + s) * 1000 + ms;
						lrcbean = new LRCbean();
						lrcbean.setBeginTime(begintime);
						lrcbean.setLrcBody(lrcContent);
						// Keyed by start time in milliseconds, so a repeated time keeps only the
						// last line read, and iteration is in time order.
						lrc_read.put(begintime, lrcbean);
					}}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			inputstream.close();
		}

		TreeMap<Integer, LRCbean> lines = new TreeMap<Integer, LRCbean>();

		// Each line lasts until the next one begins
		Iterator<Integer> it = lrc_read.keySet().iterator();
		LRCbean val;
		Integer key;
		LRCbean oldval = null;
		int i = 0;

		// Each entry's duration is the gap to the following start time; the last line lasts to
		// the end of the song.
		while (it.hasNext()) {
			key = it.next();
			val = lrc_read.get(key);

			if (oldval != null) {
				oldval.setLineTime(val.getBeginTime()
						- oldval.getBeginTime());

				// lines is re-keyed by consecutive indices from 0, which lets onTrackProgress
				// find neighbouring lines with key - 1 and key + 1.
				lines.put(i, oldval);
				i++;
			}

			oldval = val;

		}
		if (oldval != null) {
			// Ends exactly at Integer.MAX_VALUE, so beginTime + lineTime in onTrackProgress cannot
			// overflow.
			oldval.setLineTime(Integer.MAX_VALUE - oldval.getBeginTime());
			lines.put(i, oldval);
		}
		// A single reference write of the fully built map, so readers of the volatile field see
		// either the empty map or the finished one.
		lrc_map = lines;
		return "success";
	}
	/**
	 *  download
	 * @param v
	 */
	public void downloadOnClick(View v) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.download_track_q)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// The album is captured when OK is pressed, so a track change during the
						// download does not change what is saved.
						final Album album = getPlayerEngine().getPlaylist().getSelectedTrack().getAlbum();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									DownUtil.doDownloadTheSongToSD
									(album.getSongLink(), album.getSongName(), han);
									// Set only when the download call returns without throwing.
									BSTApplication.hasDownSong = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

						// Shown at once on the UI thread, before the download finishes. The
						// outcome arrives later as message 3 on han.
						Toast.makeText(
								PlayerActivity.this,
								instance.getResources().getString(
										R.string.downloadsong)
										+ album.getSongName(),
								Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();

		alertDialog.show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back always returns to MainActivity instead of the previous activity, once, on key down.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(new Intent(PlayerActivity.this, MainActivity.class));
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
