/*
 * Shows the error message from the shared application state as HTML and then clears it, so it
 * shows only once. Both the back key and the exit button send the app broadcast with false before
 * the screen closes.
 */
package info.soldevik.Driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public final class CritErrorActivity extends Activity {
    private ClientState state;

    @Override
    public void onBackPressed() {
        state.sendAppBroadcast(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.criterr);

        state = (ClientState) getApplicationContext();
        ((TextView) findViewById(R.id.msgTV)).setText(Html.fromHtml(state.errorMessage));
        // Once errorMessage is empty, DriverService.updateNotification uses the normal content
        // intent again instead of clearIntent.
        state.errorMessage = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onExitButtonClick(View v) {
        state.sendAppBroadcast(false);
        finish();
    }
}
