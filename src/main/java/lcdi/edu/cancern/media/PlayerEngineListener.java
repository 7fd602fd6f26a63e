package lcdi.edu.cancern.media;

import lcdi.edu.cancern.api.impl.PlaylistEntry;

/**
 * What the engine reports, always on the UI thread.
 */
public interface PlayerEngineListener {

	/** Another track is selected and about to play. */
	void onTrackChanged(PlaylistEntry playlistEntry);

	/** Playback started or resumed. */
	boolean onTrackStart();

	/**
	 * Also follows a call to pause.
	 */
	void onTrackPause();

	/**
	 * Also sent when the last track ends.
	 */
	void onTrackStop();

	/** The position in the current track, in seconds, about once a second while playing. */
	void onTrackProgress(int seconds);

	/**
	 * How much of the stream has loaded, from 0 to 100.
	 */
	void onTrackBuffering(int percent);

	/** The track could not be played. */
	void onTrackStreamError();
}
