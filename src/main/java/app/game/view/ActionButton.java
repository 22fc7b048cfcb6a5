/*
 * Draws a square button in modes 1 and 2 and nothing in any other mode. It draws a frame in
 * iconPaint, then a 100×100 face whose paint and icon image depend on the pressed flag and the
 * mode, then the label. The offsets come from the inherited renderer state.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;

import render.StyledPaint;
import render.TileRenderer;

public final class ActionButton extends TileRenderer {
    public String label;
    public boolean pressed;
    public StyledPaint iconPaint;

    public ActionButton(final GameBean globalBean) {
        super(globalBean);
    }

    public final void draw(final Canvas canvas) {
        if (this.mode == 2 || this.mode == 1) {
            // The frame starts 6 units up and left of the face and is 112 wide, so it extends 6
            // units past the 100-unit face on every side.
            this.drawRoundRect(canvas, this.offsetX - 6, this.offsetY - 6, 112, 112, this.iconPaint);
            if (this.pressed) {
                // Pressed and unpressed faces differ only in paint (10 vs 8) and icon image (18/16
                // vs 17/15). The icon position depends only on the mode.
                this.drawRoundRect(canvas, this.offsetX, this.offsetY, 100, 100, this.getPaint(10));
                // Mode 1 places its icon with the active offset pair; mode 2 uses the plain offset
                // pair.
                if (this.mode == 1) {
                    this.drawImage(canvas, 18, this.offsetX + GameConfig.buttonIconOffsetActive[0], this.offsetY + GameConfig.buttonIconOffsetActive[1]);
                } else {
                    this.drawImage(canvas, 16, this.offsetX + GameConfig.buttonIconOffset[0], this.offsetY + GameConfig.buttonIconOffset[1]);
                }
            } else {
                this.drawRoundRect(canvas, this.offsetX, this.offsetY, 100, 100, this.getPaint(8));
                if (this.mode == 1) {
                    this.drawImage(canvas, 17, this.offsetX + GameConfig.buttonIconOffsetActive[0], this.offsetY + GameConfig.buttonIconOffsetActive[1]);
                } else {
                    this.drawImage(canvas, 15, this.offsetX + GameConfig.buttonIconOffset[0], this.offsetY + GameConfig.buttonIconOffset[1]);
                }
            }
            // The label is drawn twice at the same point, paint 38 first and paint 37 over it, so
            // the second paint forms the top layer.
            this.drawText(canvas, this.label, this.offsetX + GameConfig.buttonLabelOffset[0], this.offsetY + GameConfig.buttonLabelOffset[1], this.getPaint(38));
            this.drawText(canvas, this.label, this.offsetX + GameConfig.buttonLabelOffset[0], this.offsetY + GameConfig.buttonLabelOffset[1], this.getPaint(37));
        }
    }
}
