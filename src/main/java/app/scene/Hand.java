package app.scene;

import java.util.Vector;

/**
 * One seat's tiles and what they allow: its splits into sets, waits, and the tiles it may kong,
 * pong or chow. Tiles 0..26 are three suits of nine, 27..29 dragons, 30..33 winds; flowers (34 and
 * up) are left out of the analysis.
 */
public class Hand {
    /** Concealed Integer tiles. */
    public Vector hand;
    /** Move melds. */
    public Vector melds;
    public Vector flowers;
    /** How many of each tile 0..33 were discarded. */
    public int[] discardCounts;
    /** counts[suit][rank] for the suits; honours at counts[3][tile - 27]. */
    public int[][] counts;
    /** Group splits of the concealed tiles. */
    public Vector decompositions;
    /** Tiles that complete a 3n+1 hand. */
    public Vector waits;
    /** Tiles held three times. */
    public Vector kongTiles;
    /** Tiles held at least twice. */
    public Vector pongTiles;
    /** Suit tiles that two held tiles make a sequence with. */
    public Vector chiTiles;
    /** For a 3n+2 hand: tiles held four times, and pong melds whose fourth tile is held. */
    public Vector concealedKongs;

    public static boolean contains(Vector tiles, int tile) {
        for (int k = 0; k < tiles.size(); k++) {
            if (((Integer) tiles.get(k)).intValue() == tile) {
                return true;
            }
        }
        return false;
    }

    public void load(Vector hand, Vector melds, Vector flowers, int[] discardCounts) {
        this.hand = hand;
        this.melds = melds;
        this.flowers = flowers;
        this.discardCounts = discardCounts;
    }

    public void evaluate() {
        int[] held = tally();
        int size = 0;
        counts = new int[4][9];
        for (int tile = 0; tile < 34; tile++) {
            // tile / 9 is 3 and tile % 9 is tile - 27 for the honours.
            counts[tile / 9][tile % 9] = held[tile];
            size += held[tile];
        }
        kongTiles = new Vector();
        pongTiles = new Vector();
        chiTiles = new Vector();
        concealedKongs = new Vector();
        waits = new Vector();
        for (int tile = 0; tile < 34; tile++) {
            if (held[tile] >= 3) {
                kongTiles.add(Integer.valueOf(tile));
            }
            if (held[tile] >= 2) {
                pongTiles.add(Integer.valueOf(tile));
            }
            if (tile < 27) {
                int rank = tile % 9;
                boolean below = rank >= 2 && held[tile - 2] > 0 && held[tile - 1] > 0;
                boolean around = rank >= 1 && rank <= 7 && held[tile - 1] > 0 && held[tile + 1] > 0;
                boolean above = rank <= 6 && held[tile + 1] > 0 && held[tile + 2] > 0;
                if (below || around || above) {
                    chiTiles.add(Integer.valueOf(tile));
                }
            }
        }
        if (size % 3 == 2) {
            for (int tile = 0; tile < 34; tile++) {
                if (held[tile] == 4) {
                    concealedKongs.add(Integer.valueOf(tile));
                }
            }
            // Adding the held fourth tile to a pong.
            for (int k = 0; k < melds.size(); k++) {
                Move meld = (Move) melds.get(k);
                if (meld.type == 3 && held[meld.tile] > 0) {
                    concealedKongs.add(Integer.valueOf(meld.tile));
                }
            }
        }
        if (size % 3 == 1) {
            for (int tile = 0; tile < 34; tile++) {
                if (held[tile] < 4 && canWinWith(tile)) {
                    waits.add(Integer.valueOf(tile));
                }
            }
        }
        decompositions = new Vector();
        // No pair first, then each tile held twice as the pair.
        split(held, 0, -1, new Vector(), new Vector(), new int[34]);
        for (int tile = 0; tile < 34; tile++) {
            if (held[tile] >= 2) {
                held[tile] -= 2;
                split(held, 0, tile, new Vector(), new Vector(), new int[34]);
                held[tile] += 2;
            }
        }
    }

    /** The concealed tiles (3n+2) form n sets and a pair. */
    public boolean canWin() {
        int[] held = tally();
        return complete(held);
    }

    /** The 3n+1 hand plus tile forms sets and a pair. */
    public boolean canWinWith(int tile) {
        int[] held = tally();
        held[tile]++;
        return complete(held);
    }

