/*
 * Calls startSpeaking on the shared client state; its log lines mark entry and exit along with the
 * running thread.
 */
package info.soldevik.Driver;

import android.util.Log;

class TalkStartTask implements Runnable
{
    final WorkActivity ctx;
    TalkStartTask(WorkActivity ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        Log.v("w201", "btntalk 3 enter " + Thread.currentThread().toString());
        ctx.state.startSpeaking();
        Log.v("w201", "btntalk 3 exit " + Thread.currentThread().toString());
    }
}
