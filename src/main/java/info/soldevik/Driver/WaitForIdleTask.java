package info.soldevik.Driver;

class WaitForIdleTask implements Runnable
{
    final WorkActivity ctx;
    WaitForIdleTask(WorkActivity ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        // wait while the radio is busy or still in the "echo" or a private room
        while (!Thread.currentThread().isInterrupted()
                && (ctx.state.getRoomManager().isArchiveChannel() || ctx.state.getRoomManager().getChannelType().matches("echo|private")))
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // Restores the flag so the loop condition sees it and exits. The radio is then
                // attached anyway.
                Thread.currentThread().interrupt();
            }
        }
        ctx.state.getRoomManager().observeChannel(ctx);
        // Attach runs on this thread; updateRadioChannel is handed to the UI thread.
        ctx.runOnUiThread(new ResumeAfterWaitTask(this));
    }
}
