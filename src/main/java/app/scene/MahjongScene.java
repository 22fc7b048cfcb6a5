/*
 * Runs a four-seat mahjong table. update() steps a numbered phase machine that deals, draws,
 * replaces flowers, collects calls and settles either a win or an exhausted wall; tick() animates,
 * and draw() paints the sprites in a fixed order. Seat 0 is driven by touch. Other occupied seats
 * act through onMessage, which checks each move against the current phase and the options offered.
 * Seats without status 1 are decided by decideTurnAction's own rules, with RoundState.autoRespond
 * consulted when a call wait ends. All paths share one RoundState in state, the players array and
 * the phase field, and most actions end by setting a new phase and calling pushViews, which sends
 * each session a snapshot rotated so its own seat is index 0.
 */
package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.game.view.ActionButton;
import app.game.view.CharacterPanelSprite;
import app.game.view.ChoiceMenu;
import app.game.view.FadeSprite;
import app.game.view.FadingStateSprite;
import app.game.view.HighlightSprite;
import app.game.view.IconSprite;
import app.game.view.InfoPanel;
import app.game.view.OrbitSprite;
import app.game.view.RandomFrameSprite;
import app.game.view.StatusIconSprite;
import app.game.view.TextLabel;
import app.game.view.TextSprite;

import com.game.core.GameBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import config.GameConfig;
import format.NumberFormatter;
import messaging.MessageFactory;
import net.GameListener;
import net.ListEntry;
import net.Message;
import net.MessageChannel;
import render.BaseScene;
import render.StyledPaint;
import render.TileRenderer;
import util.KeyGenerator;

/**
 * Scene and network listener in one object: touch, frame and message callbacks all read and write
 * the same phase, state and players fields.
 */
public final class MahjongScene extends BaseScene implements GameListener {
    /**
     * Indexed by absolute seat 0..3. Status 1 marks a seat held by a session and 2 an empty seat;
     * empty seats carry playerId 0.
     */
    public EnemySpawn[] players;
    public OrbitSprite loadingBar;
    public FadingStateSprite soundButton;
    public FadeSprite fadeOverlay;
    /**
     * Pause counters. Each pause phase resets its counter, adds one per update call and moves on
     * once the limit is reached (5, or 6 for callTicks), so a pause lasts a number of update
     * calls, not a fixed time.
     */
    public int diceTicks;
    public int dealStep;
    public int wallStep;
    public int flowerTicks;
    /**
     * Set to 1 while a tile picked up in phase 6 follows the finger; no new drag starts until the
     * release sets it back to 0.
     */
    public int dragActive;
    public int discardTicks;
    public int kongTicks;
    public int drawTicks;
    public int readyTicks;
    public int pongTicks;
    public int chiTicks;
    public int callTicks;
    /**
     * When true, phase 0 first reloads the round settings and the seat order from the bean, then
     * clears this flag.
     */
    public boolean needsReload;
    public MessageChannel channel;
    /**
     * Same map object as channel.sessions, keyed by player id. As a ConcurrentSkipListMap it
     * iterates in ascending id order, and phase 0 relies on that order when seating players.
     */
    public ConcurrentSkipListMap sessions;
    public int closeTicks;
    public HighlightSprite background;
    public ConcurrentSkipListMap dice; // 三颗骰子
    public ConcurrentSkipListMap seatLabels; // 四个方位的名称显示
    public ConcurrentSkipListMap readyMarks; // 听牌后标识
    public ConcurrentSkipListMap playerPanels; // 其它三家的信息框
    public ConcurrentSkipListMap handSprites; // 每人的手牌
    public ConcurrentSkipListMap meldSprites; // 每人吃、碰、杠后的牌
    public ConcurrentSkipListMap flowerSprites; // 每人的花牌
    public ConcurrentSkipListMap discardSprites; // 每人的牌池
    public IconSprite drawnTile;
    public StatusIconSprite banner;
    public TextLabel wallCounter;
    /**
     * Round model created once in initScene. Phase 0 replaces its per-round collections each round
     * but keeps seats, rates and round counters.
     */
    public RoundState state;
    public StatusIconSprite statusLabel;
    public StatusIconSprite hintLabel;
    public IconSprite dragTile;
    public TileRenderer discardArea;
    public IconSprite lastTile;
    public ChoiceMenu menu; // 选操作的菜单
    public StatusIconSprite detailButton;
    public StatusIconSprite continueButton;
    public StatusIconSprite toggleButton;
    public CharacterPanelSprite infoBar;
    public InfoPanel scorePanel;
    /**
     * Phase values as the handlers use them: 0 new round, 1 dice and deal, 2 deal animation, 3
     * wall count and first draw, 4 opening flower check, 5 opening flower replacement, 6 seat 0
     * acts by touch, 7 pause before the next draw, 8 kong pause, 10 draw pause, 11 ready pause, 12
     * ready question, 13 waiting for calls, 14 pong pause, 15 chi pause, 16 win on a discard, 17
     * flower after a draw, 18 wall exhausted, 19 score panel, 20 self-drawn win, 21 waiting for
     * another occupied seat's turn, 22 and 23 closing.
     */
    public int phase;

    // 检查操作集合中是否含有该类操作
    public static boolean hasCall(Vector options, int type) {
        // Move type 0 covers both a discard and a pass, so it never needs a matching offer.
        if (type == 0) {
            return true;
        }
        // Maps a move type to the option code that must be present: type 1 needs 16, type 5 needs
        // 15, type 2 needs 18 and type 3 needs 19. Any other type, 6 for example, returns false.
        // Example: options [15, 17] accept type 5 but reject type 3.
        for (int index = 0; index < options.size(); index++) {
            int option = (Integer) options.get(index);
            if (type == 1 && option == 16) {
                return true;
            }
            if (type == 5 && option == 15) {
                return true;
            }
            if (type == 2 && option == 18) {
                return true;
            }
            if (type == 3 && option == 19) {
                return true;
            }
        }
        return false;
    }

    // 把座位号转换为以 base 为 0 号的相对座位号
    public static int rotateSeat(int base, int seat) {
        int step = 0;
        if (base == -1) {
            base = 0;
        }
        // Each step moves seat back one place with wraparound, which gives (seat - base) mod 4. A
        // base of -1, used for a viewer with no seat, counts as 0. Example: base 2, seat 1 becomes
        // 0 after one step, then 3.
        for (; step < base; step++) {
            if (--seat < 0) {
                seat = 3;
            }
        }
        return seat;
    }

    public final void declareReady() {
        playEffect(8, state.turn);
        setHintFrame(26, state.turn);
        RoundState round = state;
        // Sets the ready flag for the seat on turn only. Every caller reaches this after a
        // discard, and the discarded tile is still in currentTile; phase 11 later refreshes the
        // ready marks and calls prepareActions, so the other seats can still claim that tile.
        round.ready[round.turn] = true;
        readyTicks = 0;
        pushViews(11);
        phase = 11;
    }

    // 真人玩家不播放其它方位的语音
    public final void playEffect(int sound, int seat) {
        // Only a nonzero seat whose player has status 1 is silenced. Seat 0, empty seats and any
        // other status fall through and the sound plays.
        if (seat != 0) {
            int index = 0;
            while (true) {
                EnemySpawn[] list = players;
                if (index >= list.length) {
                    break;
                }
                if (index == seat) {
                    int status = list[index].status;
                    if (status == 1) {
                        return;
                    }
                    if (status == 2) {
                        break;
                    }
                }
                index++;
            }
        }
        bean.soundPlayer.play(sound);
    }

    public final void copyStateToBean() {
        // Phase 0 reads these three values back from the bean only when needsReload is set.
        // Callers copy them here before returning to phase 0 or before closing.
        RoundState round = state;
        int windRound = round.windRound;
        GameBean gameBean = bean;
        gameBean.windRound = windRound;
        gameBean.roundCount = round.roundCount;
        gameBean.dealerStreak = round.dealerStreak;
    }

    public final void pushPlayerView(int playerId) {
        // Resends one player's snapshot for the current phase; it is used after a rejected move
        // and when an existing session sends type 1 again. The field filling repeats pushViews. A
        // sender with no seat sees from seat 0, with every hand face-down outside the end phases.
        LevelData data = new LevelData();
        int seat = findSeat(playerId);
        data.opponents = neighborsOf(seat);
        data.dice = state.dice;
        data.melds = shelfOf(seat);
        RoundState round = state;
        data.windRound = round.windRound;
        data.dealerSeat = rotateSeat(seat, round.dealer());
        data.dealerStreak = state.dealerStreak;
        data.turnSeat = rotateSeat(seat, state.turn);
        data.drawnTile = pickPending(seat);
        data.seatWinds = seatValues(seat);
        data.flowerSeat = rotateSeat(seat, state.flowerSeat);
        data.flowers = flowersOf(seat);
        data.wallSize = state.wall.size();
        data.currentTile = state.currentTile;
        data.discards = pondOf(seat);
        data.result = state.result;
        data.names = seatNames(seat);
        data.readyFlags = readyFlags(seat);
        RoundState current = state;
        data.options = current.options;
        data.kongOptions = current.kongChoices;
        data.chiOptions = current.chiChoices;
        data.exposedKong = current.exposedKong;
        data.withFlowers = current.withFlowers;
        int activePhase = phase;
        // In phases 16, 20 and 18 every hand is sent face-up; in all other phases only the
        // viewer's own hand is.
        if (activePhase != 16 && activePhase != 20 && activePhase != 18) {
            data.hands = handTilesOf(seat);
        } else {
            data.hands = handOf(seat);
        }
        int viewPhase = phase;
        if (viewPhase == 16) {
            data.viewType = 12;
        } else if (viewPhase == 20) {
            data.viewType = 14;
        } else if (viewPhase == 18) {
            data.viewType = 19;
        } else if (viewPhase == 21) {
            // These view types match what pushViews(6) sends in the same phase. The seat on turn
            // sees 16 in phase 21 and 17 in phase 12; every other seat sees 3 and 8.
            int turn = state.turn;
            if (players[turn].playerId == playerId) {
                data.viewType = 16;
            } else {
                data.viewType = 3;
            }
        } else if (viewPhase == 12) {
            data.viewType = players[state.turn].playerId == playerId ? 17 : 8;
        } else if (viewPhase == 13) {
            // As in pushViews: an unanswered offer is sent again with its options.
            Move response = null;
            // The loop has no break, so the last match is kept. The response slots always hold
            // distinct seats, so that match is the only one.
            for (Move slot : state.responses) {
                if (slot.seat == seat) {
                    response = slot;
                }
            }
            if (response != null && response.type == 4) {
                data.options = response.options;
                data.viewType = 18;
            } else {
                data.viewType = state.robbingKong ? 9 : 8;
            }
        } else {
            data.viewType = 3;
        }
        // Message type 4 carries the LevelData snapshot, and the channel's session map travels
        // with it in message.sessions.
        Message message = MessageFactory.create(4);
        MessageChannel target = channel;
        message.sessions = target.sessions;
        message.payload = data;
        message.target = playerId;
        target.send(message);
    }

    public final void updateSeatLabels() {
        // Label keys 0..3 index state.seats directly, so on-screen labels follow absolute seats,
        // not the per-viewer rotation used in snapshots.
        Seat[] seats = state.seats;
        for (Map.Entry entry : (Set<Map.Entry>) seatLabels.entrySet()) {
            int key = (Integer) entry.getKey();
            ((TextSprite) entry.getValue()).text = seats[key].label();
        }
    }

    public final void showDrawnTile(int seat, int tile) {
        IconSprite sprite = drawnTile;
        sprite.index = tile;
        int[][] layout = GameConfig.DRAWN_TILE_LAYOUT;
        sprite.setOffset(layout[seat]);
        IconSprite shown = drawnTile;
        int[] frame = layout[seat];
        // A face-down tile (-1) keeps the position and size from DRAWN_TILE_LAYOUT but takes its
        // display state from the fourth value of the hidden layout.
        shown.size = frame[2];
        shown.setState(tile == -1 ? GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[seat][3] : frame[3]);
    }

    public final void showActionMenu() {
        // A new menu is built on every call, so options left from an earlier offer disappear.
        this.menu = new ChoiceMenu(bean);
        Move[] responses = this.state.responses;
        for (int index = 0; index < responses.length; index++) {
            Move response = responses[index];
            int seat = response.seat;
            // Only seats with status 1 are handled here. A ready seat answers at once: win if its
            // offer allows it, pass otherwise. Seat 0 gets the menu. Other occupied seats answer
            // by message, and the remaining seats are left to autoRespond when the phase 13 wait
            // ends.
            if (players[seat].status == 1) {
                RoundState round = this.state;
                if (round.ready[seat]) {
                    // 已听牌的玩家自动胡或过
                    if (response.canWin()) {
                        this.state.respond(5, seat);
                    } else {
                        this.state.respond(0, seat);
                    }
                } else if (seat == 0) {
                    ChoiceMenu choices = this.menu;
                    // onTouch reads pairs through selectedIndex when chi is chosen, so it must
                    // hold the same chiChoices that prepareActions built.
                    choices.pairs = round.chiChoices;
                    choices.buildSprites(response.options);
                    this.menu.setState(1);
                }
            }
        }
    }

    public final void layoutFlowers(Vector[] tiles) {
        // Rebuilds every seat's row from scratch. Each FLOWER_LAYOUT row is x, y, step x, step y,
        // size and state, so flower k sits at x + k * stepX. Example: x 100 and step 20 put the
        // fourth flower (k = 3) at 160.
        ConcurrentSkipListMap rows = new ConcurrentSkipListMap<>();
        for (int seat = 0; seat < tiles.length; seat++) {
            ConcurrentSkipListMap row = new ConcurrentSkipListMap<>();
            for (int index = 0; index < tiles[seat].size(); index++) {
                IconSprite sprite = new IconSprite(bean);
                sprite.index = (Integer) tiles[seat].get(index);
                int[] layout = GameConfig.FLOWER_LAYOUT[seat];
                int left = layout[0];
                sprite.offsetX = layout[2] * index + left;
                int top = layout[1];
                sprite.offsetY = layout[3] * index + top;
                sprite.size = layout[4];
                sprite.setState(layout[5]);
                row.put(index, sprite);
            }
            rows.put(seat, row);
        }
        flowerSprites = rows;
    }

