package info.soldevik.Driver;

/**
 * The show-order button is updated only while the work screen exists.
 */
class DisplayRefreshTask implements Runnable
{
    final ClientState ctx;
    DisplayRefreshTask(ClientState ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        ClientState.refreshDisplay(ctx.orderDisplay);
		WorkActivity uiContext = ctx.workActivity;
		if (uiContext != null)
		    uiContext.updateShowOrderButton();
    }
}
