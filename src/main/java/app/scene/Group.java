package app.scene;

import java.io.Serializable;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/** One way of splitting concealed tiles into sets, at most one pair and leftover tiles. */
public class Group implements Serializable {
    /** int[] sets of three (or four) tiles. */
    public Vector sets = new Vector();
    /** Two equal tiles, or length 0 when there is no pair. */
    public int[] pair = new int[0];
    /** Integer tiles in no set and not the pair, in tile order. */
    public Vector leftovers = new Vector();
    /** Set by finishRound when the win completed a two-sided wait. */
    public boolean twoSided;

    public void addSet(int[] set) {
        sets.add(set);
    }

    /** Tile -> count of the leftovers; with no leftovers, of the pair's tiles. */
    public ConcurrentSkipListMap tileCounts() {
        ConcurrentSkipListMap counts = new ConcurrentSkipListMap();
        if (leftovers.size() > 0) {
            for (int k = 0; k < leftovers.size(); k++) {
                Integer tile = (Integer) leftovers.get(k);
                Integer count = (Integer) counts.get(tile);
                counts.put(tile, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            }
        } else if (pair.length > 0) {
            counts.put(Integer.valueOf(pair[0]), Integer.valueOf(pair.length));
        }
        return counts;
    }

    /**
     * The tiles that complete a 3n+1 split: one leftover waits on itself; two leftovers beside a
     * pair wait on a third copy of either pair, or on the tiles that finish their sequence.
     */
    public Vector waitingTiles() {
        Vector tiles = new Vector();
        if (leftovers.size() == 1) {
            tiles.add(leftovers.get(0));
            return tiles;
        }
        if (leftovers.size() != 2 || pair.length != 2) {
            return tiles;
        }
        int low = (Integer) leftovers.get(0);
        int high = (Integer) leftovers.get(1);
        if (low > high) {
            int swap = low;
            low = high;
            high = swap;
        }
        if (low == high) {
            tiles.add(Integer.valueOf(low));
            tiles.add(Integer.valueOf(pair[0]));
            return tiles;
        }
        // Sequences only within one suit.
        if (high >= 27 || low / 9 != high / 9) {
            return tiles;
        }
        if (high - low == 1) {
            if (low % 9 > 0) {
                tiles.add(Integer.valueOf(low - 1));
            }
            if (high % 9 < 8) {
                tiles.add(Integer.valueOf(high + 1));
            }
        } else if (high - low == 2) {
            tiles.add(Integer.valueOf(low + 1));
        }
        return tiles;
    }
}
