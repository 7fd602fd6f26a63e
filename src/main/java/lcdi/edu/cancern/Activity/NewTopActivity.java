/*
 * Shows a paged list of NewTopEntity items that RequstMusic.getNewTop fetches and NewTopParser
 * parses, run in the background by the SearchingDialog task. onResume keeps a list that is already
 * loaded; otherwise it copies the first page cached in BSTApplication.listNewTop or fetches it.
 * The shared fields index, listData and lastVisibleItem drive paging: after each non-empty page a
 * scroll listener is attached that, on a scroll-state change with the last row visible, removes
 * itself and fetches the next page. Tapping a row opens NewTopDetailActivity with that row's
 * entity.
 */
package lcdi.edu.cancern.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lcdi.edu.cancern.Adapter.NewTopAdapter;
import lcdi.edu.cancern.BSTApplication;
import lcdi.edu.cancern.R;
import lcdi.edu.cancern.Task.LoadingDialog;
import lcdi.edu.cancern.Utils.RequstMusic;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.api.impl.NewTopParser;

public class NewTopActivity extends Activity {
	private static final String TAG = "NewTopActivity";
	ListView listview;
	 NewTopAdapter adapter;
	ArrayList<NewTopEntity> listData;
	TextView no_result;
	/**
	 * One past the last visible row, set in onScroll: with row 10 first and 5 rows visible it is
	 * 15, so it equals listData.size() exactly when the last loaded row is on screen.
	 */
	int lastVisibleItem = 0;
	/**
	 * Number of the next page passed to RequstMusic.getNewTop; 0 makes doInBackground replace
	 * listData and the cache, and each fetch adds one.
	 */
	int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_top);
		initView();
		
	}

	public void initView() {
		no_result = (TextView) findViewById(R.id.no_result);
		listview = (ListView) findViewById(R.id.listView);
		adapter = new NewTopAdapter(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pages already loaded stay, with the list's place, when the screen comes back.
		if (listData != null && listData.size() > 0) {
			return;
		}
		// The cached copy goes through LoadData, which sets index to 1, so the next fetch asks for
		// page 1 just as if page 0 had been fetched.
		if (BSTApplication.listNewTop.size() > 0) {
			listData = new ArrayList<NewTopEntity>();
			listData.addAll(BSTApplication.listNewTop);
			Log.i(TAG, "if BSTApplication.listNewTop.size()--->"
					+ BSTApplication.listNewTop.size());
			LoadData();
		} else {
			Log.i(TAG, "else BSTApplication.listNewTop.size()--->"
					+ BSTApplication.listNewTop.size());
			new SearchingDialog(this, R.string.album_loading,
					R.string.artist_loading).execute();
		}
	}

	public void LoadData() {
		adapter.setListView(listview);
		adapter.setList(listData);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(NewTopActivity.this,
						NewTopDetailActivity.class);
				// The entity goes as a Serializable extra, which NewTopDetailActivity reads back
				// with getSerializableExtra.
				it.putExtra("entity", listData.get(position));
				startActivity(it);

			}
		});
		index = 1;
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the end of the list is visible
				if (lastVisibleItem == listData.size()) {
					// Detached before the fetch starts, so further scroll events cannot start a
					// second fetch; doStuffWithResult attaches a new listener once a non-empty
					// page arrives.
					listview.setOnScrollListener(null);
					new SearchingDialog(NewTopActivity.this, R.string.searching,
							R.string.search_fail).execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	private class SearchingDialog extends
			LoadingDialog<String, ArrayList<NewTopEntity>> {

		public SearchingDialog(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public ArrayList<NewTopEntity> doInBackground(String... params) {
			// A fresh activity fetches with index 0 and keeps that result as listData and the
			// cache. doStuffWithResult appends later pages to listData on the UI thread.
			String jsonData = RequstMusic.getNewTop(index);
			ArrayList<NewTopEntity> temp = NewTopParser.Parser(jsonData);
			if (index == 0) {
				listData = temp;
				BSTApplication.listNewTop.clear();
				BSTApplication.listNewTop.addAll(listData);
			}
			// Counted even when the page is empty or null, so doStuffWithResult sees 1 only after
			// the index-0 fetch of a fresh activity.
			index++;
			return temp;
		}

		@Override
		public void doStuffWithResult(ArrayList<NewTopEntity> result) {
			if (result != null && result.size() > 0) {
				// index 1 means the first page was just placed in listData, so the adapter is
				// bound through LoadData; later pages are appended and the adapter is notified.
				if (index == 1) {
					LoadData();
					listview.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (lastVisibleItem == listData.size()) {
								listview.setOnScrollListener(null);
								new SearchingDialog(NewTopActivity.this,
										R.string.searching, R.string.search_fail).execute();
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							lastVisibleItem = firstVisibleItem + visibleItemCount;
						}
					});
					no_result.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				} else {
					listData.addAll(result);
					adapter.notifyDataSetChanged();
					listview.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (lastVisibleItem == listData.size()) {
								listview.setOnScrollListener(null);
								new SearchingDialog(NewTopActivity.this,
										R.string.searching, R.string.search_fail).execute();
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							lastVisibleItem = firstVisibleItem + visibleItemCount;
						}
					});
				}

			} else {
				// An empty first page shows the no-result text; an empty later page removes the
				// scroll listener, which ends paging.
				if (index == 1) {
					no_result.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					listview.setOnScrollListener(null);
				}
			}
		}

	}
}
