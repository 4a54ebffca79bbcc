package info.soldevik.Driver.wt.looper;

import java.lang.ref.WeakReference;

/**
 * Wrapper to keep reference to the runnable with weak link.
 * When this task is executed, it removes itself from the list.
 */
class WeakTask implements Runnable {
    private final WeakReference<Runnable> runnableRef;
    private final WeakReference<TaskNode> nodeRef;

    WeakTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
        this.runnableRef = runnableRef;
        this.nodeRef = nodeRef;
    }

    @Override
    public void run() {
        Runnable r = runnableRef.get();
        TaskNode n = nodeRef.get();
        // Unlinks before running, so a removeCallbacks call made from inside r no longer finds
        // this task.
        if (n != null) {
            n.unlink();
        }
        // If the runnable was collected, nothing runs.
        if (r != null) {
            r.run();
        }
    }
}
