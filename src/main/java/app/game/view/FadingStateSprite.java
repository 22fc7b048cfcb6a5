/*
 * Draws one of many images chosen by mode, showing most of them at half opacity for their first
 * five draws. drawState maps a mode to an image id and calls drawFrame, which counts draws in
 * frameCount. A few modes call drawImage directly and always appear at full opacity. frameCount is
 * shared by every mode, so reset must be called when a new state is shown for the half-opacity
 * phase to run again.
 */
package app.game.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.game.core.GameBean;

import drawing.CanvasUtil;
import render.StyledPaint;
import render.TileRenderer;

public final class FadingStateSprite extends TileRenderer {
    public boolean active;
    public int frameCount;
    /**
     * drawState sets this paint's alpha for mode 4 but never creates it, so it must be assigned
     * before mode 4 is drawn.
     */
    public StyledPaint paint;

    public FadingStateSprite(GameBean gameBean) {
        super(gameBean);
    }

    // The first five frames are drawn half transparent.
    public final void drawFrame(Canvas canvas, int imageId) {
        if (frameCount < 5) {
            // frameCount stops growing at 5, after which every call takes the full-opacity path.
            frameCount++;
            int drawX = offsetX;
            int drawY = offsetY;
            Drawable drawable = loadDrawable(imageId);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setAlpha(125);
            CanvasUtil.drawDrawable(canvas, drawable, drawX, drawY, width, height, scale);
            // Alpha goes back to 255 so later draws of the same drawable are not left half
            // transparent.
            drawable.setAlpha(255);
            return;
        }
        drawImage(canvas, imageId, offsetX, offsetY);
    }

    public final void drawState(Canvas canvas) {
        switch (mode) {
            case 1:
                drawFrame(canvas, 3);
                return;
            case 2:
                drawFrame(canvas, 5);
                return;
            case 3:
                drawFrame(canvas, 8);
                return;
            case 4:
                // Mode 4 shares the five-draw count with drawFrame but draws a 230 by 100 rounded
                // rectangle instead of an image.
                if (frameCount < 5) {
                    frameCount++;
                    paint.setAlpha(125);
                } else {
                    paint.setAlpha(255);
                }
                drawRoundRect(canvas, offsetX, offsetY, 230, 100, paint);
                return;
            case 5:
                drawFrame(canvas, 9);
                return;
            case 6:
                drawFrame(canvas, 11);
                return;
            case 7:
                drawFrame(canvas, 12);
                return;
            case 8:
                drawFrame(canvas, 13);
                return;
            case 9:
                drawFrame(canvas, 278);
                return;
            case 10:
                drawFrame(canvas, 279);
                return;
            case 11:
                drawFrame(canvas, 282);
                return;
            case 12:
                drawFrame(canvas, 275);
                return;
            case 13:
                drawFrame(canvas, 276);
                return;
            case 14:
                drawFrame(canvas, 280);
                return;
            case 15:
                drawFrame(canvas, 281);
                return;
            case 16:
                // Modes 16 to 19 and 21 skip drawFrame, so they neither fade nor advance
                // frameCount.
                drawImage(canvas, 283, offsetX, offsetY);
                return;
            case 17:
                drawImage(canvas, 284, offsetX, offsetY);
                return;
            case 18:
                drawImage(canvas, 285, offsetX, offsetY);
                return;
            case 19:
                drawImage(canvas, 286, offsetX, offsetY);
                return;
            case 20:
                drawFrame(canvas, 287);
                return;
            case 21:
                drawImage(canvas, 288, offsetX, offsetY);
                return;
            case 22:
                drawFrame(canvas, 289);
                return;
            case 23:
                drawFrame(canvas, 290);
                return;
            case 24:
                drawFrame(canvas, 10);
                return;
            default:
                return;
        }
    }

    /**
     * Restarts the half-opacity phase for the next five draws and marks the sprite active.
     */
    public final void reset() {
        active = true;
        frameCount = 0;
    }
}
