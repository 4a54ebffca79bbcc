/*
 * Stops speaking at once, with no delay. An exception from stopSpeaking is printed and not
 * rethrown, so the exit log line still appears.
 */
package info.soldevik.Driver;

import android.util.Log;

class TalkStopTask implements Runnable
{
    final WorkActivity ctx;
    TalkStopTask(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    @Override
    public void run()
    {
        Log.v("w201", "btntalk 2 enter " + Thread.currentThread().toString());
        try
        {
            ctx.state.stopSpeaking();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.v("w201", "btntalk 2 exit " + Thread.currentThread().toString());
    }
}
