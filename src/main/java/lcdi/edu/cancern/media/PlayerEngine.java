package lcdi.edu.cancern.media;

import lcdi.edu.cancern.api.impl.Playlist;

/**
 * What the player screen drives: the playlist and playback of its selected track.
 */
public interface PlayerEngine {

	boolean isPlaying();

	void play();

	void pause();

	void stop();

	/**
	 * next and prev move the selection and then start the newly selected track.
	 */
	void next();

	void prev();

	/** Plays the track at that index of the playlist. */
	void skipTo(int trackIndexInPlaylist);

	/** Moves within the current track; the concrete engine takes milliseconds. */
	void seekTo(int position);

	Playlist getPlaylist();

	void setPlaylist(Playlist playlist);

	/**
	 * One listener at a time: a new one replaces the old, and null stops all reports.
	 */
	void setListener(PlayerEngineListener playerEngineListener);

	/** Starts the position reports to the listener. */
	void mSeekBarStart();

	/** Stops the position reports to the listener. */
	void mSeekBarPause();
}
