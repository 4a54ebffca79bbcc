/*
 * Binds rows of the tariff table to list items. newView inflates the layout given to the
 * constructor, and bindView fills each view from the cursor's current row with the tariff name and
 * the state of the lock icon.
 */
package info.soldevik.Driver.taximeter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import info.soldevik.Driver.R;

public class TariffCursorAdapter extends SimpleCursorAdapter {

	private final int layoutId;

	public TariffCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		layoutId = layout;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		TextView tan = view.findViewById(R.id.tvTariffName);
		tan.setText(name);
		// ivLock
		if (id <= 10) {
			// Ids up to 10 cover the default tariffs that the database helper inserts with ids
			// 1-10, so those rows show the lock icon.
			view.findViewById(R.id.ivLock).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ivLock).setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The inflated view is not attached to the parent; the list adds it, and bindView fills
		// it.
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

}
