/*
 * Closes the owning WorkActivity whenever the dialog this listener is attached to is cancelled.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener
{
    final WorkActivity parent;
    CancelFinishListener(WorkActivity parent)
    {
        this.parent = parent;
    }

	@Override
	public void onCancel(DialogInterface dialog)
	{
		parent.finish();
	}
}
