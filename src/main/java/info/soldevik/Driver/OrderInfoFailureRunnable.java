package info.soldevik.Driver;

class OrderInfoFailureRunnable implements Runnable {
	final ClientState state;

	OrderInfoFailureRunnable(ClientState s) {
		state = s;
	}

	@Override
	public void run() {
		state.setError(true);
		state.showError(state.getString(R.string.orderInfoFailed));
	}
}
