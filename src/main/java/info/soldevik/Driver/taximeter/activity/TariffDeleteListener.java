/*
 * Handles a tariff action dialog: choice 0 deletes the tariff with the given id unless it is one
 * of the protected low ids, then requeries the caller's cursor so the list updates.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import info.soldevik.Driver.R;

class TariffDeleteListener implements DialogInterface.OnClickListener {
	final TariffSettingsActivity activity;
	final int itemId;
	final Cursor cursor;
	TariffDeleteListener(TariffSettingsActivity activity, int itemId, Cursor cursor) {
		this.activity=activity;
		this.itemId=itemId;
		this.cursor=cursor;
	}
	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
			 // проверить, не предустановленный ли это тариф
			if (itemId <= 10) {
				// Ids up to 10 are refused with a long toast, and nothing is deleted.
				Toast.makeText(activity.getApplicationContext(), R.string.msgCantDelPredTarif, Toast.LENGTH_LONG).show();
				break;
			}
			// удаляем тариф
			activity.database.delete("tariff", "_id=?",
					new String[] { "" + itemId });
			// Reloads the cursor given at construction so the deleted row leaves the list.
			cursor.requery();
			break;
		}

	}

}
