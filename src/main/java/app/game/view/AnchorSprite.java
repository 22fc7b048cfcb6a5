/*
 * Holds a renderer with public posX and posY coordinates and no drawing code of its own.
 */
package app.game.view;

import com.game.core.GameBean;

import render.TileRenderer;

public final class AnchorSprite extends TileRenderer {
    public int posX;
    public int posY;

    public AnchorSprite(GameBean gameBean) {
        super(gameBean);
    }
}
