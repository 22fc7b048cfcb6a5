/*
 * Runs the host's pre-game lobby: it builds the setup screen, opens the session and UDP server,
 * lets the host change match settings, and sends each change to every joined player. Work is
 * driven by `phase`. Phase 0 does one-time network setup on the first update, phase 1 handles
 * setting edits, phases 2 and 3 shut down after an end request, and phase 4 fades out to scene 6.
 * `onTouch` hit-tests buttons in phase 1, and `update` later clears the first button whose
 * `active` flag is set and applies its change. Each applied change runs `refreshView` and then
 * `sendState`, so the seat scores are recomputed before the seats are sent. `onMessage` adds or
 * removes players in the shared session map, which is the same map the board lists.
 */
package app.scene;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.game.core.GameBean;

import config.GameConfig;
import net.GameListener;
import net.ListEntry;
import net.Message;
import net.MessageChannel;
import net.SenderLoop;
import net.UdpServer;
import messaging.MessageFactory;
import render.BaseScene;
import app.game.view.FadeSprite;
import app.game.view.FadingStateSprite;
import app.game.view.HighlightSprite;
import app.game.view.OrbitSprite;
import app.game.view.ScrollListPanel;
import app.game.view.StatusIconSprite;
import app.game.view.TextSprite;
import app.game.view.ValueLabel;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

public final class GameScreen extends BaseScene implements GameListener {
    /**
     * Counts `update` calls spent in phase 2. After five increments the next call starts the fade.
     * It is never reset, so phase 2 is expected to be entered only once.
     */
    public int waitFrames;
    public HighlightSprite background;
    public FadingStateSprite flagButton;
    public FadingStateSprite readyButton;
    public FadingStateSprite actionButton;
    public ValueLabel flagIndicator;
    public ValueLabel readyIndicator;
    public ValueLabel speedIndicator;
    public ValueLabel levelIndicator;
    public ValueLabel scoreDisplay;
    public ValueLabel lifeDisplay;
    public FadingStateSprite leftButton;
    public FadingStateSprite rightButton;
    public FadingStateSprite downButton;
    public FadingStateSprite upButton;
    public FadingStateSprite prevButton;
    public FadingStateSprite nextButton;
    public FadingStateSprite shuffleButton;
    public FadingStateSprite toggleButton;
    public ValueLabel toggleIndicator;
    public ValueLabel pageIndicator;
    public ValueLabel stepIndicator;
    /**
     * Four seat pickers keyed 0..3. Each key is also the index of the seat it edits in
     * `bean.seats`. `visible` here means the picker is open and its four child icons take taps.
     */
    public ConcurrentSkipListMap<Integer, ValueLabel> columns;
    public ConcurrentSkipListMap<Integer, TextSprite> indicators;
    public ScrollListPanel board;
    public OrbitSprite hud;
    public TextSprite counterLabel;
    public FadeSprite timer;
    public MessageChannel session;
    /**
     * Set in `initScene` to the very map held in `session.sessions`, so the board and the
     * broadcasts see joins and leaves without copying.
     */
    public ConcurrentSkipListMap<Integer, ListEntry> players;
    /**
     * Lobby state: 0 means setup not yet done, 1 means editing, 2 and 3 mean shutting down, and 4
     * means leaving to scene 6. Touches and `sendState` act only in phase 1.
     */
    public int phase;

