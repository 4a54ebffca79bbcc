/*
 * Opens the on-top message screen in a new task, only when the feature is enabled and allowed, not
 * suppressed, not already shown, the app is inactive and no orders are open. It sets onTopShown
 * first, so later runs skip it.
 */
package info.soldevik.Driver;

import android.content.Intent;

class OnTopLauncher extends Thread
{
    final ClientState ctx;
    OnTopLauncher(ClientState ctx)
    {
        super();
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        if (ctx.onTopEnabled && !ctx.isActive() && ctx.onTopAllowed && !ctx.onTopSuppressed && !ctx.onTopShown
                && ctx.orderStore.getOrderCount() == 0)
        {
            ctx.onTopShown = true;
            Intent i = new Intent(ctx, OnTopMsgActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("run_mode", 1);
            ctx.startActivity(i);
        }
    }
}
