package com.game.wifimahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BooleanSupplier;

import app.game.view.ActionButton;
import app.game.view.IconSprite;
import app.game.view.SlotState;
import app.game.view.StatusIconSprite;
import app.scene.GameScene;
import app.scene.MahjongScene;
import app.scene.Move;
import app.scene.RoundState;
import config.GameConfig;
import messaging.MessageFactory;
import net.Message;

/** A host and a joining player, each an activity, over loopback. The player sits at seat 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinTest {
    static final int EAST = 30, SOUTH = 31, WEST = 32, NORTH = 33, RED = 27, GREEN = 28, WHITE = 29;
    /** Pairs that no test discards; seats 2 and 3 hold them and, ready, give up what they draw. */
    static final int[] QUIET = {EAST, EAST, SOUTH, SOUTH, WEST, WEST, NORTH, NORTH, GREEN, GREEN, 17, 17, 26, 26, 8, 8};
    /** The host's hand: no pair, no chow and far from ready, so the host is offered nothing. */
    static final int[] HOST = {0, 3, 6, 9, 12, 15, 18, 21, 24, RED, GREEN, WHITE, EAST, SOUTH, WEST, NORTH};

    private ActivityController<GameActivity> hostController;
    private ActivityController<GameActivity> playerController;
    private GameActivity host;
    private GameActivity player;

    @Before
    public void setUp() throws Exception {
        hostController = Play.start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class));
        host = hostController.get();
        frames(1);
        Intent join = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        join.putExtra(GameActivity.EXTRA_HOST, "127.0.0.1");
        join.putExtra(GameActivity.EXTRA_NAME, "Jo");
        playerController = Play.start(join);
        player = playerController.get();
        until(() -> host.bean.channel.sessions.size() == 2);
    }

    @After
    public void tearDown() {
        playerController.pause().stop().destroy();
        hostController.pause().stop().destroy();
    }

    private void frames(int n) {
        for (int k = 0; k < n; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            host.view.step(GameView.FRAME_MILLIS);
            if (player != null) {
                player.view.step(GameView.FRAME_MILLIS);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(3);
            frames(1);
        }
    }

    private MahjongScene table() {
        return (MahjongScene) host.view.scene;
    }

    private RoundState round() {
        return table().state;
    }

    private GameScene seen() {
        return (GameScene) player.view.scene;
    }

    private void touch(GameActivity activity, int action, int x, int y) {
        Play.touch(activity, action, x, y);
    }

    private void tap(GameActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    private void drag(GameActivity activity, IconSprite sprite, int x, int y) {
        Play.drag(activity, sprite, x, y);
        frames(1);
    }

    /** Without flowers, the host deals these hands, with the draws to come. */
    private void startTable(int[] playerHand, int... draws) throws InterruptedException {
        Play.tap(host, GameConfig.FLAG_BUTTON_OFFSET[0] + 20, GameConfig.FLAG_BUTTON_OFFSET[1] + 20);
        Play.tap(host, GameConfig.ACTION_BUTTON_OFFSET[0] + 20, GameConfig.ACTION_BUTTON_OFFSET[1] + 20);
        until(() -> host.view.scene instanceof MahjongScene && table().phase == 3);
        int[][] hands = {HOST, playerHand, QUIET, QUIET};
        for (int seat = 0; seat < 4; seat++) {
            round().hands[seat] = Play.tiles(hands[seat]);
        }
        table().layoutHands(round().hands, round().melds, -1);
        round().ready[2] = true;
        round().ready[3] = true;
        // The dealer draws after the dead wall's sixteen tiles.
        for (int k = 0; k < draws.length; k++) {
            round().wall.set(16 + k, draws[k]);
        }
        // The player has caught up once it shows the wall the host has left.
        until(() -> table().phase == 6 && seen() != null && seen().state == 3
                && seen().progress.currentLevel().wallSize == round().wall.size());
    }

    /** The host gives up its drawn tile. */
    private void hostDiscards() {
        drag(host, table().drawnTile, 640, 400);
    }

    private void untilSeen(int state) throws InterruptedException {
        until(() -> seen().state == state && seen().progress.busy == 0);
    }

    private IconSprite ownTile(int tile) {
        for (Object sprite : ((ConcurrentSkipListMap) seen().boardSprites.get(0)).values()) {
            if (((IconSprite) sprite).index == tile) {
                return (IconSprite) sprite;
            }
        }
        throw new AssertionError("no tile " + tile);
    }

    private void choose(int mode) {
        for (Object sprite : seen().menu.sprites) {
            StatusIconSprite icon = (StatusIconSprite) sprite;
            if (icon.mode == mode) {
                tap(player, icon.offsetX + 20, icon.offsetY + 20);
                return;
            }
        }
        throw new AssertionError("no menu icon " + mode);
    }

    @Test
    public void aJoinedPlayerSeesTheTable() throws Exception {
        assertEquals("Jo", host.bean.channel.sessions.get(2).name);
        int[] hand = {3, 4, 5, 6, 7, 15, 15, 16, 25, 25, RED, RED, WHITE, 18, 19, 20};
        startTable(hand, 11);
        // Seat 1 is the player's own seat 0: its hand face up, the others hidden.
        Vector<Integer> own = new Vector<>();
        for (Object sprite : ((ConcurrentSkipListMap) seen().boardSprites.get(0)).values()) {
            own.add(((IconSprite) sprite).index);
            assertEquals(GameConfig.PIECE_STATES[0], ((IconSprite) sprite).mode);
        }
        assertEquals(Play.tiles(hand), own);
        IconSprite hidden = (IconSprite) ((ConcurrentSkipListMap) seen().boardSprites.get(3)).get(0);
        assertEquals(-1, hidden.index);
        assertEquals(GameConfig.EMPTY_PIECE_STATES[3], hidden.mode);
        // Winds turned to the player's seat; the dealer (the host) sits at its left.
        assertEquals(1, seen().infoBar.marks.get(0));
        assertEquals(0, seen().infoBar.marks.get(3));
        assertEquals(3, seen().infoBar.stage);
        assertEquals(1, seen().infoBar.mode);
        assertEquals(GameConfig.EMPTY_SEAT_NAME, ((ActionButton) seen().playerPanels.get(0)).label);
    }

    @Test
    public void theTurnsDiscardIsDraggedToTheDiscardArea() throws Exception {
        startTable(new int[]{3, 4, 5, 6, 7, 15, 15, 16, 25, 25, RED, RED, WHITE, 18, 19, 20}, 11, 29);
        hostDiscards();
        untilSeen(16);
        // The host's discard shows at the player's left; the drawn white dragon is the player's.
        assertEquals(11, ((IconSprite) ((ConcurrentSkipListMap) seen().discardSprites.get(3)).get(0)).index);
        assertEquals(WHITE, seen().drawnTile.index);
        // A drop elsewhere puts the tile back; a drop on the discard area plays it.
        drag(player, ownTile(RED), 640, 720);
        assertEquals(GameConfig.PIECE_STATES[0], ownTile(RED).mode);
        assertEquals(21, table().phase);
        drag(player, ownTile(RED), 640, 400);
        until(() -> round().discards[1].size() == 1);
        assertEquals(RED, (int) round().discards[1].get(0));
        assertTrue(Collections.frequency(round().hands[1], WHITE) == 2);
    }

    /** Once the turn passes on, seats 2 and 3 draw north winds, then the host draws tile. */
    private void hostDrawsNext(int tile) throws InterruptedException {
        until(() -> table().phase == 7);
        round().wall.set(0, NORTH);
        round().wall.set(1, NORTH);
        round().wall.set(2, tile);
        until(() -> table().phase == 6);
    }

    @Test
    public void passChowAndReadyGoToTheHost() throws Exception {
        // The host gives up the 5 of dots twice; the player holds 4 and 6, and 6 and 7.
        int[] hand = {3, 5, 6, 7, 15, 15, 15, 25, 25, 25, 18, 19, 20, RED, RED, WHITE};
        startTable(hand, 4);
        hostDiscards();
        untilSeen(18);
        choose(17);
        until(() -> round().hasPassed(1, 4));
        round().wall.set(0, NORTH);
        untilSeen(16);
        drag(player, seen().drawnTile, 640, 400);
        hostDrawsNext(4);
        hostDiscards();
        untilSeen(18);
        // Two chows: the second row offers both; the player takes 4-5-6.
        choose(18);
        assertEquals(2, seen().menu.buttons.size());
        SlotState first = (SlotState) seen().menu.buttons.get(0);
        tap(player, first.offsetX + 20, first.offsetY + 20);
        until(() -> round().melds[1].size() == 1);
        assertArrayEquals(new int[]{3, 4, 5}, ((Move) round().melds[1].get(0)).tiles);
        // Giving up the white dragon leaves it waiting on 6 or 9 of dots: it is offered ready.
        untilSeen(16);
        drag(player, ownTile(WHITE), 640, 400);
        untilSeen(17);
        choose(20);
        until(() -> round().ready[1]);
    }

    @Test
    public void pongKongAndWinThenTheScorePanel() throws Exception {
        // The player holds three 2s of bamboo and waits on the red dragon after a kong.
        int[] hand = {10, 10, 10, 3, 4, 5, 15, 15, 15, 25, 25, 25, RED, 6, 7, 12};
        startTable(hand, 10);
        hostDiscards();
        untilSeen(18);
        choose(19);
        until(() -> round().melds[1].size() == 1);
        untilSeen(16);
        // The pong leaves one 2 of bamboo; the player gives up its 4 of bamboo, later draws a red
        // dragon, adds the 2 to the pong and wins on the replacement, the 9 of dots.
        drag(player, ownTile(12), 640, 400);
        hostDrawsNext(WHITE);
        round().wall.set(0, RED);
        round().deadWall.set(0, 8);
        hostDiscards();
        untilSeen(16);
        assertEquals(1, seen().menu.ids.size());
        choose(16);
        until(() -> ((Move) round().melds[1].get(0)).type == 1);
        // The kong shows, then the replacement draw gives the player its turn again.
        until(() -> seen().state == 9);
        untilSeen(16);
        choose(15);
        until(() -> table().phase == 20);
        assertEquals(1, round().turn);
        // The hands are shown; the score button opens the panel, which scrolls and closes.
        untilSeen(14);
        assertEquals(32, seen().detailButton.mode);
        tap(player, GameConfig.DETAIL_BUTTON_BOUNDS[0] + 20, GameConfig.DETAIL_BUTTON_BOUNDS[1] + 20);
        assertEquals(15, seen().state);
        assertEquals(1, seen().scorePanel.mode);
        seen().scorePanel.maxScroll = 100;
        int x = GameConfig.SCORE_PANEL_BOUNDS[0] + 300;
        touch(player, MotionEvent.ACTION_DOWN, x, 500);
        touch(player, MotionEvent.ACTION_MOVE, x, 440);
        assertEquals(60, seen().scorePanel.scrollOffset);
        touch(player, MotionEvent.ACTION_UP, x, 440);
        tap(player, GameConfig.TOGGLE_BUTTON_BOUNDS[0] + 20, GameConfig.TOGGLE_BUTTON_BOUNDS[1] + 20);
        assertEquals(0, seen().scorePanel.mode);
    }

    @Test
    public void theHostClosingItsLobbyEndsAWaitingPlayersGame() throws Exception {
        host.onBackPressed();
        until(player::isFinishing);
    }

    @Test
    public void theHostClosingAndThePlayerLeavingEndTheGames() throws Exception {
        startTable(new int[]{3, 4, 5, 6, 7, 15, 15, 16, 25, 25, RED, RED, WHITE, 18, 19, 20}, 11);
        // The player presses back: the host gives its seat to the code. A view that arrives while
        // the player's game fades out does not stop it.
        player.onBackPressed();
        until(() -> seen().state == 22);
        Message late = MessageFactory.create(4);
        late.sessions = seen().messenger.sessions;
        late.payload = seen().progress.currentLevel();
        seen().onMessage(late, 1);
        until(() -> table().players[1].status == 2);
        until(player::isFinishing);
        // A second player joins; when the host closes the table it sees the notice, and a touch ends.
        Intent join = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        join.putExtra(GameActivity.EXTRA_HOST, "127.0.0.1");
        playerController.pause().stop().destroy();
        playerController = Play.start(join);
        player = playerController.get();
        until(() -> seen() != null);
        host.onBackPressed();
        until(() -> seen().state == 20);
        assertEquals(2, seen().loadingBar.mode);
        tap(player, 640, 400);
        until(player::isFinishing);
    }
}
