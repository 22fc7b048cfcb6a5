package drawing;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import render.DisplayScale;

public final class CanvasUtil {
    private CanvasUtil() {
    }

    /** Draws at layout position x, y with a pixel width and height. */
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height, DisplayScale scale) {
        int left = (int) (x * scale.scaleX);
        int top = (int) (y * scale.scaleY);
        drawable.setBounds(left, top, left + width, top + height);
        canvas.save();
        drawable.draw(canvas);
        canvas.restore();
    }
}
