/*
 * Renders songs from a cursor as list rows with rank, title, artist, an optional preview image and
 * a highlight on one selected position. getView moves the shared cursor, fills a recycled or newly
 * inflated song_list_row, and picks the image from a cached preview file or from the alreadyTried
 * and youtubeid columns. setSelectedIndex stores the highlighted position and asks the list to
 * redraw, and getView compares each position against it.
 */
package at.torratec.musiccharts.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import at.torratec.musiccharts.R;
import at.torratec.musiccharts.settings.GlobalSettings;

import java.io.File;

public class SongsSimpleCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private Boolean showPics;
	private Cursor c;
	private int selectedIndex;

	public SongsSimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, Boolean showImages) {
		super(context, 0, c, from, to);
		this.c = c;
		this.context = context;		
		this.showPics = showImages;
		// Position 0 is highlighted until setSelectedIndex is called.
		this.selectedIndex=0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.song_list_row, null);
		}
		c.moveToPosition(position);
		String rank = c.getString(c.getColumnIndex("rank"));
		String interpret = c.getString(c.getColumnIndex("interpret"));
		String title = c.getString(c.getColumnIndex("title"));
		String youtubeid = c.getString(c.getColumnIndex("youtubeid"));
		String alreadyTried = c.getString(c.getColumnIndex("alreadyTried"));
		TextView songPosition = (TextView) v.findViewById(R.id.position);
		TextView topText = (TextView) v.findViewById(R.id.title);
		TextView middleText = (TextView) v.findViewById(R.id.artist);
		songPosition.setText(rank);
		topText.setText(title);
		middleText.setText(interpret);
		topText.setSelected(true);
		middleText.setSelected(true);
		final ImageView iv = (ImageView) v.findViewById(R.id.songPic);
		if (showPics) {
			// Visibility is restored here because a recycled row may have been hidden by the else
			// branch.
			iv.setVisibility(View.VISIBLE);
			File f = GlobalSettings.getPreviewImage(youtubeid);
			if (f.exists())
				iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			else {
				// With no preview file, "0" shows the generic icon, "1" with no youtubeid shows
				// the not-found icon, and "1" with an id shows the no-image icon; any other value
				// leaves the recycled view's image unchanged.
				if(alreadyTried.equals("0"))
					iv.setImageResource(R.drawable.songs_bigicon);
				if(alreadyTried.equals("1")){
					if(youtubeid==null)
						iv.setImageResource(R.drawable.songs_notfound);
					else 
						iv.setImageResource(R.drawable.songs_noimageavailable);
				}					
			}
		} else
			iv.setVisibility(View.GONE);
		if(position==selectedIndex)
			v.setBackgroundColor(Color.rgb(255, 140, 0));
		else
			v.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}
	
	public void setSelectedIndex(int newSelectedItemPosition) {
		selectedIndex=newSelectedItemPosition;
		notifyDataSetChanged();		
	}

}
