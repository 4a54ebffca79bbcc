/*
 * Doubly linked list of posted runnables, where a node with a null task acts as the head and new
 * nodes go right after it, so the newest node is found first. All nodes share one lock. find calls
 * unlink while holding it, which works because the dispatcher supplies a reentrant lock.
 */
package info.soldevik.Driver.wt.looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;

/**
 * The link in a double-linked list of posted tasks. Its handle refers to the task
 * and to this link only weakly.
 */
class TaskNode {
    TaskNode prev;
    TaskNode next;
    final Runnable task;
    final WeakTask handle;
    Lock lock;

    public TaskNode(Lock lock, Runnable task) {
        this.task = task;
        this.lock = lock;
        // The handle refers to the task and to this node weakly, so the queued handle alone keeps
        // neither of them reachable.
        this.handle = new WeakTask(new WeakReference<Runnable>(task), new WeakReference<TaskNode>(this));
    }

    public WeakTask unlink() {
        lock.lock();
        try {
            if (prev != null) {
                prev.next = next;
            }
            if (next != null) {
                next.prev = prev;

            }
            prev = null;
            next = null;
        } finally {
            lock.unlock();
        }
        return handle;
    }

    public WeakTask find(Runnable r) {
        lock.lock();
        try {
            TaskNode node = next;
            while (node != null) {
                // Identity comparison: an equal but distinct runnable is not matched.
                if (node.task == r) {
                    return node.unlink();
                }
                node = node.next;
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    public void insertAfter(TaskNode next) {
        lock.lock();
        try {
            if (this.next != null) {
                this.next.prev = next;
            }
            next.next = this.next;
            this.next = next;
            next.prev = this;
        } finally {
            lock.unlock();
        }
    }
}
