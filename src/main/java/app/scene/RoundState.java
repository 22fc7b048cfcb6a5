package app.scene;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/** The table's state for one round: walls, hands, melds, turn and the seats' answers. */
public class RoundState {
    public boolean readyEnabled;
    public boolean withFlowers;
    /** The kong being made is exposed (and so may be robbed). */
    public boolean exposedKong;
    public boolean robbingKong;
    /** The turn seat's drawn tile came from the dead wall. */
    public boolean replacementDraw;
    public boolean selfDrawn;
    public Random random;
    public Seat[] seats;
    /** Each seat's wind, 0 east to 3 north. */
    public int[] seatWinds;
    public int turn;
    public boolean[] ready;
    public int windRound;
    /** The dealer's wind. */
    public int roundCount;
    public int dealerStreak;
    public int[] dice;
    public Vector wall;
    public Vector deadWall;
    /** The seat whose flowers are replaced in the opening. */
    public int flowerSeat;
    /** The last discard, or the kong tile. */
    public int currentTile;
    public PlayerState result;
    public Vector options;
    public Vector kongChoices;
    /** int[] chows offered, the claimed tile second. */
    public Vector chiChoices;
    /** One slot for each other seat, the next seat first. */
    public Move[] responses;
    public Vector[] hands;
    public Vector[] melds;
    public Vector[] flowers;
    public Vector[] discards;
    /** Tiles each seat passed on since its last discard. */
    public Vector[] passedTiles;
    public Hand[] analyses;
    public int[] discardCounts;
    /** -2 when the turn seat holds no drawn tile. */
    public int drawnTile;
    public int turnCount;
    /** The chow being made. */
    public int[] chiTiles;
    public int loser;
    public int countRate;
    public int pointRate;

    /** The seat whose wind is the round count. */
    public int dealer() {
        for (int seat = 0; seat < seatWinds.length; seat++) {
            if (seatWinds[seat] == roundCount) {
                return seat;
            }
        }
        return 0;
    }

    /** The dealership moves on; after north the next wind round starts. */
    public void nextRound() {
        dealerStreak = 0;
        if (++roundCount > 3) {
            roundCount = 0;
            if (++windRound > 3) {
                windRound = 0;
            }
        }
    }

    public Hand analyze(int seat) {
        return analyze(seat, hands[seat]);
    }

    /** Analyses every seat; the turn seat's drawn tile counts as held. */
    public void refreshAnalysis() {
        for (int seat = 0; seat < 4; seat++) {
            Vector tiles = hands[seat];
            if (seat == turn && drawnTile != -2) {
                tiles = new Vector(tiles);
                tiles.add(Integer.valueOf(drawnTile));
            }
            analyze(seat, tiles);
        }
    }

    public boolean hasPassed(int seat, int tile) {
        return Hand.contains(passedTiles[seat], tile);
    }

    /** The turn seat gives up tile; the drawn tile, if kept, joins the hand. */
    public void removeFromHand(int tile) {
        Vector hand = hands[turn];
        if (tile != drawnTile) {
            hand.remove(Integer.valueOf(tile));
            if (drawnTile != -2) {
                hand.add(Integer.valueOf(drawnTile));
            }
        }
        Collections.sort(hand);
        drawnTile = -2;
        // A pass holds until the seat's own next discard.
        passedTiles[turn].clear();
    }

    /** Records seat's answer in its slot; a chow keeps its tiles. */
    public void respond(int type, int seat) {
        for (int k = 0; k < responses.length; k++) {
            Move response = responses[k];
            if (response.seat == seat) {
                response.type = type;
                if (type == 2) {
                    response.tiles = (int[]) chiTiles.clone();
                }
                return;
            }
        }
    }

    /** The first slot answering type takes the turn from the discarder. */
    public void applyResponse(int type) {
        for (int k = 0; k < responses.length; k++) {
            Move response = responses[k];
            if (response.type == type) {
                loser = turn;
                turn = response.seat;
                drawnTile = -2;
                if (type == 2) {
                    chiTiles = response.tiles;
                }
                return;
            }
        }
    }

    /** Answers the offers to seats the code plays, choosing only among their own options. */
    public void autoRespond(EnemySpawn[] players) {
        for (int k = 0; k < responses.length; k++) {
            Move response = responses[k];
            int seat = response.seat;
            if (response.type != 4 || players[seat].status != 2) {
                continue;
            }
            Vector options = response.options;
            if (response.canWin()) {
                respond(5, seat);
            } else if (!ready[seat] && options.contains(Integer.valueOf(16))) {
                respond(1, seat);
            } else if (!ready[seat] && options.contains(Integer.valueOf(19))) {
                respond(3, seat);
            } else if (options.contains(Integer.valueOf(18))) {
                chiTiles = chooseChi(seat);
                respond(2, seat);
            } else {
                passedTiles[seat].add(Integer.valueOf(currentTile));
                respond(0, seat);
            }
        }
    }

    /** Whether flowerSeat (the dealer at the deal) holds a flower; flowerSeatHasFlowers finds others. */
    public boolean hasFlowerInHands() {
        return holdsFlower(flowerSeat);
    }

    /** Keeps or moves flowerSeat, in turn order, to a seat holding a flower; false when none. */
    public boolean flowerSeatHasFlowers() {
        int seat = flowerSeat;
        for (int k = 0; k < 4; k++) {
            if (holdsFlower(seat)) {
                flowerSeat = seat;
                return true;
            }
            if (++seat > 3) {
                seat = 0;
            }
        }
        return false;
    }

    /** The dead wall's first tile; the wall's last tile tops the dead wall up. */
    public int drawReplacement() {
        if (deadWall.size() == 0) {
            return (Integer) wall.remove(wall.size() - 1);
        }
        int tile = (Integer) deadWall.remove(0);
        if (wall.size() > 0) {
            deadWall.add(wall.remove(wall.size() - 1));
        }
        return tile;
    }

    private Hand analyze(int seat, Vector tiles) {
        Hand hand = new Hand();
        hand.load(tiles, melds[seat], flowers[seat], discardCounts);
        hand.evaluate();
        analyses[seat] = hand;
        return hand;
    }

    private boolean holdsFlower(int seat) {
        Vector hand = hands[seat];
        for (int k = 0; k < hand.size(); k++) {
            if ((Integer) hand.get(k) >= 34) {
                return true;
            }
        }
        return false;
    }

    // The offered chow whose two hand tiles are both leftovers of the seat's best split, else the
    // first one.
    private int[] chooseChi(int seat) {
        Vector groups = analyses[seat].decompositions;
        Group best = (Group) groups.get(0);
        for (int k = 1; k < groups.size(); k++) {
            Group group = (Group) groups.get(k);
            if (group.leftovers.size() < best.leftovers.size()) {
                best = group;
            }
        }
        for (int k = 0; k < chiChoices.size(); k++) {
            int[] tiles = (int[]) chiChoices.get(k);
            Vector leftovers = best.leftovers;
            if (Hand.contains(leftovers, tiles[0]) && Hand.contains(leftovers, tiles[2])) {
                return tiles;
            }
        }
        return (int[]) chiChoices.get(0);
    }
}