    public final void layoutHands(Vector[] hands, Vector[] melds, int visibleCount) {
        // Lays out each seat's melds first and the hand after them, along one line starting at the
        // HAND_LAYOUT origin. Every meld, a kong included, moves the line on by three steps.
        // visibleCount limits how many hand tiles appear during the deal animation; -1 shows them
        // all.
        ConcurrentSkipListMap handRows = new ConcurrentSkipListMap<>();
        ConcurrentSkipListMap meldRows = new ConcurrentSkipListMap<>();
        for (int seat = 0; seat < hands.length; seat++) {
            ConcurrentSkipListMap handRow = new ConcurrentSkipListMap<>();
            ConcurrentSkipListMap meldRow = new ConcurrentSkipListMap<>();
            int[][] layout = GameConfig.HAND_LAYOUT;
            int[] origin = layout[seat];
            int x = origin[0];
            int y = origin[1];
            int meldIndex = 0;
            GameBean gameBean;
            while (true) {
                int size = melds[seat].size();
                gameBean = bean;
                if (meldIndex >= size) {
                    break;
                }
                Move meld = (Move) melds[seat].get(meldIndex);
                int[] tiles = meld.tiles;
                // 暗杠只显示背面，本家第四张显示牌面
                if (meld.type == 1 && !meld.open) {
                    // The face-down copy replaces meld.tiles for display only. The meld keeps its
                    // real tiles for scoring and for revealHands.
                    tiles = new int[4];
                    for (int k = 0; k < 4; k++) {
                        tiles[k] = -1;
                    }
                    if (seat == 0) {
                        tiles[3] = meld.tile;
                    }
                }
                for (int k = 0; k < tiles.length; k++) {
                    IconSprite sprite = new IconSprite(gameBean);
                    int tile = sprite.index = tiles[k];
                    sprite.size = layout[seat][4];
                    int[][] meldLayout = GameConfig.MELD_LAYOUT;
                    if (tile == -1) {
                        sprite.setState(meldLayout[seat][3]);
                    } else {
                        sprite.setState(meldLayout[seat][2]);
                    }
                    // A kong's fourth tile is placed one step from the meld's start, over its
                    // second tile, and without the MELD_LAYOUT offset the first three get.
                    // Example: x 200 and step 30 put the first three at 200, 230 and 260 plus the
                    // offset, and the fourth at 230.
                    if (k > 2) {
                        int[] step = layout[seat];
                        sprite.offsetX = step[2] + x;
                        sprite.offsetY = step[3] + y;
                    } else {
                        int[] step = layout[seat];
                        int left = step[2] * k + x;
                        int[] offset = meldLayout[seat];
                        sprite.offsetX = left + offset[0];
                        sprite.offsetY = step[3] * k + y + offset[1];
                    }
                    // revealHands finds a kong's fourth sprite by counting three keys for each
                    // earlier meld and four for each earlier kong, so the keys issued here have to
                    // follow that count from 0.
                    meldRow.put(KeyGenerator.nextKey(meldRow), sprite);
                }
                int[] step = layout[seat];
                x += step[2] * 3;
                y += step[3] * 3;
                meldIndex++;
            }
            // visibleCount must not exceed any hand's size, or get(k) would read past the end.
            int count = visibleCount == -1 ? hands[seat].size() : visibleCount;
            for (int k = 0; k < count; k++) {
                IconSprite sprite = new IconSprite(gameBean);
                sprite.index = (Integer) hands[seat].get(k);
                int[] step = layout[seat];
                sprite.offsetX = step[2] * k + x;
                sprite.offsetY = step[3] * k + y;
                sprite.size = step[4];
                sprite.setState(step[5]);
                // Only seat 0's tiles get a hit box, because onTouch drags only from seat 0's row.
                if (seat == 0) {
                    sprite.setHitBox(GameConfig.OWN_TILE_IMAGE);
                }
                handRow.put(k, sprite);
            }
            handRows.put(seat, handRow);
            meldRows.put(seat, meldRow);
        }
        handSprites = handRows;
        meldSprites = meldRows;
    }

    public final void updateActiveSeat() {
        // Marks exactly one player, the seat on turn, as active, then redraws the panels and the
        // info bar from that flag.
        int index = 0;
        while (true) {
            EnemySpawn[] list = players;
            if (index >= list.length) {
                break;
            }
            if (index == state.turn) {
                list[index].active = true;
            } else {
                list[index].active = false;
            }
            index++;
        }
        refreshPlayerSlots();
    }

    public final void refreshPlayerSlots() {
        // Panel keys 0..2 show players 1..3, the seats other than the touch-driven seat 0. Each
        // panel's state copies the player's status, so a departed seat's panel changes with it.
        for (Map.Entry entry : (Set<Map.Entry>) playerPanels.entrySet()) {
            int key = (Integer) entry.getKey();
            ActionButton panel = (ActionButton) entry.getValue();
            EnemySpawn player = players[key + 1];
            panel.pressed = player.active;
            int avatar = player.avatar;
            panel.iconPaint = new StyledPaint(avatar);
            panel.label = player.name;
            panel.setState(player.status);
        }
        // The info bar marks the turn seat by its absolute number.
        infoBar.headStyle = state.turn;
    }

    public final void layoutDiscards(Vector[] tiles) {
        ConcurrentSkipListMap rows = new ConcurrentSkipListMap<>();
        for (int seat = 0; seat < tiles.length; seat++) {
            ConcurrentSkipListMap row = new ConcurrentSkipListMap<>();
            for (int index = 0; index < tiles[seat].size(); index++) {
                IconSprite sprite = new IconSprite(bean);
                sprite.index = (Integer) tiles[seat].get(index);
                int[] layout = GameConfig.DISCARD_LAYOUT[seat];
                int perLine = layout[6];
                int column = index % perLine;
                int line = index / perLine;
                int left = layout[0];
                int lineLeft = layout[2] * column + left;
                sprite.offsetX = layout[4] * line + lineLeft;
                int top = layout[1];
                int lineTop = layout[3] * column + top;
                sprite.offsetY = layout[5] * line + lineTop;
                sprite.size = layout[7];
                sprite.setState(layout[8]);
                row.put(index, sprite);
            }
            rows.put(seat, row);
        }
        discardSprites = rows;
    }

    public final void setHintFrame(int frame, int seat) {
        hintLabel.setOffset(GameConfig.HINT_BOUNDS[seat]);
        hintLabel.setState(frame);
    }

    public final void discardTile(Move move) {
        // Order matters here. The tile leaves the hand and becomes currentTile, but it joins the
        // seat's pond only in phase 7. The pond redrawn below therefore lacks it, and the lastTile
        // sprite shows it in the meantime. A tile claimed in phase 13 never reaches the pond.
        int tile = move.tile;
        playEffect(GameConfig.TILE_SOUNDS[tile], this.state.turn);
        this.state.removeFromHand(tile);
        RoundState round = this.state;
        round.currentTile = tile;
        // Cleared so a claim on this discard is not scored as a win after a replacement draw.
        // declareKong and phase 10 set the flag again.
        round.replacementDraw = false;
        layoutDiscards(round.discards);
        RoundState current = this.state;
        layoutHands(current.hands, current.melds, -1);
        drawnTile.setState(0);
        IconSprite shown = this.lastTile;
        shown.index = tile;
        shown.setOffset(GameConfig.LAST_TILE_BOUNDS[this.state.turn]);
        this.lastTile.setState(15);
        dragTile.setState(0);
        menu.setState(0);
        // Analysis is refreshed after the tile is removed, so the waits reflect the hand that
        // remains.
        this.state.refreshAnalysis();
        RoundState after = this.state;
        if (after.readyEnabled) {
            int turn = after.turn;
            // Ready is offered only when the rule is on, the seat is not ready yet, and the
            // remaining hand waits on at least one tile. An occupied seat is asked with options 20
            // (ready) and 22 (decline); any other seat becomes ready at once.
            if (!after.ready[turn] && after.analyses[turn].waits.size() != 0) {
                int seat = this.state.turn;
                if (players[seat].status == 1) {
                    // 可以听牌，询问是否听牌
                    Vector options = new Vector<>();
                    options.add(Integer.valueOf(20));
                    options.add(Integer.valueOf(22));
                    this.state.options = options;
                    if (seat == 0) {
                        menu.buildSprites(options);
                        menu.setState(1);
                    }
                    // phase is set before pushViews(6) because pushViews chooses view 17 or 8 from
                    // phase 12.
                    phase = 12;
                    pushViews(6);
                    return;
                }
                declareReady();
                return;
            }
        }
        // No ready question, so the discard is offered to the other three seats.
        prepareActions();
    }

