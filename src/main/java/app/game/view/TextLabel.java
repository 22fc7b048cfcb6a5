/*
 * Draws one text line at the renderer offset in a style chosen by mode. Mode 1 draws text with
 * paint 2, mode 2 layers paints 12 and 11, and mode 3 layers paints 14 and 13 over the formatted
 * count. Any other mode draws nothing.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import render.TileRenderer;

import format.NumberFormatter;

public final class TextLabel extends TileRenderer {
    public String countText;
    public String text;

    public TextLabel(final GameBean globalBean) {
        super(globalBean);
        // The count starts as "0", so mode 3 shows text before setCountText is first called.
        this.countText = "0";
    }

    public final void draw(final Canvas canvas) {
        if (this.mode == 1) {
            this.drawText(canvas, this.text, this.offsetX, this.offsetY, this.getPaint(2));
            return;
        }
        if (this.mode == 2) {
            this.drawText(canvas, this.text, this.offsetX, this.offsetY, this.getPaint(12));
            this.drawText(canvas, this.text, this.offsetX, this.offsetY, this.getPaint(11));
            return;
        }
        if (this.mode == 3) {
            this.drawText(canvas, this.countText, this.offsetX, this.offsetY, this.getPaint(14));
            this.drawText(canvas, this.countText, this.offsetX, this.offsetY, this.getPaint(13));
        }
    }

    public final void setCountText(final int count) {
        // The count is turned into text through NumberFormatter and then shown by mode 3.
        this.countText = NumberFormatter.format(count, "");
    }
}
