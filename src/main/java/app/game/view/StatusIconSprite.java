/*
 * Maps a status code held in mode to a fixed image and draws it unscaled at offsetX and offsetY.
 * ChoiceMenu lays these sprites out in a row and returns the touched sprite's mode as its action
 * code, so one number picks both the picture and the action. Mode 1 is handled after the chain and
 * draws image 6. Modes 0, 3 and 9 to 13, and any value above 34, draw nothing. Image ids do not
 * follow mode order throughout, so check each mapping on its own.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import render.TileRenderer;

public final class StatusIconSprite extends TileRenderer {
    public StatusIconSprite(GameBean gameBean) {
        super(gameBean);
    }

    public final void draw(Canvas canvas) {
        int imageId;
        // Every code except 1 is tested here first; only mode 1 reaches the draw after the chain.
        if (mode != 1) {
            if (mode == 2) {
                imageId = 7;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 4) {
                imageId = 14;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 5) {
                imageId = 192;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 6) {
                imageId = 193;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 7) {
                imageId = 194;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 8) {
                imageId = 195;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 14) {
                imageId = 241;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 21) {
                // Mode 21 is tested between 14 and 15, out of numeric order.
                imageId = 263;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 15) {
                imageId = 251;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 16) {
                // A touch on code 16 is the one ChoiceMenu may turn into a candidate row built
                // from ids.
                imageId = 252;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 17) {
                imageId = 253;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 18) {
                // A touch on code 18 is the one ChoiceMenu may turn into a candidate row built
                // from pairs.
                imageId = 254;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 19) {
                imageId = 255;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 20) {
                imageId = 256;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 22) {
                imageId = 257;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 23) {
                // From here the ids run against the codes in places: 23, 24 and 25 map to 266, 265
                // and 264, and 28 and 27 map to 268 and 269.
                imageId = 266;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 24) {
                imageId = 265;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 25) {
                imageId = 264;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 26) {
                imageId = 267;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 28) {
                imageId = 268;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 27) {
                imageId = 269;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 29) {
                // Modes 29 and 30 likewise swap, to 271 and 270.
                imageId = 271;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 30) {
                imageId = 270;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 31) {
                imageId = 272;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 32) {
                imageId = 258;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 33) {
                imageId = 259;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else if (mode == 34) {
                imageId = 260;
                drawImage(canvas, imageId, offsetX, offsetY);
                return;
            } else {
                // An unlisted code leaves the sprite invisible, though ChoiceMenu still hit-tests
                // it.
                return;
            }
        }
        imageId = 6;
        drawImage(canvas, imageId, offsetX, offsetY);
    }
}