    public GameScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public final void initScene() {
        // `initScene` must run before the first `update`, because phase 0 uses `session`, `board`
        // and the sprites created here.
        session = bean.channel;
        players = session.sessions;
        background = new HighlightSprite(bean);
        flagButton = new FadingStateSprite(bean);
        flagButton.setOffset(GameConfig.FLAG_BUTTON_OFFSET);
        flagButton.setHitBox(GameConfig.FLAG_BUTTON_HIT_BOX);
        flagButton.setState(9);

        readyButton = new FadingStateSprite(bean);
        readyButton.setOffset(GameConfig.READY_BUTTON_OFFSET);
        readyButton.setHitBox(GameConfig.READY_BUTTON_HIT_BOX);
        readyButton.setState(10);

        actionButton = new FadingStateSprite(bean);
        actionButton.setOffset(GameConfig.ACTION_BUTTON_OFFSET);
        actionButton.setHitBox(GameConfig.ACTION_BUTTON_HIT_BOX);
        actionButton.setState(2);

        flagIndicator = new ValueLabel(bean);
        flagIndicator.setOffset(GameConfig.FLAG_INDICATOR_OFFSET);
        flagIndicator.setState(1);

        readyIndicator = new ValueLabel(bean);
        readyIndicator.setOffset(GameConfig.READY_INDICATOR_OFFSET);
        readyIndicator.setState(1);

        speedIndicator = new ValueLabel(bean);
        speedIndicator.setOffset(GameConfig.SPEED_INDICATOR_OFFSET);
        speedIndicator.setState(4);

        levelIndicator = new ValueLabel(bean);
        levelIndicator.setOffset(GameConfig.LEVEL_INDICATOR_OFFSET);
        levelIndicator.setState(5);

        scoreDisplay = new ValueLabel(bean);
        scoreDisplay.setOffset(GameConfig.SCORE_DISPLAY_OFFSET);
        scoreDisplay.setState(6);

        lifeDisplay = new ValueLabel(bean);
        lifeDisplay.setOffset(GameConfig.LIFE_DISPLAY_OFFSET);
        lifeDisplay.setState(6);

        leftButton = new FadingStateSprite(bean);
        leftButton.setOffset(GameConfig.LEFT_BUTTON_OFFSET);
        leftButton.setHitBox(GameConfig.ARROW_BUTTON_HIT_BOX);
        leftButton.setState(12);

        rightButton = new FadingStateSprite(bean);
        rightButton.setOffset(GameConfig.RIGHT_BUTTON_OFFSET);
        rightButton.setHitBox(GameConfig.ARROW_BUTTON_HIT_BOX);
        rightButton.setState(13);

        downButton = new FadingStateSprite(bean);
        downButton.setOffset(GameConfig.DOWN_BUTTON_OFFSET);
        downButton.setHitBox(GameConfig.ARROW_BUTTON_HIT_BOX);
        downButton.setState(12);

        upButton = new FadingStateSprite(bean);
        upButton.setOffset(GameConfig.UP_BUTTON_OFFSET);
        upButton.setHitBox(GameConfig.ARROW_BUTTON_HIT_BOX);
        upButton.setState(13);

        prevButton = new FadingStateSprite(bean);
        prevButton.setOffset(GameConfig.PREV_BUTTON_OFFSET);
        prevButton.setHitBox(GameConfig.PREV_BUTTON_HIT_BOX);
        prevButton.setState(14);

        nextButton = new FadingStateSprite(bean);
        nextButton.setOffset(GameConfig.NEXT_BUTTON_OFFSET);
        nextButton.setHitBox(GameConfig.NEXT_BUTTON_HIT_BOX);
        nextButton.setState(15);

        shuffleButton = new FadingStateSprite(bean);
        shuffleButton.setOffset(GameConfig.SHUFFLE_BUTTON_OFFSET);
        shuffleButton.setHitBox(GameConfig.SHUFFLE_BUTTON_HIT_BOX);
        shuffleButton.setState(11);

        toggleButton = new FadingStateSprite(bean);
        toggleButton.setOffset(GameConfig.TOGGLE_BUTTON_OFFSET);
        toggleButton.setHitBox(GameConfig.TOGGLE_BUTTON_HIT_BOX);
        toggleButton.setState(20);

        toggleIndicator = new ValueLabel(bean);
        toggleIndicator.setOffset(GameConfig.TOGGLE_INDICATOR_OFFSET);
        toggleIndicator.setState(1);

        pageIndicator = new ValueLabel(bean);
        pageIndicator.setOffset(GameConfig.PAGE_INDICATOR_OFFSET);
        pageIndicator.setState(7);

        stepIndicator = new ValueLabel(bean);
        stepIndicator.setOffset(GameConfig.STEP_INDICATOR_OFFSET);
        stepIndicator.setState(8);

        columns = new ConcurrentSkipListMap<>();
        // Each column's child icons are placed relative to that column's own offset. For example,
        // a column at (100, 50) with a child offset of (10, 20) puts that child at (110, 70).
        for (int j = 0; j < 4; j++) {
            ValueLabel column = new ValueLabel(bean);
            int[] offset = GameConfig.COLUMN_OFFSETS[j];
            column.setOffset(offset);
            column.children = new StatusIconSprite[4];
            for (int i = 0; i < 4; i++) {
                column.children[i] = new StatusIconSprite(bean);
                column.children[i].offsetX = offset[0] + GameConfig.COLUMN_CHILD_OFFSETS[i][0];
                column.children[i].offsetY = offset[1] + GameConfig.COLUMN_CHILD_OFFSETS[i][1];
                column.children[i].setHitBox(GameConfig.COLUMN_CHILD_HIT_BOX);
            }
            column.children[0].setState(6);
            column.children[1].setState(7);
            column.children[2].setState(8);
            column.children[3].setState(5);
            column.setHitBox(GameConfig.COLUMN_HIT_BOX);
            column.setState(9);
            columns.put(j, column);
        }

        indicators = new ConcurrentSkipListMap<>();
        for (int k = 0; k < 4; k++) {
            TextSprite indicator = new TextSprite(bean);
            indicator.setOffset(GameConfig.INDICATOR_OFFSETS[k]);
            indicator.setState(1);
            indicators.put(k, indicator);
        }

        board = new ScrollListPanel(bean);
        board.setLayout(GameConfig.BOARD_LAYOUT, 112);
        board.setState(1);

        hud = new OrbitSprite(bean);
        hud.setOffset(GameConfig.HUD_OFFSET);

        counterLabel = new TextSprite(bean);
        counterLabel.setOffset(GameConfig.COUNTER_LABEL_OFFSET);
        counterLabel.setState(1);

        timer = new FadeSprite(bean);
        timer.setState(3);
    }

