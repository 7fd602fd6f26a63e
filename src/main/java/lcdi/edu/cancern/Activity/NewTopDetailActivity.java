/*
 * Shows the tracks of the NewTopEntity received in the "entity" extra. onCreate sets the title
 * from it, and a background SearchingDialog fetches JSON from its albumUrl through
 * RequstMusic.getNewTopDetail, parses it with AlbumFunctions.getAlbums and stores the result as
 * listData and as BSTApplication's album list. A row tap and the Play menu item both build a
 * Playlist from that album list, set BSTApplication.curPos and open PlayerActivity. Download asks
 * for confirmation, then downloads on a new thread and reports through the static handler han,
 * while Add appends the track to the list that DownUtil saves.
 */
package lcdi.edu.cancern.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lcdi.edu.cancern.Adapter.AlbumAdapter;
import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Task.LoadingDialog;
import lcdi.edu.cancern.Utils.RequstMusic;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.AlbumFunctions;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.api.impl.Playlist;
import lcdi.edu.cancern.api.util.DownUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class NewTopDetailActivity extends Activity {
	AlbumAdapter adapter;
	ListView listview;
	TextView no_result;
	ArrayList<Album> listData = null;
	NewTopEntity entity;
	Button back;
	TextView title;
	/**
	 * Menu item ids shared by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int PLAY_ITEM = 1;
	private static final int DOWNLOAD_ITEM = 2;
	private static final int ADD_ITEM = 3;
	public static NewTopDetailActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_top_detail);
		// Set before anything else uses it: the download dialog and han take their Context and
		// resources from instance.
		instance = this;
		entity = (NewTopEntity) getIntent().getSerializableExtra("entity");
		initView();
		new SearchingDialog(this, R.string.album_loading, R.string.artist_loading)
		.execute();

	}

	public void initView() {
		no_result = (TextView) findViewById(R.id.no_result);
		listview = (ListView) findViewById(R.id.listView);
		adapter = new AlbumAdapter(this);
		back = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(entity.albumName);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void LoadData() {
		adapter.setListView(listview);
		adapter.setList(listData);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(mAlbumClickListener);
		listview.setOnCreateContextMenuListener(new ContextMenuListener());
	}

	/**
	 * position is applied to BSTApplication.getAllAlbum(), which doInBackground filled from the
	 * same parsed list the adapter shows, and curPos carries it to the player.
	 */
	private AdapterView.OnItemClickListener mAlbumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long time) {
			Intent intent = new Intent(NewTopDetailActivity.this,
					PlayerActivity.class);
			Playlist playlist = new Playlist();
			playlist.addTracks(BSTApplication.getAllAlbum());
			intent.putExtra("playlist", playlist);
			BSTApplication.curPos = position;
			PlayerActivity.han.sendEmptyMessage(2);
			startActivity(intent);
		}
	};

	class ContextMenuListener implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo info) {
			menu.setHeaderTitle("action");
			menu.add(0, PLAY_ITEM, 0, "Play");
			menu.add(0, DOWNLOAD_ITEM, 0, "Download");
			menu.add(0, ADD_ITEM, 0, "Add to playlist");
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
			// Row of the long-pressed item, kept in the pos field because onContextItemSelected
			// receives only the MenuItem.
			pos = menuInfo.position;
		}
	}

	int pos = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case PLAY_ITEM:
			Intent intent = new Intent(this, PlayerActivity.class);
			Playlist playlist = new Playlist();
			playlist.addTracks(BSTApplication.getAllAlbum());
			intent.putExtra("playlist", playlist);
			BSTApplication.curPos = pos;
			PlayerActivity.han.sendEmptyMessage(2);
			startActivity(intent);
			break;
		case DOWNLOAD_ITEM:
			downloadOnClick(pos);
			break;
		case ADD_ITEM:
			// Reads the saved list, appends the track and writes the list back; nothing stops the
			// same track from being added twice.
			Album album = BSTApplication.getAllAlbum().get(pos);
			ArrayList<Album> tempList = DownUtil.getAllList();
			tempList.add(album);
			DownUtil.saveAlbums(tempList);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The confirm listener reads this pos parameter, not the field, when it looks up the track.
	 */
	public void downloadOnClick(int pos) {
		AlertDialog alertDialog = new AlertDialog.Builder(instance)
				.setTitle(R.string.download_track_q)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final Album album = BSTApplication
										.getAllAlbum().get(pos);
								// The download runs off the main thread and reports its outcome
								// through han; hasDownSong is set only if doDownloadTheSongToSD
								// returns without throwing.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											DownUtil.doDownloadTheSongToSD(
													album.getSongLink(),
													album.getSongName(), han);
											BSTApplication.hasDownSong = true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								// This toast appears when the download starts, not when it ends.
								Toast.makeText(
										instance,
										instance.getResources().getString(
												R.string.downloadsong)
												+ album.getSongName(), Toast.LENGTH_LONG)
										.show();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		alertDialog.show();
	}

	/**
	 * Static, so it outlives any one activity instance. For code 3, an obj equal to the string
	 * "null" shows the failure toast, and any other obj is placed before the success text.
	 */
	public static Handler han = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				if (msg.obj.equals("null")) {
					Toast.makeText(BSTApplication.getInstance(),
							R.string.downfail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							BSTApplication.getInstance(),
							msg.obj
									+ NewTopDetailActivity.instance
											.getResources().getString(
													R.string.downsuccess),
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	private class SearchingDialog extends
			LoadingDialog<String, ArrayList<Album>> {

		public SearchingDialog(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public ArrayList<Album> doInBackground(String... params) {
			// temp starts empty, so a JSONException returns an empty list, leaves listData and the
			// app's album list untouched, and makes doStuffWithResult show the no-result text.
			ArrayList<Album> temp = new ArrayList<Album>();
			String jsonData = RequstMusic.getNewTopDetail(entity.albumUrl);
			try {
				JSONArray jsonArrayAlbums = new JSONArray(jsonData);
				temp = AlbumFunctions.getAlbums(jsonArrayAlbums);
				BSTApplication.getInstance().setAllAlbum(temp);
				listData = temp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return temp;
		}

		@Override
		public void doStuffWithResult(ArrayList<Album> result) {
			if (result != null && result.size() > 0) {
				LoadData();
				no_result.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			} else {
				no_result.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}
	}
}
