package info.soldevik.Driver.wt.activity;

/**
 * Runs on a new thread after the block input is accepted.
 */
class BlockRunnable implements Runnable {

	final BlockClickListener listener;
	
	BlockRunnable(BlockClickListener lst)
	{
		listener = lst;
	}
	
	@Override
	public void run() {
		
		if (listener.listener.activity.clientState.getRoomManager() != null)
		{
			// no block request is sent here
		}
	}
	
}
