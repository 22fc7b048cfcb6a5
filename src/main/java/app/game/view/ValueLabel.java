/*
 * Draws a label chosen by mode, all with paint 25 or as images. Modes 1, 2, 4 and 5 draw fixed
 * config texts, mode 6 draws the formatted value, and modes 7 and 8 draw level images. Mode 9
 * either shows image 277 with a badge or, when visible is set, draws its child sprites instead.
 * Any other mode draws nothing.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;

import format.NumberFormatter;

import render.TileRenderer;

public final class ValueLabel extends TileRenderer {
    public String valueText;
    public StatusIconSprite[] children;
    public boolean visible;
    public int subIndex;
    public int level;

    public ValueLabel(final GameBean globalBean) {
        super(globalBean);
        // The value text defaults to "100" until setValueText replaces it.
        this.valueText = "100";
    }

    public final void draw(final Canvas canvas) {
        if (this.mode == 1) {
            this.drawText(canvas, GameConfig.labelModeOneText, this.offsetX, this.offsetY, this.getPaint(25));
        }
        else if (this.mode == 2) {
            this.drawText(canvas, GameConfig.labelModeTwoText, this.offsetX, this.offsetY, this.getPaint(25));
        }
        else if (this.mode == 4) {
            this.drawText(canvas, GameConfig.labelModeFourText, this.offsetX, this.offsetY, this.getPaint(25));
        }
        else if (this.mode == 5) {
            this.drawText(canvas, GameConfig.referenceText, this.offsetX, this.offsetY, this.getPaint(25));
        }
        else if (this.mode == 6) {
            this.drawText(canvas, this.valueText, this.offsetX, this.offsetY, this.getPaint(25));
        }
        else if (this.mode == 7) {
            // level indexes levelImages here, and mode 8 uses the same index into levelAltImages.
            this.drawImage(canvas, GameConfig.levelImages[this.level], this.offsetX, this.offsetY);
        }
        else if (this.mode == 8) {
            this.drawImage(canvas, GameConfig.levelAltImages[this.level], this.offsetX, this.offsetY);
        }
        else if (this.mode == 9) {
            // When visible is false, the badge is picked by subIndex, not level, and placed at
            // levelIconOffset from the base image.
            if (!this.visible) {
                this.drawImage(canvas, 277, this.offsetX, this.offsetY);
                this.drawImage(canvas, GameConfig.levelImages[this.subIndex], this.offsetX + GameConfig.levelIconOffset[0], this.offsetY + GameConfig.levelIconOffset[1]);
            }
            else {
                // When visible is true, children are drawn in array order, and the array is read
                // without a null check.
                for (final StatusIconSprite child : this.children) {
                    child.draw(canvas);
                }
            }
        }
    }

    public final void setValueText(final int value) {
        this.valueText = NumberFormatter.format(value, "");
    }
}
