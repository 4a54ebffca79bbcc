/*
 * Feeds an expandable list where each group row is an expense type and its children are the
 * expenses of that type; the child rows are fetched per group by an SQL query bounded by the
 * activity's current date range.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

public class ExpensesTreeAdapter extends SimpleCursorTreeAdapter {
	final ExpensesListActivity activity;
	public ExpensesTreeAdapter(ExpensesListActivity activity, Context context, Cursor cursor, int groupLayout,
			String[] groupFrom, int[] groupTo, int childLayout,
			String[] childFrom, int[] childTo) {
		super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom,
				childTo);
		this.activity=activity;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		Cursor retCur;
		// Without a database no query runs and null is returned, so no child rows are supplied for
		// the group.
		if (activity.database!=null){
			StringBuilder sb=new StringBuilder();
			// Matches id_type to the group's _id and keeps rows whose date lies between dateFrom
			// and dateTo, both rendered with dateParseFormat; between includes both ends.
			sb.append("select date(date) mdate, cost, _id, comments from expenses where id_type=")
			.append(groupCursor.getInt(groupCursor.getColumnIndex("_id")))
			.append(" and (date between '")
			.append(activity.dateParseFormat.format(activity.dateFrom.getTime()))
			.append("' and '")
			.append(activity.dateParseFormat.format(activity.dateTo.getTime()))
			.append("')");
			retCur=activity.database.rawQuery(sb.toString(), new String[]{});
		}
		else
			retCur=null;
		return retCur;
	}

}
