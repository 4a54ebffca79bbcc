/*
 * Applies a balance update once per update id. A repeated latestID is ignored. A new one stores
 * the amount, posts a MONEY update, plays the cash sound, shows a signed toast and broadcasts
 * operation 4.
 */
package info.soldevik.Driver;

import android.content.Intent;

class MoneyUpdateTask implements Runnable
{
    final ClientState ctx;
    final long latestID;
    final long amount;

    MoneyUpdateTask(ClientState ctx, long latestID, long amount)
    {
        this.ctx = ctx;
        this.latestID = latestID;
        this.amount = amount;
    }

    @Override
    public void run()
    {
        if (latestID != ctx.lastMoneyUpdate)
        {
            ctx.lastMoneyUpdate = latestID;
            ctx.money = this.amount;
            ctx.postUpdate(UpdateEvent.MONEY);
            ClientState.playPlayer(ctx.cashPlayer);
            // The amount is in cents, so 12345 shows as +123.45 and -50 as -0.50.
            ctx.showToast(ctx.getString(R.string.lastMoneyUpdate) + ": " + String.format("%+.2f", this.amount / 100.0D));
            Intent i = new Intent("info.soldevik.Driver.action.FROM_APP");
            i.putExtra("operation", 4);
            ctx.sendBroadcast(i, "info.soldevik.Driver.permission.ALLOW");
        }
    }
}
