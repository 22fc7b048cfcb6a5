/*
 * Draws text at offsetX and offsetY in mode 1 only, painting it twice at the same point: paint 24
 * first and paint 23 over it.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import render.TileRenderer;

public final class TextSprite extends TileRenderer {
    public String text = "";

    public TextSprite(GameBean gameBean) { super(gameBean); }

    public final void draw(Canvas canvas) {
        if (mode == 1) {
            drawText(canvas, text, offsetX, offsetY, getPaint(24));
            drawText(canvas, text, offsetX, offsetY, getPaint(23));
        }
    }
}