    @Override
    public final void update() {
        if (phase == 0) {
            // The listener is set before the host entry is added and the session is opened, so
            // packets arriving once it is open reach onMessage.
            session.listener = this;
            // the host always takes player id 1
            ListEntry host = new ListEntry();
            host.id = 1;
            host.name = bean.playerName;
            host.avatar = bean.playerColor;
            session.sessions.put(1, host);
            session.open();
            // A socket error here is only logged. Setup goes on, and both threads below are
            // started either way.
            UdpServer server = bean.server;
            try {
                server.udpSocket = new MulticastSocket(UdpServer.HOST_PORT);
                server.udpSocket.setReuseAddress(true);
                server.udpSocket.setBroadcast(true);
                server.prepareSocket();
            } catch (SocketException e) {
                Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
                e.printStackTrace();
            }
            new Thread(server).start();
            new Thread(new SenderLoop(server, server, 15, false)).start();
            // The board points at the live players map, and `updateMaxScroll` is re-run whenever
            // entries are added or removed.
            board.items = players;
            board.updateMaxScroll();
            refreshView();
            // Phase 0 runs exactly once, because this line moves to phase 1 at the end of the same
            // call.
            phase = 1;
        } else if (phase == 1) {
            // At most one pressed button is applied per update, in this order of priority. Any
            // other pressed button keeps its `active` flag and is applied on a later frame.
            if (actionButton.active) {
                actionButton.active = false;
                timer.setState(1);
                // Starting the match returns early, so no `refreshView` or `sendState` runs and
                // nothing more is broadcast once the phase is 4.
                phase = 4;
                return;
            } else if (readyButton.active) {
                readyButton.active = false;
                bean.readyEnabled = !bean.readyEnabled;
            } else if (flagButton.active) {
                flagButton.active = false;
                bean.withFlowers = !bean.withFlowers;
            } else if (toggleButton.active) {
                toggleButton.active = false;
                bean.allowKong = !bean.allowKong;
            } else if (leftButton.active) {
                leftButton.active = false;
                // pointRate moves by 10 and is clamped to 0..1000. For example, 5 becomes 0
                // and 995 becomes 1000.
                bean.pointRate = bean.pointRate - 10 >= 0 ? bean.pointRate - 10 : 0;
            } else if (rightButton.active) {
                rightButton.active = false;
                bean.pointRate = bean.pointRate + 10 <= 1000 ? bean.pointRate + 10 : 1000;
            } else if (downButton.active) {
                downButton.active = false;
                // countRate uses the same step of 10 and the same 0..1000 clamp.
                bean.countRate = bean.countRate - 10 >= 0 ? bean.countRate - 10 : 0;
            } else if (upButton.active) {
                upButton.active = false;
                bean.countRate = bean.countRate + 10 <= 1000 ? bean.countRate + 10 : 1000;
            } else if (prevButton.active) {
                prevButton.active = false;
                // roundCount and windRound each cycle 0, 1, 2, 3, then back to 0.
                bean.roundCount = (bean.roundCount + 1) < 4 ? bean.roundCount + 1 : 0;
            } else if (nextButton.active) {
                nextButton.active = false;
                bean.windRound = (bean.windRound + 1) < 4 ? bean.windRound + 1 : 0;
            } else if (shuffleButton.active) {
                shuffleButton.active = false;
                // Shuffling closes every open column picker, then deals the seats' winds anew and
                // resets their points and tally along with roundCount, windRound and dealerStreak.
                for (ValueLabel column : columns.values()) {
                    column.visible = false;
                }
                // Fisher-Yates shuffle. Each slot `i` swaps with a random slot from `i` to 3. For
                // example, if `j` is 2 when `i` is 0, then `{0,1,2,3}` becomes `{2,1,0,3}`, and
                // the later steps only touch slots 1 to 3.
                int[] slots = {0, 1, 2, 3};
                Random rng = new Random();
                for (int i = 0; i < 4; i++) {
                    int j = i + rng.nextInt(4 - i);
                    int temp = slots[i];
                    slots[i] = slots[j];
                    slots[j] = temp;
                }
                // `slots` holds four values, so `bean.seats` must not exceed four entries. Each
                // seat gets a distinct position.
                for (int k = 0; k < bean.seats.length; k++) {
                    bean.seats[k].position = slots[k];
                    bean.seats[k].points = 0;
                    bean.seats[k].tally = 0;
                }
                bean.roundCount = 0;
                bean.windRound = 0;
                bean.dealerStreak = 0;
            } else {
                // With no button pressed the frame ends here, so nothing is redrawn or broadcast
                // on an idle frame.
                return;
            }
            refreshView();
            sendState();
        } else if (phase == 2) {
            if (waitFrames < 5) {
                waitFrames++;
            } else {
                // Reached on the sixth phase-2 update. That gives five frames for the closure
                // messages queued by `handleCommand` before the fade begins.
                timer.setState(1);
                phase = 3;
            }
        } else if (phase == 3) {
            // The server closes before the session does, and only once the fade timer reports
            // mode 2.
            if (timer.mode == 2) {
                bean.server.close();
                session.close();
                bean.nextScene = 2;
            }
        } else if (phase == 4) {
            if (timer.mode == 2) {
                // Unlike phase 3, this branch calls neither `bean.server.close()` nor
                // `session.close()` before changing scene.
                bean.nextScene = 6;
            }
        }
    }

