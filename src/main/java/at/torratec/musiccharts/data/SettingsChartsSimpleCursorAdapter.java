/*
 * Binds each chart row of a cursor to a settings row showing the chart's name, a flag icon and a
 * checkbox for its display column. getView reads the cursor at the requested position itself,
 * bypassing the from/to mapping, and inflates settings_charts_list_row when no recycled view is
 * given.
 */
package at.torratec.musiccharts.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import at.torratec.musiccharts.R;
import at.torratec.musiccharts.db.DBManager;

public class SettingsChartsSimpleCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private Cursor c;
	private DBManager db;

	public SettingsChartsSimpleCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to, DBManager dbMan) {
		// The layout argument is not forwarded; 0 is passed because getView inflates its own row
		// layout.
		super(context, 0, c, from, to);
		this.c = c;
		this.context = context;
		this.db = dbMan;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.settings_charts_list_row, null);
		}
		// The shared cursor is moved on every call, so the column reads below depend on this step.
		c.moveToPosition(position);
		String name = c.getString(c.getColumnIndex("name"));
		String flag = c.getString(c.getColumnIndex("flag"));
		String display = c.getString(c.getColumnIndex("display"));
		TextView topText = (TextView) v.findViewById(R.id.toptext2);
		ImageView iv = (ImageView) v.findViewById(R.id.icon2);
		topText.setText(name);
		// flag icons are looked up by name as drawable "flag_<code>"
		int resID = context.getResources().getIdentifier(
				"flag_" + flag, "drawable",
				context.getPackageName());
		iv.setImageResource(resID);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
		// Both states are set explicitly because a recycled row may still hold the previous
		// chart's checkbox state; only the exact string "1" counts as checked.
		if (display.equals("1"))
			cb.setChecked(true);
		else
			cb.setChecked(false);
		return v;
	}
}
