/*
 * Shows an elapsed pause as a row of digit images under a header for the pause type, with a button
 * that closes the screen with RESULT_OK. onCreate decodes twelve glyph bitmaps into a static
 * cache, reads startValue and pauseType from the intent, draws "00:00:00" and starts a one-second
 * timer whose task receives this activity. showValue rebuilds the digit row from any string using
 * the cache. onDestroy cancels the timer and recycles the cached bitmaps, so loadBitmaps must run
 * again before glyphs can be drawn.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ShowPauseDialog extends BaseDriverActivity {

    private Timer timer;
    private TimerTask timerTask;
    /**
     * From the "startValue" extra, default 0, and carried across recreation in the saved state
     * bundle.
     */
    long startValue = 0;
    /**
     * true selects the choiceFree header text, false the choisePaid one.
     */
    private boolean pauseType = false;
    private TextView headerView;

    /**
     * Static, so it outlives each activity instance; keys are the characters '0' to '9', '.' and
     * ':'.
     */
    private final static HashMap<Character, Bitmap> bitmapCache = new HashMap<>(12);

    /**
     * Builds one wrap-content image with a 5-pixel left margin. Only alphaIndex 0 gets a bitmap; a
     * character with no cached bitmap, or a recycled one, is logged under tag w201 and yields an
     * empty view.
     */
    private static ImageView createDigitView(Character digit, int alphaIndex, Context ctx) {
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iParams.setMargins(5, 0, 0, 0);
        ImageView i = new ImageView(ctx);

        i.setLayoutParams(iParams);
        i.setAdjustViewBounds(true);
        if (alphaIndex == 0) {
            boolean ok = false;
            if (bitmapCache.containsKey(digit)) if (!bitmapCache.get(digit).isRecycled()) {
                i.setImageBitmap(bitmapCache.get(digit));
                ok = true;
            }
            if (!ok) Log.v("w201", digit.toString());
        }
        return i;
    }

    /**
     * Both objects are created by startTimer, which onCreate calls, so this relies on onCreate
     * having finished.
     */
    private void stopTimer() {
        timerTask.cancel();
        timer.cancel();
    }

    /**
     * Clears the target layout and adds one view per character in order; a comma becomes '.'
     * first, so "12,50" uses the dot glyph.
     */
    void showValue(int viewID, String value, int alphaIndex) {
        LinearLayout dLayout = (LinearLayout) findViewById(viewID);
        dLayout.removeAllViews();
        value = value.replace(',', '.');
        for (int i = 0; i < value.length(); i++)
            dLayout.addView(createDigitView(value.charAt(i), alphaIndex, this));
    }

    private void startTimer(Activity mainActivity) {
        timer = new Timer();
        timerTask = new PauseTimerTask(this, mainActivity);
        // First run after one second, then every second at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * Expects all twelve keys filled by loadBitmaps, and skips any bitmap that is already
     * recycled.
     */
    private void recycleBitmaps() {
        for (int i = 0; i <= 9; i++) {
            if (!bitmapCache.get(Character.forDigit(i, 10)).isRecycled()) bitmapCache.get(Character.forDigit(i, 10)).recycle();
        }
        if (!bitmapCache.get(Character.valueOf('.')).isRecycled()) bitmapCache.get (Character.valueOf('.')).recycle();
        if (!bitmapCache.get(Character.valueOf(':')).isRecycled()) bitmapCache.get(Character.valueOf(':')).recycle();
    }

    private void loadBitmaps() {
        // Positions 0 to 9 hold the digit drawables, 10 the dot glyph and 11 the colon glyph; the
        // order matters because the loop index picks the entry directly.
        final int[] digitsDrawables = {R.drawable.d0, R.drawable.d1, R.drawable.d2, R.drawable.d3,
                R.drawable.d4, R.drawable.d5, R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9,
                R.drawable.ddot, R.drawable.dddot};

        for (int val = 0; val <= 9; val++) {
            // Character.forDigit(val, 10) yields '0' to '9', the same keys showValue looks up for
            // digit characters.
            bitmapCache.put(Character.forDigit(val, 10), BitmapFactory.decodeResource(getResources(), digitsDrawables[val]));
        }
        bitmapCache.put(Character.valueOf('.'), BitmapFactory.decodeResource(getResources(), digitsDrawables[10]));
        bitmapCache.put(Character.valueOf(':'), BitmapFactory.decodeResource(getResources(), digitsDrawables[11]));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("w201", "create");
        // Bitmaps load before showValue below, otherwise every glyph would be logged and left
        // blank; setContentView must also come before showValue, since it looks up llPause.
        loadBitmaps();
        Intent ie=getIntent();
        if (ie != null) {
            startValue = ie.getLongExtra("startValue", 0);
            pauseType = ie.getBooleanExtra("pauseType", false);
        }
        setContentView(R.layout.pause_show_dialog);

        try {
            // Any exception while drawing the initial value is printed and onCreate carries on.
            this.showValue(R.id.llPause, "00:00:00", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button btn;

        btn=findViewById(R.id.btnClose);
        btn.setText(R.string.btnFinish);

        headerView = findViewById(R.id.lblHeader);
        headerView.setText(pauseType ? R.string.choiceFree : R.string.choisePaid);
        // The timer starts only after the layout and header are ready.
        this.startTimer(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("w201", "destroy");
        // The timer stops before the bitmaps are recycled.
        this.stopTimer();
        this.recycleBitmaps();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.startValue = state.getLong("startValue");
        this.pauseType = state.getBoolean("pauseType");
        // onCreate has already bound headerView, so the header can be reset to the restored pause
        // type.
        headerView.setText(pauseType ? R.string.choiceFree : R.string.choisePaid);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong("startValue", startValue);
        state.putBoolean("pauseType", pauseType);
    }
}
