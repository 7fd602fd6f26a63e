/*
 * Turns one JSON object from a search result into an Album, copying fields by key; the showLink
 * value becomes the song link.
 */
package lcdi.edu.cancern.api.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBuilder {
	public Album buildSogou(JSONObject jsonObject) throws JSONException{
		Album album=new Album();
		album.setSongId(jsonObject.getDouble("songId"));
		album.setSongName(jsonObject.getString("songName"));
		album.setAlbumName(jsonObject.getString("albumName"));
		album.setAlbumId(jsonObject.getDouble("albumId"));
		album.setSongLink(jsonObject.getString("showLink"));
		// windowOpenLink is optional. Every other key is read with a get method that throws
		// JSONException when it is missing, which aborts the whole build.
		if(jsonObject.has("windowOpenLink"))
			album.setWindowOpenLink(jsonObject.getString("windowOpenLink"));
		album.setSongPicSmall(jsonObject.getString("songPicSmall"));
		album.setSongPicBig(jsonObject.getString("songPicBig"));
		album.setLrcLink(jsonObject.getString("lrcLink"));
		album.setTime(jsonObject.getInt("time"));
		album.setArtistName(jsonObject.getString("artistName"));
		album.setQueryId(jsonObject.getDouble("queryId"));
		return album;
	}
}
