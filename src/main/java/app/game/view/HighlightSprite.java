/*
 * Draws one of three fixed images at offsetX and offsetY for modes 0, 1 and 2; any other mode
 * draws nothing.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import render.TileRenderer;

public final class HighlightSprite extends TileRenderer {
    public HighlightSprite(GameBean gameBean) { super(gameBean); }

    public final void draw(Canvas canvas) {
        // Mode 0 draws an image here, unlike the other sprites shown, where mode 0 draws nothing.
        if (mode == 0) {
            drawImage(canvas, 1, offsetX, offsetY);
            return;
        }
        if (mode == 1) {
            drawImage(canvas, 274, offsetX, offsetY);
            return;
        }
        if (mode == 2) {
            drawImage(canvas, 4, offsetX, offsetY);
        }
    }
}
