/*
 * Waits half a second on its own thread and then stops speaking. Any exception, including an
 * interrupt during the sleep, is only printed, and an interrupt skips the stop.
 */
package info.soldevik.Driver;

import android.util.Log;

class TalkDelayedStop implements Runnable
{
    final WorkActivity ctx;
    TalkDelayedStop(WorkActivity ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        Log.v("w201", "btntalk 1 enter " + Thread.currentThread().toString());
        try
        {
            Thread.sleep(500);
            ctx.state.stopSpeaking();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.v("w201", "btntalk 1 exit " + Thread.currentThread().toString());
    }
}
