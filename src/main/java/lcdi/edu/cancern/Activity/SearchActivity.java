/*
 * Searches for songs by a typed word and shows the matches as a paged list. The search button
 * resets the page index and runs a SearchingDialog task: its background step fetches and parses
 * one JSON page, and its result step either builds the list through LoadData or appends to the
 * shared album list. Scrolling to the last row starts the next page. The album list held by
 * BSTApplication feeds the adapter, the player playlist and the context menu actions, while the
 * static instance and han let other code reach this activity.
 */
package lcdi.edu.cancern.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import lcdi.edu.cancern.Adapter.AlbumAdapter;
import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Task.LoadingDialog;
import lcdi.edu.cancern.Utils.RequstMusic;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.api.impl.AlbumFunctions;
import lcdi.edu.cancern.api.impl.Playlist;
import lcdi.edu.cancern.api.util.DownUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends Activity {
	
	/**
	 * Set in onCreate; downloadOnClick and han read it to get the parent activity and string
	 * resources.
	 */
	public static SearchActivity instance;
	
	private ViewFlipper mViewFlipper;
	
	private EditText mSearchEditText;
	
	private Button mSearchButton;
	
	private ListView mSearchListView;
	
	private ArrayList<Album> listAlbums;
	
	/**
	 * Page number sent with each request: 0 on a new search, raised after every background fetch,
	 * so a value of 1 in doStuffWithResult marks the first page.
	 */
	public int  index = 0;
	
	private AlbumAdapter albumAdapter;
	
	/**
	 * One past the last visible row, kept by onScroll and compared with the list size to detect
	 * that the end is on screen.
	 */
	int lastVisibleItem = 0;
	
	private static final int PLAY_ITEM = 1;
	private static final int DOWNLOAD_ITEM = 2;
	private static final int ADD_ITEM = 3;
	/**
	 * Row of the last long-pressed item, set when its context menu is built and read by
	 * onContextItemSelected.
	 */
	int pos = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		instance = this;
		
		mSearchButton = (Button) findViewById(R.id.SearchButton);
		mSearchEditText = (EditText) findViewById(R.id.SearchEditText);
		mSearchListView = (ListView) findViewById(R.id.SearchListView);
		
		albumAdapter = new AlbumAdapter(this);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.SearchViewFlipper);
		
		mSearchButton.setOnClickListener(mSearchButtonListener);		
		mSearchListView.setOnItemClickListener(mAlbumClickListener);
	}
	/**
	 * Binds the adapter to the shared album list, registers the context menu and installs a scroll
	 * listener that fetches the next page; setting index to 1 makes a scroll fetch after onResume
	 * request page 1.
	 */
	public void LoadData(){
		
		 albumAdapter.setListView(mSearchListView);	
 		 listAlbums = BSTApplication.getAllAlbum();
		 albumAdapter.setList(listAlbums);
		 mSearchListView.setAdapter(albumAdapter);
		mSearchListView.setOnCreateContextMenuListener(new ContextMenuListener()); 
		index = 1;
		mSearchListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Example: first visible 15 plus 5 visible gives 20, which equals a 20-album list.
				// The listener removes itself first so later scroll events cannot start duplicate
				// fetches while this one runs.
				if(lastVisibleItem ==listAlbums.size()){
					mSearchListView.setOnScrollListener(null);
					new SearchingDialog(SearchActivity.this,R.string.searching, R.string.search_fail).execute(searchContent);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount ;
			}
		});
	}	
	String searchContent = "";
	
	private OnClickListener mSearchButtonListener = new OnClickListener() {
		public void onClick(View v) {
			searchContent = mSearchEditText.getText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm.isActive())
		        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		    // An empty entry only shows a prompt; otherwise index goes back to 0 so the task
		    // treats its result as a new first page.
		    if (searchContent.equals("")) {
					Toast.makeText(SearchActivity.this, R.string.inputaword, Toast.LENGTH_SHORT).show();
	   		}else{
	   			index = 0;
	   			new SearchingDialog(SearchActivity.this,R.string.searching, R.string.search_fail).execute(searchContent);
	   		}
		}
	};
	
	
	private OnItemClickListener mAlbumClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long time) {
			Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
			Playlist playlist = new Playlist();
			// The whole current result list becomes the playlist, and curPos holds the tapped row
			// so the player can start from it.
			playlist.addTracks(BSTApplication.getAllAlbum());
			intent.putExtra("playlist", playlist);
			BSTApplication.curPos = position;
			PlayerActivity.han.sendEmptyMessage(2);
			startActivity(intent);
		}
	};
			/**
			 * Loading-dialog task: doInBackground fetches a page off the UI thread, and
			 * doStuffWithResult updates the list with what it returns.
			 */
			private class SearchingDialog extends LoadingDialog<String, ArrayList<Album>>{

						public SearchingDialog(Activity activity,
										int loadingMsg, int failMsg) {
							super(activity, loadingMsg, failMsg);
						}

						@Override
						public ArrayList<Album> doInBackground(String... strings) {
							ArrayList<Album> albums = new ArrayList<Album>();
							try {
								// strings[0] is the search text and index selects the page.
								String jsonData = RequstMusic.searchMusicSogou(strings[0],index);
								JSONArray jsonArrayAlbums = new JSONArray(jsonData);
								albums = AlbumFunctions.getAlbums(jsonArrayAlbums) ;
								Log.i("aa", "size"+albums.size());
								
								// First page replaces the shared list and keeps a separate copy in
								// tempAlbums, which onResume uses to restore the list; later pages
								// are appended on the UI thread in doStuffWithResult.
								if(index == 0){
									BSTApplication.getInstance().setAllAlbum(albums);
									BSTApplication.tempAlbums = new ArrayList<Album>();
									for(int i=0;i<albums.size();i++){
										BSTApplication.tempAlbums.add(albums.get(i));
									}
								}
								
							} catch (JSONException e) {
								// On a parse failure the empty list created above is returned,
								// which doStuffWithResult handles as no results.
								Log.d("doInBackground JSONException:", "jsonData:");
							}
							// Raised even after a failure, so after the first fetch
							// doStuffWithResult sees index 1.
							index++;
							return albums;
						}

						@Override
						public void doStuffWithResult(ArrayList<Album> result) {
						
							if ((result != null) && result.size() > 0){
								
								// First page: LoadData rebinds the list view to the newly stored
								// shared list.
								if (index == 1) {
									LoadData();
									
									mSearchListView.setOnScrollListener(new OnScrollListener() {
										public void onScrollStateChanged(AbsListView view, int scrollState) {
											
											if(lastVisibleItem ==listAlbums.size()){
												mSearchListView.setOnScrollListener(null);
												new SearchingDialog(SearchActivity.this,R.string.searching, R.string.search_fail).execute(searchContent);
											}
										}

										public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
											lastVisibleItem = firstVisibleItem + visibleItemCount ;
										}
									});
									
									// Shows child 0 when the list has rows and child 1 otherwise.
									if (mSearchListView.getCount() > 0)
										mViewFlipper.setDisplayedChild(0);
									else
										mViewFlipper.setDisplayedChild(1);
								} else {
									// Later pages are appended to the shared album list and the
									// adapter is told to redraw.
									BSTApplication.getInstance().addAllAlbum(result);
									albumAdapter.notifyDataSetChanged();
									
									
									// Reinstalled because the previous listener removed itself
									// before starting this fetch.
									mSearchListView.setOnScrollListener(new OnScrollListener() {
										public void onScrollStateChanged(AbsListView view, int scrollState) {
											
											if(lastVisibleItem ==listAlbums.size()){
												mSearchListView.setOnScrollListener(null);
												new SearchingDialog(SearchActivity.this,R.string.searching, R.string.search_fail).execute(searchContent);
											}
										}

										public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
											lastVisibleItem = firstVisibleItem + visibleItemCount ;
										}
									});

								}
							}else{
								
								// An empty first page shows child 2; an empty later page leaves
								// the scroll listener removed, so no further pages are requested.
								if (index == 1) {
									mViewFlipper.setDisplayedChild(2);
								} else{
									mSearchListView.setOnScrollListener(null);
								}
								
							}
							
								
						}
					}
			
	@Override
	protected void onResume(){
		super.onResume();
		// tempAlbums holds the first page of the last search; on return the shared list is reset
		// to it and rebound, which drops any pages appended since.
		if(BSTApplication.tempAlbums.size()>0){
			BSTApplication.getInstance().getAllAlbum().clear();
			BSTApplication.getInstance().addAllAlbum(BSTApplication.tempAlbums);
			LoadData();
		}
	}	
    /**
     * Each action works on pos, the row recorded by ContextMenuListener when the menu opened.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
	        case PLAY_ITEM:
				Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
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
	        	// Appends the chosen album to the list from DownUtil and saves the whole list
	        	// back.
	        	Album playSong = BSTApplication.getAllAlbum().get(pos);
	        	ArrayList<Album> albums = DownUtil.getAllList();
	        	albums.add(playSong);
	        	DownUtil.saveAlbums(albums);
	        	break;
        }
		return true;
    }

    public void downloadOnClick(final int pos) {
 		// The dialog is built on the parent activity, because this activity runs embedded in
 		// search's ActivityStack.
 		AlertDialog dialog = new AlertDialog.Builder(SearchActivity.instance.getParent())
			.setTitle(R.string.download_track_q)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final Album alb = BSTApplication.getAllAlbum().get(pos);
		 				// The download runs on a new thread and gets han, so the outcome can be
		 				// posted back to the UI thread.
		 				new Thread(new Runnable(){
		 					public void run(){
		 						try {
		 							DownUtil.doDownloadTheSongToSD( alb.getSongLink(), alb.getSongName(),han);
		 							BSTApplication.hasDownSong = true;
		 						} catch (Exception e) {
		 							e.printStackTrace();
		 						}
		 					}
		 				}).start();
		 				// This toast shows right away, before the download thread has finished.
		 				Toast.makeText(SearchActivity.instance, 
		 						SearchActivity.instance.getResources().getString(R.string.downloadsong) + alb.getSongName(),
		 						Toast.LENGTH_LONG).show();
					}
				}
				)
			.setNegativeButton(R.string.cancel, null)
			.create();
 		dialog.show();
    }
	/**
	 * Download result handler: for what 3, an obj equal to the string "null" gives a failure
	 * toast; any other obj is shown followed by the success text.
	 */
	public static Handler han = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3:
				if(msg.obj.equals("null"))
					Toast.makeText(BSTApplication.getInstance(), R.string.downfail, Toast.LENGTH_LONG).show();
         		else 
         			Toast.makeText(BSTApplication.getInstance(), 
         					msg.obj+ instance.getResources().getString(R.string.downsuccess)
         					, Toast.LENGTH_LONG).show();	
				break;
				
				
			}
		}
	};
    
  	/**
  	 * Builds the three-item menu for a long-pressed row and stores its position in pos for
  	 * onContextItemSelected.
  	 */
  	class ContextMenuListener implements View.OnCreateContextMenuListener {
  		public void onCreateContextMenu(ContextMenu menu, View view,
  				ContextMenuInfo menuInfo) {
  			menu.setHeaderTitle("action");
  			menu.add(0, PLAY_ITEM, 0, "Play");		
  			menu.add(0, DOWNLOAD_ITEM, 0, "Download");
  			menu.add(0, ADD_ITEM, 0, "Add to playlist");
  			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
  			pos = info.position;
  		}

  	}


}
