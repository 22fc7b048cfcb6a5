/*
 * JUnit checks of the game rules without any graphics: hand analysis, turn and call handling in
 * RoundState, flowers and replacement draws, round rollover and the scoring items in PlayerState.
 * The helpers build tile vectors, evaluated hands and an empty four-seat round, and each test sets
 * just the fields its rule reads before calling it and comparing the results.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class RulesTest {
    /**
     * A raw Vector of boxed tiles, so assertEquals can compare it element by element, in order,
     * with the vectors that Hand and RoundState produce.
     */
    private static Vector tiles(int... values) {
        Vector vector = new Vector();
        for (int value : values) {
            vector.add(Integer.valueOf(value));
        }
        return vector;
    }

    /**
     * Loads the tiles with the given melds, an empty Vector and a zeroed 34-entry count array, and
     * then calls evaluate; the tests read waits, call tiles and decompositions only after that.
     */
    private static Hand hand(Vector melds, int... values) {
        Hand hand = new Hand();
        hand.load(tiles(values), melds, new Vector(), new int[34]);
        hand.evaluate();
        return hand;
    }

    /**
     * Every per-seat array gets four empty Vectors, so no rule meets a null seat, and drawnTile
     * starts at -2, the same value removeFromHand leaves behind.
     */
    private static RoundState round() {
        RoundState round = new RoundState();
        round.hands = new Vector[4];
        round.melds = new Vector[4];
        round.flowers = new Vector[4];
        round.passedTiles = new Vector[4];
        for (int k = 0; k < 4; k++) {
            round.hands[k] = new Vector();
            round.melds[k] = new Vector();
            round.flowers[k] = new Vector();
            round.passedTiles[k] = new Vector();
        }
        round.analyses = new Hand[4];
        round.ready = new boolean[4];
        round.discardCounts = new int[34];
        round.drawnTile = -2;
        return round;
    }

    @Test
    public void waitsOfTwoSidedAndPairWaits() {
        // 2-3 of the first suit beside a pair and a triplet: two-sided wait on 1 and 4.
        Hand twoSided = hand(new Vector(), 1, 2, 5, 5, 18, 18, 18);
        assertEquals(tiles(0, 3), twoSided.waits);
        assertTrue(twoSided.canWinWith(3));
        assertFalse(twoSided.canWinWith(4));
        // Two pairs: either makes the triplet.
        Hand pairs = hand(new Vector(), 0, 1, 2, 5, 5, 27, 27);
        assertEquals(tiles(5, 27), pairs.waits);
        Vector found = new Vector();
        for (int k = 0; k < pairs.decompositions.size(); k++) {
            found.addAll(((Group) pairs.decompositions.get(k)).waitingTiles());
        }
        assertTrue(found.containsAll(tiles(5, 27)));
        // A complete 17-tile hand with many splits: it wins, has no waits, and every split offers
        // a tile to discard.
        Hand complete = hand(new Vector(), 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5);
        assertTrue(complete.canWin());
        // 0, 1 and 3 form no run, so this hand cannot win even with the pair and the triplet.
        assertFalse(hand(new Vector(), 0, 1, 3, 5, 5, 27, 27, 27).canWin());
        assertEquals(0, complete.waits.size());
        // Caps the number of splits the evaluation keeps for a hand this regular.
        assertTrue(complete.decompositions.size() < 200);
        for (int k = 0; k < complete.decompositions.size(); k++) {
            assertFalse(((Group) complete.decompositions.get(k)).tileCounts().isEmpty());
        }
    }

    @Test
    public void callTilesAndConcealedKongs() {
        // Three 20s and a pair of 9s: 20 appears as a kong tile and both 20 and 9 appear as pong
        // tiles.
        Hand hand = hand(new Vector(), 1, 3, 6, 7, 9, 9, 20, 20, 20);
        assertEquals(tiles(20), hand.kongTiles);
        assertEquals(tiles(9, 20), hand.pongTiles);
        // 2 goes between 1 and 3, 5 and 8 beside 6-7; 9 and 20 make none with their suits.
        assertEquals(tiles(2, 5, 8), hand.chiTiles);
        Move pong = new Move();
        pong.type = 3;
        pong.tile = 30;
        // Four 4s and four 31s are held, and the melded pong of 30 meets the 30 in the hand.
        Hand turn = hand(new Vector(Arrays.asList(pong)), 4, 4, 4, 4, 12, 13, 30, 31, 31, 31, 31);
        // The two kongs from the hand come first, then the one from the pong.
        assertEquals(tiles(4, 31, 30), turn.concealedKongs);
    }

    @Test
    public void removeFromHandKeepsTheDrawnTileUnlessGivenUp() {
        RoundState round = round();
        round.turn = 1;
        round.hands[1] = tiles(7, 2, 5);
        round.passedTiles[1].add(Integer.valueOf(9));
        round.drawnTile = 4;
        // 5 leaves the hand and the drawn 4 joins it in sorted order; drawnTile goes back to -2
        // and seat 1's passed tiles are cleared.
        round.removeFromHand(5);
        assertEquals(tiles(2, 4, 7), round.hands[1]);
        assertEquals(-2, round.drawnTile);
        assertEquals(0, round.passedTiles[1].size());
        round.drawnTile = 8;
        // Playing the drawn tile itself leaves the hand as it was.
        round.removeFromHand(8);
        assertEquals(tiles(2, 4, 7), round.hands[1]);
    }

    @Test
    public void codeSeatsAnswerOnlyWithOfferedMoves() {
        RoundState round = round();
        round.currentTile = 4;
        round.hands[1] = tiles(1, 2, 3, 5, 6, 20, 20);
        // Seat 2 holds 3 and 5 around the 4 plus two more 4s.
        round.hands[2] = tiles(3, 4, 5, 4, 4, 27, 27);
        round.hands[3] = tiles(4, 4, 28, 28, 29, 30, 31);
        round.chiChoices = new Vector();
        round.chiChoices.add(new int[]{2, 4, 3});
        round.chiChoices.add(new int[]{3, 4, 5});
        round.chiChoices.add(new int[]{5, 4, 6});
        round.ready[3] = true;
        round.analyze(1);
        EnemySpawn[] players = new EnemySpawn[4];
        for (int k = 0; k < 4; k++) {
            players[k] = new EnemySpawn();
            // Status 2 marks each seat as played by the code, and autoRespond answers for such
            // seats.
            players[k].status = 2;
        }
        // Seat 1 is offered chow (18) or pass (17) and seats 2 and 3 pong (19) or pass, the same
        // icon codes the menu shows; type 4 marks each answer as still open.
        int[][] offers = {{18, 17}, {19, 17}, {19, 17}};
        round.responses = new Move[3];
        for (int k = 0; k < 3; k++) {
            round.responses[k] = new Move();
            round.responses[k].seat = k + 1;
            round.responses[k].type = 4;
            for (int option : offers[k]) {
                round.responses[k].options.add(Integer.valueOf(option));
            }
        }
        round.autoRespond(players);
        // Seat 1 chows with its leftover 5 and 6, keeping 1-2-3; seat 2 could win on 4 but was
        // only offered a pong; ready seat 3 passes and remembers the tile.
        assertEquals(2, round.responses[0].type);
        assertArrayEquals(new int[]{5, 4, 6}, round.responses[0].tiles);
        assertEquals(3, round.responses[1].type);
        assertEquals(0, round.responses[2].type);
        assertTrue(round.hasPassed(3, 4));
        // 3 is the pong type that seat 2 answered with, so the turn goes to seat 2 and loser
        // becomes seat 0, whose turn it was.
        round.applyResponse(3);
        assertEquals(2, round.turn);
        assertEquals(0, round.loser);
        round.turn = 0;
        // With the turn back at 0, applying the chow type 2 gives the turn to seat 1 and stores
        // its three tiles.
        round.applyResponse(2);
        assertEquals(1, round.turn);
        assertArrayEquals(new int[]{5, 4, 6}, round.chiTiles);
    }

    @Test
    public void flowersAndReplacementDraws() {
        RoundState round = round();
        round.flowerSeat = 2;
        round.hands[1] = tiles(3, 40);
        // Tile 40 counts as a flower in flowerSeatHasFlowers, which moves flowerSeat from 2 to
        // seat 1, where the 40 is held.
        assertFalse(round.hasFlowerInHands());
        assertTrue(round.flowerSeatHasFlowers());
        assertEquals(1, round.flowerSeat);
        round.hands[1].remove(Integer.valueOf(40));
        assertFalse(round.flowerSeatHasFlowers());
        assertEquals(1, round.flowerSeat);
        round.wall = tiles(1, 2, 3);
        round.deadWall = tiles(7, 8);
        // The replacement comes from the front of the dead wall, and the wall's last tile, 3,
        // moves to the back of the dead wall.
        assertEquals(7, round.drawReplacement());
        assertEquals(tiles(8, 3), round.deadWall);
        assertEquals(tiles(1, 2), round.wall);
        round.deadWall.clear();
        // With the dead wall empty, the replacement is the wall's last tile.
        assertEquals(2, round.drawReplacement());
        assertEquals(tiles(1), round.wall);
    }

    @Test
    public void nextRoundWrapsIntoTheNextWind() {
        RoundState round = round();
        round.seatWinds = new int[]{2, 3, 0, 1};
        round.roundCount = 3;
        round.windRound = 3;
        round.dealerStreak = 4;
        // The dealer is the seat whose seatWinds entry equals roundCount: entry 3 at seat 1 here,
        // and entry 0 at seat 2 after the wrap.
        assertEquals(1, round.dealer());
        // Round 3 is the last one, so roundCount and windRound both wrap to 0 and the streak
        // resets.
        round.nextRound();
        assertEquals(0, round.roundCount);
        assertEquals(0, round.windRound);
        assertEquals(0, round.dealerStreak);
        assertEquals(2, round.dealer());
    }

    @Test
    public void scoringItems() {
        PlayerState state = new PlayerState();
        state.applyDealerStreak(0);
        assertEquals(1, state.streakBonus);
        // The bonus is the streak plus one: 0 gives 1 and 2 gives 3.
        state.applyDealerStreak(2);
        assertEquals(3, state.streakBonus);
        // After addItem, items holds three LabelPairs: 1 point, then the streak of 3 with its
        // label and value text, then 16 points.
        state.addItem(22);
        LabelPair streak = (LabelPair) state.items.get(1);
        assertEquals(1, ((LabelPair) state.items.get(0)).points);
        assertEquals(3, streak.points);
        assertEquals(state.labels[1], streak.label);
        assertEquals("3" + state.labels[0], streak.value);
        assertEquals(16, ((LabelPair) state.items.get(2)).points);
        int[] categories = new int[6];
        Vector windSets = new Vector();
        Vector dragonSets = new Vector();
        // 31 counts in category 3 and is added to windSets; 28 counts in category 4 and is added
        // to dragonSets.
        PlayerState.countSet(categories, 31, windSets, dragonSets);
        PlayerState.countSet(categories, 28, windSets, dragonSets);
        assertArrayEquals(new int[]{0, 0, 0, 1, 1, 0}, categories);
        assertEquals(tiles(31), windSets);
        assertEquals(tiles(28), dragonSets);
    }
}
