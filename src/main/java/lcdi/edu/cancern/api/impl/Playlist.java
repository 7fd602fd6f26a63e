package lcdi.edu.cancern.api.impl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The tracks the player goes through and the one selected. Next and previous wrap around at the
 * ends of the list.
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
	/**
	 * Stays within the list while it has entries, because select checks the range and next and
	 * prev wrap.
	 */
	private int selected = 0;

	public void addTracks(ArrayList<Album> albums) {
		// albums must not be null. An empty list adds nothing.
		for (Album album : albums) {
			entries.add(new PlaylistEntry(album));
		}
	}

	public int size() {
		return entries.size();
	}

	/**
	 * The selected track, or null when the list is empty.
	 */
	public PlaylistEntry getSelectedTrack() {
		return entries.isEmpty() ? null : entries.get(selected);
	}

	/**
	 * Selects the track at index; an index outside the list changes nothing.
	 */
	public void select(int index) {
		if (index >= 0 && index < entries.size()) {
			selected = index;
		}
	}

	public boolean isLastTrackSelected() {
		// False on an empty list, since selected is never -1.
		return selected == entries.size() - 1;
	}

	public void selectNext() {
		if (!entries.isEmpty()) {
			selected = (selected + 1) % entries.size();
		}
	}

	public void selectPrev() {
		if (!entries.isEmpty()) {
			// Adding size first keeps the value non-negative: from 0 in a list of 3, (0 - 1 + 3) %
			// 3 = 2.
			selected = (selected - 1 + entries.size()) % entries.size();
		}
	}
}
