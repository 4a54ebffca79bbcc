/*
 * Thread whose interrupt request only sets a flag, which isInterrupted reports together with the
 * platform's own interrupted status.
 */
package info.soldevik.Driver.wt.looper;

public class InterruptibleThread extends Thread {
          private volatile boolean interrupted;
          public InterruptibleThread (Runnable r) {
            super(r);
            interrupted = false;
          }
          @Override
          public void interrupt() {
            interrupted = true;
          }
          @Override
          public boolean isInterrupted() {
            return interrupted || super.isInterrupted();
          }
}