    @Override
    public final void tick(long elapsed) {
        // Both the `hud` animation and the fade advance here. `update` reads `timer.mode` in
        // phases 3 and 4 to decide when to leave.
        hud.update();
        timer.updateFade(elapsed);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Later draws paint over earlier ones. The background goes first, and `hud` and `timer` go
        // last so the fade covers the whole screen.
        background.draw(canvas);
        board.draw(canvas);
        flagButton.drawState(canvas);
        readyButton.drawState(canvas);
        actionButton.drawState(canvas);
        flagIndicator.draw(canvas);
        readyIndicator.draw(canvas);
        speedIndicator.draw(canvas);
        levelIndicator.draw(canvas);
        scoreDisplay.draw(canvas);
        lifeDisplay.draw(canvas);
        leftButton.drawState(canvas);
        rightButton.drawState(canvas);
        downButton.drawState(canvas);
        upButton.drawState(canvas);
        prevButton.drawState(canvas);
        nextButton.drawState(canvas);
        pageIndicator.draw(canvas);
        counterLabel.draw(canvas);
        stepIndicator.draw(canvas);
        shuffleButton.drawState(canvas);
        toggleButton.drawState(canvas);
        toggleIndicator.draw(canvas);
        for (TextSprite indicator : indicators.values()) {
            indicator.draw(canvas);
        }
        for (ValueLabel column : columns.values()) {
            column.draw(canvas);
        }
        hud.draw(canvas);
        timer.draw(canvas);
    }

