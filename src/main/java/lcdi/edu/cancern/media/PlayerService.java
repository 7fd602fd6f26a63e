/*
 * Runs playback as a service: onCreate builds the MediaPlayerEngine and registers it with
 * BSTApplication, each start command maps its action to an engine call, and onDestroy stops the
 * engine and unregisters it. Inside the engine, play, next, prev and skipTo choose a track and
 * call open, which fetches the song link on a worker thread and posts prepare back to the
 * handler's thread. The MediaPlayer that prepare builds starts itself when ready, moves on or
 * stops at the end, and reports errors. mCurrentEntry guards against stale work, because a fetched
 * link is used only if its entry is still current.
 */
package lcdi.edu.cancern.media;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.api.impl.Playlist;
import lcdi.edu.cancern.api.impl.PlaylistEntry;

/**
 * Owns the engine that really plays, and lends it to BSTApplication while it lives. Started with
 * the actions "play", "next", "prev", "stop" and "bind_listener".
 */
public class PlayerService extends Service {

	/**
	 * There is one engine per service, created in onCreate, so every command that follows finds
	 * it.
	 */
	private MediaPlayerEngine mPlayerEngine;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayerEngine = new MediaPlayerEngine();
		BSTApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; with no action, none of the branches below
		// runs.
		String action = intent == null ? null : intent.getAction();
		BSTApplication application = BSTApplication.getInstance();
		if ("stop".equals(action)) {
			mPlayerEngine.stop();
			stopSelf();
		} else if ("bind_listener".equals(action)) {
			// The listener comes from the application, not from the intent.
			mPlayerEngine.setListener(application.fetchPlayerEngineListener());
		} else if (action != null) {
			// The playlist set before the service ran is kept by the application.
			if (mPlayerEngine.getPlaylist() == null) {
				mPlayerEngine.setPlaylist(application.fetchPlaylist());
			}
			if ("play".equals(action)) {
				mPlayerEngine.play();
			} else if ("next".equals(action)) {
				mPlayerEngine.next();
			} else if ("prev".equals(action)) {
				mPlayerEngine.prev();
			}
		}
		// START_STICKY asks the system to recreate the service after killing it, and it then calls
		// this method again with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mPlayerEngine.stop();
		// Unregistering after stop means the application no longer hands out an engine whose
		// player is released.
		BSTApplication.getInstance().setConcretePlayerEngine(null);
		super.onDestroy();
	}

	/**
	 * Plays the playlist's selected track with a MediaPlayer. When a track ends the next one
	 * plays, and playback stops after the last; next and prev wrap around.
	 */
	private static class MediaPlayerEngine implements PlayerEngine {

		private Playlist mPlaylist;
		private PlayerEngineListener mListener;
		private MediaPlayer mMediaPlayer;
		/**
		 * True only between onPrepared and the next release; seekTo and the resume branch of play
		 * rely on it.
		 */
		private boolean mPrepared;
		/** The track being opened or played; null when stopped. */
		private PlaylistEntry mCurrentEntry;
		private final Handler mHandler = new Handler();

		/**
		 * Reposts itself every 1000 ms until removeCallbacks, and reports only while playing: a
		 * position of 65400 ms is reported as 65.
		 */
		private final Runnable mProgressReport = new Runnable() {
			@Override
			public void run() {
				if (mListener != null && isPlaying()) {
					mListener.onTrackProgress(mMediaPlayer.getCurrentPosition() / 1000);
				}
				mHandler.postDelayed(this, 1000);
			}
		};

		@Override
		public boolean isPlaying() {
			return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
		}

		@Override
		public void play() {
			if (mPlaylist == null || mPlaylist.getSelectedTrack() == null) {
				return;
			}
			// A track is opened afresh when the selection differs from the track in hand, which is
			// also the case after stop, since release nulls mCurrentEntry. Otherwise a prepared
			// but paused player resumes, and a track still being prepared is left alone.
			if (mCurrentEntry != mPlaylist.getSelectedTrack()) {
				open(mPlaylist.getSelectedTrack());
			} else if (mPrepared && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				started();
			}
		}

		@Override
		public void pause() {
			if (isPlaying()) {
				mMediaPlayer.pause();
				mSeekBarPause();
				if (mListener != null) {
					mListener.onTrackPause();
				}
			}
		}

		@Override
		public void stop() {
			release();
			if (mListener != null) {
				mListener.onTrackStop();
			}
		}

		@Override
		public void next() {
			if (mPlaylist != null && mPlaylist.size() > 0) {
				mPlaylist.selectNext();
				open(mPlaylist.getSelectedTrack());
			}
		}

		@Override
		public void prev() {
			if (mPlaylist != null && mPlaylist.size() > 0) {
				mPlaylist.selectPrev();
				open(mPlaylist.getSelectedTrack());
			}
		}

		@Override
		public void skipTo(int trackIndexInPlaylist) {
			if (mPlaylist != null && mPlaylist.size() > 0) {
				// select ignores an index outside the list, so skipTo(9) on a 3-track list reopens
				// the current selection from its start.
				mPlaylist.select(trackIndexInPlaylist);
				open(mPlaylist.getSelectedTrack());
			}
		}

		@Override
		public void seekTo(int position) {
			// A seek made before onPrepared is dropped.
			if (mPrepared) {
				mMediaPlayer.seekTo(position);
			}
		}

		@Override
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		@Override
		public void setPlaylist(Playlist playlist) {
			mPlaylist = playlist;
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			mListener = playerEngineListener;
		}

		@Override
		public void mSeekBarStart() {
			// Removing before posting keeps two starts from running two loops that would each
			// report every second.
			mHandler.removeCallbacks(mProgressReport);
			mHandler.post(mProgressReport);
		}

		@Override
		public void mSeekBarPause() {
			mHandler.removeCallbacks(mProgressReport);
		}

		private void open(final PlaylistEntry entry) {
			// release drops the old player and clears mCurrentEntry before the new entry is
			// recorded.
			release();
			mCurrentEntry = entry;
			if (mListener != null) {
				mListener.onTrackChanged(entry);
			}
			// A song known only by its page is resolved over the network, so off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					final String link = entry.getAlbum().getSongLink();
					mHandler.post(new Runnable() {
						public void run() {
							// If another open or a stop ran in the meantime, mCurrentEntry no
							// longer matches and the link is dropped, so a slow lookup cannot
							// start a track the user has already left.
							if (mCurrentEntry == entry) {
								prepare(link);
							}
						}
					});
				}
			}).start();
		}

		private void prepare(String link) {
			final MediaPlayer player = new MediaPlayer();
			mMediaPlayer = player;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Set before start, so isPlaying is already true when started() reports to the
					// listener.
					mPrepared = true;
					mp.start();
					started();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Finishing the last track stops playback rather than wrapping, unlike next():
					// with 3 tracks, the end of track index 2 calls stop.
					if (mPlaylist.isLastTrackSelected()) {
						stop();
					} else {
						next();
					}
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (mListener != null) {
						mListener.onTrackBuffering(percent);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					streamError();
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call onCompletion and advance.
					return true;
				}
			});
			try {
				player.setDataSource(link);
				player.prepareAsync();
			} catch (Exception e) {
				// A link that cannot be set or prepared goes down the same path as a playback
				// error.
				streamError();
			}
		}

		private void started() {
			mSeekBarStart();
			if (mListener != null) {
				mListener.onTrackStart();
			}
		}

		private void streamError() {
			release();
			if (mListener != null) {
				mListener.onTrackStreamError();
			}
		}

		private void release() {
			mSeekBarPause();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mPrepared = false;
			// Clearing the entry makes the next play() reopen the selected track, not resume.
			mCurrentEntry = null;
		}
	}
}