    public final void decideTurnAction(boolean allowCalls) {
        // allowCalls is true after a draw and false after a pong or chi, where the seat may only
        // discard. With it false, no win or kong is offered, and a win by a ready seat is scored
        // as not self-drawn.
        updateActiveSeat();
        RoundState round = this.state;
        int turn = round.turn;
        Move move;
        int tile;
        // An occupied seat is offered 15 when the hand can win and hasPassed is false for the
        // drawn tile, and 16 when concealed kongs exist; kongChoices keeps those tiles for
        // checking.
        if (players[turn].status == 1) {
            round.refreshAnalysis();
            RoundState analysed = this.state;
            Hand hand = analysed.analyses[analysed.turn];
            Vector options = new Vector<>();
            if (allowCalls) {
                RoundState current = this.state;
                if (!current.hasPassed(current.turn, current.drawnTile) && hand.canWin()) {
                    options.add(Integer.valueOf(15));
                }
                if (hand.concealedKongs.size() > 0) {
                    options.add(Integer.valueOf(16));
                }
            }
            RoundState target = this.state;
            target.options = options;
            target.kongChoices = hand.concealedKongs;
            // A seat that is not ready answers by touch in phase 6 if it is seat 0, or by message
            // in phase 21 otherwise. pushViews(6) runs before phase changes, so its 12 and 13
            // branches are not taken here.
            if (!target.ready[turn]) {
                int nextPhase = 6;
                if (turn == 0) {
                    this.menu.buildSprites(options);
                    ChoiceMenu choices = this.menu;
                    choices.ids = hand.concealedKongs;
                    choices.setState(1);
                    pushViews(6);
                } else {
                    pushViews(6);
                    nextPhase = 21;
                }
                phase = nextPhase;
                return;
            }
            // 已听牌：能胡则胡，否则打出摸到的牌
            if (hand.canWin()) {
                if (!allowCalls) {
                    finishRound(false);
                    return;
                }
                finishRound(true);
                return;
            }
            // The ready seat discards its drawn tile unchanged.
            move = new Move();
            tile = this.state.drawnTile;
        } else {
            // A seat without status 1 follows fixed rules: win if possible, else kong, else
            // discard.
            round.refreshAnalysis();
            Hand[] analyses = round.analyses;
            int seat = round.turn;
            Hand hand = analyses[seat];
            int action;
            if (allowCalls) {
                if (!round.hasPassed(seat, round.drawnTile) && hand.canWin()) {
                    action = 5;
                } else {
                    action = 0;
                }
                // A kong is tried only for a hand that is not ready and has no waits. Among the
                // decompositions with the fewest leftover tiles, the first leftover that is also a
                // concealed-kong tile is used. Example: leftover counts 4, 2 and 2 mean only the
                // second and third are searched, in that order. At least one decomposition is
                // expected.
                if (action == 0) {
                    int current = round.turn;
                    if (!round.ready[current] && hand.waits.size() == 0) {
                        Vector groups = hand.decompositions;
                        int fewest = ((Group) groups.get(0)).leftovers.size();
                        for (int index = 1; index < groups.size(); index++) {
                            int size = ((Group) groups.get(index)).leftovers.size();
                            if (size < fewest) {
                                fewest = size;
                            }
                        }
                        int index = 0;
                        int kongTile;
                        search: while (true) {
                            if (index >= groups.size()) {
                                kongTile = -1;
                                break;
                            }
                            Vector leftovers = ((Group) groups.get(index)).leftovers;
                            if (leftovers.size() == fewest) {
                                for (int k = 0; k < leftovers.size(); k++) {
                                    kongTile = (Integer) leftovers.get(k);
                                    if (Hand.contains(hand.concealedKongs, kongTile)) {
                                        break search;
                                    }
                                }
                            }
                            index++;
                        }
                        if (kongTile != -1) {
                            round.currentTile = kongTile;
                            action = 1;
                        }
                    }
                }
            } else {
                action = 0;
            }
            if (action == 0) {
                int current = round.turn;
                if (round.ready[current]) {
                    round.currentTile = round.drawnTile;
                } else {
                    // 选出散牌最少的组合中数量最多、权重最大的牌打出
                    Vector groups = hand.decompositions;
                    // Picks the decomposition whose tile counts sum lowest (the first one on a
                    // tie). It keeps only the tiles with the highest count and discards the one
                    // with the highest weight; the lowest tile wins a weight tie. Example: counts
                    // {3:1, 7:2, 12:2} keep 7 and 12, and weights 4 and 6 pick 12.
                    ConcurrentSkipListMap counts = ((Group) groups.get(0)).tileCounts();
                    int total = 0;
                    for (Integer count : (Collection<Integer>) counts.values()) {
                        total += count.intValue();
                    }
                    for (int index = 1; index < groups.size(); index++) {
                        ConcurrentSkipListMap other = ((Group) groups.get(index)).tileCounts();
                        int sum = 0;
                        for (Integer count : (Collection<Integer>) other.values()) {
                            sum += count.intValue();
                        }
                        if (sum < total) {
                            counts = other;
                            total = sum;
                        }
                    }
                    int most = (Integer) counts.get(counts.firstKey());
                    for (Integer count : (Collection<Integer>) counts.values()) {
                        int value = count;
                        if (most < value) {
                            most = value;
                        }
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                        Integer key = (Integer) entry.getKey();
                        if (((Integer) entry.getValue()).intValue() != most) {
                            counts.remove(key);
                        }
                    }
                    int choice = (Integer) counts.firstKey();
                    int best = hand.weight(choice);
                    for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                        int key = (Integer) entry.getKey();
                        int weight = hand.weight(key);
                        if (best < weight) {
                            choice = key;
                            best = weight;
                        }
                    }
                    round.currentTile = choice;
                }
            }
            if (action == 5) {
                finishRound(true);
                return;
            }
            if (action == 1) {
                declareKong(this.state.currentTile, false);
                return;
            }
            if (action != 0) {
                return;
            }
            move = new Move();
            tile = this.state.currentTile;
        }
        // Both paths end in the same discard, with the drawn-tile sprite hidden first.
        move.tile = tile;
        drawnTile.setState(0);
        discardTile(move);
    }

    public final void beginDrag(IconSprite sprite, int x, int y) {
        // The source sprite is hidden (state 0) rather than removed, so a cancelled drag can find
        // it again as the first hidden sprite in seat 0's row. DRAG_OFFSET keeps the tile's offset
        // that far from the touch point.
        sprite.setState(0);
        IconSprite dragged = this.dragTile;
        dragged.index = sprite.index;
        int[] offset = GameConfig.DRAG_OFFSET;
        dragged.offsetX = x - offset[0];
        dragged.offsetY = y - offset[1];
        dragged.setState(1);
    }

    public final void revealHands() {
        // Every hand sprite switches to its seat's reveal state. Then the fourth tile of each
        // kong, concealed or not, gets its face.
        for (Map.Entry entry : (Set<Map.Entry>) handSprites.entrySet()) {
            int seat = (Integer) entry.getKey();
            for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) entry.getValue()).values()) {
                sprite.setState(GameConfig.HAND_REVEAL_STATES[seat]);
            }
        }
        Vector[] melds = state.melds;
        for (int seat = 0; seat < melds.length; seat++) {
            // offset counts meld sprites: three per meld, with a kong's fourth tile at offset + 3,
            // after which offset moves on by four. Example: a pong then a kong gives pong keys
            // 0..2, kong keys 3..5 and the fourth kong tile at 6.
            int offset = 0;
            for (int index = 0; index < melds[seat].size(); index++) {
                if (((Move) melds[seat].get(index)).type == 1) {
                    // 翻开杠的第四张
                    int next = offset + 4;
                    ConcurrentSkipListMap row = (ConcurrentSkipListMap) meldSprites.get(seat);
                    offset += 3;
                    IconSprite sprite = (IconSprite) row.get(offset);
                    sprite.index = ((Move) melds[seat].get(index)).tile;
                    sprite.setState(GameConfig.MELD_LAYOUT[seat][2]);
                    offset = next;
                } else {
                    offset += 3;
                }
            }
        }
    }

    @Override
    public final void onMessage(Message message, int sender) {
        // A sender with a session may send 1 (answered with its view), 5 (a move) or 2 (leave);
        // other types are ignored. A sender without a session is accepted only with type 1, and
        // that seats no one yet, because seats are assigned in phase 0. A move from a session that
        // holds no seat just gets its view back.
        int type = message.type;
        if (channel.sessions.get(Integer.valueOf(sender)) != null) {
            if (type != 1) {
                if (type != 5) {
                    if (type == 2) {
                        // 玩家离开，座位置空
                        int seat = findSeat(sender);
                        if (seat != -1) {
                            // Status 2 hands the seat to automatic play: decideTurnAction,
                            // playEffect and showActionMenu all branch on status, and phase 0
                            // reseats from the sessions.
                            EnemySpawn player = players[seat];
                            player.playerId = 0;
                            player.avatar = -1;
                            player.name = GameConfig.EMPTY_SEAT_NAME;
                            player.status = 2;
                        }
                        // If the table was waiting on this player's turn or ready decision, it is
                        // played now so the round does not stall. Only a drawn tile allows calls.
                        if (seat == this.state.turn && phase == 21) {
                            decideTurnAction(this.state.drawnTile != -2);
                        } else if (seat == this.state.turn && phase == 12) {
                            declareReady();
                        }
                        // Removing the session keeps later pushViews calls from addressing this
                        // sender.
                        MessageChannel source = channel;
                        source.sessions.remove(Integer.valueOf(sender));
                        source.pending.remove(Integer.valueOf(sender));
                        source.lastSeen.remove(Integer.valueOf(sender));
                        refreshPlayerSlots();
                    }
                    return;
                }
                int seat = findSeat(sender);
                Move move = message.move;
                if (seat != -1) {
                    int moveType = move.type;
                    RoundState round = this.state;
                    int turn = round.turn;
                    int current = phase;
                    // The labelled block checks the move, and any failure resends the sender's
                    // view instead of answering. In phase 21 only the seat on turn may act, and
                    // only with offered types. A discard must name a tile in the hand or the drawn
                    // tile; a kong must name a tile in kongChoices.
                    accepted: {
                        if (current == 21) {
                            Vector options = round.options;
                            if (seat != turn || !hasCall(options, moveType)) {
                                pushPlayerView(sender);
                                return;
                            }
                            if (moveType == 0) {
                                int tile = move.tile;
                                Vector hand = this.state.hands[turn];
                                int index = 0;
                                while (true) {
                                    if (index >= hand.size()) {
                                        if (tile == this.state.drawnTile) {
                                            break;
                                        }
                                        pushPlayerView(sender);
                                        return;
                                    }
                                    if (((Integer) hand.get(index)).intValue() == tile) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                            if (moveType == 1 && !Hand.contains(this.state.kongChoices, move.tile)) {
                                pushPlayerView(sender);
                                return;
                            }
                        } else {
                            if (current != 12) {
                                // In phase 13 the seat's response must offer the move. Kong, pong,
                                // win and pass are accepted as offered. A chi must equal one entry
                                // of chiChoices element for element, in the order prepareActions
                                // built it, for example {tile - 1, tile, tile + 1}.
                                if (current == 13) {
                                    int index = 0;
                                    while (true) {
                                        Move[] responses = round.responses;
                                        Move response;
                                        if (index < responses.length) {
                                            response = responses[index];
                                            if (response.seat != seat) {
                                                index++;
                                                continue;
                                            }
                                        } else {
                                            response = null;
                                        }
                                        if (response != null && hasCall(response.options, moveType)) {
                                            if (moveType == 1 || moveType == 3) {
                                                break accepted;
                                            }
                                            if (moveType == 2) {
                                                Vector chiChoices = this.state.chiChoices;
                                                int[] tiles = move.tiles;
                                                for (int k = 0; k < chiChoices.size(); k++) {
                                                    if (Arrays.equals(tiles, (int[]) chiChoices.get(k))) {
                                                        break accepted;
                                                    }
                                                }
                                                break;
                                            }
                                            if (moveType == 5 || moveType == 0) {
                                                break accepted;
                                            }
                                        }
                                        break;
                                    }
                                }
                                pushPlayerView(sender);
                                return;
                            }
                            // Phase 12 accepts only the seat on turn, answering 6 (ready) or 0
                            // (decline).
                            if (seat != turn || moveType != 0 && moveType != 6) {
                                pushPlayerView(sender);
                                return;
                            }
                        }
                    }
                    // For each phase, the dispatch below mirrors the local touch paths.
                    int actionType = move.type;
                    int now = phase;
                    if (now == 21) {
                        if (actionType == 0) {
                            discardTile(move);
                            return;
                        }
                        if (actionType == 1) {
                            declareKong(move.tile, false);
                            return;
                        }
                        if (actionType == 5) {
                            finishRound(true);
                        }
                        return;
                    }
                    if (now == 12) {
                        if (actionType == 6) {
                            declareReady();
                            return;
                        }
                        prepareActions();
                        return;
                    }
                    if (now == 13) {
                        if (actionType == 1) {
                            this.state.respond(1, seat);
                            return;
                        }
                        if (actionType == 3) {
                            this.state.respond(3, seat);
                            return;
                        }
                        if (actionType == 2) {
                            RoundState chiRound = this.state;
                            chiRound.chiTiles = move.tiles;
                            chiRound.respond(2, seat);
                            return;
                        }
                        RoundState passRound = this.state;
                        if (actionType == 5) {
                            passRound.respond(5, seat);
                            return;
                        }
                        // A pass also adds currentTile to the seat's passedTiles before the
                        // response is stored, just as seat 0's pass does in onTouch.
                        passRound.passedTiles[seat].add(Integer.valueOf(passRound.currentTile));
                        this.state.respond(0, seat);
                    }
                    return;
                }
            }
        } else {
            if (type != 1) {
                return;
            }
            // 新玩家入座
            MessageChannel target = channel;
            String name = message.name;
            int avatar = message.avatar;
            ListEntry entry = new ListEntry();
            entry.id = sender;
            entry.name = name;
            entry.avatar = avatar;
            // Keyed by sender id; phase 0 later seats the sessions in ascending key order.
            target.sessions.put(sender, entry);
            // In phase 0 the next update starts a round, and its pushViews(1) reaches this session
            // anyway.
            if (phase == 0) {
                return;
            }
        }
        pushPlayerView(sender);
    }

    @Override
    public final void stopGame() {}

    @Override
    public final void draw(Canvas canvas) {
        // Painter's order: later calls cover earlier ones. The flowers and pond lie under the
        // panels and hands, the drag tile sits above the hands and menu, and fadeOverlay covers
        // everything.
        background.draw(canvas);
        Iterator flowerRows = flowerSprites.values().iterator();
        while (flowerRows.hasNext()) {
            for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) flowerRows.next()).values()) {
                sprite.draw(canvas);
            }
        }
        Iterator discardRows = discardSprites.values().iterator();
        while (discardRows.hasNext()) {
            for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) discardRows.next()).values()) {
                sprite.draw(canvas);
            }
        }
        for (ActionButton panel : (Collection<ActionButton>) playerPanels.values()) {
            panel.draw(canvas);
        }
        for (StatusIconSprite mark : (Collection<StatusIconSprite>) readyMarks.values()) {
            mark.draw(canvas);
        }
        soundButton.drawState(canvas);
        Iterator handRows = handSprites.values().iterator();
        while (handRows.hasNext()) {
            for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) handRows.next()).values()) {
                sprite.draw(canvas);
            }
        }
        Iterator meldRows = meldSprites.values().iterator();
        while (meldRows.hasNext()) {
            for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) meldRows.next()).values()) {
                sprite.draw(canvas);
            }
        }
        for (TextSprite label : (Collection<TextSprite>) seatLabels.values()) {
            label.draw(canvas);
        }
        banner.draw(canvas);
        wallCounter.draw(canvas);
        infoBar.draw(canvas);
        for (RandomFrameSprite die : (Collection<RandomFrameSprite>) dice.values()) {
            die.draw(canvas);
        }
        menu.draw(canvas);
        drawnTile.draw(canvas);
        statusLabel.draw(canvas);
        dragTile.draw(canvas);
        lastTile.draw(canvas);
        hintLabel.draw(canvas);
        detailButton.draw(canvas);
        continueButton.draw(canvas);
        toggleButton.draw(canvas);
        scorePanel.drawInfo(canvas);
        loadingBar.draw(canvas);
        fadeOverlay.draw(canvas);
    }

    @Override
    public final void initScene() {
        // Registers this scene as the channel's listener so onMessage receives traffic, then
        // builds every sprite once. Later phases change sprite states instead of recreating them;
        // the exceptions are the sprite maps rebuilt by the layout methods and the menu replaced
        // by showActionMenu.
        GameBean gameBean = bean;
        MessageChannel messageChannel = gameBean.channel;
        channel = messageChannel;
        sessions = messageChannel.sessions;
        messageChannel.listener = this;
        (background = new HighlightSprite(gameBean)).setState(1);
        dice = new ConcurrentSkipListMap<>();
        int playerIndex = 0;
        // Creates three dice, four seat labels, four ready marks and three panels for seats 1..3;
        // each map is keyed from 0.
        for (int k = 0; k < 3; k++) {
            TileRenderer die = new RandomFrameSprite(gameBean);
            die.setOffset(GameConfig.DICE_BOUNDS[k]);
            dice.put(k, die);
        }
        seatLabels = new ConcurrentSkipListMap<>();
        for (int k = 0; k < 4; k++) {
            TileRenderer label = new TextSprite(gameBean);
            label.setOffset(GameConfig.SEAT_NAME_BOUNDS[k]);
            label.setState(1);
            seatLabels.put(k, label);
        }
        (infoBar = new CharacterPanelSprite(gameBean)).setOffset(GameConfig.INFO_BAR_BOUNDS);
        readyMarks = new ConcurrentSkipListMap<>();
        for (int k = 0; k < 4; k++) {
            TileRenderer mark = new StatusIconSprite(gameBean);
            mark.setOffset(GameConfig.READY_MARK_BOUNDS[k]);
            readyMarks.put(k, mark);
        }
        playerPanels = new ConcurrentSkipListMap<>();
        for (int k = 0; k < 3; k++) {
            TileRenderer panel = new ActionButton(gameBean);
            panel.setOffset(GameConfig.PLAYER_PANEL_BOUNDS[k]);
            playerPanels.put(k, panel);
        }
        handSprites = new ConcurrentSkipListMap<>();
        meldSprites = new ConcurrentSkipListMap<>();
        flowerSprites = new ConcurrentSkipListMap<>();
        discardSprites = new ConcurrentSkipListMap<>();
        (banner = new StatusIconSprite(gameBean)).setOffset(GameConfig.BANNER_BOUNDS);
        banner.setState(14);
        (wallCounter = new TextLabel(gameBean)).setOffset(GameConfig.WALL_COUNTER_BOUNDS);
        wallCounter.setCountText(99);
        wallCounter.setState(3);
        (drawnTile = new IconSprite(gameBean)).setHitBox(GameConfig.DRAWN_TILE_IMAGE);
        (statusLabel = new StatusIconSprite(gameBean)).setOffset(GameConfig.STATUS_BOUNDS);
        hintLabel = new StatusIconSprite(gameBean);
        dragTile = new IconSprite(gameBean);
        (discardArea = new TileRenderer(gameBean)).setHitBox(GameConfig.DISCARD_AREA_IMAGE);
        lastTile = new IconSprite(gameBean);
        menu = new ChoiceMenu(gameBean);
        (detailButton = new StatusIconSprite(gameBean)).setHitBox(GameConfig.DETAIL_BUTTON_IMAGE);
        detailButton.setOffset(GameConfig.DETAIL_BUTTON_BOUNDS);
        (continueButton = new StatusIconSprite(gameBean)).setHitBox(GameConfig.CONTINUE_BUTTON_IMAGE);
        (toggleButton = new StatusIconSprite(gameBean)).setHitBox(GameConfig.TOGGLE_BUTTON_IMAGE);
        toggleButton.setOffset(GameConfig.TOGGLE_BUTTON_BOUNDS);
        (scorePanel = new InfoPanel(gameBean)).setOffset(GameConfig.SCORE_PANEL_BOUNDS);
        scorePanel.setHitBox(GameConfig.SCORE_PANEL_IMAGE);
        // readyEnabled starts true, and phase 0 overwrites it from the bean only when needsReload
        // is set. The Seat objects are placeholders until then. phase keeps its default 0, so the
        // first update starts a round.
        RoundState round = new RoundState();
        round.readyEnabled = true;
        round.random = new Random();
        round.seats = new Seat[4];
        int seatIndex = 0;
        while (true) {
            Seat[] seats = round.seats;
            if (seatIndex >= seats.length) {
                break;
            }
            seats[seatIndex] = new Seat();
            seatIndex++;
        }
        round.seatWinds = new int[4];
        state = round;
        players = new EnemySpawn[4];
        while (true) {
            EnemySpawn[] list = players;
            if (playerIndex >= list.length) {
                break;
            }
            list[playerIndex] = new EnemySpawn();
            playerIndex++;
        }
        (loadingBar = new OrbitSprite(gameBean)).setOffset(GameConfig.ORBIT_BOUNDS);
        (soundButton = new FadingStateSprite(gameBean)).setOffset(GameConfig.SOUND_BUTTON_BOUNDS);
        soundButton.setHitBox(GameConfig.SOUND_BUTTON_IMAGE);
        (fadeOverlay = new FadeSprite(gameBean)).setState(3);
    }

    @Override
    public final void requestEnd() {
        // Ignored once closing has begun (phase 22 or 23). Otherwise posts 7 to the bean's
        // handler, which is the command handleCommand acts on.
        int current = phase;
        if (current != 22 && current != 23) {
            bean.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public final void onTouch(float touchX, float touchY, MotionEvent event) {
        // Action codes are MotionEvent's ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2. The sound
        // button is hit-tested on every press in every phase, and update later reads its active
        // flag.
        int x = (int) touchX;
        int y = (int) touchY;
        if (event.getAction() == 0 && soundButton.hitTest(x, y)) {
            soundButton.reset();
        }
        int current = phase;
        if (current == 6) {
            // 本人出牌：拖动手牌或摸到的牌到出牌区
            if (event.getAction() == 0) {
                if (dragActive == 0) {
                    // On one press the hand, the menu and the drawn tile are all checked in that
                    // order. A hit on the drawn tile starts the drag again with that tile.
                    for (IconSprite sprite : (Collection<IconSprite>) ((ConcurrentSkipListMap) handSprites.get(0)).values()) {
                        if (sprite.hitTest(x, y)) {
                            beginDrag(sprite, x, y);
                            dragActive = 1;
                            break;
                        }
                    }
                    int choice = this.menu.findHit(x, y);
                    if (choice == 16) {
                        ChoiceMenu choices = this.menu;
                        // The kong uses the id at the menu's selectedIndex, which decideTurnAction
                        // filled from the hand's concealed kongs.
                        declareKong((Integer) choices.ids.get(choices.selectedIndex), false);
                    } else if (choice == 15) {
                        finishRound(true);
                    }
                    TileRenderer tile = drawnTile;
                    if (tile.mode == 1 && tile.hitTest(x, y)) {
                        beginDrag(drawnTile, x, y);
                        dragActive = 1;
                    }
                    return;
                }
            } else if (event.getAction() == 2) {
                if (dragActive == 1) {
                    TileRenderer dragged = this.dragTile;
                    int[] offset = GameConfig.DRAG_OFFSET;
                    dragged.offsetX = x - offset[0];
                    dragged.offsetY = y - offset[1];
                }
            } else if (event.getAction() == 1 && dragActive == 1) {
                // Dropped outside the discard area: the first hidden hand sprite is shown again
                // (state 3), and so is the drawn tile when one exists (-2 means none).
                if (!discardArea.hitTest(x, y)) {
                    Iterator iterator = ((ConcurrentSkipListMap) handSprites.get(0)).values().iterator();
                    while (iterator.hasNext()) {
                        TileRenderer sprite = (IconSprite) iterator.next();
                        if (sprite.mode == 0) {
                            sprite.setState(3);
                            break;
                        }
                    }
                    TileRenderer tile = drawnTile;
                    if (tile.mode == 0 && this.state.drawnTile != -2) {
                        tile.setState(1);
                    }
                    this.dragTile.setState(0);
                } else {
                    // A drop inside the area discards whatever tile the drag sprite carries.
                    Move move = new Move();
                    move.tile = this.dragTile.index;
                    discardTile(move);
                }
                dragActive = 0;
            }
        } else {
            // Choice 20 declares ready and 22 declines, which offers the discard to the others;
            // any other hit leaves the menu up.
            if (current == 12) {
                if (event.getAction() != 0) {
                    return;
                }
                int choice = this.menu.findHit(x, y);
                if (choice != 20) {
                    if (choice == 22) {
                        this.menu.setState(0);
                        prepareActions();
                    }
                    return;
                }
                declareReady();
            } else {
                if (current != 13) {
                    if (current != 16 && current != 20) {
                        // On an exhausted wall, continue raises the dealer streak and restarts at
                        // phase 0.
                        if (current == 18) {
                            if (event.getAction() == 0 && continueButton.hitTest(x, y)) {
                                this.state.dealerStreak++;
                                copyStateToBean();
                                phase = 0;
                            }
                            return;
                        }
                        // Toggle mode 34 means the score panel is showing. Continue then starts
                        // the next round, toggle hides the panel and flips itself to 32, and the
                        // panel receives every event for scrolling. With mode 32, pressing toggle
                        // shows the panel again.
                        if (current == 19) {
                            int toggle = toggleButton.mode;
                            if (toggle == 34) {
                                if (event.getAction() == 0) {
                                    if (continueButton.hitTest(x, y)) {
                                        this.state.nextRound();
                                        copyStateToBean();
                                        phase = 0;
                                    } else if (toggleButton.hitTest(x, y)) {
                                        scorePanel.setState(0);
                                        continueButton.setState(0);
                                        toggleButton.setState(32);
                                    }
                                }
                                scorePanel.handleTouch(event, x, y);
                                return;
                            }
                            if (toggle == 32 && event.getAction() == 0 && toggleButton.hitTest(x, y)) {
                                scorePanel.setState(1);
                                continueButton.setState(33);
                                toggleButton.setState(34);
                                return;
                            }
                        }
                        return;
                    }
                    // In phases 16 and 20 the detail button opens the score panel, moves continue
                    // into place and enters phase 19.
                    if (event.getAction() == 0 && detailButton.hitTest(x, y)) {
                        detailButton.setState(0);
                        scorePanel.setState(1);
                        continueButton.setState(33);
                        continueButton.setOffset(GameConfig.CONTINUE_BUTTON_BOUNDS);
                        toggleButton.setState(34);
                        phase = 19;
                    }
                    return;
                }
                if (event.getAction() != 0) {
                    return;
                }
                // Menu choices map to responses: 16 kong (1), 19 pong (3), 18 chi (2) with the
                // selected pair copied to chiTiles, 15 win (5) and 17 pass (0). A miss returns
                // before the menu is hidden.
                int choice = this.menu.findHit(x, y);
                if (choice == 16) {
                    this.state.respond(1, 0);
                } else if (choice == 19) {
                    this.state.respond(3, 0);
                } else if (choice == 18) {
                    RoundState round = this.state;
                    ChoiceMenu choices = this.menu;
                    round.chiTiles = (int[]) choices.pairs.get(choices.selectedIndex);
                    this.state.respond(2, 0);
                } else if (choice == 15) {
                    this.state.respond(5, 0);
                } else {
                    if (choice != 17) {
                        return;
                    }
                    RoundState round = this.state;
                    round.passedTiles[0].add(Integer.valueOf(round.currentTile));
                    this.state.respond(0, 0);
                }
            }
            this.menu.setState(0);
        }
    }

    @Override
    public final void handleCommand(int command) {
        // Closes the table. Each session gets a type 2 message, and a finished round is settled as
        // its continue button would settle it: the streak is raised after a wall draw, nextRound
        // runs after a win. The result is copied to the bean, the server handler is sent 3, and
        // phase 22 begins the fade. A round still in play is not settled.
        if (command == 7) {
            loadingBar.setState(1);
            MessageChannel target = channel;
            Message message = MessageFactory.create(2);
            Iterator iterator = target.sessions.values().iterator();
            while (iterator.hasNext()) {
                message.target = ((ListEntry) iterator.next()).id;
                target.send(message);
            }
            int current = phase;
            if (current == 18) {
                state.dealerStreak++;
            } else if (current == 19 || current == 16 || current == 20) {
                state.nextRound();
            }
            copyStateToBean();
            bean.server.handler.sendEmptyMessage(3);
            phase = 22;
        }
    }

    @Override
    public final void update() {
        // One call advances at most one phase step, and pause phases count calls. The sound toggle
        // at the end runs in every phase.
        int current = phase;
        GameBean gameBean = bean;
        if (current == 1) {
            // 摇骰子后洗牌、发牌
            int ticks = diceTicks;
            if (ticks < 5) {
                diceTicks = ticks + 1;
            } else {
                for (RandomFrameSprite die : (Collection<RandomFrameSprite>) dice.values()) {
                    die.setState(1);
                }
                // The wall is shuffled in place with a Fisher–Yates pass, which gives every order
                // the same chance for a uniform Random.
                RoundState round = this.state;
                int size = round.wall.size();
                // Swaps each position with a random position at or after it.
                for (int k = 0; k < size; k++) {
                    int swap = k + round.random.nextInt(size - k);
                    Integer tile = (Integer) round.wall.get(k);
                    Vector wall = round.wall;
                    wall.set(k, (Integer) wall.get(swap));
                    round.wall.set(swap, tile);
                }
                RoundState dealRound = this.state;
                int seat = 0;
                while (true) {
                    Vector[] hands = dealRound.hands;
                    if (seat >= hands.length) {
                        break;
                    }
                    hands[seat].clear();
                    seat++;
                }
                // Deals 16 rounds of one tile per seat from the front of the wall, 64 tiles in
                // all. From 136 tiles, 72 remain; from 144, 80 remain.
                for (int k = 0; k < 16; k++) {
                    int target = 0;
                    while (true) {
                        Vector[] hands = dealRound.hands;
                        if (target >= hands.length) {
                            break;
                        }
                        hands[target].add((Integer) dealRound.wall.get(0));
                        dealRound.wall.remove(0);
                        target++;
                    }
                }
                dealStep = 0;
                pushViews(2);
                phase = 2;
            }
        } else if (current == 2) {
            // Each update shows one deal step: the counter value and the number of visible hand
            // tiles come from the step table for the flower setting. When the steps run out, the
            // hands are sorted and shown in full.
            RoundState round = this.state;
            int[][] steps;
            if (round.withFlowers) {
                steps = GameConfig.DEAL_STEPS_WITH_FLOWERS;
            } else {
                steps = GameConfig.DEAL_STEPS;
            }
            if (dealStep < steps.length) {
                gameBean.soundPlayer.play(2);
                wallCounter.setCountText(steps[dealStep][0]);
                RoundState dealt = this.state;
                layoutHands(dealt.hands, dealt.melds, steps[dealStep][1]);
                dealStep++;
            } else {
                int seat = 0;
                while (true) {
                    Vector[] hands = round.hands;
                    if (seat >= hands.length) {
                        break;
                    }
                    Collections.sort(hands[seat]);
                    seat++;
                }
                RoundState dealt = this.state;
                layoutHands(dealt.hands, dealt.melds, -1);
                wallStep = 0;
                this.statusLabel.setState(23);
                pushViews(3);
                phase = 3;
            }
        } else if (current == 3) {
            // Replays the wall counter, then sets aside 16 tiles as the dead wall and draws the
            // first tile for the seat on turn, the dealer. Example: 72 − 16 = 56, and the draw
            // leaves 55; with flowers, 80 → 64 → 63.
            int[] steps;
            if (this.state.withFlowers) {
                steps = GameConfig.WALL_STEPS_WITH_FLOWERS;
            } else {
                steps = GameConfig.WALL_STEPS;
            }
            int step = wallStep;
            if (step < steps.length) {
                wallCounter.setCountText(steps[step]);
                wallStep++;
            } else {
                for (RandomFrameSprite die : (Collection<RandomFrameSprite>) dice.values()) {
                    die.setState(0);
                }
                this.infoBar.setState(1);
                this.infoBar.headStyle = -1;
                RoundState round = this.state;
                round.deadWall.clear();
                for (int k = 0; k < 16; k++) {
                    round.deadWall.add((Integer) round.wall.get(0));
                    round.wall.remove(0);
                }
                this.statusLabel.setState(0);
                RoundState drawRound = this.state;
                drawRound.drawnTile = (Integer) drawRound.wall.get(0);
                drawRound.wall.remove(0);
                RoundState shown = this.state;
                showDrawnTile(shown.turn, shown.drawnTile);
                wallCounter.setCountText(this.state.wall.size());
                pushViews(10);
                phase = 4;
            }
        } else if (current == 4) {
            RoundState round = this.state;
            // Tiles 34 and above are flowers (tile / 34 is nonzero). The opening replacement runs
            // when the drawn tile, any hand, or the flower seat's hand holds one.
            if (round.drawnTile / 34 != 0 || round.hasFlowerInHands() || this.state.flowerSeatHasFlowers()) {
                playEffect(3, this.state.flowerSeat);
                setHintFrame(24, this.state.flowerSeat);
                flowerTicks = 0;
                pushViews(5);
                phase = 5;
            } else {
                decideTurnAction(true);
            }
        } else if (current == 5) {
            // 开局补花
            int ticks = flowerTicks;
            if (ticks >= 5) {
                RoundState round = this.state;
                // First the drawn tile of the seat on turn is replaced until it is not a flower,
                // each flower going to that seat's flowers. Then every flower in the flower seat's
                // hand is replaced the same way through drawReplacement.
                while (true) {
                    int tile = round.drawnTile;
                    if (tile / 34 == 0) {
                        break;
                    }
                    round.flowers[round.turn].add(Integer.valueOf(tile));
                    round.drawnTile = round.drawReplacement();
                }
                RoundState shown = this.state;
                showDrawnTile(shown.turn, shown.drawnTile);
                RoundState seatRound = this.state;
                for (int k = 0; k < seatRound.hands[seatRound.flowerSeat].size(); k++) {
                    int tile;
                    for (tile = (Integer) seatRound.hands[seatRound.flowerSeat].get(k); tile / 34 != 0; tile = seatRound.drawReplacement()) {
                        seatRound.flowers[seatRound.flowerSeat].add(Integer.valueOf(tile));
                    }
                    seatRound.hands[seatRound.flowerSeat].set(k, tile);
                    Collections.sort(seatRound.hands[seatRound.flowerSeat]);
                }
                RoundState laidOut = this.state;
                layoutHands(laidOut.hands, laidOut.melds, -1);
                layoutFlowers(this.state.flowers);
                wallCounter.setCountText(this.state.wall.size());
                // Repeats phase 5, without changing phase, while flowerSeatHasFlowers() stays
                // true. Once it is false, the seat on turn acts with calls allowed.
                if (this.state.flowerSeatHasFlowers()) {
                    playEffect(3, this.state.flowerSeat);
                    setHintFrame(24, this.state.flowerSeat);
                    flowerTicks = 0;
                    pushViews(5);
                } else {
                    hintLabel.setState(0);
                    decideTurnAction(true);
                }
            } else {
                flowerTicks = ticks + 1;
            }
        } else if (current == 7) {
            // 出牌后停顿，轮到下家摸牌
            int ticks = discardTicks;
            if (ticks < 5) {
                discardTicks = ticks + 1;
            } else {
                lastTile.setState(0);
                RoundState round = this.state;
                // The discard is recorded only now: it is counted in discardCounts and added to
                // the discarder's pond. discardCounts has 34 entries, so only tiles below 34 can
                // be counted. The turn then passes to the next seat, wrapping from 3 to 0.
                int[] counts = round.discardCounts;
                int tile = round.currentTile;
                counts[tile]++;
                round.discards[round.turn].add(Integer.valueOf(tile));
                layoutDiscards(this.state.discards);
                RoundState laidOut = this.state;
                layoutHands(laidOut.hands, laidOut.melds, -1);
                RoundState nextRound = this.state;
                if (++nextRound.turn > 3) {
                    nextRound.turn = 0;
                }
                updateActiveSeat();
                if (this.state.wall.size() == 0) {
                    // 流局
                    bean.soundPlayer.play(9);
                    this.statusLabel.setState(29);
                    // All hands are shown and continue appears; onTouch in phase 18 or
                    // handleCommand then raises the dealer streak.
                    continueButton.setOffset(GameConfig.CONTINUE_BUTTON_BOUNDS);
                    continueButton.setState(33);
                    revealHands();
                    pushViews(18);
                    phase = 18;
                } else {
                    // The next seat draws from the front of the wall; advanceTurn shows the tile
                    // face-down and enters phase 10.
                    RoundState drawRound = this.state;
                    drawRound.drawnTile = (Integer) drawRound.wall.get(0);
                    drawRound.wall.remove(0);
                    advanceTurn();
                }
            }
        } else if (current == 8) {
            // 杠牌停顿后放入杠，补摸一张
            int ticks = kongTicks;
            if (ticks < 5) {
                kongTicks = ticks + 1;
            } else {
                // A drawn tile is first merged into the hand so every copy of the kong tile goes
                // in one sweep; k-- re-checks the slot that shifts down after each removal.
                // Example: a drawn 5 plus three 5s in hand gives four 5s, and all are removed.
                RoundState round = this.state;
                int drawn = round.drawnTile;
                if (drawn != -2) {
                    round.hands[round.turn].add(Integer.valueOf(drawn));
                    round.drawnTile = -2;
                }
                for (int k = 0; k < round.hands[round.turn].size(); k++) {
                    if (((Integer) round.hands[round.turn].get(k)).intValue() == round.currentTile) {
                        round.hands[round.turn].remove(k);
                        k--;
                    }
                }
                Collections.sort(round.hands[round.turn]);
                int index = 0;
                while (true) {
                    // An existing pong of the tile becomes an open kong; this is the added-kong
                    // case, whose fourth tile declareKong already removed. Otherwise a new kong
                    // meld is made, open as exposedKong says. The replacement draw then goes to
                    // the same seat, because advanceTurn keeps turn.
                    if (index >= round.melds[round.turn].size()) {
                        Move meld = new Move();
                        meld.setKong(round.currentTile);
                        meld.open = round.exposedKong;
                        round.melds[round.turn].add(meld);
                        break;
                    }
                    Move meld = (Move) round.melds[round.turn].get(index);
                    int tile = meld.tile;
                    int kongTile = round.currentTile;
                    if (tile == kongTile) {
                        meld.setKong(kongTile);
                        meld.open = true;
                        break;
                    }
                    index++;
                }
                hintLabel.setState(0);
                lastTile.setState(0);
                RoundState drawRound = this.state;
                drawRound.drawnTile = drawRound.drawReplacement();
                advanceTurn();
            }
        } else if (current == 14) {
            // 碰牌停顿后放入碰
            int ticks = pongTicks;
            if (ticks < 5) {
                pongTicks = ticks + 1;
            } else {
                // The claimed tile joins the hand, then three copies are removed, so two come from
                // the hand. Example: two 5s in hand plus the claimed 5 make three, and all are
                // removed. The seat may then only discard: decideTurnAction(false).
                RoundState round = this.state;
                round.hands[round.turn].add(Integer.valueOf(round.currentTile));
                for (int k = 0; k < 3; k++) {
                    for (int index = 0; index < round.hands[round.turn].size(); index++) {
                        if (((Integer) round.hands[round.turn].get(index)).intValue() == round.currentTile) {
                            round.hands[round.turn].remove(index);
                            break;
                        }
                    }
                }
                Collections.sort(round.hands[round.turn]);
                Move meld = new Move();
                int tile = round.currentTile;
                meld.open = true;
                meld.type = 3;
                meld.tile = tile;
                meld.tiles = new int[3];
                int index = 0;
                while (true) {
                    int[] tiles = meld.tiles;
                    if (index >= tiles.length) {
                        break;
                    }
                    tiles[index] = tile;
                    index++;
                }
                round.melds[round.turn].add(meld);
                hintLabel.setState(0);
                lastTile.setState(0);
                RoundState laidOut = this.state;
                layoutHands(laidOut.hands, laidOut.melds, -1);
                decideTurnAction(false);
            }
        } else if (current == 15) {
            // 吃牌停顿后放入吃
            int ticks = chiTicks;
            if (ticks < 5) {
                chiTicks = ticks + 1;
            } else {
                RoundState round = this.state;
                // chiTiles includes the claimed tile, so adding it first lets one loop remove the
                // three meld tiles, one copy of each.
                round.hands[round.turn].add(Integer.valueOf(round.currentTile));
                for (int k = 0; k < round.chiTiles.length; k++) {
                    for (int index = 0; index < round.hands[round.turn].size(); index++) {
                        if (((Integer) round.hands[round.turn].get(index)).intValue() == round.chiTiles[k]) {
                            round.hands[round.turn].remove(index);
                            break;
                        }
                    }
                }
                Collections.sort(round.hands[round.turn]);
                Move meld = new Move();
                meld.setChi(round.chiTiles);
                round.melds[round.turn].add(meld);
                hintLabel.setState(0);
                lastTile.setState(0);
                RoundState laidOut = this.state;
                layoutHands(laidOut.hands, laidOut.melds, -1);
                decideTurnAction(false);
            }
        } else if (current == 10) {
            // 摸牌停顿
            int ticks = drawTicks;
            if (ticks < 5) {
                drawTicks = ticks + 1;
            } else {
                RoundState shown = this.state;
                showDrawnTile(shown.turn, shown.drawnTile);
                RoundState round = this.state;
                // A flower draw sets replacementDraw, so a win on the replacement tile scores that
                // item, and moves to phase 17. A normal tile lets the seat act with calls allowed.
                if (round.drawnTile / 34 != 0) {
                    playEffect(3, round.turn);
                    RoundState flowerRound = this.state;
                    flowerRound.replacementDraw = true;
                    setHintFrame(24, flowerRound.turn);
                    flowerTicks = 0;
                    pushViews(17);
                    phase = 17;
                } else {
                    decideTurnAction(true);
                }
            }
        } else if (current == 17) {
            // 摸到花牌后补花
            int ticks = flowerTicks;
            if (ticks < 5) {
                flowerTicks = ticks + 1;
            } else {
                RoundState round = this.state;
                // The flower is kept and a replacement drawn. advanceTurn returns to phase 10, so
                // a run of flowers loops 10 → 17 → 10 for the same seat.
                round.flowers[round.turn].add(Integer.valueOf(round.drawnTile));
                layoutFlowers(this.state.flowers);
                hintLabel.setState(0);
                RoundState drawRound = this.state;
                drawRound.drawnTile = drawRound.drawReplacement();
                advanceTurn();
            }
        } else if (current == 11) {
            int ticks = readyTicks;
            if (ticks < 5) {
                readyTicks = ticks + 1;
            } else {
                // After the pause every seat's mark follows its ready flag, then the discard is
                // offered to the other seats.
                hintLabel.setState(0);
                boolean[] ready = this.state.ready;
                for (Map.Entry entry : (Set<Map.Entry>) readyMarks.entrySet()) {
                    int key = (Integer) entry.getKey();
                    TileRenderer mark = (StatusIconSprite) entry.getValue();
                    if (ready[key]) {
                        mark.setState(21);
                    } else {
                        mark.setState(0);
                    }
                }
                discardTicks = 0;
                prepareActions();
            }
        } else if (current == 13) {
            // 等待其它玩家响应，按胡、碰杠、吃的优先级处理
            int ticks = callTicks;
            if (ticks < 6) {
                callTicks = ticks + 1;
            } else {
                // autoRespond runs once the wait expires, and the scan below picks one response. A
                // win (5) stops the scan. Pong (3) or kong (1) replaces anything chosen earlier,
                // and chi (2) counts only if nothing is chosen yet. An open offer (4) that could
                // win stops the scan with 4; any other open offer replaces a chi or nothing.
                // Chosen 4 has no branch, so phase stays 13 and is checked again on the next
                // update. Example: pass, pong, then an open non-winning offer yields 3.
                this.state.autoRespond(players);
                RoundState round = this.state;
                int chosen = 0;
                int index = 0;
                while (true) {
                    Move[] responses = round.responses;
                    if (index >= responses.length) {
                        break;
                    }
                    Move response = responses[index];
                    int kind = response.type;
                    if (kind == 5) {
                        chosen = 5;
                        break;
                    }
                    if (kind != 3 && kind != 1) {
                        if (kind == 2) {
                            if (chosen == 0) {
                                chosen = 2;
                            }
                        } else if (kind == 4) {
                            if (response.canWin()) {
                                chosen = 4;
                                break;
                            }
                            if (chosen == 0 || chosen == 2) {
                                chosen = 4;
                            }
                        }
                    } else {
                        chosen = kind;
                    }
                    index++;
                }
                int[][] bounds = GameConfig.LAST_TILE_BOUNDS;
                if (chosen == 3) {
                    this.state.applyResponse(3);
                    updateActiveSeat();
                    playEffect(5, this.state.turn);
                    lastTile.setOffset(bounds[this.state.turn]);
                    setHintFrame(28, this.state.turn);
                    pongTicks = 0;
                    menu.setState(0);
                    pushViews(14);
                    phase = 14;
                } else if (chosen == 1) {
                    this.state.applyResponse(1);
                    updateActiveSeat();
                    declareKong(this.state.currentTile, true);
                } else if (chosen == 2) {
                    this.state.applyResponse(2);
                    updateActiveSeat();
                    playEffect(4, this.state.turn);
                    lastTile.setOffset(bounds[this.state.turn]);
                    setHintFrame(31, this.state.turn);
                    chiTicks = 0;
                    menu.setState(0);
                    pushViews(15);
                    phase = 15;
                } else if (chosen == 5) {
                    this.state.applyResponse(5);
                    updateActiveSeat();
                    finishRound(false);
                } else if (chosen == 0) {
                    RoundState passRound = this.state;
                    // Nobody claimed. A kong that could have been robbed completes in phase 8,
                    // whose kongTicks declareKong already reset; a plain discard goes to the phase
                    // 7 pause.
                    if (passRound.robbingKong) {
                        passRound.robbingKong = false;
                        phase = 8;
                    } else {
                        discardTicks = 0;
                        pushViews(7);
                        phase = 7;
                    }
                }
            }
        } else if (current == 22) {
            // Phase 22 waits five updates and then starts the fade. Phase 23 closes the server and
            // the channel and switches to scene 2 once the fade reports mode 2.
            int ticks = closeTicks;
            if (ticks < 5) {
                closeTicks = ticks + 1;
            } else {
                fadeOverlay.setState(1);
                phase = 23;
            }
        } else if (current == 23) {
            if (fadeOverlay.mode == 2) {
                gameBean.server.close();
                channel.close();
                gameBean.nextScene = 2;
            }
        } else if (current == 0) {
            // 新开一局
            if (needsReload) {
                RoundState round = this.state;
                round.roundCount = gameBean.roundCount;
                round.dealerStreak = gameBean.dealerStreak;
                round.windRound = gameBean.windRound;
                round.readyEnabled = gameBean.readyEnabled;
                round.withFlowers = gameBean.withFlowers;
                round.countRate = gameBean.countRate;
                round.pointRate = gameBean.pointRate;
                Seat[] beanSeats = gameBean.seats;
                // Seat winds start from the first bean seat's position and count up with
                // wraparound; position 2 gives winds 2, 3, 0, 1. Each slot then takes the bean
                // seat whose position equals its wind.
                int wind = beanSeats[0].position;
                int index = 0;
                int[] winds;
                while (true) {
                    winds = round.seatWinds;
                    if (index >= winds.length) {
                        break;
                    }
                    winds[index] = wind;
                    if (++wind > 3) {
                        wind = 0;
                    }
                    index++;
                }
                int slot = 0;
                while (true) {
                    Seat[] seats = round.seats;
                    if (slot >= seats.length) {
                        break;
                    }
                    for (int k = 0; k < beanSeats.length; k++) {
                        Seat candidate = beanSeats[k];
                        if (candidate.position == winds[slot]) {
                            seats[slot] = candidate;
                            break;
                        }
                    }
                    slot++;
                }
                needsReload = false;
            }
            // Builds fresh collections each round. The wall gets 144 tiles from the flower table
            // or 136 from the plain one, in table order, and phase 1 shuffles it.
            RoundState round = this.state;
            round.wall = new Vector<>();
            round.deadWall = new Vector<>();
            round.options = new Vector<>();
            round.kongChoices = new Vector<>();
            round.chiChoices = new Vector<>();
            if (round.withFlowers) {
                for (int k = 0; k < 144; k++) {
                    round.wall.add(Integer.valueOf(GameConfig.TILES_WITH_FLOWERS[k]));
                }
            } else {
                for (int k = 0; k < 136; k++) {
                    round.wall.add(Integer.valueOf(GameConfig.TILES[k]));
                }
            }
            // Each die is 0..5 from nextInt(6); the dice sprites show these values.
            round.dice = new int[3];
            for (int k = 0; k < round.dice.length; k++) {
                round.dice[k] = round.random.nextInt(6);
            }
            round.hands = new Vector[4];
            for (int k = 0; k < round.hands.length; k++) {
                round.hands[k] = new Vector<>();
            }
            round.flowers = new Vector[4];
            for (int k = 0; k < round.flowers.length; k++) {
                round.flowers[k] = new Vector<>();
            }
            round.discards = new Vector[4];
            for (int k = 0; k < round.discards.length; k++) {
                round.discards[k] = new Vector<>();
            }
            round.melds = new Vector[4];
            for (int k = 0; k < round.melds.length; k++) {
                round.melds[k] = new Vector<>();
            }
            round.analyses = new Hand[4];
            round.ready = new boolean[4];
            // Three response slots, one for each seat other than the one on turn.
            round.responses = new Move[3];
            for (int k = 0; k < round.responses.length; k++) {
                round.responses[k] = new Move();
            }
            round.passedTiles = new Vector[4];
            for (int k = 0; k < round.passedTiles.length; k++) {
                round.passedTiles[k] = new Vector<>();
            }
            round.discardCounts = new int[34];
            round.result = new PlayerState();
            round.robbingKong = false;
            round.replacementDraw = false;
            // The dealer takes the first turn and is the first seat checked for flowers; drawnTile
            // -2 marks that no tile is drawn.
            round.turn = round.dealer();
            round.flowerSeat = round.dealer();
            round.drawnTile = -2;
            round.turnCount = 0;
            hintLabel.setState(0);
            continueButton.setState(0);
            toggleButton.setState(0);
            this.statusLabel.setState(0);
            scorePanel.setState(0);
            drawnTile.setState(0);
            lastTile.setState(0);
            this.infoBar.setState(0);
            wallCounter.setCountText(this.state.wall.size());
            for (Map.Entry entry : (Set<Map.Entry>) dice.entrySet()) {
                int key = (Integer) entry.getKey();
                RandomFrameSprite die = (RandomFrameSprite) entry.getValue();
                die.index = this.state.dice[key];
                die.setState(2);
            }
            updateSeatLabels();
            RoundState started = this.state;
            int windRound = started.windRound;
            int[] winds = started.seatWinds;
            int dealer = started.dealer();
            int streak = this.state.dealerStreak;
            CharacterPanelSprite panel = this.infoBar;
            for (int k = 0; k < winds.length; k++) {
                panel.marks.put(k, winds[k]);
            }
            panel.bodyStyle = windRound;
            panel.stage = dealer;
            panel.nameLevel = streak;
            panel.name = NumberFormatter.format(streak, "");
            discardSprites.clear();
            for (StatusIconSprite mark : (Collection<StatusIconSprite>) readyMarks.values()) {
                mark.setState(0);
            }
            handSprites.clear();
            meldSprites.clear();
            flowerSprites.clear();
            // Sessions are seated by ascending id: the k-th session (k < 4) is written to ids at
            // index beanSeats[k].position. Indexes no session reaches keep id 0.
            Seat[] beanSeats = gameBean.seats;
            int[] ids = new int[4];
            int size = sessions.size();
            if (size > 4) {
                size = 4;
            }
            for (int k = 0; k < size; k++) {
                Iterator iterator = sessions.values().iterator();
                int position = 0;
                ListEntry entry;
                while (true) {
                    if (!iterator.hasNext()) {
                        entry = null;
                        break;
                    }
                    entry = (ListEntry) iterator.next();
                    if (position == k) {
                        break;
                    }
                    position++;
                }
                ids[beanSeats[k].position] = entry.id;
            }
            // 以 id 为 1 的玩家为起点排列座位
            int start = 0;
            // The rotation puts the session with id 1 at seat 0, the touch-driven seat, and keeps
            // the others in order; with no id 1 it starts at index 0. Example: ids [3, 1, 0, 2]
            // give [1, 0, 2, 3].
            while (true) {
                if (start >= 4) {
                    start = 0;
                    break;
                }
                if (ids[start] == 1) {
                    break;
                }
                start++;
            }
            int[] ordered = new int[4];
            for (int k = 0; k < 4; k++) {
                ordered[k] = ids[start];
                if (++start >= 4) {
                    start = 0;
                }
            }
            // A seat whose id has no session is marked empty (status 2) and is played
            // automatically. playerId is written either way.
            for (int k = 0; k < players.length; k++) {
                int id = ordered[k];
                ListEntry entry = (ListEntry) sessions.get(id);
                if (entry == null) {
                    EnemySpawn player = players[k];
                    player.name = GameConfig.EMPTY_SEAT_NAME;
                    player.status = 2;
                    player.avatar = -1;
                } else {
                    EnemySpawn player = players[k];
                    player.name = entry.name;
                    player.status = 1;
                    player.avatar = entry.avatar;
                }
                EnemySpawn player = players[k];
                player.playerId = id;
                player.active = false;
            }
            refreshPlayerSlots();
            pushViews(1);
            bean.soundPlayer.play(1);
            // The sound button starts the round showing the current setting.
            diceTicks = 0;
            if (bean.soundOn) {
                soundButton.setState(22);
            } else {
                soundButton.setState(23);
            }
            phase = 1;
        }
        // A pressed sound button flips the bean's soundOn once, then its active flag is cleared so
        // the next update does not flip it back.
        FadingStateSprite button = soundButton;
        if (button.active) {
            gameBean.soundOn = !gameBean.soundOn;
            button.setState(bean.soundOn ? 22 : 23);
            soundButton.active = false;
        }
    }

    @Override
    public final void tick(long elapsed) {
        // While the dice roll, each die in mode 2 gets a random face every tick. In phase 19,
        // expandHeight scales the scroll offset onto the panel height minus 100: height 500,
        // offset 50 and maxScroll 200 give 400 × 50 / 200 = 100. The maxScroll check avoids
        // dividing by zero.
        int current = phase;
        if (current == 1) {
            for (RandomFrameSprite die : (Collection<RandomFrameSprite>) dice.values()) {
                if (die.mode == 2) {
                    die.offset = die.random.nextInt(6);
                }
            }
        } else if (current == 19) {
            InfoPanel panel = this.scorePanel;
            int maxScroll = panel.maxScroll;
            if (maxScroll > 0) {
                panel.expandHeight = (GameConfig.SCORE_PANEL_AREA[3] - 100) * panel.scrollOffset / maxScroll;
            } else {
                panel.expandHeight = 0;
            }
        }
        loadingBar.update();
        fadeOverlay.updateFade(elapsed);
    }

    // 向每个在座玩家下发当前牌局视图
    public final void pushViews(int viewPhase) {
        // Each session gets its own LevelData built from its seat, with the same fields
        // pushPlayerView fills. viewPhase names the event, and it is mapped to a view type below.
        for (ListEntry entry : (Collection<ListEntry>) sessions.values()) {
            int playerId = entry.id;
            LevelData data = new LevelData();
            int seat = findSeat(playerId);
            data.opponents = neighborsOf(seat);
            data.dice = this.state.dice;
            data.melds = shelfOf(seat);
            RoundState round = this.state;
            data.windRound = round.windRound;
            data.dealerSeat = rotateSeat(seat, round.dealer());
            data.dealerStreak = this.state.dealerStreak;
            data.turnSeat = rotateSeat(seat, this.state.turn);
            data.drawnTile = pickPending(seat);
            data.seatWinds = seatValues(seat);
            data.flowerSeat = rotateSeat(seat, this.state.flowerSeat);
            data.flowers = flowersOf(seat);
            data.wallSize = this.state.wall.size();
            data.currentTile = this.state.currentTile;
            data.discards = pondOf(seat);
            data.result = this.state.result;
            data.names = seatNames(seat);
            data.readyFlags = readyFlags(seat);
            RoundState current = this.state;
            data.options = current.options;
            data.kongOptions = current.kongChoices;
            data.chiOptions = current.chiChoices;
            data.exposedKong = current.exposedKong;
            data.withFlowers = current.withFlowers;
            if (viewPhase != 16 && viewPhase != 20 && viewPhase != 18) {
                data.hands = handTilesOf(seat);
            } else {
                data.hands = handOf(seat);
            }
            if (viewPhase == 1) {
                data.viewType = 1;
            } else if (viewPhase == 2) {
                data.viewType = 2;
            } else if (viewPhase == 3) {
                data.viewType = 4;
            } else if (viewPhase == 10) {
                data.viewType = 5;
            } else if (viewPhase == 17) {
                data.viewType = 6;
            } else if (viewPhase == 5) {
                data.viewType = 7;
            } else if (viewPhase == 6) {
                // For viewPhase 6 the view depends on the phase field, so callers set phase to 12
                // or 13 before calling. In any other phase the seat on turn gets 16 and the others
                // 3.
                RoundState turnRound = this.state;
                int turn = turnRound.turn;
                int activePhase = phase;
                if (activePhase == 13) {
                    int index = 0;
                    Move response;
                    while (true) {
                        Move[] responses = turnRound.responses;
                        if (index >= responses.length) {
                            response = null;
                            break;
                        }
                        response = responses[index];
                        if (response.seat == seat) {
                            break;
                        }
                        index++;
                    }
                    if (response != null && response.type == 4) {
                        data.options = response.options;
                        data.viewType = 18;
                    } else if (this.state.robbingKong) {
                        data.viewType = 9;
                    } else {
                        data.viewType = 8;
                    }
                } else if (activePhase == 12) {
                    if (players[turn].playerId == playerId) {
                        data.viewType = 17;
                    } else {
                        data.viewType = 8;
                    }
                } else {
                    data.viewType = players[turn].playerId == playerId ? 16 : 3;
                }
            } else if (viewPhase == 7) {
                data.viewType = 8;
            } else if (viewPhase == 8) {
                data.viewType = 9;
            } else if (viewPhase == 11) {
                data.viewType = 13;
            } else if (viewPhase == 16) {
                data.viewType = 12;
            } else if (viewPhase == 20) {
                data.viewType = 14;
            } else if (viewPhase == 14) {
                data.viewType = 10;
            } else if (viewPhase == 15) {
                data.viewType = 11;
            } else if (viewPhase == 18) {
                data.viewType = 19;
            }
            Message message = MessageFactory.create(4);
            MessageChannel target = channel;
            message.sessions = target.sessions;
            message.payload = data;
            message.target = playerId;
            target.send(message);
        }
    }

    public final String[] seatNames(int start) {
        // Rotates the seat labels so index 0 is the viewer's seat, with -1 read as seat 0.
        // Example: start 2 gives seats 2, 3, 0, 1. seatValues, flowersOf, handTilesOf, shelfOf,
        // readyFlags, handOf and pondOf use the same rotation.
        if (start == -1) {
            start = 0;
        }
        Seat[] seats = state.seats;
        int length = seats.length;
        String[] names = new String[length];
        for (int k = 0; k < length; k++) {
            names[k] = seats[start].label();
            if (++start >= length) {
                start = 0;
            }
        }
        return names;
    }

    public final int[] seatValues(int start) {
        if (start == -1) {
            start = 0;
        }
        int[] winds = state.seatWinds;
        int length = winds.length;
        int[] values = new int[length];
        for (int k = 0; k < length; k++) {
            values[k] = winds[start];
            if (++start >= length) {
                start = 0;
            }
        }
        return values;
    }

    public final int pickPending(int seat) {
        // A viewer other than the turn seat sees the drawn tile as -1 while the round is in play.
        // In phases 16, 18, 19 and 20, or with no drawn tile (-2), the value is sent as it is.
        int tile = state.drawnTile;
        int current = phase;
        if (current != 16 && current != 18 && current != 20 && current != 19 && tile != -2 && seat != state.turn) {
            return -1;
        }
        return tile;
    }

    public final int[][] flowersOf(int start) {
        if (start == -1) {
            start = 0;
        }
        Vector[] flowers = state.flowers;
        int[][] tiles = new int[flowers.length][];
        for (int k = 0; k < flowers.length; k++) {
            Vector row = flowers[start];
            tiles[k] = new int[row.size()];
            for (int index = 0; index < row.size(); index++) {
                tiles[k][index] = (Integer) row.get(index);
            }
            start++;
            if (start >= flowers.length) {
                start = 0;
            }
        }
        return tiles;
    }

    public final EnemySpawn[] neighborsOf(int seat) {
        // Returns the three seats after the viewer, in increasing order with wraparound, matching
        // indexes 1..3 of the rotated arrays. Example: seat 2 gives players 3, 0, 1. A viewer with
        // no seat (-1) gets players 1..3.
        EnemySpawn[] result = new EnemySpawn[3];
        int index = 0;
        if (seat == -1) {
            int next;
            for (; index < 3; index = next) {
                EnemySpawn[] list = players;
                next = index + 1;
                result[index] = list[next];
            }
        } else {
            for (int k = 0; k < 3; k++) {
                seat++;
                EnemySpawn[] list = players;
                if (seat >= list.length) {
                    seat = 0;
                }
                result[k] = list[seat];
            }
        }
        return result;
    }

    public final int findSeat(int playerId) {
        // Linear search; -1 means the id holds no seat. Empty seats carry playerId 0, so id 0
        // would match the first empty seat.
        int seat = 0;
        while (true) {
            EnemySpawn[] list = players;
            if (seat >= list.length) {
                return -1;
            }
            if (list[seat].playerId == playerId) {
                return seat;
            }
            seat++;
        }
    }

    // 只有请求者自己的手牌显示牌面，其它为 -1
    public final int[][] handTilesOf(int start) {
        int revealOwn;
        // A viewer with no seat sees from seat 0 with every hand hidden, seat 0's included.
        if (start == -1) {
            start = 0;
            revealOwn = 0;
        } else {
            revealOwn = 1;
        }
        Vector[] hands = state.hands;
        int[][] tiles = new int[hands.length][];
        for (int k = 0; k < hands.length; k++) {
            Vector hand = hands[start];
            tiles[k] = new int[hand.size()];
            for (int index = 0; index < hand.size(); index++) {
                if (k == 0 && revealOwn != 0) {
                    tiles[k][index] = (Integer) hand.get(index);
                } else {
                    tiles[k][index] = -1;
                }
            }
            start++;
            if (start >= hands.length) {
                start = 0;
            }
        }
        return tiles;
    }

    public final Move[][] shelfOf(int start) {
        // The Move objects themselves go into the snapshot; only the arrays are new.
        if (start == -1) {
            start = 0;
        }
        Vector[] melds = state.melds;
        Move[][] shelves = new Move[melds.length][];
        for (int k = 0; k < melds.length; k++) {
            Vector row = melds[start];
            shelves[k] = new Move[row.size()];
            for (int index = 0; index < row.size(); index++) {
                shelves[k][index] = (Move) row.get(index);
            }
            start++;
            if (start >= melds.length) {
                start = 0;
            }
        }
        return shelves;
    }

    public final boolean[] readyFlags(int start) {
        if (start == -1) {
            start = 0;
        }
        boolean[] ready = state.ready;
        int length = ready.length;
        boolean[] flags = new boolean[length];
        for (int k = 0; k < length; k++) {
            flags[k] = ready[start];
            if (++start >= length) {
                start = 0;
            }
        }
        return flags;
    }

    public final int[][] handOf(int start) {
        // Like handTilesOf, but every tile is face-up. pushViews uses it only for the round-end
        // views 16, 18 and 20.
        if (start == -1) {
            start = 0;
        }
        Vector[] hands = state.hands;
        int[][] tiles = new int[hands.length][];
        for (int k = 0; k < hands.length; k++) {
            Vector hand = hands[start];
            tiles[k] = new int[hand.size()];
            for (int index = 0; index < hand.size(); index++) {
                tiles[k][index] = (Integer) hand.get(index);
            }
            start++;
            if (start >= hands.length) {
                start = 0;
            }
        }
        return tiles;
    }

    public final int[][] pondOf(int start) {
        if (start == -1) {
            start = 0;
        }
        // A tile waiting in phase 7 is not in the discards yet; the snapshot's currentTile carries
        // it.
        Vector[] discards = state.discards;
        int[][] tiles = new int[discards.length][];
        for (int k = 0; k < discards.length; k++) {
            Vector row = discards[start];
            tiles[k] = new int[row.size()];
            for (int index = 0; index < row.size(); index++) {
                tiles[k][index] = (Integer) row.get(index);
            }
            start++;
            if (start >= discards.length) {
                start = 0;
            }
        }
        return tiles;
    }

    public final void advanceTurn() {
        // The drawn tile shows face-down (-1) at the turn seat; phase 10 shows it after five
        // ticks, face up at seat 0 only.
        playEffect(2, this.state.turn);
        // Turn is not changed here. Callers (phases 7, 8 and 17) set turn and drawnTile first.
        showDrawnTile(this.state.turn, -1);
        RoundState round = this.state;
        layoutHands(round.hands, round.melds, -1);
        wallCounter.setCountText(this.state.wall.size());
        pushViews(10);
        drawTicks = 0;
        phase = 10;
    }

    // 计算其它三家对打出的牌可做的操作
    public final void prepareActions() {
        // All three response slots are reset, then filled for the next three seats in order. Slot
        // 0 is the next seat, the only one checked for chi. A slot whose seat has options gets
        // type 4, with pass (17) appended; slots without options still record their seat.
        RoundState round = this.state;
        boolean kongAllowed = bean.allowKong;
        int index = 0;
        while (true) {
            Move[] responses = round.responses;
            if (index >= responses.length) {
                break;
            }
            responses[index] = new Move();
            index++;
        }
        int seat = round.turn + 1;
        if (seat > 3) {
            seat = 0;
        }
        Hand hand = round.analyze(seat);
        Vector options = new Vector<>();
        // A ready seat can only be offered a win.
        if (round.ready[seat]) {
            if (!round.hasPassed(seat, round.currentTile) && hand.canWinWith(round.currentTile)) {
                options.add(Integer.valueOf(15));
            }
        } else {
            if (!round.hasPassed(seat, round.currentTile)) {
                if (hand.canWinWith(round.currentTile)) {
                    options.add(Integer.valueOf(15));
                }
                // For this seat a kong also requires bean.allowKong.
                if (Hand.contains(hand.kongTiles, round.currentTile) && kongAllowed) {
                    options.add(Integer.valueOf(16));
                }
                if (Hand.contains(hand.pongTiles, round.currentTile)) {
                    options.add(Integer.valueOf(19));
                }
            }
            // 只有下家可以吃
            if (Hand.contains(hand.chiTiles, round.currentTile)) {
                // Chi choices use rank tile % 9 and suit tile / 9, and each array lists the
                // claimed tile second. Example: tile 14 (rank 5, suit 1) checks 12+13, 13+15 and
                // 15+16 in counts row 1. onMessage compares chi answers with these arrays element
                // for element.
                int tile = round.currentTile;
                Vector choices = new Vector<>();
                int rank = tile % 9;
                int suit = tile / 9;
                int twoBelow = rank - 2;
                int oneBelow = rank - 1;
                int[][] counts = hand.counts;
                if (twoBelow >= 0) {
                    int[] row = counts[suit];
                    if (row[twoBelow] != 0 && row[oneBelow] != 0) {
                        choices.add(new int[]{tile - 2, tile, tile - 1});
                    }
                }
                int oneAbove = rank + 1;
                if (oneBelow >= 0 && oneAbove < 9) {
                    int[] row = counts[suit];
                    if (row[oneBelow] != 0 && row[oneAbove] != 0) {
                        choices.add(new int[]{tile - 1, tile, tile + 1});
                    }
                }
                int twoAbove = rank + 2;
                if (twoAbove < 9) {
                    int[] row = counts[suit];
                    if (row[oneAbove] != 0 && row[twoAbove] != 0) {
                        choices.add(new int[]{tile + 1, tile, tile + 2});
                    }
                }
                round.chiChoices = choices;
                options.add(Integer.valueOf(18));
            }
        }
        round.responses[0].seat = seat;
        if (options.size() != 0) {
            options.add(Integer.valueOf(17));
            Move response = round.responses[0];
            response.type = 4;
            response.options = options;
        }
        int slot = 1;
        for (int k = 0; k < 2; k++) {
            if (++seat > 3) {
                seat = 0;
            }
            Vector others = new Vector<>();
            Hand other = round.analyze(seat);
            if (round.ready[seat]) {
                if (!round.hasPassed(seat, round.currentTile) && other.canWinWith(round.currentTile)) {
                    others.add(Integer.valueOf(15));
                }
            } else if (!round.hasPassed(seat, round.currentTile)) {
                if (other.canWinWith(round.currentTile)) {
                    others.add(Integer.valueOf(15));
                }
                if (Hand.contains(other.kongTiles, round.currentTile)) {
                    others.add(Integer.valueOf(16));
                }
                if (Hand.contains(other.pongTiles, round.currentTile)) {
                    others.add(Integer.valueOf(19));
                }
            }
            round.responses[slot].seat = seat;
            if (others.size() != 0) {
                others.add(Integer.valueOf(17));
                Move response = round.responses[slot];
                response.type = 4;
                response.options = others;
            }
            slot++;
        }
        // With no open offer, the discard goes straight to the phase 7 pause. Otherwise the menu
        // is set up, and phase 13 is set before pushViews(6) so clients receive the call view.
        RoundState checked = this.state;
        int position = 0;
        while (true) {
            Move[] responses = checked.responses;
            if (position >= responses.length) {
                discardTicks = 0;
                pushViews(7);
                phase = 7;
                return;
            }
            if (responses[position].type == 4) {
                break;
            }
            position++;
        }
        showActionMenu();
        phase = 13;
        callTicks = 0;
        pushViews(6);
    }

    // 胡牌结算，selfDrawn 为自摸
    public final void finishRound(boolean selfDrawn) {
        // The winner is taken as the seat on turn, and the loser as round.loser, which is used
        // only for a win on a discard.
        RoundState round = this.state;
        round.selfDrawn = selfDrawn;
        EnemySpawn[] list = players;
        round.result.reset();
        PlayerState result = round.result;
        boolean self = result.selfDrawn = round.selfDrawn;
        result.roundWind = round.windRound;
        int turn = round.turn;
        result.winnerName = list[turn].name;
        int loser = round.loser;
        result.loserName = list[loser].name;
        int[] winds = round.seatWinds;
        result.winnerWind = winds[turn];
        PlayerState bonus;
        int streak;
        String label;
        LabelPair item;
        // Dealer streak bonus. A dealer who self-draws, or wins on a non-dealer's discard, gets
        // item 0 at streak 0, or else an item built from streak + 1 and labels[1]. A self-drawn
        // win by another seat, or a win on the dealer's discard, calls applyDealerStreak instead;
        // every other case adds nothing. Example: streak 2 and the dealer self-draws gives
        // streakBonus 3.
        if (self) {
            if (turn == round.dealer()) {
                bonus = round.result;
                int dealerStreak = round.dealerStreak;
                if (dealerStreak == 0) {
                    bonus.streakBonus = 1;
                    bonus.addItem(0);
                } else {
                    streak = dealerStreak + 1;
                    bonus.streakBonus = streak;
                    label = bonus.labels[1];
                    item = bonus.makeItem(streak, label);
                    bonus.items.add(item);
                }
            } else {
                round.result.applyDealerStreak(round.dealerStreak);
            }
        } else {
            result.loserWind = winds[loser];
            if (loser != round.dealer()) {
                if (round.turn == round.dealer()) {
                    bonus = round.result;
                    int dealerStreak = round.dealerStreak;
                    if (dealerStreak == 0) {
                        bonus.streakBonus = 1;
                        bonus.addItem(0);
                    } else {
                        streak = dealerStreak + 1;
                        bonus.streakBonus = streak;
                        label = bonus.labels[1];
                        item = bonus.makeItem(streak, label);
                        bonus.items.add(item);
                    }
                }
            } else {
                round.result.applyDealerStreak(round.dealerStreak);
            }
        }
        PlayerState target;
        int winTile;
        // winTile is the drawn tile for a self-drawn win and the claimed tile otherwise.
        if (round.selfDrawn) {
            target = round.result;
            winTile = round.drawnTile;
        } else {
            target = round.result;
            winTile = round.currentTile;
        }
        target.winTile = winTile;
        // A robbed kong and a win after a replacement draw are exclusive here, and the robbing
        // check comes first.
        if (round.robbingKong) {
            round.result.addItem(1);
        } else if (round.replacementDraw) {
            round.result.addItem(8);
        }
        if (round.ready[round.turn]) {
            round.result.addItem(2);
        }
        // A fresh Hand of the winner's tiles, melds, flowers and discard counts is evaluated; its
        // decompositions drive the set counting below.
        Hand winningHand = new Hand();
        Vector[] hands = round.hands;
        int seat = round.turn;
        winningHand.load(hands[seat], round.melds[seat], round.flowers[seat], round.discardCounts);
        winningHand.evaluate();
        PlayerState summary = round.result;
        summary.analysis = winningHand;
        summary.wallLeft = round.wall.size();
        PlayerState stats = round.result;
        Vector[] winnerHands = round.hands;
        int winner = round.turn;
        stats.hand = winnerHands[winner];
        stats.melds = round.melds[winner];
        stats.flowers = round.flowers[winner];
        // Concealed means no open meld, so a hand with no melds counts as concealed. Self-drawn
        // and concealed together give the single combined item 5 instead of 3 and 4.
        int meldIndex = 0;
        int concealed;
        while (true) {
            if (meldIndex >= stats.melds.size()) {
                concealed = 1;
                break;
            }
            if (((Move) stats.melds.get(meldIndex)).open) {
                concealed = 0;
                break;
            }
            meldIndex++;
        }
        boolean selfWin = stats.selfDrawn;
        if (selfWin && concealed != 0) {
            stats.addItem(5);
        } else {
            if (selfWin) {
                stats.addItem(3);
            }
            if (concealed != 0) {
                stats.addItem(4);
            }
        }
        // Flowers must be 34..41: two sets of four, (tile - 34) / 4, each with a position (tile -
        // 34) % 4. All eight give item 6 alone. A full set gives item 7. Otherwise, flowers whose
        // position equals roundWind and that are outside full sets are counted into one labels[4]
        // item. Example: flowers 35 and 40 with roundWind 1 have positions 1 and 2, so there is
        // one match.
        int flowerCount = stats.flowers.size();
        String[] labels = stats.labels;
        if (flowerCount > 0) {
            if (stats.flowers.size() == 8) {
                stats.addItem(6);
            } else {
                int[] sets = new int[2];
                for (int k = 0; k < stats.flowers.size(); k++) {
                    sets[(((Integer) stats.flowers.get(k)).intValue() - 34) / 4]++;
                }
                for (int k = 0; k < 2; k++) {
                    if (sets[k] == 4) {
                        stats.addItem(7);
                    }
                }
                int matching = 0;
                for (int k = 0; k < stats.flowers.size(); k++) {
                    int offset = ((Integer) stats.flowers.get(k)).intValue() - 34;
                    int flowerWind = offset % 4;
                    int set = offset / 4;
                    if (flowerWind == stats.roundWind && sets[set] != 4) {
                        matching++;
                    }
                }
                if (matching > 0) {
                    LabelPair pair = stats.makeItem(matching, labels[4]);
                    stats.items.add(pair);
                }
            }
        }
        // Winning with an empty wall adds 9 when self-drawn and 10 otherwise. A single waiting
        // tile adds 11, and five melds that are all open add 12 or 13.
        if (stats.wallLeft == 0) {
            if (stats.selfDrawn) {
                stats.addItem(9);
            } else {
                stats.addItem(10);
            }
        }
        if (stats.analysis.waits.size() == 1) {
            stats.addItem(11);
        }
        if (stats.melds.size() == 5) {
            int k = 0;
            while (true) {
                if (k >= stats.melds.size()) {
                    stats.addItem(stats.selfDrawn ? 12 : 13);
                    break;
                }
                if (!((Move) stats.melds.get(k)).open) {
                    break;
                }
                k++;
            }
        }
        // Melds are counted first: pongs and kongs as triplets, concealed kongs also as concealed
        // triplets, chis as sequences. countSet tallies each meld's tile into categories, windSets
        // and dragonSets.
        Vector windSets = new Vector<>();
        Vector dragonSets = new Vector<>();
        int[] categories = new int[6];
        int triplets = 0;
        int sequences = 0;
        int concealedTriplets = 0;
        for (int k = 0; k < stats.melds.size(); k++) {
            Move meld = (Move) stats.melds.get(k);
            int kind = meld.type;
            if (kind != 3) {
                if (kind != 1) {
                    if (kind == 2) {
                        sequences++;
                    }
                } else {
                    if (!meld.open) {
                        concealedTriplets++;
                    }
                    triplets++;
                }
            } else {
                triplets++;
            }
            PlayerState.countSet(categories, meld.tile, windSets, dragonSets);
        }
        // 在含有胡牌张的组合中补全胡牌张，选出刻子最多的组合
        Hand analysis = stats.analysis;
        int finalTile = stats.winTile;
        int bestCount = -1;
        int bestIndex = 0;
        int groupIndex = 0;
        Vector groups;
        while (true) {
            groups = analysis.decompositions;
            if (groupIndex >= groups.size()) {
                break;
            }
            // For each decomposition that waits on the win tile, the concealed part is completed.
            // Two leftovers that start with the win tile, or that do not match the pair's tile,
            // take the win tile as a new set: [3, 4] + 5 → [3, 4, 5]. If the pair is the win tile,
            // the pair becomes a triplet and the leftovers become the new pair: pair [7, 7] with
            // leftovers [3, 3] and win 7. A single leftover becomes a pair of the win tile. Other
            // leftover counts are left alone.
            Group group = (Group) groups.get(groupIndex);
            Vector waiting = group.waitingTiles();
            int waitIndex = 0;
            while (waitIndex < waiting.size()) {
                if (((Integer) waiting.get(waitIndex)).intValue() != finalTile) {
                    waitIndex++;
                    continue;
                }
                // twoSided is set when the group waits on two tiles and already has a pair.
                if (group.waitingTiles().size() == 2 && group.pair.length == 2) {
                    group.twoSided = true;
                }
                completion: {
                    clearLeftovers: {
                        if (group.leftovers.size() != 2) {
                            if (group.leftovers.size() == 1) {
                                group.pair = new int[2];
                                int p = 0;
                                while (true) {
                                    int[] pair = group.pair;
                                    if (p >= pair.length) {
                                        break clearLeftovers;
                                    }
                                    pair[p] = finalTile;
                                    p++;
                                }
                            }
                            break completion;
                        }
                        if (((Integer) group.leftovers.get(0)).intValue() == finalTile) {
                            group.leftovers.add(Integer.valueOf(finalTile));
                            int size = group.leftovers.size();
                            int[] set = new int[size];
                            for (int p = 0; p < size; p++) {
                                set[p] = (Integer) group.leftovers.get(p);
                            }
                            group.addSet(set);
                        } else {
                            int[] pair = group.pair;
                            if (pair.length != 0 && pair[0] == finalTile) {
                                int[] set = new int[3];
                                for (int p = 0; p < 3; p++) {
                                    set[p] = finalTile;
                                }
                                group.addSet(set);
                                group.pair = new int[2];
                                for (int p = 0; p < group.leftovers.size(); p++) {
                                    group.pair[p] = (Integer) group.leftovers.get(p);
                                }
                            } else {
                                group.leftovers.add(Integer.valueOf(finalTile));
                                int size = group.leftovers.size();
                                int[] set = new int[size];
                                for (int p = 0; p < size; p++) {
                                    set[p] = (Integer) group.leftovers.get(p);
                                }
                                group.addSet(set);
                            }
                        }
                    }
                    group.leftovers.clear();
                }
                // Counts the sets whose tiles are all equal. The group with the most such sets is
                // chosen, the first on a tie, and only the first matching wait of each group is
                // processed.
                Vector sets = group.sets;
                int setIndex = 0;
                int uniform = 0;
                while (setIndex < sets.size()) {
                    int[] set = (int[]) sets.get(setIndex);
                    int t = 1;
                    while (true) {
                        if (t < set.length) {
                            if (set[0] == set[t]) {
                                t++;
                                continue;
                            }
                        } else {
                            uniform++;
                        }
                        setIndex++;
                        break;
                    }
                }
                if (uniform > bestCount) {
                    bestCount = uniform;
                    bestIndex = groupIndex;
                }
                break;
            }
            groupIndex++;
        }
        // If no decomposition waits on the win tile, the first one is used as it stands.
        Group best = (Group) groups.get(bestIndex);
        Vector bestSets = best.sets;
        // In the chosen group, uniform sets count as concealed triplets and the rest as sequences,
        // and each set's first tile is tallied into categories.
        for (int k = 0; k < bestSets.size(); k++) {
            int[] set = (int[]) bestSets.get(k);
            int t = 1;
            while (true) {
                if (t >= set.length) {
                    concealedTriplets++;
                    triplets++;
                    break;
                }
                if (set[0] != set[t]) {
                    sequences++;
                    break;
                }
                t++;
            }
            PlayerState.countSet(categories, set[0], windSets, dragonSets);
        }
        // Item 14 requires five sequences, a win on a discard, no flowers and a two-sided wait.
        if (sequences == 5 && !stats.selfDrawn && stats.flowers.size() == 0 && best.twoSided) {
            stats.addItem(14);
        }
        // Five triplets give item 18; three, four or five concealed triplets give 15, 16 or 17.
        if (triplets == 5) {
            stats.addItem(18);
        }
        if (concealedTriplets == 3) {
            stats.addItem(15);
        } else if (concealedTriplets == 4) {
            stats.addItem(16);
        } else if (concealedTriplets == 5) {
            stats.addItem(17);
        }
        // Move.category is given -1 when the chosen group has no pair.
        int[] bestPair = best.pair;
        int pairCategory = Move.category(bestPair.length != 0 ? bestPair[0] : -1);
        // For category index 4: four sets give item 22, and three sets with a pair of that
        // category give 23. Otherwise each tile 30..33 in windSets adds its own item, 26..29.
        int windCount = categories[4];
        if (windCount == 4) {
            stats.addItem(22);
        } else if (windCount != 3 || pairCategory != 4) {
            for (int k = 0; k < windSets.size(); k++) {
                int tile = (Integer) windSets.get(k);
                if (tile == 30) {
                    stats.addItem(26);
                } else if (tile == 31) {
                    stats.addItem(27);
                } else if (tile == 32) {
                    stats.addItem(28);
                } else if (tile == 33) {
                    stats.addItem(29);
                }
            }
        } else {
            stats.addItem(23);
        }
        // For category index 3: three sets give item 24, and two sets plus a pair of that category
        // give 25. Otherwise tiles 27..29 in dragonSets add 30..32.
        int dragonCount = categories[3];
        if (dragonCount == 3) {
            stats.addItem(24);
        } else if (dragonCount == 2 && pairCategory == 3) {
            stats.addItem(25);
        } else {
            for (int k = 0; k < dragonSets.size(); k++) {
                int tile = (Integer) dragonSets.get(k);
                if (tile == 27) {
                    stats.addItem(30);
                } else if (tile == 28) {
                    stats.addItem(31);
                } else if (tile == 29) {
                    stats.addItem(32);
                }
            }
        }
        // The pair joins its category unless that category is 5. used then counts non-empty
        // categories, with categories 3 and 4 together counting as one. Example: category 1 sets
        // plus an index 4 set give used 2, last 4, item 21. Only category 1 gives item 19; only 3
        // and 4 give used 1, last 4, item 20.
        if (pairCategory != 5) {
            categories[pairCategory]++;
        }
        int used = 0;
        int last = 0;
        for (int k = 0; k < 6; k++) {
            if (categories[k] != 0) {
                used++;
                last = k;
            }
        }
        if (categories[3] != 0 && categories[4] != 0) {
            used--;
        }
        int nextPhase = 20;
        if (used == 1) {
            if (last != 0 && last != 1 && last != 2) {
                if (last == 3 || last == 4) {
                    stats.addItem(20);
                }
            } else {
                stats.addItem(19);
            }
        } else if (used == 2 && (last == 3 || last == 4)) {
            stats.addItem(21);
        }
        // total sums the points of every item, and summary appends labels[0] to that number.
        stats.total = 0;
        for (int k = 0; k < stats.items.size(); k++) {
            stats.total += ((LabelPair) stats.items.get(k)).points;
        }
        stats.summary = stats.total + labels[0];
        // 更新各家战绩
        boolean selfWon = round.selfDrawn;
        Seat[] seats = round.seats;
        // Self-drawn: the winner's tally rises by 3 and points by 3 × total, less 2 × streakBonus
        // when the winner is not the dealer. Each other seat's tally falls by 1 and points by
        // total, getting streakBonus back when neither that seat nor the winner is the dealer.
        // Example: total 10, non-dealer winner, streakBonus 2 gives winner +26, dealer −10 and the
        // two others −8 each, which sums to 0.
        if (selfWon) {
            for (int k = 0; k < seats.length; k++) {
                int winnerSeat = round.turn;
                if (k == winnerSeat) {
                    Seat entry = seats[k];
                    int tally = entry.tally;
                    int points = entry.points;
                    int newTally = tally + 3;
                    int newPoints;
                    if (winnerSeat == round.dealer()) {
                        newPoints = round.result.total * 3 + points;
                    } else {
                        PlayerState scored = round.result;
                        newPoints = scored.total * 3 + points - scored.streakBonus * 2;
                    }
                    Seat updated = seats[k];
                    updated.tally = newTally;
                    updated.points = newPoints;
                } else {
                    Seat entry = seats[k];
                    int tally = entry.tally;
                    int points = entry.points;
                    int newTally = tally - 1;
                    int newPoints;
                    if (k != round.dealer() && round.turn != round.dealer()) {
                        PlayerState scored = round.result;
                        newPoints = points - scored.total + scored.streakBonus;
                    } else {
                        newPoints = points - round.result.total;
                    }
                    Seat updated = seats[k];
                    updated.tally = newTally;
                    updated.points = newPoints;
                }
            }
        } else {
            // On a discard win only the winner and the loser change: tally ±1 and points ±total.
            Seat winnerEntry = seats[round.turn];
            int winnerTally = winnerEntry.tally + 1;
            int winnerPoints = winnerEntry.points;
            int total = round.result.total;
            winnerEntry.tally = winnerTally;
            winnerEntry.points = winnerPoints + total;
            Seat loserEntry = seats[round.loser];
            int loserTally = loserEntry.tally - 1;
            int loserPoints = loserEntry.points - total;
            loserEntry.tally = loserTally;
            loserEntry.points = loserPoints;
        }
        // Each seat's score is points × pointRate + tally × countRate. Example: points 26, tally
        // 3, pointRate 2 and countRate 5 give 52 + 15 = 67.
        for (int k = 0; k < seats.length; k++) {
            Seat entry = seats[k];
            int countRate = round.countRate;
            int pointRate = round.pointRate;
            int weighted = entry.tally * countRate;
            entry.score = entry.points * pointRate + weighted;
        }
        updateSeatLabels();
        // maxScroll is item rows × rowHeight minus the visible height in SCORE_PANEL_AREA[3],
        // floored at 0. Example: 12 × 40 − 300 = 180.
        InfoPanel panel = this.scorePanel;
        panel.info = this.state.result;
        panel.maxScroll = panel.info.items.size() * panel.rowHeight - GameConfig.SCORE_PANEL_AREA[3];
        if (panel.maxScroll < 0) {
            panel.maxScroll = 0;
        }
        // A self-drawn win shows the winning tile at its WIN_TILE_LAYOUT position and ends in
        // phase 20; a discard win marks the claimed tile and ends in phase 16. Both then reveal
        // every hand and show the detail button (state 32) that onTouch watches.
        if (selfDrawn) {
            playEffect(10, this.state.turn);
            setHintFrame(30, this.state.turn);
            RoundState shown = this.state;
            int winnerTurn = shown.turn;
            int tile = shown.drawnTile;
            IconSprite sprite = drawnTile;
            sprite.index = tile;
            int[][] layout = GameConfig.WIN_TILE_LAYOUT;
            sprite.setOffset(layout[winnerTurn]);
            IconSprite framed = drawnTile;
            int[] frame = layout[winnerTurn];
            framed.size = frame[2];
            framed.setState(frame[3]);
            pushViews(20);
        } else {
            playEffect(7, this.state.turn);
            pushViews(16);
            this.lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[this.state.turn]);
            setHintFrame(27, this.state.turn);
            nextPhase = 16;
        }
        phase = nextPhase;
        revealHands();
        menu.setState(0);
        detailButton.setState(32);
    }

    // 杠牌；exposed 为明杠，明杠时其它玩家可以抢杠胡
    public final void declareKong(int tile, boolean exposed) {
        // replacementDraw is set now, so a win on the replacement tile drawn after phase 8 scores
        // item 8.
        playEffect(6, this.state.turn);
        RoundState round = this.state;
        round.replacementDraw = true;
        round.currentTile = tile;
        // An own-turn kong of a tile already ponged is an added kong. Its fourth tile leaves the
        // hand now, and the kong is treated as exposed so others may rob it. A kong with no such
        // pong stays concealed.
        if (!exposed) {
            for (int k = 0; k < round.melds[round.turn].size(); k++) {
                Move meld = (Move) round.melds[round.turn].get(k);
                if (meld.type == 3 && meld.tile == round.currentTile) {
                    // 碰后加杠
                    this.state.removeFromHand(tile);
                    RoundState laidOut = this.state;
                    layoutHands(laidOut.hands, laidOut.melds, -1);
                    drawnTile.setState(0);
                    exposed = true;
                    break;
                }
            }
        }
        setHintFrame(25, this.state.turn);
        kongTicks = 0;
        this.state.exposedKong = exposed;
        menu.setState(0);
        // An exposed kong opens a robbing window. Each other seat that has not passed on the tile
        // and can win with it is offered win (15) or pass (17). With any offer, robbingKong is set
        // and phase 13 runs. If all pass, phase 13 moves on to phase 8; if someone wins,
        // finishRound scores item 1.
        if (exposed) {
            RoundState current = this.state;
            int index = 0;
            while (true) {
                Move[] responses = current.responses;
                if (index >= responses.length) {
                    break;
                }
                responses[index] = new Move();
                index++;
            }
            int seat = current.turn;
            int robbable = 0;
            for (int k = 0; k < 3; k++) {
                if (++seat > 3) {
                    seat = 0;
                }
                current.responses[k].seat = seat;
                Hand hand = current.analyze(seat);
                Vector options = new Vector<>();
                if (!current.hasPassed(seat, current.currentTile) && hand.canWinWith(current.currentTile)) {
                    options.add(Integer.valueOf(15));
                    options.add(Integer.valueOf(17));
                    Move response = current.responses[k];
                    response.type = 4;
                    response.options = options;
                    robbable = 1;
                }
            }
            IconSprite shown = this.lastTile;
            shown.index = tile;
            shown.setOffset(GameConfig.LAST_TILE_BOUNDS[this.state.turn]);
            this.lastTile.setState(15);
            if (robbable != 0) {
                showActionMenu();
                this.state.robbingKong = true;
                phase = 13;
                callTicks = 0;
                pushViews(6);
                return;
            }
        }
        // No seat can rob the kong, so play goes straight to the kong pause.
        phase = 8;
        pushViews(8);
    }

    /**
     * Every field stays unset until initScene runs.
     */
    public MahjongScene(GameBean bean) {
        super(bean);
    }
}
