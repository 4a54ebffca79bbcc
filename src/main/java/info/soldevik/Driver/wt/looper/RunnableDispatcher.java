/*
 * Posts runnables to a handler on the constructing thread's looper. Each runnable is wrapped by a
 * weak task whose node is first inserted into a lock-guarded list that starts at a sentinel head.
 * When a wrapper runs, it unlinks its node and then runs the runnable. removeCallbacks looks the
 * runnable up in that list to find which wrapper to cancel. Messages go straight to the handler,
 * which forwards them to the optional callback.
 */
package info.soldevik.Driver.wt.looper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Posts runnables to a {@link Handler} through wrappers that refer to them only weakly,
 * and passes messages to an optional, weakly held callback.
 */
public class RunnableDispatcher {
    private Lock lock;
    final TaskNode head;

    /**
     * Strong reference kept so that the handler's weak reference to the callback stays set while
     * this dispatcher is reachable.
     */
    private final Handler.Callback callback;
    private final CallbackHandler handler;

    public RunnableDispatcher() {
        this.lock = new ReentrantLock();
        this.head = new TaskNode(lock, null);
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public RunnableDispatcher(final Handler.Callback callback) {
        this.lock = new ReentrantLock();
        this.head = new TaskNode(lock, null);
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<>(callback));
    }

    private WeakTask wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        TaskNode node = new TaskNode(this.lock, r);
        head.insertAfter(node);
        return node.handle;
    }

    public final boolean sendEmptyMessage(int what) {
        return this.handler.sendEmptyMessage(what);
    }

    public final boolean sendMessage(Message msg) {
        return this.handler.sendMessage(msg);
    }

    public final boolean post(Runnable r) {
        WeakTask task = wrap(r);
        return this.handler.post(task);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        WeakTask task = wrap(r);
        return this.handler.postDelayed(task, delayMillis);
    }

    /**
     * Matching is by identity, and each call unlinks and cancels only the most recently posted
     * wrapper for r.
     */
    public final void removeCallbacks(Runnable r) {
        WeakTask t = head.find(r);
        if (t != null) {
            this.handler.removeCallbacks(t);
        }
    }
}