    /** Higher is better to discard. */
    public int weight(int tile) {
        int[] held = tally();
        int weight;
        if (tile >= 27) {
            weight = 8;
        } else {
            int rank = tile % 9;
            // Terminals first, then the tiles next to them.
            weight = rank == 0 || rank == 8 ? 6 : rank == 1 || rank == 7 ? 5 : 4;
            for (int step = -2; step <= 2; step++) {
                int other = tile + step;
                if (step != 0 && rank + step >= 0 && rank + step <= 8 && held[other] > 0) {
                    weight -= step == 1 || step == -1 ? 3 : 2;
                }
            }
        }
        if (held[tile] > 1) {
            weight -= 4 * (held[tile] - 1);
        }
        return weight + discardCounts[tile];
    }

    // Counts of the concealed tiles 0..33.
    private int[] tally() {
        int[] held = new int[34];
        for (int k = 0; k < hand.size(); k++) {
            int tile = (Integer) hand.get(k);
            if (tile >= 0 && tile < 34) {
                held[tile]++;
            }
        }
        return held;
    }

    // Whether the counts are one pair plus sets.
    private static boolean complete(int[] held) {
        int size = 0;
        for (int tile = 0; tile < 34; tile++) {
            size += held[tile];
        }
        if (size % 3 != 2) {
            return false;
        }
        for (int tile = 0; tile < 34; tile++) {
            if (held[tile] >= 2) {
                held[tile] -= 2;
                boolean sets = allSets(held, 0);
                held[tile] += 2;
                if (sets) {
                    return true;
                }
            }
        }
        return false;
    }

    // Whether the counts from tile on split into triplets and sequences.
    private static boolean allSets(int[] held, int tile) {
        while (tile < 34 && held[tile] == 0) {
            tile++;
        }
        if (tile == 34) {
            return true;
        }
        if (held[tile] >= 3) {
            held[tile] -= 3;
            boolean sets = allSets(held, tile);
            held[tile] += 3;
            if (sets) {
                return true;
            }
        }
        if (tile < 27 && tile % 9 <= 6 && held[tile + 1] > 0 && held[tile + 2] > 0) {
            held[tile]--;
            held[tile + 1]--;
            held[tile + 2]--;
            boolean sets = allSets(held, tile);
            held[tile]++;
            held[tile + 1]++;
            held[tile + 2]++;
            return sets;
        }
        return false;
    }

    /**
     * Adds every maximal split of held from tile on. At each tile it takes a triplet or not, then
     * a number of sequences starting there, and leaves the rest over; one order per split, so no
     * split comes twice. A split whose leftovers could still make a set (or a pair, when it has
     * none) is cut off at the tile that shows it.
     */
    private void split(int[] held, int tile, int pair, Vector sets, Vector leftovers, int[] left) {
        while (tile < 34 && held[tile] == 0) {
            tile++;
        }
        if (tile == 34) {
            Group group = new Group();
            group.sets.addAll(sets);
            group.leftovers.addAll(leftovers);
            if (pair != -1) {
                group.pair = new int[]{pair, pair};
            }
            decompositions.add(group);
            return;
        }
        int count = held[tile];
        int rank = tile % 9;
        for (int triplets = count >= 3 ? 1 : 0; triplets >= 0; triplets--) {
            int rest = count - 3 * triplets;
            int most = 0;
            if (tile < 27 && rank <= 6) {
                most = Math.min(rest, Math.min(held[tile + 1], held[tile + 2]));
            }
            for (int runs = most; runs >= 0; runs--) {
                int spare = rest - runs;
                left[tile] = spare;
                // The leftovers would still hold a triplet, a pair or a sequence ending here.
                boolean open = spare >= 3 || pair == -1 && spare >= 2 || spare > 0 && tile < 27
                        && rank >= 2 && left[tile - 1] > 0 && left[tile - 2] > 0;
                if (open) {
                    continue;
                }
                int mark = sets.size();
                if (triplets == 1) {
                    sets.add(new int[]{tile, tile, tile});
                }
                for (int k = 0; k < runs; k++) {
                    sets.add(new int[]{tile, tile + 1, tile + 2});
                }
                for (int k = 0; k < spare; k++) {
                    leftovers.add(Integer.valueOf(tile));
                }
                held[tile] = 0;
                if (runs > 0) {
                    held[tile + 1] -= runs;
                    held[tile + 2] -= runs;
                }
                split(held, tile + 1, pair, sets, leftovers, left);
                if (runs > 0) {
                    held[tile + 1] += runs;
                    held[tile + 2] += runs;
                }
                held[tile] = count;
                while (sets.size() > mark) {
                    sets.remove(sets.size() - 1);
                }
                for (int k = 0; k < spare; k++) {
                    leftovers.remove(leftovers.size() - 1);
                }
            }
        }
        left[tile] = 0;
    }
}
