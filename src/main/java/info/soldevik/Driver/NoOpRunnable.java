package info.soldevik.Driver;

/**
 * Keeps a reference to the listener; its run does no work.
 */
class NoOpRunnable implements Runnable {
  final ConfirmClickListener v;
  NoOpRunnable(ConfirmClickListener ccl) {
    v = ccl;
  }
  @Override
  public void run() {
  }
}
