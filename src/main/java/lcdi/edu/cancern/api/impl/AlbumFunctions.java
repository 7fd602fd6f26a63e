/*
 * Builds lists of Album from three sources: a JSON array passed element by element to
 * AlbumBuilder.buildSogou, the device's external audio media store, or a cursor supplied by the
 * caller. The two cursor versions map rows the same way and depend on the column order of the
 * projection used in getAlbums(Context).
 */
package lcdi.edu.cancern.api.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumFunctions {
	
	public static ArrayList<Album> getAlbums(JSONArray jsonArrayAlbums) throws JSONException {
		ArrayList<Album> albums=new ArrayList<Album>();
		int n=jsonArrayAlbums.length();
		AlbumBuilder albumBuilder=new AlbumBuilder();
		for(int i=0; i<n; i++){
			albums.add(albumBuilder.buildSogou(jsonArrayAlbums.getJSONObject(i)));
		}
		return albums;
	}
	
	public static ArrayList<Album> getAlbums(Context context){
		ArrayList<Album> albums=new ArrayList<Album>();
		// The projection order fixes the indexes read below: 0 is title, 1 duration, 2 artist and
		// 5 the data path. _ID and display name are fetched but not read.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA }, null, null, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			String songname;
			String singname;
			String pathSong;
			String pathLrc;
			int time;
			for (int i = 0; i < cursor.getCount(); i++) {
				songname = cursor.getString(0).trim();
				singname = cursor.getString(2);
				if (cursor.getString(2).equals("<unknown>"))
					singname = "unknown";
				
				// Drops the first four characters of the data column, then swaps the extension for
				// .lrc, so a remaining path ending in song.mp3 gives song.lrc in the same folder.
				pathSong = cursor.getString(5).substring(4);
				pathLrc = pathSong.substring(0, pathSong.lastIndexOf("."))
						+ ".lrc";
				time = cursor.getInt(1);

				Album album=new Album();
				album.setSongName(songname);
				album.setSongLink(pathSong);
				album.setLrcLink(pathLrc);
				// Duration comes in milliseconds and is stored as whole seconds, e.g. 215400 gives
				// 215.
				album.setTime(time/1000);
				album.setArtistName(singname);
				album.setSongPicBig("");
				albums.add(album);
				cursor.moveToNext();

		}

	}
		if (cursor != null) {
			cursor.close();
		}
		return albums;
	}
	
	/**
	 * Expects a cursor with the same column order as the query in getAlbums(Context). Unlike that
	 * method, it leaves the cursor open, so the caller closes it.
	 */
	public static ArrayList<Album> getAlbums(Cursor cursor){
		ArrayList<Album> albums=new ArrayList<Album>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			String songname;
			String singname;
			String pathSong;
			String pathLrc;
			int time;
			for (int i = 0; i < cursor.getCount(); i++) {
				songname = cursor.getString(0).trim();
				singname = cursor.getString(2);
				if (cursor.getString(2).equals("<unknown>"))
					singname = "unknown";

				pathSong = cursor.getString(5).substring(4);
				pathLrc = pathSong.substring(0, pathSong.lastIndexOf("."))
						+ ".lrc";
				time = cursor.getInt(1);

				Album album=new Album();
				album.setSongName(songname);
				album.setSongLink(pathSong);
				album.setLrcLink(pathLrc);
				album.setTime(time/1000);
				album.setArtistName(singname);
				album.setSongPicBig("");
				albums.add(album);
				Log.i("aa", songname + "---" + pathSong + "---" + pathLrc + "---" + time + "---" + singname + "---" + album);
				cursor.moveToNext();
			}

		}
		return albums;
	}
}
