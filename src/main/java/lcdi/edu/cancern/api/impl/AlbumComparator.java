/*
 * Orders albums by ascending albumId, comparing the double values; equal ids give 0.
 */
package lcdi.edu.cancern.api.impl;

import java.util.Comparator;

public class AlbumComparator implements Comparator<Album> {

	@Override
	public int compare(Album track1, Album track2) {
		return track1.getAlbumId().doubleValue()>track2.getAlbumId().doubleValue()?1
				:track1.getAlbumId().doubleValue()<track2.getAlbumId().doubleValue()?-1:0;
	}

}
