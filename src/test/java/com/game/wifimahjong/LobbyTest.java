/*
 * Tests the host's lobby under Robolectric with native drawing. setUp starts GameActivity with a
 * host name and colour, runs one frame, and opens a loopback client aimed at the host's UDP port.
 * The tests join that client as a second player and tap lobby controls at GameConfig offsets.
 * After each tap they compare the shared GameBean with the state message the host sends back.
 * tearDown closes the client before destroying the activity.
 */
package com.game.wifimahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.Arrays;

import app.scene.GameScreen;
import com.game.core.GameBean;
import config.GameConfig;
import messaging.MessageFactory;
import net.Message;
import net.UdpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameBean bean;
    /**
     * Its receive runs one host frame after each 100 ms timeout, so the host keeps stepping while
     * a test waits for a reply.
     */
    private Play.Client client;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_NAME, "Hostess");
        intent.putExtra(GameActivity.EXTRA_COLOR, Color.rgb(200, 40, 40));
        controller = Play.start(intent);
        activity = controller.get();
        bean = activity.bean;
        Play.frames(activity, 1);
        client = new Play.Client(UdpServer.HOST_PORT);
    }

    @After
    public void tearDown() {
        client.close();
        controller.pause().stop().destroy();
    }

    private GameScreen lobby() {
        return (GameScreen) activity.view.scene;
    }

    /** Joins the client as Ann and takes the state message it is sent. */
    private Message join() throws Exception {
        // The host answers a type 1 message with type 3 messages; receive skips any other type and
        // gives up after five seconds.
        Message join = MessageFactory.create(1);
        join.name = "Ann";
        join.avatar = Color.BLUE;
        client.send(join);
        return client.receive(activity, 3);
    }

    private Message press(int[] offset) throws Exception {
        // Adding 20 to the control's offset lands the tap inside it. The tap runs a frame, and the
        // next type 3 message the client reads is returned, so the client must already have
        // joined.
        Play.tap(activity, offset[0] + 20, offset[1] + 20);
        return client.receive(activity, 3);
    }

    @Test
    public void startShowsTheHostOnTheBoard() throws Exception {
        // The host's row sits under key 1. playersJoinAndLeave shows the first joiner under 2, and
        // a size of 1 once only the host remains.
        assertEquals("Hostess", lobby().board.items.get(1).name);
        Play.until(activity, () -> lobby().timer.mode == 0);
        // The view draws into a 1280 by 752 bitmap. The PNG in target/lobby.png is only for
        // looking at; the assertions read the bitmap itself.
        Bitmap screen = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        activity.view.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File("target/lobby.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The host's row in the host's colour, and the first seat's wind picker drawn.
        assertEquals(Color.rgb(200, 40, 40), screen.getPixel(60, 96));
        int[] column = GameConfig.COLUMN_OFFSETS[0];
        // The centre of the first column's picker, 35 past its corner, must differ from the pixel
        // at (5, 740).
        assertNotEquals(screen.getPixel(5, 740), screen.getPixel(column[0] + 35, column[1] + 35));
    }

    @Test
    public void eachControlChangesTheSettingsAndTellsThePlayers() throws Exception {
        join();
        // Flowers go off in three places that must agree: the bean, the broadcast copy, and the
        // indicator in mode 2.
        Message state = press(GameConfig.FLAG_BUTTON_OFFSET);
        assertFalse(bean.withFlowers);
        assertFalse(state.withFlowers);
        assertEquals(2, lobby().flagIndicator.mode);
        assertFalse(press(GameConfig.READY_BUTTON_OFFSET).readyEnabled);
        // Two presses show the control flips allowKong each time: off, then on again.
        assertFalse(press(GameConfig.TOGGLE_BUTTON_OFFSET).allowKong);
        assertTrue(press(GameConfig.TOGGLE_BUTTON_OFFSET).allowKong);
        assertEquals(20, press(GameConfig.RIGHT_BUTTON_OFFSET).pointRate);
        // Three equal whole steps cannot add up to exactly 20, so ending on 0 after three left
        // presses shows the rate stops at zero.
        press(GameConfig.LEFT_BUTTON_OFFSET);
        press(GameConfig.LEFT_BUTTON_OFFSET);
        assertEquals(0, press(GameConfig.LEFT_BUTTON_OFFSET).pointRate);
        assertEquals("0", lobby().scoreDisplay.valueText);
        // The next broadcast is built from the bean, as the result shows. From 995, up gives 1000
        // and down from there gives 990.
        bean.countRate = 995;
        assertEquals(1000, press(GameConfig.UP_BUTTON_OFFSET).countRate);
        assertEquals(990, press(GameConfig.DOWN_BUTTON_OFFSET).countRate);
        // roundCount starts at 0 here. Each press raises it by one up to 3, and the fourth wraps
        // it back to 0.
        for (int k = 1; k < 4; k++) {
            assertEquals(k, press(GameConfig.PREV_BUTTON_OFFSET).roundCount);
        }
        assertEquals(0, press(GameConfig.PREV_BUTTON_OFFSET).roundCount);
        assertEquals(1, press(GameConfig.NEXT_BUTTON_OFFSET).windRound);
        // The first column's picker opens; its third choice (west) swaps winds with the west seat,
        // and each seat keeps its points.
        bean.seats[0].points = 30;
        int[] column = GameConfig.COLUMN_OFFSETS[0];
        // Opening the picker is not followed by an awaited message, so a plain tap is used rather
        // than press.
        Play.tap(activity, column[0] + 20, column[1] + 20);
        assertTrue(lobby().columns.get(0).visible);
        // Child offsets are added to the column's own. Choice 2 moves seat 0 to position 2 and
        // seat 2 to position 0.
        int[] west = GameConfig.COLUMN_CHILD_OFFSETS[2];
        state = press(new int[]{column[0] + west[0], column[1] + west[1]});
        assertEquals(2, bean.seats[0].position);
        assertEquals(2, state.seats[0].position);
        assertEquals(0, bean.seats[2].position);
        assertEquals(30, bean.seats[0].points);
        // Shuffle re-deals the winds and clears the round and streak.
        bean.dealerStreak = 3;
        bean.seats[1].points = 50;
        // Seat 1's 50 points drop to 0 here, whereas the swap above kept seat 0's 30.
        state = press(GameConfig.SHUFFLE_BUTTON_OFFSET);
        assertEquals(0, state.dealerStreak);
        assertEquals(0, state.windRound);
        assertEquals(0, bean.seats[1].points);
        int[] winds = new int[4];
        for (int k = 0; k < 4; k++) {
            winds[k] = bean.seats[k].position;
        }
        // Sorted, the positions read 0 to 3, so after the shuffle each wind is held by exactly one
        // seat.
        Arrays.sort(winds);
        assertEquals("[0, 1, 2, 3]", Arrays.toString(winds));
    }

    @Test
    public void playersJoinAndLeave() throws Exception {
        Message state = join();
        // The first joiner gets id 2, which keys both its board row and its entry in sessions.
        assertEquals(2, state.target);
        assertEquals("Ann", lobby().board.items.get(2).name);
        assertEquals(Color.BLUE, state.sessions.get(2).avatar);
        // Type 2 from a client is a leave. The host's sessions shrink back to its own single
        // entry, and the board to one row.
        client.send(MessageFactory.create(2));
        Play.until(activity, () -> bean.channel.sessions.size() == 1);
        assertEquals(1, lobby().board.items.size());
    }

    @Test
    public void backKeyClosesTheLobby() throws Exception {
        join();
        activity.onBackPressed();
        Play.frames(activity, 1);
        // On closing, the host sends type 2, the same type a client sends to leave.
        assertEquals(2, client.receive(activity, 2).type);
        Play.until(activity, activity::isFinishing);
        // The port is freed once the receiving thread has left its blocked receive.
        Play.until(activity, () -> {
            // Binding fails while the host still holds the port. Each failed try runs another
            // frame, for up to five seconds.
            try (DatagramSocket socket = new DatagramSocket(UdpServer.HOST_PORT)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void startButtonOpensTheTable() throws Exception {
        GameScreen lobby = lobby();
        Play.tap(activity, GameConfig.ACTION_BUTTON_OFFSET[0] + 20, GameConfig.ACTION_BUTTON_OFFSET[1] + 20);
        // Phase 4 is reached within the tap, while nextScene only reaches 6 on later frames, with
        // the timer then in mode 2.
        assertEquals(4, lobby.phase);
        assertEquals(0, bean.nextScene);
        Play.until(activity, () -> bean.nextScene == 6);
        assertEquals(2, lobby.timer.mode);
    }
}