    @Override
    public final void onTouch(float touchX, float touchY, MotionEvent event) {
        int x = (int) touchX;
        int y = (int) touchY;
        // Touches are ignored outside phase 1, so the lobby cannot be edited during setup,
        // shutdown or the fade out.
        if (phase == 1) {
            // Action 0 is `MotionEvent.ACTION_DOWN`. Only a press hit-tests buttons, and when
            // areas overlap only the first matching button in this chain is reset.
            if (event.getAction() == 0) {
                boolean hit = false;
                if (actionButton.hitTest(x, y)) {
                    actionButton.reset();
                } else if (readyButton.hitTest(x, y)) {
                    readyButton.reset();
                } else if (flagButton.hitTest(x, y)) {
                    flagButton.reset();
                } else if (toggleButton.hitTest(x, y)) {
                    toggleButton.reset();
                } else if (leftButton.hitTest(x, y)) {
                    leftButton.reset();
                } else if (rightButton.hitTest(x, y)) {
                    rightButton.reset();
                } else if (downButton.hitTest(x, y)) {
                    downButton.reset();
                } else if (upButton.hitTest(x, y)) {
                    upButton.reset();
                } else if (prevButton.hitTest(x, y)) {
                    prevButton.reset();
                } else if (nextButton.hitTest(x, y)) {
                    nextButton.reset();
                } else if (shuffleButton.hitTest(x, y)) {
                    shuffleButton.reset();
                }
                // A closed column opens when it is tapped. An open column instead checks its four
                // icons, and picking icon `i` closes it and gives that seat wind `i`. The `break`
                // leaves only the icon loop, so later columns are still checked on the same press.
                for (Map.Entry<Integer, ValueLabel> entry : columns.entrySet()) {
                    int col = entry.getKey();
                    ValueLabel column = entry.getValue();
                    if (column.visible) {
                        for (int i = 0; i < column.children.length; i++) {
                            if (column.children[i].hitTest(x, y)) {
                                column.subIndex = i;
                                column.visible = false;
                                // Column keys double as indices into bean.seats. Column j edits the
                                // seat stored at index j.
                                Seat tapped = bean.seats[col];
                                // exchange winds with the seat that already holds the chosen one
                                if (i != tapped.position) {
                                    // Swapping keeps the positions a permutation. For example, if
                                    // seat 0 holds 2 and picks 0 while seat 3 holds 0, then seat 3
                                    // gets 2 and seat 0 gets 0.
                                    for (int j = 0; j < bean.seats.length; j++) {
                                        Seat other = bean.seats[j];
                                        if (other.position == i) {
                                            other.position = tapped.position;
                                            tapped.position = i;
                                            break;
                                        }
                                    }
                                }
                                hit = true;
                                break;
                            }
                        }
                    } else if (column.hitTest(x, y)) {
                        column.visible = true;
                    }
                }
                // Only a pick from an open column refreshes and broadcasts. Opening a column
                // changes only what is drawn locally.
                if (hit) {
                    refreshView();
                    sendState();
                }
            }
            // The board gets every event in phase 1, including moves and releases, so it can
            // scroll even when a button was hit.
            board.onTouch(x, y, event.getAction());
        }
    }

