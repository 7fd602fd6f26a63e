/*
 * Binds Album items to list rows showing a cover image, a padded position number, the song name
 * and the artist name. getView inflates album_row only when no recycled view is passed in. It
 * stores the looked-up child views in a ViewHolder kept as the row's tag, so later binds of a
 * reused row skip findViewById.
 */
package lcdi.edu.cancern.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lcdi.edu.cancern.R;
import lcdi.edu.cancern.api.impl.Album;
import lcdi.edu.cancern.widget.RemoteImageView;

public class AlbumAdapter extends ArrayListAdapter<Album> {
	
	/**
	 * Caches the four child views of one album_row so that a recycled row can be rebound without
	 * searching its view tree again.
	 */
	private static class ViewHolder {
		RemoteImageView image;
		TextView songText;
		TextView artistText;
		TextView number;
	}

    public AlbumAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        
        if (row == null) {
            row = mContext.getLayoutInflater().inflate(R.layout.album_row, null);

            holder = new ViewHolder();
            holder.image = (RemoteImageView) row.findViewById(R.id.AlbumRowImageView);
            holder.songText = (TextView) row.findViewById(R.id.AlbumRowAlbum);
            holder.artistText = (TextView) row.findViewById(R.id.AlbumRowArtist);
            holder.number = (TextView) row.findViewById(R.id.number_id);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Reset on every bind so a recycled row shows the placeholder rather than the previous
        // item's cover; a URL is set only when the item has a small picture.
        holder.image.setDefaultImage(R.drawable.list_cd);
        if (mList.get(position).getSongPicSmall() != null) {
            holder.image.setImageUrl(mList.get(position).getSongPicSmall(), position, getListView());
        }
        // position is zero-based, so position 0 shows "01.", 8 shows "09.", 9 shows "10." and 99
        // shows "100.".
        int num = position + 1;
        String firstNum = "";
        if (num < 10) {
        	firstNum = "0" + num;
        }else {
				firstNum = num+"";
		}
        holder.number.setText(firstNum + ".");
        holder.songText.setText(mList.get(position).getSongName());
        holder.artistText.setText(mList.get(position).getArtistName());
        
        return row;
    }
}
