/*
 * Draws a panel with a label and, in modes 1 and 3, eight coloured circles moving around a point
 * inside it. update advances the shared angle and recomputes orbitPoints, and draw reads them, so
 * update must run between frames for the circles to move. Until its first call in mode 1 or 3,
 * every circle sits at offsetX, offsetY.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;
import render.DisplayScale;
import render.StyledPaint;
import render.TileRenderer;

public final class OrbitSprite extends TileRenderer {
    public float angle;
    public final int[][] orbitPoints;
    public final float angleStep;

    public OrbitSprite(GameBean gameBean) {
        super(gameBean);
        orbitPoints = new int[8][2]; // 8 points, each with x and y coordinates
        // Eight steps of a quarter pi make one full turn, spacing the points evenly.
        angleStep = 0.7853982F; // Math.PI / 4
    }

    // Drawing method
    public final void draw(Canvas canvas) {
        // Modes 1 and 3: background, panel, label and orbiting points
        if (mode == 3 || mode == 1) {
            // Draw background rectangle
            drawRect(canvas, 0.0f, 0.0f, DisplayScale.LAYOUT_WIDTH, DisplayScale.LAYOUT_HEIGHT, getPaint(7));

            // Draw panel
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));

            if (mode == 1) {
                drawText(canvas, GameConfig.labelOn,
                        offsetX + GameConfig.labelOffset[0], offsetY + GameConfig.labelOffset[1],
                        getPaint(4));
            } else if (mode == 3) {
                drawText(canvas, GameConfig.labelOff,
                        offsetX + GameConfig.labelOffset[0], offsetY + GameConfig.labelOffset[1],
                        getPaint(4));
            }

            // Draw orbiting points, scaled to the display
            for (int i = 0; i < orbitPoints.length; i++) {
                // The circle is drawn straight on the canvas, so positions are multiplied by the
                // display scale here, and the radius of 10 uses scaleX only.
                float x = offsetX + orbitPoints[i][0];
                float y = offsetY + orbitPoints[i][1];
                StyledPaint paint = getPaint(GameConfig.orbitPaints[i]);
                DisplayScale displayScale = scale;
                canvas.save();
                canvas.drawCircle(x * displayScale.scaleX, y * displayScale.scaleY, 10.0f * displayScale.scaleX, paint);
                canvas.restore();
            }
        }
        // Mode 2: panel with label
        else if (mode == 2) {
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(5));
            drawText(canvas, GameConfig.labelOn, offsetX, offsetY, getPaint(6));
        }
    }

    // Update rotation angles
    public final void update() {
        if (mode == 3 || mode == 1) {
            // At 0.04 radians per call, a full turn takes about 157 calls.
            angle += 0.04f;
            for (int i = 0; i < orbitPoints.length; i++) {
                // Each point is orbitCenter plus orbitCenter[2] times the cosine and sine,
                // truncated to int; at angle 0, point 2 sits at half pi, so x = orbitCenter[0] and
                // y = orbitCenter[1] + orbitCenter[2].
                orbitPoints[i][0] = GameConfig.orbitCenter[0] +
                        (int)(GameConfig.orbitCenter[2] * Math.cos(angle + i * angleStep));
                orbitPoints[i][1] = GameConfig.orbitCenter[1] +
                        (int)(GameConfig.orbitCenter[2] * Math.sin(angle + i * angleStep));
            }
        }
    }
}
