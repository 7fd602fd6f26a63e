/*
 * Holds process-wide state for the app: an image cache, a request cache that onCreate hands to
 * Caller, static album lists and flags, and the current playlist. Player control goes through one
 * lazily created proxy engine. When PlayerService has registered its engine through
 * setConcretePlayerEngine, the proxy forwards calls to it directly. Otherwise it starts
 * PlayerService with an action string such as "play" or "next".
 */
package lcdi.edu.cancern;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

import lcdi.edu.cancern.Utils.ImageCache;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.api.impl.Playlist;
import lcdi.edu.cancern.api.util.Caller;
import lcdi.edu.cancern.api.util.RequestCache;
import lcdi.edu.cancern.media.PlayerEngine;
import lcdi.edu.cancern.media.PlayerEngineListener;
import lcdi.edu.cancern.media.PlayerService;

public class BSTApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BSTApplication instance;
	private ImageCache mImageCache;// 图片缓存
	public static boolean hasLrc = false, isLoadinglrc = false;
	public static boolean hasDownSong = false;
	public static long CountAll = 0;
	public static int page = 0, curPos = -1;
	public static ArrayList<Album> albums = new ArrayList<Album>();
	public static ArrayList<Album> tempAlbums = new ArrayList<Album>();
	public static ArrayList<NewTopEntity> listNewTop = new ArrayList<NewTopEntity>();
	private RequestCache mRequestCache;// 请求缓存

	private PlayerEngine mIntentPlayerEngine;
	/**
	 * Stays null until the service registers its engine; every proxy method checks it before
	 * forwarding.
	 */
	private PlayerEngine mServicePlayerEngine;
	private PlayerEngineListener mPlayerEngineListener;
	private Playlist mPlaylist;

	public static BSTApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mImageCache = new ImageCache();// 图片缓存
		mRequestCache = new RequestCache();// 请求缓存
		Caller.setRequestCache(mRequestCache);// 为请求封装设置请求缓存
		instance = this;
	}

	/**
	 * 获得图片缓存类
	 */
	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * 为了播放器和service之间的连接
	 * 
	 * @param playerEngine
	 */
	public void setConcretePlayerEngine(PlayerEngine playerEngine) {
		mServicePlayerEngine = playerEngine;
	}

	/**
	 * 播放器连接的接口
	 */
	public PlayerEngine getPlayerEngineInterface() {
		// Created on first use, so every caller shares one proxy per application object.
		if (mIntentPlayerEngine == null) {
			mIntentPlayerEngine = new IntentPlayerEngine();
		}
		return mIntentPlayerEngine;
	}

	/**
	 * 设置播放状态监听
	 * 
	 * @param playerEngineListener
	 */
	public void setPlayerEngineListener(
			PlayerEngineListener playerEngineListener) {
		// The proxy stores the listener here on the application and may send a "bind_listener"
		// intent to the service.
		getPlayerEngineInterface().setListener(playerEngineListener);
	}

	/**
	 * 返回播放状态监听
	 */
	public PlayerEngineListener fetchPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public Playlist fetchPlaylist() {
		return mPlaylist;
	}

	private class IntentPlayerEngine implements PlayerEngine {

		@Override
		public boolean isPlaying() {
			// Reports false while no service engine is registered.
			return mServicePlayerEngine == null ? false : mServicePlayerEngine
					.isPlaying();
		}

		@Override
		public void next() {
			// Without a registered engine, next, play and prev start the service with the action
			// name instead of calling the engine.
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.next();
			} else {
				startAction("next");
			}
		}

		@Override
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		@Override
		public void setPlaylist(Playlist playlist) {
			// Kept on the application even with no engine, so playlistCheck can hand it over once
			// the service registers.
			mPlaylist = playlist;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.setPlaylist(playlist);
			}
		}

		@Override
		public void pause() {
			// pause, skipTo, seekTo and the seek-bar calls are silently dropped while no engine is
			// registered.
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
			}
		}

		@Override
		public void play() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play();
			} else {
				startAction("play");
			}
		}

		@Override
		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {
				startAction("prev");
			}
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			mPlayerEngineListener = playerEngineListener;
			// True whenever a listener is given or an engine exists; clearing the listener with no
			// engine sends no intent.
			if (mServicePlayerEngine != null || mPlayerEngineListener != null) {
				startAction("bind_listener");
			}
		}

		@Override
		public void stop() {
			// Stop always goes through an intent, even when an engine is registered.
			startAction("stop");
		}

		@Override
		public void skipTo(int trackIndexInPlaylist) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(trackIndexInPlaylist);
			}
		}

		@Override
		public void seekTo(int position) {
			if (mServicePlayerEngine != null) {
				// Scales the position by 1000, so seekTo(5) passes 5000 to the engine.
				mServicePlayerEngine.seekTo(position * 1000);
			}
		}

		@Override
		public void mSeekBarStart() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.mSeekBarStart();
			}
		}

		@Override
		public void mSeekBarPause() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.mSeekBarPause();
			}
		}

		private void startAction(final String action) {
			Intent intent = new Intent(BSTApplication.this, PlayerService.class);
			intent.setAction(action);
			startService(intent);
		}

		private void playlistCheck() {
			// Only fills an empty engine playlist and never replaces one the engine already holds.
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null) {
				if (mPlaylist != null) {
					mServicePlayerEngine.setPlaylist(mPlaylist);
				}
			}
		}
	}

	public void setAllAlbum(ArrayList<Album> a) {
		// Replaces the shared static list reference, while addAllAlbum appends to whatever list is
		// current.
		albums = a;
	}

	public void addAllAlbum(ArrayList<Album> a) {
		albums.addAll(a);
	}

	public static ArrayList<Album> getAllAlbum() {
		return albums;
	}
}