    @Override
    public final void requestEnd() {
        // Ignored while shutting down, so a repeat request does not send the closure messages a
        // second time.
        if (phase != 2 && phase != 3) {
            // The end request goes through bean.handler as message 7. handleCommand handles that
            // type.
            bean.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public final void onMessage(Message msg, int senderId) {
        // Type 1 is a join. `put` replaces any entry already stored under the same sender id, and
        // the new state goes to everyone, including the newcomer.
        if (msg.type == 1) {
            ListEntry joined = new ListEntry();
            joined.id = senderId;
            joined.name = msg.name;
            joined.avatar = msg.avatar;
            session.sessions.put(senderId, joined);
            board.items = players;
            board.updateMaxScroll();
            sendState();
        }
        // A leave from an unknown sender is ignored. A known one is dropped from sessions, pending
        // and lastSeen together.
        if (session.sessions.get(senderId) != null && msg.type == 2) {
            // The sender is removed from all three session maps so that no pending sends or
            // timeouts stay tied to a player who left.
            session.sessions.remove(Integer.valueOf(senderId));
            session.pending.remove(Integer.valueOf(senderId));
            session.lastSeen.remove(Integer.valueOf(senderId));
            board.updateMaxScroll();
            sendState();
        }
    }

    @Override
    public final void handleCommand(int msgType) {
        // Message 7 is the end request posted by `requestEnd`. A type-2 message goes to every
        // entry, the host included, then the server handler gets message 3. Phase 2 stops further
        // broadcasts from `sendState`.
        if (msgType == 7) {
            hud.setState(1);
            // One message object is reused, with only `target` changed before each send.
            Message closure = MessageFactory.create(2);
            for (ListEntry entry : session.sessions.values()) {
                closure.target = entry.id;
                session.send(closure);
            }
            bean.server.handler.sendEmptyMessage(3);
            phase = 2;
        }
    }

    @Override
    public final void stopGame() {
        // Posts message 8 to `bean.handler`. `handleCommand` in this class acts only on 7.
        bean.handler.sendEmptyMessage(8);
    }

    public final void sendState() {
        // Does nothing outside phase 1. The `refreshView` call in phase 0 and any join during
        // shutdown therefore broadcast nothing.
        if (phase == 1) {
            Message broadcast = MessageFactory.create(3);
            broadcast.withFlowers = bean.withFlowers;
            broadcast.readyEnabled = bean.readyEnabled;
            broadcast.allowKong = bean.allowKong;
            broadcast.pointRate = bean.pointRate;
            broadcast.countRate = bean.countRate;
            broadcast.roundCount = bean.roundCount;
            broadcast.dealerStreak = bean.dealerStreak;
            broadcast.windRound = bean.windRound;
            broadcast.seats = bean.seats;
            broadcast.sessions = session.sessions;
            // Every entry, the host included, is sent the same message with only target changed.
            // seats and sessions go out as the bean's and session's own objects.
            for (ListEntry entry : session.sessions.values()) {
                broadcast.target = entry.id;
                session.send(broadcast);
            }
        }
    }

    /**
     * Rebuilds every displayed value from `bean`. It also writes each seat's `score` as a side
     * effect, which is why `update` calls it before `sendState`.
     */
    public final void refreshView() {
        if (bean.withFlowers) {
            // State 1 shows a setting as on and state 2 as off. The ready and toggle indicators
            // below follow the same rule.
            flagIndicator.setState(1);
        } else {
            flagIndicator.setState(2);
        }
        if (bean.readyEnabled) {
            readyIndicator.setState(1);
        } else {
            readyIndicator.setState(2);
        }
        if (bean.allowKong) {
            toggleIndicator.setState(1);
        } else {
            toggleIndicator.setState(2);
        }
        scoreDisplay.setValueText(bean.pointRate);
        lifeDisplay.setValueText(bean.countRate);
        // The round and wind settings are passed as `level` rather than as text. Both cycle from 0
        // to 3.
        pageIndicator.level = bean.roundCount;
        stepIndicator.level = bean.windRound;
        for (int i = 0; i < bean.seats.length; i++) {
            // score is a weighted sum of the seat's points and tally. For example, points 2 with
            // point rate 30 and tally 1 with count rate 50 gives 2*30 + 1*50 = 110.
            bean.seats[i].score = (bean.seats[i].points * bean.pointRate) + (bean.seats[i].tally * bean.countRate);
            // indicators only has keys 0..3, so bean.seats must hold at most four entries. The
            // shuffle's slots array has the same limit.
            indicators.get(i).text = bean.seats[i].label();
        }
        for (Map.Entry<Integer, ValueLabel> entry : columns.entrySet()) {
            // Every column key 0..3 indexes `bean.seats`, so `bean.seats` needs at least four
            // entries here. Together with the at-most-four limit above, it must hold exactly four.
            entry.getValue().subIndex = bean.seats[entry.getKey()].position;
        }
        // The dealer streak is shown as plain decimal text. For example, 3 displays as "3".
        counterLabel.text = "" + bean.dealerStreak;
    }
}
