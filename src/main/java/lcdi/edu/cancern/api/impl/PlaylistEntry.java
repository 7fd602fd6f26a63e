/*
 * Holds one album for a Playlist; the album is set once, at construction, and never replaced.
 */
package lcdi.edu.cancern.api.impl;

import java.io.Serializable;

/**
 * One track of a Playlist.
 */
public class PlaylistEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Album album;

	public PlaylistEntry(Album album) {
		this.album = album;
	}

	public Album getAlbum() {
		return album;
	}
}
