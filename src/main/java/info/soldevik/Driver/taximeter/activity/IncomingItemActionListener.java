/*
 * Handles the action dialog for one income entry: choice 0 opens IncomingInputActivity to edit it,
 * choice 1 deletes it.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;
import android.content.Intent;

class IncomingItemActionListener implements DialogInterface.OnClickListener {
	final int itemId;
	final IncomingActivity activity;
	IncomingItemActionListener(IncomingActivity activity,int itemId) {
		this.itemId=itemId;
		this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
			Intent intent=new Intent(activity.getApplicationContext(),IncomingInputActivity.class );
			// The editor receives the row id under the extra key id.
			intent.putExtra("id", itemId);
			activity.startActivity(intent);
			break;

		case 1:
			// Deletion is skipped when the database is missing or closed; after deleting, the list
			// cursor is requeried to drop the row.
			if(activity.database!=null && activity.database.isOpen()){
				activity.database.delete("other_incoming", "_id=?", new String[]{""+itemId});
				activity.adapter.getCursor().requery();
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
		// Every choice, including unlisted indices, ends by closing the dialog.
		dialog.dismiss();
	}

}
