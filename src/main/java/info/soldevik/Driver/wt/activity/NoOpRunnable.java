package info.soldevik.Driver.wt.activity;

class NoOpRunnable implements Runnable {

	final CallAnswerReceiver receiver;
	
	NoOpRunnable(CallAnswerReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		
	}
}
