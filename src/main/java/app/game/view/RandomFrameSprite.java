/*
 * Draws one frame from GameConfig.randomFrames: in mode 1 the frame at index; in mode 2 the frame
 * at offset, which also shifts it right by that many units.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;
import render.TileRenderer;

import java.util.Random;

public final class RandomFrameSprite extends TileRenderer {
    public int index;
    public int offset;
    public final Random random = new Random();

    public RandomFrameSprite(GameBean gameBean) {
        super(gameBean);
    }

    public final void draw(Canvas canvas) {
        if (mode == 1) {
            drawImage(canvas, GameConfig.randomFrames[index], offsetX, offsetY);
        } else {
            if (mode != 2) return;
            drawImage(canvas, GameConfig.randomFrames[offset], offsetX + offset, offsetY);
        }
    }
}
