/*
 * Holds one track's metadata, filled either from JSON or from the device media store, and is
 * Serializable so it can be passed whole. Most accessors just store and return fields. getSongLink
 * is the exception: when no song link is stored, it resolves one from windowOpenLink through the
 * inner SongLinkCallable on the calling thread, and caches the answer back into songLink.
 */
package lcdi.edu.cancern.api.impl;

import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.Callable;

import lcdi.edu.cancern.Utils.RequstMusic;

public class Album implements Serializable {
	private static final long serialVersionUID = 8517633545835124349L;
	 private Double songId;
	    /**
	     * 歌曲名称
	     */
	    private String songName;
	    /**
	     * 专辑名称
	     */
	    private String albumName;
	    /**
	     * 专辑ID
	     */
	    private Double albumId;
	    /**
	     * MP3链接地址
	     */
	    private String songLink;
	    
	    /**
	     * Source passed to RequstMusic.getSongLink when songLink is null or empty; AlbumBuilder
	     * sets it only when the JSON has that key.
	     */
	    private String windowOpenLink;
	    
	    /**
	     * 小图片链接地址
	     */
	    private String songPicSmall;
	    /**
	     * 大图片链接地址
	     */
	    private String songPicBig;
	    /**
	     * LRC链接地址
	     */
	    private String lrcLink;
	    /**
	     * 时间
	     */
	    private int time;
	    /**
	     * 艺术家名称
	     */
	    private String artistName;
	    
	    private Double queryId;
	    
	    private int rate;
	    
	    private static final String TAG="Album";

		public Double getSongId() {
			return songId;
		}
		public void setSongId(Double songId) {
			this.songId = songId;
		}
		public String getSongName() {
			return songName;
		}
		public void setSongName(String songName) {
			this.songName = songName;
		}
		public String getAlbumName() {
			return albumName;
		}
		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}
		public Double getAlbumId() {
			return albumId;
		}
		public void setAlbumId(Double albumId) {
			this.albumId = albumId;
		}
		/**
		 * Returns the stored link if it is non-empty. Otherwise it calls SongLinkCallable.call()
		 * directly, so the lookup blocks the caller, and setSongLink stores the result so the next
		 * call takes the else branch. Any exception is logged and yields the empty string, leaving
		 * songLink as it was.
		 */
		public String getSongLink() {
			String result="";
			try{
				if(this.songLink==null||"".equals(this.songLink)){
					Log.d(TAG,"if.songLink："+this.songLink);
					// 没有链接时根据windowOpenLink同步解析MP3地址
					result=new SongLinkCallable(windowOpenLink, Album.this).call();
				}else{
					result=this.songLink;
					Log.d(TAG,"else.songLink："+this.songLink);
				}
			}catch(Exception e){
				Log.d(TAG, "end songLink Exception："+e.getMessage());
			}
			return result;
		}
		public void setSongLink(String songLink) {
			this.songLink = songLink;
		}
		public String getSongPicSmall() {
			return songPicSmall;
		}
		public void setSongPicSmall(String songPicSmall) {
			this.songPicSmall = songPicSmall;
		}
		public String getSongPicBig() {
			return songPicBig;
		}
		public void setSongPicBig(String songPicBig) {
			this.songPicBig = songPicBig;
		}
		public String getLrcLink() {
			return lrcLink;
		}
		public void setLrcLink(String lrcLink) {
			this.lrcLink = lrcLink;
		}
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		public String getArtistName() {
			return artistName;
		}
		public void setArtistName(String artistName) {
			this.artistName = artistName;
		}
		public Double getQueryId() {
			return queryId;
		}
		public void setQueryId(Double queryId) {
			this.queryId = queryId;
		}
		public int getRate() {
			return rate;
		}
		public void setRate(int rate) {
			this.rate = rate;
		}

		public String getWindowOpenLink() {
			return windowOpenLink;
		}
		public void setWindowOpenLink(String windowOpenLink) {
			this.windowOpenLink = windowOpenLink;
		}

		/**
		 * Wraps the lookup as a Callable, though getSongLink invokes call() itself. call() writes
		 * the result into the given album before returning it, so the caching happens even if the
		 * caller ignores the return value.
		 */
		public class SongLinkCallable implements Callable<String>{

			private String openLink;
			private Album album;
			
			public SongLinkCallable(String openLink, Album album){
				this.openLink=openLink;
				this.album=album;
			}
			@Override
			public String call() throws Exception {
				String mp3url=RequstMusic.getSongLink(openLink);
				album.setSongLink(mp3url);
				return mp3url;
			}
			
		}
}
