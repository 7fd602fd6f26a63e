package lcdi.edu.cancern.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import lcdi.edu.cancern.Adapter.AlbumAdapter;
import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.AlbumFunctions;
import lcdi.edu.cancern.api.impl.Playlist;

/**
 * Second tab: the songs on the device. A click plays the list from the clicked row.
 */
public class Local extends Activity {

	/**
	 * Loaded once in onCreate. Each click builds its playlist from this list, so songs added later
	 * are not in it.
	 */
	private ArrayList<Album> listAlbums;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localmusic);
		ListView listView = (ListView) findViewById(R.id.list_music);
		listAlbums = AlbumFunctions.getAlbums(this);
		AlbumAdapter adapter = new AlbumAdapter(this);
		adapter.setListView(listView);
		adapter.setList(listAlbums);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(Local.this, PlayerActivity.class);
				Playlist playlist = new Playlist();
				// The whole list goes into the playlist, not just the clicked row, so the player
				// can move on past it.
				playlist.addTracks(listAlbums);
				intent.putExtra("playlist", playlist);
				// The player reads the lyric file beside the song and hides its download button.
				intent.putExtra("local", "local");
				// The clicked row's index is stored before message 2 goes to the player's handler
				// and before the player starts.
				BSTApplication.curPos = position;
				PlayerActivity.han.sendEmptyMessage(2);
				startActivity(intent);
			}
		});
	}
}
