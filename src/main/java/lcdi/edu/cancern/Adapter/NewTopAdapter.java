/*
 * Binds NewTopEntity items to new_top_row rows and reuses recycled views through a ViewHolder kept
 * in the row's tag, as AlbumAdapter does. Each row shows the album picture, a padded position
 * number, the album name, and a text block holding the album time and author.
 */
package lcdi.edu.cancern.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lcdi.edu.cancern.R;
import lcdi.edu.cancern.api.impl.NewTopEntity;
import lcdi.edu.cancern.widget.RemoteImageView;

public class NewTopAdapter extends ArrayListAdapter<NewTopEntity>{
	
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; it only caches
	 * the four child views of one row.
	 */
	private class ViewHolder {
		RemoteImageView image;
		TextView songText;
		TextView artistText;
		TextView number;
	}

	public NewTopAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        
        if (row == null) {
            row = mContext.getLayoutInflater().inflate(R.layout.new_top_row, null);
            holder = new ViewHolder();
            holder.image = (RemoteImageView) row.findViewById(R.id.AlbumRowImageView);
            holder.songText = (TextView) row.findViewById(R.id.AlbumRowAlbum);
            holder.artistText = (TextView) row.findViewById(R.id.AlbumRowArtist);
            holder.number = (TextView) row.findViewById(R.id.number_id);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // The default image is reset on every bind, so a recycled row does not keep the previous
        // album's cover while this one loads.
        holder.image.setDefaultImage(R.drawable.list_cd);
        // The picture URL is passed on every bind as albumPic holds it, together with the row
        // position and the list view.
        holder.image.setImageUrl(mList.get(position).albumPic, position, getListView());
        // The padded number is built the same way as in AlbumAdapter.
        int num = position + 1;
        String firstNum = "";
        if(num<10){
        	firstNum = "0" + num;
        }else {
        	firstNum = num+"";
		}
        holder.number.setText(firstNum + ".");
        holder.songText.setText(mList.get(position).albumName);
        // Two lines in one view: albumTime, a line break, then albumauthor, so a time T and author
        // A display as T above A.
        holder.artistText.setText(mList.get(position).albumTime+"\n"+mList.get(position).albumauthor);
        
        return row;
    }
}
