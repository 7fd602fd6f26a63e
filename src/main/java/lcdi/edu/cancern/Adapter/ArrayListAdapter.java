/*
 * Adapts an ArrayList to a list view: setList swaps the backing list and asks the view to redraw,
 * and subclasses render rows from mList. The ListView is only stored here, for subclasses to read.
 */
package lcdi.edu.cancern.Adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList; subclasses build the row views.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Activity mContext;
	private ListView mListView;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a view before setList is
		// called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}
}
