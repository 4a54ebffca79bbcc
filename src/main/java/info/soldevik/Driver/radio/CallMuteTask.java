package info.soldevik.Driver.radio;

import info.soldevik.Driver.ClientState;

/**
 * Ends the user's own talk when a phone call starts. Runs off the UI thread: it tells the server.
 */
class CallMuteTask implements Runnable {

	final ClientState state;

	CallMuteTask(ClientState state) {
		this.state = state;
	}

	@Override
	public void run() {
		state.stopSpeaking();
	}
}
