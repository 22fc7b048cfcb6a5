/*
 * Draws an icon chosen by mode, either at its natural size or scaled to a size by size square at
 * offsetX and offsetY. Table modes read GameConfig.iconFrames, altFrames or a frameGroup table at
 * index, so index must be in range for that table; the other modes draw a fixed image.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;
import render.TileRenderer;

public final class IconSprite extends TileRenderer {
    public int index;
    public int size;

    public IconSprite(GameBean gameBean) {
        super(gameBean);
    }

    public final void draw(Canvas canvas) {
        int imageId;
        if (mode == 1) {
            drawImage(canvas, GameConfig.iconFrames[index], offsetX, offsetY);
            return;
        } else if (mode == 2) {
            drawImage(canvas, GameConfig.altFrames[index], offsetX, offsetY);
            return;
        } else if (mode == 3) {
            // Modes 3, 8, 9 and 10 only pick the image id here and share the scaled draw at the
            // end of the method.
            imageId = GameConfig.iconFrames[index];
        } else if (mode == 4) {
            drawImageScaled(canvas, 189, offsetX, offsetY, size, size);
            return;
        } else if (mode == 5) {
            drawImageScaled(canvas, 190, offsetX, offsetY, size, size);
            return;
        } else if (mode == 6) {
            drawImageScaled(canvas, 191, offsetX, offsetY, size, size);
            return;
        } else if (mode == 7) {
            drawImageScaled(canvas, GameConfig.altFrames[index], offsetX, offsetY, size, size);
            return;
        } else if (mode == 8) {
            imageId = GameConfig.frameGroupA[index];
        } else if (mode == 9) {
            imageId = GameConfig.frameGroupB[index];
        } else if (mode == 10) {
            imageId = GameConfig.frameGroupC[index];
        } else if (mode == 11) {
            drawImageScaled(canvas, 241, offsetX, offsetY, size, size);
            return;
        } else if (mode == 12) {
            drawImageScaled(canvas, 250, offsetX, offsetY, size, size);
            return;
        } else if (mode == 13) {
            drawImageScaled(canvas, 249, offsetX, offsetY, size, size);
            return;
        } else if (mode == 14) {
            drawImageScaled(canvas, 248, offsetX, offsetY, size, size);
            return;
        } else if (mode == 15) {
            // Mode 15 ignores size: a backing image is shifted by offsetBox[0] and offsetBox[1],
            // then the icon is drawn over it scaled to offsetBox[2] by offsetBox[3].
            int[] offsetBox = GameConfig.offsetBox;
            drawImage(canvas, 291, offsetX + offsetBox[0], offsetY + offsetBox[1]);
            drawImageScaled(canvas, GameConfig.iconFrames[index], offsetX, offsetY, offsetBox[2], offsetBox[3]);
            return;
        } else {
            return;
        }
        drawImageScaled(canvas, imageId, offsetX, offsetY, size, size);
    }
}
