/*
 * Builds, from one Resources object, the bitmaps and Paint objects used to draw map markers and
 * their labels. Text sizes are multiplied by the display density, so they stay 14 dp on any
 * screen. The five indexed colours come from three parallel channel tables, and each index gets
 * both a bold, centred text paint and a 3-pixel stroke paint.
 */
package info.soldevik.Driver;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

final class MapMarkerPaints {
    /**
     * The three tables are read together by index, so each must hold five entries, matching the
     * loop bound and the sizes of the paint arrays.
     */
    private static final int[] redChannels = { 0xFF, 0x00, 0x00, 0xFF, (0x6E) };
    private static final int[] greenChannels = { 0x00, 0x64, 0x00, 0x00, (0x5D) };
    private static final int[] blueChannels = { 0x00, 0x00, 0xFF, 0xFF, (0x12) };
    final Paint[] strokePaints = new Paint[5];
    final Paint[] textPaints = new Paint[5];
    final Paint blackPaint;
    final Paint translucentRedPaint;
    final Paint greyPaint;
    final Paint redTextPaint;
    final Paint greenTextPaint;
    final Bitmap pointBitmap;
    final Bitmap currentPositionBitmap;
    final Bitmap emergPositionBitmap;
    /**
     * Uses integer division, so an icon 49 pixels wide gives 24.
     */
    final int halfIconWidth;

    MapMarkerPaints(Resources res)
    {
        // Pixels per dp; at a density of 2.0 the 14f text size becomes 28 pixels.
        float scale = res.getDisplayMetrics().density;
        pointBitmap = BitmapFactory.decodeResource(res, R.drawable.point);
        currentPositionBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_current_position);
        emergPositionBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_emerg_position);
        this.halfIconWidth = currentPositionBitmap.getWidth() / 2;
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        translucentRedPaint = new Paint();
        // An alpha of 100 out of 255 makes this fill about 40 percent opaque.
        translucentRedPaint.setARGB(100, 255, 60, 60);
        translucentRedPaint.setAntiAlias(true);
        greyPaint = new Paint();
        greyPaint.setARGB(220, 110, 110, 110);
        greyPaint.setAntiAlias(true);
        redTextPaint = new Paint();
        redTextPaint.setARGB(255, 255, 0, 0);
        redTextPaint.setTextSize(14f * scale);
        redTextPaint.setFakeBoldText(true);
        redTextPaint.setTextAlign(Paint.Align.CENTER);
        redTextPaint.setAntiAlias(true);
        greenTextPaint = new Paint();
        greenTextPaint.setARGB(255, 0, 100, 0);
        greenTextPaint.setTextSize(14f * scale);
        greenTextPaint.setFakeBoldText(true);
        greenTextPaint.setTextAlign(Paint.Align.CENTER);
        greenTextPaint.setAntiAlias(true);
        for(int i = 0; i < 5; i++)
        {
            Paint paint = new Paint();
            paint.setARGB(255, redChannels[i], greenChannels[i], blueChannels[i]);
            paint.setTextSize(14f * scale);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            textPaints[i] = paint;
            Paint stroke = new Paint();
            stroke.setARGB(255, redChannels[i], greenChannels[i], blueChannels[i]);
            stroke.setAntiAlias(true);
            stroke.setStyle(Paint.Style.STROKE);
            // The stroke width is not scaled by density, unlike the text sizes.
            stroke.setStrokeWidth(3f);
            strokePaints[i] = stroke;
        }
    }
}
