/*
 * Handler that passes each delivered message to a weakly held callback, so queued messages never
 * keep that callback reachable.
 */
package info.soldevik.Driver.wt.looper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CallbackHandler extends Handler {
    private final WeakReference<Handler.Callback> callbackRef;

    CallbackHandler() {
        super();
        this.callbackRef = null;
    }

    CallbackHandler(final WeakReference<Handler.Callback> callbackRef) {
        super();
        this.callbackRef = callbackRef;
    }

    @Override
    public void handleMessage(Message m) {
        // Without a reference, or once the callback has been collected, the message is dropped
        // with no effect.
        if (this.callbackRef != null) {
            final Handler.Callback c = callbackRef.get();
            if (c != null) {
                c.handleMessage(m);
            }
        }
    }

}
