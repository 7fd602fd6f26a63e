/*
 * Formats durations and shares a song link through the system share chooser.
 */
package lcdi.edu.cancern.Utils;

import android.app.Activity;
import android.content.Intent;

import lcdi.edu.cancern.R;
import lcdi.edu.cancern.api.impl.PlaylistEntry;

public class Helper {

	/**
	 * Splits whole seconds into minutes and two-digit seconds without wrapping minutes into hours,
	 * so 125 gives "2:05" and 3725 gives "62:05".
	 */
	public static String secondsToString(int timeInSeconds) {
		int minutes = timeInSeconds / 60;
		String str = String.valueOf(minutes);
		str += ":";
		int secs = timeInSeconds % 60;
		if (secs < 10) {
			str += "0";
		}
		str += String.valueOf(secs);
		return(str);
	}

	/**
	 * Sends plain text made of the localized recommendation label, a colon and the entry album's
	 * song link, with an empty subject, and lets the user pick the receiving app.
	 */
	public static void share(Activity activity, PlaylistEntry entry) {
		String shareBody = activity.getString(R.string.song_recommendation) + ": " + entry.getAlbum().getSongLink();
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));
	}
}
