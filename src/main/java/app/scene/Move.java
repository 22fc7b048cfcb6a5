package app.scene;

import java.io.Serializable;
import java.util.Vector;

/**
 * A seat's move or meld. Types: 0 discard or pass, 1 kong, 2 chow, 3 pong, 4 an offer not yet
 * answered, 5 win, 6 ready. Options hold the menu codes offered to the seat (15 win, 16 kong,
 * 17 pass, 18 chow, 19 pong, 20 ready, 22 decline).
 */
public class Move implements Serializable {
    public int seat;
    public int type;
    public int tile;
    public int[] tiles;
    public Vector options = new Vector();
    /** An exposed meld; a concealed kong shows its backs. */
    public boolean open;

    public final boolean canWin() {
        return options.contains(Integer.valueOf(15));
    }

    public final void setKong(int tile) {
        type = 1;
        this.tile = tile;
        tiles = new int[]{tile, tile, tile, tile};
    }

    /** The chow's tiles, the claimed one second. */
    public final void setChi(int[] tiles) {
        type = 2;
        this.tiles = tiles;
        tile = tiles[1];
        open = true;
    }

    /** 0..2 the suits, 3 dragons, 4 winds, 5 anything else (flowers, none). */
    public static int category(int tile) {
        if (tile < 0 || tile > 33) {
            return 5;
        }
        if (tile < 27) {
            return tile / 9;
        }
        return tile < 30 ? 3 : 4;
    }
}
