/*
 * Plays the advance-order sound and, when a work screen is attached, refreshes its show-order
 * button.
 */
package info.soldevik.Driver;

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
        ClientState.playPlayer(ctx.advOrderPlayer);
		WorkActivity uiContext = ctx.workScreen;
		if (uiContext != null)
		    uiContext.updateShowOrderButton();
    }
}
