/*
 * Holds a slots array and a cursor value on the tile renderer, with no behaviour of its own.
 */
package app.game.view;

import com.game.core.GameBean;

import render.TileRenderer;

public final class SlotState extends TileRenderer {
    public int[] slots;
    public int cursor;

    public SlotState(final GameBean globalBean) {
        super(globalBean);
    }
}
