/*
 * Starts speaking through the shared client state, with verbose log lines around the call that
 * name the current thread.
 */
package info.soldevik.Driver;

import android.util.Log;

class TalkDownTask implements Runnable
{
    final WorkActivity ctx;
    TalkDownTask(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void run()
    {
        Log.v("w201", "btntalk down 1 enter " + Thread.currentThread().toString());
        ctx.state.startSpeaking();
        Log.v("w201", "btntalk down 1 exit " + Thread.currentThread().toString());
    }
}
