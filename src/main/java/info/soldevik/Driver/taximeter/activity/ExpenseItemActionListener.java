/*
 * Acts on the menu choice for the single expense id given at construction. Item 0 opens the input
 * screen with that id under "id", and item 1 deletes the row and refreshes the list.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ExpenseItemActionListener implements
            DialogInterface.OnClickListener {
        final ExpensesListActivity activity;
        final int expenseId;

        ExpenseItemActionListener(final ExpensesListActivity act, final int id) {
            this.activity = act;
            this.expenseId = id;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
                case 0:
                    final Intent intent = new Intent(activity.getApplicationContext(),
                            ExpensesInputActivity.class);
                    intent.putExtra("id", expenseId);
                    activity.startActivity(intent);
                    break;
                case 1:
                    // When the database is null or closed, the delete is skipped without notice,
                    // but the dialog still closes.
                    if ((activity.database != null) && activity.database.isOpen()) {
                        activity.database.delete("expenses", "_id=?",
                                new String[]{"" + expenseId});
                        // Requerying the adapter's own cursor drops the deleted row from the list
                        // without building a new adapter.
                        activity.adapter.getCursor().requery();
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
            }

            dialog.dismiss();
        }
    }
