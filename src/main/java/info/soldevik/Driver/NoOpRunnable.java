/*
 * Runnable whose run does nothing; it only keeps the listener it was given.
 */
package info.soldevik.Driver;

class NoOpRunnable implements Runnable {
  final ConfirmClickListener listener;
  NoOpRunnable(ConfirmClickListener ccl) {
    listener = ccl;
  }
  @Override
  public void run() {
  }
}
