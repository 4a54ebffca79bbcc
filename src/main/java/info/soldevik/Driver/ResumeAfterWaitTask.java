package info.soldevik.Driver;

/**
 * Posted to the UI thread by WaitForIdleTask so that updateRadioChannel runs there.
 */
class ResumeAfterWaitTask implements Runnable
{
    final WaitForIdleTask parent;
    ResumeAfterWaitTask(WaitForIdleTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.ctx.updateRadioChannel();
    }
}
