/*
 * Shows a long toast through the application context, with the text as the app name, a colon and a
 * space, then the message.
 */
package info.soldevik.Driver;

import android.widget.Toast;

class ToastRunnable implements Runnable {
  final ClientState q;
  final String message;
  ToastRunnable(ClientState client, String msg) {
    q = client;
    message = msg;
  }

  @Override
  public void run() {
    Toast.makeText(q.getApplicationContext(),
        q.getString(R.string.app_name) + ": " + message,
        Toast.LENGTH_LONG).show();
  }
}
