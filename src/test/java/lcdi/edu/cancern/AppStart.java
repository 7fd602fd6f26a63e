/*
 * Points DownUtil's four folders under target/app-files, opens the main activity and prints its
 * visible view tree, one line per view, indented two spaces for each level.
 */
package lcdi.edu.cancern;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import lcdi.edu.cancern.Activity.MainActivity;
import lcdi.edu.cancern.api.util.DownUtil;
import lcdi.edu.cancern.host.Host;

import org.junit.Test;

/**
 * The app's start (see README): runs the launcher activity in Robolectric against the stand-in
 * music server and prints what the main screen shows. Not one of the tests.
 */
public class AppStart extends Host {

	@Test
	public void start() {
		String files = new File("target/app-files").getAbsolutePath();
		// The static folders are set before the activity opens, so any file the app writes lands
		// under target.
		DownUtil.filelrc = files + "/lrc/";
		DownUtil.filesong = files + "/song/";
		DownUtil.filelist = files + "/list/";
		DownUtil.fileapk = files + "/apk/";
		System.out.println("Music server: " + server.base() + ", files: " + files);
		MainActivity main = openMain();
		print(main.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// A view that is not visible is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		// Only ids whose top byte is 0x7f, the app's own resources, are named; for 0x7f0a0012,
		// shifting right by 24 leaves 0x7f. Framework ids and views without an id print only their
		// class.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			// The "(chosen)" mark shows which tab button is selected.
			line += " \"" + ((TextView) view).getText() + "\"" + (view.isSelected() ? " (chosen)" : "");
		}
		System.out.println(indent + line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
