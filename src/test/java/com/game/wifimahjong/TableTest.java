/*
 * Plays rounds on the host's table under Robolectric. setUp starts GameActivity as the host, and
 * each test presses the lobby's start button, then waits frame by frame for MahjongScene.phase to
 * reach the value it expects. At a known phase a test rewrites the shared RoundState (hands, wall
 * order, ready flags or melds) so that the next draws and claims are fixed. It then acts as a
 * player would, by dragging tiles, tapping menu icons, or sending move messages from loopback
 * clients. dealerDraws must run before seatThreeDiscards, since the second starts from the turn
 * the first waits for.
 */
package com.game.wifimahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import app.game.view.IconSprite;
import app.game.view.SlotState;
import app.game.view.StatusIconSprite;
import app.scene.LabelPair;
import app.scene.MahjongScene;
import app.scene.Move;
import app.scene.RoundState;
import com.game.core.SoundPlayer;
import config.GameConfig;
import messaging.MessageFactory;
import net.Message;
import net.UdpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest {
    // Tiles: dots 0..8, bamboos 9..17, characters 18..26, dragons 27..29, winds 30..33.
    static final int RED = 27, GREEN = 28, WHITE = 29, EAST = 30, SOUTH = 31, WEST = 32, NORTH = 33;
    /** Five sets and a single red dragon: waits on red only. */
    static final int[] READY_ON_RED = {0, 1, 2, 12, 13, 14, 20, 21, 22, 5, 5, 5, 29, 29, 29, RED};
    /** Honour pairs and nines that none of the tests discard. */
    static final int[] QUIET = {EAST, EAST, SOUTH, SOUTH, WEST, WEST, NORTH, NORTH, GREEN, GREEN, 17, 17, 26, 26, 8, 8};

    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() {
        // No colour extra is set here; only the name is checked, against table().players[0].
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_NAME, "Hostess");
        controller = Play.start(intent);
        activity = controller.get();
        Play.frames(activity, 1);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MahjongScene table() {
        // The cast holds only after openTable, once the view has left the lobby scene.
        return (MahjongScene) activity.view.scene;
    }

    private RoundState round() {
        return table().state;
    }

    private void press(int[] offset) {
        // Adding 20 to the offset lands the tap inside the control; Play.tap also runs one frame.
        Play.tap(activity, offset[0] + 20, offset[1] + 20);
    }

    /** The lobby's start button, then frames until the table is dealing. */
    private void openTable() throws InterruptedException {
        press(GameConfig.ACTION_BUTTON_OFFSET);
        // The scene switches some frames after the press, so the type check guards the cast inside
        // table().
        Play.until(activity, () -> activity.view.scene instanceof MahjongScene && table().phase >= 1);
    }

    private void untilPhase(int phase) throws InterruptedException {
        // The match is exact: if the scene passes this phase between two frames, the wait fails
        // with "timed out" after five seconds.
        Play.until(activity, () -> table().phase == phase);
    }

    /**
     * Without flowers, at the dealer's (seat 0's) first draw: gives each seat its hand and seat 0
     * the drawn tile, then lets the table offer seat 0 its turn.
     */
    private void dealerDraws(int[][] hands, int drawn) throws InterruptedException {
        // Flowers go off before the table opens, so flower draws cannot change which tiles the
        // rigged hands and wall give out.
        press(GameConfig.FLAG_BUTTON_OFFSET);
        openTable();
        // At phase 3 each hand holds its 16 dealt tiles, as the full-round test checks, so
        // replacing them here fixes the hands before any draw.
        untilPhase(3);
        for (int seat = 0; seat < 4; seat++) {
            round().hands[seat] = Play.tiles(hands[seat]);
        }
        // The sprites are rebuilt from the new hands, so drags and handTile find the rigged tiles.
        table().layoutHands(round().hands, round().melds, -1);
        // The dealer draws after sixteen tiles are set aside for the dead wall.
        round().wall.set(16, drawn);
        // Phase 6 is seat 0's turn with its drawn tile, the phase in which the full-round test
        // discards.
        untilPhase(6);
    }

    /**
     * Seat 0 discards its drawn tile; seats 1 and 2 then draw and discard the 8 of dots and seat 3,
     * ready, draws and discards tile, offering it to seat 0.
     */
    private void seatThreeDiscards(int tile, boolean secondReady) throws InterruptedException {
        // The flags are set before the discard, so they are in place for the draws that follow.
        round().ready[1] = true;
        round().ready[2] = secondReady;
        round().ready[3] = true;
        // Point 640, 400 lies in the discard area; the full-round test shows that a drop at 640,
        // 720 leaves the tile in hand.
        drag(table().drawnTile, 640, 400);
        // The next three draws come from the front of the wall: 7 for seat 1, 7 for seat 2, then
        // tile for seat 3.
        round().wall.set(0, 7);
        round().wall.set(1, 7);
        round().wall.set(2, tile);
        // Phase 13 is the offer of seat 3's discard to seat 0; turn 3 confirms that seat 3 made
        // it.
        untilPhase(13);
        assertEquals(3, round().turn);
    }

    private StatusIconSprite icon(int mode) {
        for (Object sprite : table().menu.sprites) {
            // Icons are matched on mode and the first match is returned. A missing icon throws
            // AssertionError, which fails the test.
            if (((StatusIconSprite) sprite).mode == mode) {
                return (StatusIconSprite) sprite;
            }
        }
        throw new AssertionError("no menu icon " + mode);
    }

    private void tapIcon(int mode) {
        StatusIconSprite icon = icon(mode);
        Play.tap(activity, icon.offsetX + 20, icon.offsetY + 20);
    }

    private void drag(IconSprite sprite, int x, int y) {
        Play.drag(activity, sprite, x, y);
    }

    private IconSprite handTile(int tile) {
        // Seat 0's hand sprites are matched on index, which holds the tile value; the first match
        // is returned.
        for (Object sprite : ((ConcurrentSkipListMap) table().handSprites.get(0)).values()) {
            if (((IconSprite) sprite).index == tile) {
                return (IconSprite) sprite;
            }
        }
        throw new AssertionError("no hand tile " + tile);
    }

    private String[] itemLabels() {
        Vector items = round().result.items;
        String[] labels = new String[items.size()];
        for (int k = 0; k < labels.length; k++) {
            labels[k] = ((LabelPair) items.get(k)).label;
        }
        return labels;
    }

    @Test
    public void startTakesTheLobbySettingsAndSeats() throws Exception {
        try (Play.Client client = new Play.Client(UdpServer.HOST_PORT)) {
            Message join = MessageFactory.create(1);
            join.name = "Ann";
            join.avatar = Color.BLUE;
            client.send(join);
            client.receive(activity, 3);
            // Each press changes one lobby setting once. After openTable the round holds them:
            // flowers off, ready off, point rate 20, count rate 0, round count 1 and wind round 1.
            press(GameConfig.FLAG_BUTTON_OFFSET);
            press(GameConfig.READY_BUTTON_OFFSET);
            press(GameConfig.RIGHT_BUTTON_OFFSET);
            press(GameConfig.DOWN_BUTTON_OFFSET);
            press(GameConfig.PREV_BUTTON_OFFSET);
            press(GameConfig.NEXT_BUTTON_OFFSET);
            // The host takes south and Ann, the lobby's second seat, east.
            int[] column = GameConfig.COLUMN_OFFSETS[0];
            // These are plain taps, because no message from the client is awaited for the picker.
            Play.tap(activity, column[0] + 20, column[1] + 20);
            int[] south = GameConfig.COLUMN_CHILD_OFFSETS[1];
            Play.tap(activity, column[0] + south[0] + 20, column[1] + south[1] + 20);
            openTable();
            RoundState round = round();
            assertFalse(round.withFlowers);
            assertFalse(round.readyEnabled);
            assertEquals(20, round.pointRate);
            assertEquals(0, round.countRate);
            assertEquals(1, round.roundCount);
            assertEquals(1, round.windRound);
            // Indexed by table seat, the host at seat 0 holds 1 (south) and Ann at seat 3 holds 0
            // (east).
            assertArrayEquals(new int[]{1, 2, 3, 0}, round.seatWinds);
            assertEquals(0, round.dealer());
            // With flowers off the wall starts at 136, eight fewer than the 144 the flowers-on
            // round below starts from.
            assertEquals(136, round.wall.size());
            assertEquals("Hostess", table().players[0].name);
            // Both people show status 1. Status 2 is what remoteSeatsPlayFromTheirDevices shows a
            // seat taking once the code plays it.
            assertEquals(1, table().players[0].status);
            assertEquals("Ann", table().players[3].name);
            assertEquals(1, table().players[3].status);
            assertEquals(2, table().players[1].status);
            assertEquals(GameConfig.EMPTY_SEAT_NAME, table().players[2].name);
            // Ann is sent the table from her seat: east, with the host at her right.
            Message view = client.receive(activity, 4);
            // Ann's payload lists seat winds 0 to 3, unlike the table's own order above, so her
            // view starts from her seat.
            assertEquals(1, view.payload.viewType);
            assertArrayEquals(new int[]{0, 1, 2, 3}, view.payload.seatWinds);
            assertEquals(1, view.payload.dealerSeat);
        }
    }

    @Test
    public void aRoundPlaysToItsEndWithSeatZeroByTouch() throws Exception {
        openTable();
        RoundState round = round();
        untilPhase(3);
        for (Vector hand : round.hands) {
            assertEquals(16, hand.size());
        }
        untilPhase(4);
        assertEquals(16, round.deadWall.size());
        // 144 tiles, less 64 dealt (16 to each of four seats), 16 in the dead wall and the
        // dealer's one draw, leaves 63.
        assertEquals(144 - 64 - 16 - 1, round.wall.size());
        // The first draw can lead to phase 6, 21 or 7, so the loop below takes over from whichever
        // comes.
        Play.until(activity, () -> table().phase == 6 || table().phase == 21 || table().phase == 7);
        for (Vector hand : round.hands) {
            for (Object tile : hand) {
                // No hand keeps a tile of 34 or above once play starts; the flower test shows
                // flower 36 ending in the flowers list.
                assertTrue((Integer) tile < 34);
            }
        }
        boolean droppedElsewhere = false;
        int discards = 0;
        // Phases 16, 18 and 20 are the discard win, drawn game and self-drawn win of the tests
        // below. The 20000 frames bound the loop.
        for (int frame = 0; frame < 20000; frame++) {
            int phase = table().phase;
            if (phase == 16 || phase == 18 || phase == 20) {
                break;
            }
            if (phase == 6) {
                IconSprite drawn = table().drawnTile;
                // Mode 1 on the drawn sprite marks a drawn tile in play; otherwise seat 0's first
                // hand tile is dragged, and an Integer's hashCode is its value.
                IconSprite from = drawn.mode == 1 ? drawn : handTile(round.hands[0].get(0).hashCode());
                if (!droppedElsewhere) {
                    // A drop outside the discard area puts the tile back.
                    int size = round.hands[0].size();
                    // This bounce happens once, before the first real discard.
                    drag(from, 640, 720);
                    assertEquals(6, table().phase);
                    assertEquals(size, round.hands[0].size());
                    assertNotEquals(0, from.mode);
                    droppedElsewhere = true;
                }
                drag(from, 640, 400);
                discards++;
            } else if ((phase == 12 || phase == 13) && table().menu.mode == 1 && !table().menu.sprites.isEmpty()) {
                // An offer is answered only while the menu is open with icons; in every other
                // phase the frame below moves the round on.
                tapIcon(phase == 12 ? 22 : 17);
            }
            Play.frames(activity, 1);
        }
        assertTrue(discards > 0);
        assertTrue(table().phase == 16 || table().phase == 18 || table().phase == 20);
    }

    @Test
    public void theOpeningFlowerHintGoesToTheSeatHoldingAFlower() throws Exception {
        // With flowers, the dealer holds none and draws none; seat 2 holds the flower 36.
        openTable();
        untilPhase(3);
        // The array is cloned, so QUIET stays as declared for the other seats and tests.
        int[] flower = QUIET.clone();
        flower[0] = 36;
        int[][] hands = {READY_ON_RED, QUIET, flower, QUIET};
        for (int seat = 0; seat < 4; seat++) {
            round().hands[seat] = Play.tiles(hands[seat]);
        }
        // Index 16 is the dealer's first draw, after the dead wall's 16 tiles; tile 10 is not a
        // flower.
        round().wall.set(16, 10);
        // Phase 5 is the flower hint, placed on seat 2's row of HINT_BOUNDS.
        untilPhase(5);
        assertEquals(2, round().flowerSeat);
        assertEquals(GameConfig.HINT_BOUNDS[2][1], table().hintLabel.offsetY);
        Play.until(activity, () -> table().phase != 5);
        assertTrue(round().flowers[2].contains(36));
        assertTrue(round().flowers[0].isEmpty());
    }

    @Test
    public void selfDrawnWinIsScoredSettledAndShown() throws Exception {
        dealerDraws(new int[][]{READY_ON_RED, QUIET, QUIET, QUIET}, RED);
        // Icon 15 declares the win, and phase 20 is reached within the tap.
        tapIcon(15);
        assertEquals(20, table().phase);
        assertEquals("[Dealer, Concealed self-drawn, Single wait, White dragon set]", Arrays.toString(itemLabels()));
        assertEquals(6, round().result.total);
        // The dealer takes three times the total, each other seat pays it.
        assertEquals(18, round().seats[0].points);
        assertEquals(-6, round().seats[1].points);
        assertEquals(3, round().seats[0].tally);
        // The detail button opens the score panel; it scrolls, hides and shows again.
        press(GameConfig.DETAIL_BUTTON_BOUNDS);
        assertEquals(19, table().phase);
        assertEquals(1, table().scorePanel.mode);
        // maxScroll is raised so that the drag below has room to scroll.
        table().scorePanel.maxScroll = 200;
        int x = GameConfig.SCORE_PANEL_BOUNDS[0] + 300;
        // Dragging up from y 500 to 400 scrolls the panel by the distance moved, 100, which is
        // within the maximum of 200.
        Play.touch(activity, MotionEvent.ACTION_DOWN, x, 500);
        Play.touch(activity, MotionEvent.ACTION_MOVE, x, 400);
        assertEquals(100, table().scorePanel.scrollOffset);
        Play.touch(activity, MotionEvent.ACTION_UP, x, 400);
        // The first toggle hides the panel and the second shows it again.
        press(GameConfig.TOGGLE_BUTTON_BOUNDS);
        assertEquals(0, table().scorePanel.mode);
        press(GameConfig.TOGGLE_BUTTON_BOUNDS);
        assertEquals(1, table().scorePanel.mode);
        // Continue starts the next round with the next dealer.
        press(GameConfig.CONTINUE_BUTTON_BOUNDS);
        assertEquals(1, table().phase);
        assertEquals(1, round().roundCount);
        assertEquals(1, round().dealer());
    }

    @Test
    public void discardWinIsPaidByTheDiscarder() throws Exception {
        dealerDraws(new int[][]{QUIET, READY_ON_RED, QUIET, QUIET}, RED);
        // Seat 1 waits on red only, so the dealer's discard of the drawn red gives it the win.
        drag(table().drawnTile, 640, 400);
        untilPhase(16);
        assertEquals(1, round().turn);
        assertEquals(0, round().loser);
        // The dealer paying on a discard pays the dealer item too.
        assertEquals("[Dealer, Concealed hand, Single wait, White dragon set]", Arrays.toString(itemLabels()));
        // The total of 4 passes from seat 0 to seat 1 alone; seat 2 stays at 0.
        assertEquals(4, round().result.total);
        assertEquals(4, round().seats[1].points);
        assertEquals(-4, round().seats[0].points);
        assertEquals(0, round().seats[2].points);
    }

    @Test
    public void callsMenuOffersChowChoicesAndPong() throws Exception {
        // Seat 3 discards the 5 of dots; seat 0 holds 3, 4, 5, 5, 6 and 7 of dots.
        int[] hand = {2, 3, 4, 4, 5, 6, EAST, SOUTH, WEST, NORTH, RED, GREEN, 10, 12, 17, 26};
        dealerDraws(new int[][]{hand, QUIET, QUIET, {9, 10, 11, 12, 13, 14, 18, 19, 20, 21, 22, 23, 24, 25, 25, 16}}, GREEN);
        // Seat 3 discards tile 4, the 5 of dots, since dots count from 0.
        seatThreeDiscards(4, true);
        // icon throws if any of 18, 19 or 17 is missing, so this passes only when all three are
        // offered.
        assertTrue(icon(18) != null && icon(19) != null && icon(17) != null);
        // Three chows hold the 5 of dots: the second row offers them all, and the middle one is taken.
        tapIcon(18);
        // Seat 0 holds tiles 2 to 6, so each of the chows {2,3,4}, {3,4,5} and {4,5,6} takes the
        // discard, giving three buttons.
        assertEquals(3, table().menu.buttons.size());
        SlotState middle = (SlotState) table().menu.buttons.get(1);
        Play.tap(activity, middle.offsetX + 20, middle.offsetY + 20);
        untilPhase(6);
        // The chow is meld type 2 with tiles 3, 4 and 5. Two hand tiles went into it, leaving 14.
        Move chow = (Move) round().melds[0].get(0);
        assertEquals(2, chow.type);
        assertArrayEquals(new int[]{3, 4, 5}, chow.tiles);
        assertEquals(0, round().turn);
        assertEquals(14, round().hands[0].size());
    }

    @Test
    public void aPongOutranksAChow() throws Exception {
        // Seat 3, ready, discards the 5 of dots: seat 0 asks to chow it, seat 2 (the code) pongs.
        int[] hand = {2, 3, 5, 6, 10, 12, 14, 16, 19, 21, 23, 25, EAST, SOUTH, WEST, NORTH};
        // Seat 2 holds tile 4 twice, enough to pong seat 3's discard.
        int[] pairOfFives = {4, 4, 9, 10, 11, 12, 13, 14, 18, 19, 20, 21, 22, 23, GREEN, GREEN};
        dealerDraws(new int[][]{hand, QUIET, pairOfFives, {24, 24, 24, 25, 25, 25, 15, 15, 15, 16, 16, 16, 0, 0, 0, 1}}, WHITE);
        // Passing false leaves seat 2 not ready.
        seatThreeDiscards(4, false);
        tapIcon(18);
        SlotState first = (SlotState) table().menu.buttons.get(0);
        Play.tap(activity, first.offsetX + 20, first.offsetY + 20);
        // Phase 14 follows when seat 2's pong beats seat 0's chow: the turn goes to seat 2, and
        // seat 3, the discarder, is the loser.
        untilPhase(14);
        assertEquals(2, round().turn);
        assertEquals(3, round().loser);
    }

    @Test
    public void concealedKongDrawsAReplacementAndPongKongCanBeRobbed() throws Exception {
        int[] hand = {RED, RED, RED, RED, 0, 1, 2, EAST, EAST, SOUTH, SOUTH, WEST, WEST, NORTH, NORTH, 26};
        dealerDraws(new int[][]{hand, QUIET, QUIET, QUIET}, WHITE);
        // The dead wall's top is read before the kong, so the replacement draw can be checked
        // against it.
        int deadWallTop = (Integer) round().deadWall.get(0);
        tapIcon(16);
        // Phase 6 can come back before the replacement is in place, so the wait also needs
        // drawnTile off -2.
        Play.until(activity, () -> table().phase == 6 && round().drawnTile != -2);
        Move kong = (Move) round().melds[0].get(0);
        assertEquals(1, kong.type);
        assertFalse(kong.open);
        assertEquals(deadWallTop, round().drawnTile);
        assertTrue(round().replacementDraw);
        // The dead wall still holds 16 after giving up the replacement.
        assertEquals(16, round().deadWall.size());
        // Adding to a pong is exposed: seat 1, ready on the tile, robs the kong.
        Move pong = new Move();
        pong.type = 3;
        pong.tile = 5;
        pong.tiles = new int[]{5, 5, 5};
        pong.open = true;
        // An open pong of tile 5 replaces the kong as seat 0's first meld.
        round().melds[0].set(0, pong);
        // Seat 1's hand waits on tile 5 alone, the tile seat 0 now holds as drawn.
        round().hands[1] = Play.tiles(0, 1, 2, 12, 13, 14, 20, 21, 22, RED, RED, RED, 29, 29, 29, 5);
        round().drawnTile = 5;
        // The rigged state is read again, and seat 0's turn is decided afresh, so icon 16 offers
        // adding the drawn 5 to the pong.
        round().refreshAnalysis();
        table().decideTurnAction(true);
        tapIcon(16);
        untilPhase(16);
        assertEquals(1, round().turn);
        assertEquals("Robbing a kong", itemLabels()[1]);
    }

    @Test
    public void readyOfferAndDrawnGameKeepTheDealer() throws Exception {
        dealerDraws(new int[][]{READY_ON_RED, QUIET, QUIET, QUIET}, 10);
        // With the wall empty, no seat can draw after this discard.
        round().wall.clear();
        drag(table().drawnTile, 640, 400);
        // Discarding 10 returns seat 0 to a hand waiting on red, and phase 12, the ready offer, is
        // reached within the drag.
        assertEquals(12, table().phase);
        tapIcon(20);
        assertTrue(round().ready[0]);
        // Phase 18 is the drawn game, shown by the status label in mode 29.
        untilPhase(18);
        assertEquals(29, table().statusLabel.mode);
        press(GameConfig.CONTINUE_BUTTON_BOUNDS);
        assertEquals(1, table().phase);
        // A streak of 1 with dealer 0 shows the drawn game kept the dealer.
        assertEquals(1, round().dealerStreak);
        assertEquals(0, round().dealer());
    }

    @Test
    public void remoteSeatsPlayFromTheirDevices() throws Exception {
        // Both clients bind their own ephemeral ports; Ben only joins later, mid-round.
        try (Play.Client ann = new Play.Client(UdpServer.HOST_PORT); Play.Client ben = new Play.Client(UdpServer.HOST_PORT)) {
            Message join = MessageFactory.create(1);
            join.name = "Ann";
            ann.send(join);
            ann.receive(activity, 3);
            // No seat can claim what seats 0 and 1 discard.
            int[] distinct = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};
            int[] annHand = {18, 19, 20, 21, 22, 23, 24, 25, RED, GREEN, WHITE, EAST, SOUTH, WEST, NORTH, 26};
            // Ann, at seat 1, holds characters and honours, which seats 0 and 1 never discard
            // here.
            dealerDraws(new int[][]{distinct, annHand, QUIET, QUIET}, 10);
            // A move out of turn is answered with the view again.
            ann.drain();
            // drain drops the earlier replies, so the next type 4 read answers this move. Type 5
            // carries a move for seat 1, sent while it is still seat 0's turn.
            Message move = MessageFactory.create(5);
            move.target = 1;
            move.move = new Move();
            ann.send(move);
            Message view = ann.receive(activity, 4);
            assertEquals(3, view.payload.viewType);
            // The host's drawn tile is hidden from her.
            assertEquals(-1, view.payload.drawnTile);
            drag(table().drawnTile, 640, 400);
            // Phase 21 is a remote seat's turn, and turn 1 is Ann's.
            Play.until(activity, () -> table().phase == 21);
            assertEquals(1, round().turn);
            // Another seat's drawn tile is shown face down.
            assertEquals(GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[1][3], table().drawnTile.mode);
            Message turn = ann.receive(activity, 4);
            // Several views can arrive as her turn opens; they are read until viewType 16 comes.
            while (turn.payload.viewType != 16) {
                turn = ann.receive(activity, 4);
            }
            // Slot 0 of her view holds her own sorted hand, so it starts with 18, and her own
            // drawn tile is shown to her.
            assertEquals(18, turn.payload.hands[0][0]);
            assertEquals(round().drawnTile, turn.payload.drawnTile);
            // The same message, now carrying tile 18, is her discard.
            move.move.tile = 18;
            ann.send(move);
            Play.until(activity, () -> round().discards[1].size() == 1);
            assertEquals(18, (int) (Integer) round().discards[1].get(0));
            // One who joins mid-round is sent the table at once, every hand hidden.
            join.name = "Ben";
            // The join message is reused under Ben's name.
            ben.send(join);
            view = ben.receive(activity, 4);
            assertEquals(3, view.payload.viewType);
            // Slot 0 is hidden for Ben, shown as -1.
            assertEquals(-1, view.payload.hands[0][0]);
            // Ann leaves: the code plays her seat.
            ann.send(MessageFactory.create(2));
            Play.until(activity, () -> table().players[1].status == 2);
            assertEquals(GameConfig.EMPTY_SEAT_NAME, table().players[1].name);
        }
    }

    @Test
    public void aRemoteSeatIsOfferedItsChoicesAgainAndDeclaresReadyWhenItLeaves() throws Exception {
        try (Play.Client ann = new Play.Client(UdpServer.HOST_PORT)) {
            Message join = MessageFactory.create(1);
            join.name = "Ann";
            ann.send(join);
            ann.receive(activity, 3);
            int[] distinct = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};
            // Ann's hand waits on red only and holds three of tile 5, the dealer's drawn tile and
            // discard.
            dealerDraws(new int[][]{distinct, READY_ON_RED, QUIET, QUIET}, 5);
            // Index 0 of the wall gives Ann north as her next draw.
            round().wall.set(0, NORTH);
            drag(table().drawnTile, 640, 400);
            untilPhase(13);
            // Ann may pong the 5 of dots; a chow she was not offered brings the offer back.
            ann.drain();
            Message move = MessageFactory.create(5);
            move.target = 1;
            move.move = new Move();
            // This chow was not among her options, so the host repeats its offer instead.
            move.move.setChi(new int[]{4, 5, 6});
            ann.send(move);
            Message offer = ann.receive(activity, 4);
            // The repeated offer comes as viewType 18, and its options still include 19.
            assertEquals(18, offer.payload.viewType);
            assertTrue(offer.payload.options.contains(19));
            // She passes, then gives up the north wind she draws and is offered ready; a win
            // she may not make brings that offer back.
            move.move = new Move();
            // An empty Move passes on the claim.
            ann.send(move);
            untilPhase(21);
            // Discarding the north she drew leaves her hand waiting on red again, which leads to
            // the ready offer in phase 12.
            move.move.tile = NORTH;
            ann.send(move);
            untilPhase(12);
            ann.drain();
            move.move.type = 5;
            ann.send(move);
            assertEquals(17, ann.receive(activity, 4).payload.viewType);
            // She leaves while the offer waits: her seat, now the code's, declares ready.
            ann.send(MessageFactory.create(2));
            Play.until(activity, () -> round().ready[1]);
        }
    }

    @Test
    public void soundButtonSilencesTheTable() throws Exception {
        openTable();
        SoundPlayer sounds = activity.bean.soundPlayer;
        // Opening the table plays RESOURCES[1]. clearPlayed below resets the shadow's record, so
        // only sounds after the mute count.
        assertTrue(shadowOf(sounds.pool).wasResourcePlayed(SoundPlayer.RESOURCES[1]));
        press(GameConfig.SOUND_BUTTON_BOUNDS);
        assertFalse(activity.bean.soundOn);
        // The button is in mode 23 while off and in mode 22 once on again.
        assertEquals(23, table().soundButton.mode);
        shadowOf(sounds.pool).clearPlayed();
        untilPhase(3);
        // RESOURCES[2] goes unplayed while the table is muted through phase 3.
        assertFalse(shadowOf(sounds.pool).wasResourcePlayed(SoundPlayer.RESOURCES[2]));
        press(GameConfig.SOUND_BUTTON_BOUNDS);
        assertTrue(activity.bean.soundOn);
        assertEquals(22, table().soundButton.mode);
    }

    @Test
    public void backKeyClosesTheTable() throws Exception {
        try (Play.Client client = new Play.Client(UdpServer.HOST_PORT)) {
            // An unnamed join is enough to get a session and its type 3 reply.
            client.send(MessageFactory.create(1));
            client.receive(activity, 3);
            openTable();
            // These values are set before the back key, so the closing steps can be seen to copy
            // the round's streak of 2 to the bean and to reset roundCount from 3 to 0.
            activity.bean.roundCount = 3;
            round().dealerStreak = 2;
            activity.onBackPressed();
            Play.frames(activity, 1);
            // Phase 22 is reached within one frame of the back key, before the client reads the
            // type 2 message.
            assertEquals(22, table().phase);
            assertEquals(2, client.receive(activity, 2).type);
            assertEquals(2, activity.bean.dealerStreak);
            assertEquals(0, activity.bean.roundCount);
            Play.until(activity, activity::isFinishing);
            // After closing, nextScene is 2, not the 6 that the lobby's start button sets.
            assertEquals(2, activity.bean.nextScene);
        }
    }
}
