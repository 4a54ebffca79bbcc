/*
 * Dismisses the finding-location dialog only when the dialog exists, is showing, and the activity
 * has marked it dismissible; otherwise it does nothing.
 */
package info.soldevik.Driver;

class DialogDismissTask implements Runnable
{
    final WorkActivity ctx;
    DialogDismissTask(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void run()
    {
        if ((ctx.findingLocationDialog != null) && ctx.findingLocationDialog.isShowing())
            if (ctx.dialogDismissible)
                ctx.findingLocationDialog.dismiss();
    }
}
