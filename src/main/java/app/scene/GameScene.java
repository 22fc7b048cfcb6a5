/*
 * Drives one client-side table scene: it receives level snapshots over a message channel, draws
 * them with sprites, and turns touches into moves that it sends back. onMessage queues each type 4
 * snapshot from sender 1 in progress.levels under a rising key. Whenever progress.busy is not 1,
 * update() advances progress.current to the next queued key and calls loadLevel, which rebuilds
 * every sprite map and sets state from the snapshot's viewType. Timed states set busy to 1, and
 * update() counts frames and then returns to state 3 with busy at 0, which releases the next
 * snapshot. initScene must run first, because it creates every sprite and registers this scene as
 * the channel's listener. Ending uses states 20, 21 and 22: a fade runs, and then the channel
 * closes and bean.nextScene is set to 2.
 */
package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import config.GameConfig;
import com.game.core.GameBean;
import net.GameListener;
import net.Message;
import net.MessageChannel;
import messaging.MessageFactory;
import util.KeyGenerator;
import format.NumberFormatter;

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
import render.BaseScene;
import render.StyledPaint;
import render.TileRenderer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Implements GameListener so that the shared channel delivers incoming messages to onMessage.
 */
public final class GameScene extends BaseScene implements GameListener {

    public StatusIconSprite background;
    public TextLabel wallCounter;
    public HighlightSprite hud;
    public OrbitSprite loadingBar;
    public CharacterPanelSprite infoBar;
    public StatusIconSprite messageIcon;
    public ChoiceMenu menu;
    public TileRenderer discardArea;
    public InfoPanel scorePanel;
    public StatusIconSprite toggleButton;
    public StatusIconSprite detailButton;
    public FadingStateSprite soundToggle; // 音乐图标
    
    /**
     * Maps each row index of level.flowers to a map from position to sprite. loadLevel replaces
     * the whole map rather than editing it.
     */
    public ConcurrentSkipListMap flowerSprites;
    public ConcurrentSkipListMap discardSprites;
    
    /**
     * Maps each row index of level.hands to a map from position to sprite. Only row 0 sprites get
     * hit boxes, and onTouch hit-tests only row 0.
     */
    public ConcurrentSkipListMap boardSprites;
    /**
     * Maps each row to the meld tile sprites built by buildBoard. syncPieces finds a meld's fourth
     * tile by a computed key, so the key order here must follow insertion order.
     */
    public ConcurrentSkipListMap boardPieces;
    public IconSprite dragPiece; // 拖拽的棋子
    /**
     * Keys 0 to 2, filled from the current level's opponents in loadLevel.
     */
    public ConcurrentSkipListMap playerPanels;
    /**
     * Keys 0 to 2. Each die takes its frame from level.dice[key].
     */
    public ConcurrentSkipListMap dice;
    /**
     * Keys 0 to 3, one name label per entry of level.names.
     */
    public ConcurrentSkipListMap labels;
    /**
     * Keys 0 to 3. State 21 shows the mark and state 0 hides it, driven by level.readyFlags.
     */
    public ConcurrentSkipListMap readyMarks;

    /**
     * An index of -2 gets state 0 in setPlayerSprite, and a cancelled drag does not restore it.
     */
    public IconSprite drawnTile;
    public StatusIconSprite hintLabel;
    public IconSprite lastTile;

    public FadeSprite endEffect; // 渐变消失效果

    /**
     * Each stageNTicks counter starts at 0 in loadLevel and counts update() calls for state N
     * before the scene returns to state 3. stage6Ticks serves states 6 and 7.
     */
    public int stage1Ticks;
    /**
     * Position in the deal step table used by state 2. stage4Index does the same for the wall step
     * table used by state 4.
     */
    public int stage2Index;
    public int stage4Index;
    public int stage5Ticks;
    public int stage6Ticks;
    public int stage8Ticks;
    public int stage9Ticks;
    public int stage10Ticks;
    public int stage11Ticks;
    public int stage13Ticks;
    public int stage21Ticks;

    /**
     * 0 means no drag is in progress and 1 means a piece follows the finger. Only the state 16
     * touch branch reads or changes it.
     */
    public int dragState;
    public GameProgress progress;
    public MessageChannel messenger;
    /**
     * Current scene phase. loadLevel copies it from level.viewType, except that the ending values
     * 20, 21 and 22 are kept once reached.
     */
    public int state;

    /**
     * Every sprite and the channel stay null until initScene runs.
     */
    public GameScene(GameBean bean) {
        super(bean);
    }

    @Override
    public final void onMessage(Message message, int fromId) {
        int code = message.type;

        if (fromId == 1) {
            if (code == 4) {
                // Session data is replaced on every snapshot, so the latest one wins.
                messenger.sessions = message.sessions;
                LevelData level = message.payload;
                // Keys rise one at a time, and update() always looks for current + 1. Snapshots
                // are therefore shown in arrival order, each exactly once.
                progress.levels.put(progress.nextKey, level);
                progress.nextKey++;
            } else if (code == 2) {
                // The end of a game shows loading state 2, closes the channel, and waits in state
                // 20 for a tap or requestEnd to start the fade.
                loadingBar.setState(2);
                messenger.close();
                state = 20;
            }
        }
    }

    @Override
    public final void onTouch(float fx, float fy, MotionEvent ev) {
        int x = (int) fx, y = (int) fy;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (soundToggle.hitTest(x, y)) {
                soundToggle.reset();
            }
        }

        // States 12 and 14 show a detail button. Pressing it fills the score panel from the
        // current level's result and enters state 15 with the panel open.
        if (state == 12 || state == 14) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (detailButton.hitTest(x, y)) {
                    detailButton.setState(0);
                    scorePanel.info = progress.currentLevel().result;
                    // 可滚动的距离不能小于0
                    scorePanel.maxScroll = scorePanel.info.items.size() * scorePanel.rowHeight - GameConfig.SCORE_PANEL_AREA[3];
                    if (scorePanel.maxScroll < 0) {
                        scorePanel.maxScroll = 0;
                    }
                    scorePanel.setState(1);
                    toggleButton.setState(34);
                    this.state = 15;
                }
            }
        } else if (state == 15) {
            // Toggle mode 34 pairs with the open panel and 32 with the closed one. Each press
            // swaps both, so the two stay in step.
            if (toggleButton.mode == 34) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN && toggleButton.hitTest(x, y)) {
                    scorePanel.setState(0);
                    toggleButton.setState(32);
                }

                // Every action type reaches the panel while the toggle mode is 34 at the start of
                // the event, including the press that has just closed it.
                scorePanel.handleTouch(ev, x, y);
                
            } else if (toggleButton.mode == 32) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN && toggleButton.hitTest(x, y)) {
                    scorePanel.setState(1);
                    toggleButton.setState(34);
                }
            }
        } else if (state == 16) { // 拖动棋子
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragState == 0) {
                    // The first row 0 sprite hit in key order starts the drag. Later sprites are
                    // not tested.
                    Iterator<IconSprite> iter = ((ConcurrentSkipListMap<Integer, IconSprite>) boardSprites.get(0)).values()
                            .iterator();
                    while (iter.hasNext()) {
                        IconSprite sprite = iter.next();
                        if (sprite.hitTest(x, y)) {
                            startDrag(sprite, x, y);
                            dragState = 1;
                            break;
                        }
                    }

                    // The menu is checked on the same press even after a drag has started. Result
                    // 16 sends a Move built with setKong from the id at the selected index, and
                    // result 15 sends a Move of type 5.
                    int res = menu.findHit(x, y);
                    if (res == 16) {
                        Move move = new Move();
                        move.setKong((Integer) menu.ids.get(menu.selectedIndex));
                        sendMove(move);
                    } else if (res == 15) {
                        Move move = new Move();
                        move.type = 5;
                        sendMove(move);
                    }
                    
                    // The drawn tile can be dragged only while its mode is 1, and it is tested
                    // after the hand row.
                    if (drawnTile.mode == 1 && drawnTile.hitTest(x, y)) {
                        startDrag(drawnTile, x, y);
                        dragState = 1;
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Uses the same DRAG_OFFSET as startDrag, so the piece keeps its position relative
                // to the finger while it moves.
                if (dragState == 1) {
                    dragPiece.offsetX = x - GameConfig.DRAG_OFFSET[0];
                    dragPiece.offsetY = y - GameConfig.DRAG_OFFSET[1];
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (dragState == 1) {
                    // A drop outside the discard area cancels the drag. startDrag put the source
                    // sprite in state 0, and the first row 0 sprite whose mode is 0 is returned to
                    // state 3.
                    if (!discardArea.hitTest(x, y)) {
                        Iterator<IconSprite> iter = ((ConcurrentSkipListMap<Integer, IconSprite>) boardSprites.get(0)).values()
                                .iterator();
                        while (iter.hasNext()) {
                            IconSprite sprite = iter.next();
                            if (sprite.mode == 0) {
                                sprite.setState(3);
                                break;
                            }
                        }

                        // The drawn tile is restored to state 1 only if it was hidden and is a
                        // real tile, meaning its index is not -2.
                        if (drawnTile.mode == 0 && drawnTile.index != -2) {
                            drawnTile.setState(1);
                        }

                        dragPiece.setState(0);
                    } else {
                        // A drop inside the discard area sends the dragged tile's index. sendMove
                        // also hides the drag piece.
                        Move move = new Move();
                        move.tile = dragPiece.index;
                        sendMove(move);
                    }

                    // Cleared on both paths, so the next press can start a new drag.
                    dragState = 0;
                }
            }
        } else if (state == 17) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int res = menu.findHit(x, y);
                Move move;
                if (res == 20) {
                    move = new Move();
                    move.type = 6;
                } else if (res == 22) {
                    move = new Move();
                    move.tile = lastTile.index;
                } else {
                    return;
                }

                sendMove(move);
                menu.setState(0);
            }
        } else if (state == 18) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int res = menu.findHit(x, y);
                Move move;
                if (res == 16) {
                    move = new Move();
                    move.type = 1;
                } else if (res == 19) {
                    move = new Move();
                    move.type = 3;
                } else if (res == 18) {
                    move = new Move();
                    // pairs is filled from level.chiOptions only when a level enters state 18.
                    move.setChi((int[]) menu.pairs.get(menu.selectedIndex));
                } else if (res == 15) {
                    move = new Move();
                    move.type = 5;
                } else if (res == 17) {
                    move = new Move();
                } else {
                    return;
                }

                sendMove(move);
            }
        } else if (state == 20) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                endEffect.setState(1);
                this.state = 22;
            }
        }
    }

    @Override
    public final void handleCommand(int code) {
        if (code != 7) {
            return;
        }

        loadingBar.setState(1);
        Message message = MessageFactory.create(2);
        message.target = 1;
        messenger.send(message);
        state = 21;
    }

    @Override
    public final void update() {
        {
            if (state == 0) {
                if (bean.soundOn) {
                    soundToggle.setState(22);
                } else {
                    soundToggle.setState(23);
                }

                // State 0 reloads the current snapshot. loadLevel then replaces state with the
                // snapshot's viewType.
                loadLevel(progress.currentLevel());
                
            } else if (state == 1) {
                // The wait lasts six calls: five calls raise the counter from 0 to 5, and the
                // sixth takes the else branch. Every timed state below uses this same pattern.
                if (stage1Ticks < 5) {
                    stage1Ticks++;
                } else {
                    // loadLevel put the dice in state 2, and tick() shuffles frames only for dice
                    // whose mode is 2. Setting state 1 here is what ends the shuffle.
                    Iterator<RandomFrameSprite> iter = dice.values().iterator();
                    while (iter.hasNext()) {
                        iter.next().setState(1);
                    }

                    // With busy at 0, the idle check at the end of this same call can load the
                    // next snapshot straight away.
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 2) {
                // Each call applies one deal step, and the table is chosen by whether the level
                // has flowers. Column 0 is the wall count to show and column 1 is how many hand
                // tiles per row to reveal.
                int[][] scores;
                if (progress.currentLevel().withFlowers) {
                    scores = GameConfig.DEAL_STEPS_WITH_FLOWERS;
                } else {
                    scores = GameConfig.DEAL_STEPS;
                }

                if (stage2Index < scores.length) {
                    bean.soundPlayer.play(2);
                    int[][] allCounts = progress.currentLevel().hands;
                    Move[][] allCards = progress.currentLevel().melds;
                    wallCounter.setCountText(scores[stage2Index][0]);
                    // Rebuilds both board maps from scratch with the first scores[stage2Index][1]
                    // tiles of each row. Each row in hands must hold at least that many tiles.
                    buildBoard(allCounts, allCards, scores[stage2Index][1]);
                    stage2Index++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 4) {
                int[] scores;
                if (progress.currentLevel().withFlowers) {
                    scores = GameConfig.WALL_STEPS_WITH_FLOWERS;
                } else {
                    scores = GameConfig.WALL_STEPS;
                }

                // One wall count per call, until the table runs out.
                if (stage4Index < scores.length) {
                    wallCounter.setCountText(scores[stage4Index]);
                    stage4Index++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 5) {
                if (stage5Ticks < 5) {
                    stage5Ticks++;
                } else {
                    // State 5 held the drawn tile at its hidden layout. After the wait,
                    // setPlayerSprite moves it to its final layout for the player whose turn it
                    // is.
                    progress.busy = 0;
                    setPlayerSprite(progress.currentLevel().turnSeat, progress.currentLevel().drawnTile);
                    state = 3;
                }
            } else if (state == 6 || state == 7) {
                if (stage6Ticks < 5) {
                    stage6Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 8) {
                if (stage8Ticks < 5) {
                    stage8Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 9) {
                if (stage9Ticks < 5) {
                    stage9Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 10) {
                if (stage10Ticks < 5) {
                    stage10Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 11) {
                if (stage11Ticks < 5) {
                    stage11Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 13) {
                if (stage13Ticks < 5) {
                    stage13Ticks++;
                } else {
                    progress.busy = 0;
                    state = 3;
                }
            } else if (state == 21) {
                if (stage21Ticks < 5) {
                    stage21Ticks++;
                } else {
                    endEffect.setState(1);
                    state = 22;
                }
            } else if (state == 22) {
                // The fade reports mode 2 when it has finished. Only then is the channel closed
                // and scene 2 requested.
                if (endEffect.mode == 2) {
                    messenger.close();
                    bean.nextScene = 2;
                }
            }
        }

        // 空闲时切换到下一个已收到的关卡数据
        if (progress.busy != 1) {
            // For example, with current at 3 and snapshots stored under keys 0 to 5, this loads
            // key 4. If that level does not set busy to 1, the next call loads key 5.
            LevelData level = progress.levels.get(progress.current + 1);
            if (level != null) {
                progress.current++;
                loadLevel(progress.currentLevel());
            }
        }

        // Flips the stored sound setting once for each activation, and clears the flag so that it
        // is not flipped again.
        if (soundToggle.active) {
            bean.soundOn = !bean.soundOn;
            if (bean.soundOn) {
                soundToggle.setState(22);
            } else {
                soundToggle.setState(23);
            }

            soundToggle.active = false;
        }

        
    }

    @Override
    public final void tick(long ms) {
        if (state == 1) {
            Iterator<RandomFrameSprite> iter = dice.values().iterator();
            while (iter.hasNext()) {
                RandomFrameSprite sprite = iter.next();
                if (sprite.mode == 2) {
                    // nextInt(6) picks a frame offset from 0 to 5 while a die is rolling.
                    sprite.offset = sprite.random.nextInt(6);
                }
            }
        } else if (state == 15) {
            int maxScroll = scorePanel.maxScroll;
            if (maxScroll > 0) {
                // Maps the scroll position onto a bar range of SCORE_PANEL_AREA[3] minus 100. For
                // example, with an area of 300 the range is 200, so scrollOffset 50 of maxScroll
                // 100 gives 100. The multiplication happens before the integer division.
                scorePanel.expandHeight = (GameConfig.SCORE_PANEL_AREA[3] - 100) * scorePanel.scrollOffset / maxScroll;
            } else {
                scorePanel.expandHeight = 0;
            }
        }

        // The loading bar and fade advance on every tick, whatever the state.
        loadingBar.update();
        endEffect.updateFade(ms);
    }

    @Override
    public final void draw(Canvas canvas) {
        hud.draw(canvas);

        {
            Iterator<ConcurrentSkipListMap<Integer, IconSprite>> iter = flowerSprites.values().iterator();
            while (iter.hasNext()) {
                ConcurrentSkipListMap<Integer, IconSprite> rowMap = iter.next();
                Iterator<IconSprite> spriteIter = rowMap.values().iterator();
                while (spriteIter.hasNext()) {
                    IconSprite sprite = spriteIter.next();
                    sprite.draw(canvas);
                }
            }
        }
        
        {
            Iterator<ConcurrentSkipListMap<Integer, IconSprite>> iter = discardSprites.values().iterator();
            while (iter.hasNext()) {
                ConcurrentSkipListMap<Integer, IconSprite> rowMap = iter.next();
                Iterator<IconSprite> spriteIter = rowMap.values().iterator();
                while (spriteIter.hasNext()) {
                    IconSprite sprite = spriteIter.next();
                    sprite.draw(canvas);
                }
            }
        }
        
        {
            Iterator<ActionButton> iter = playerPanels.values().iterator();
            while (iter.hasNext()) {
                ActionButton panel = iter.next();
                panel.draw(canvas);
            }
        }
        
        {
            Iterator<StatusIconSprite> iter = readyMarks.values().iterator();
            while (iter.hasNext()) {
                StatusIconSprite sprite = iter.next();
                sprite.draw(canvas);
            }
        }
        
        {
            Iterator<TextSprite> iter = labels.values().iterator();
            while (iter.hasNext()) {
                TextSprite label = iter.next();
                label.draw(canvas);
            }
        }
        
        background.draw(canvas);

        wallCounter.draw(canvas);

        infoBar.draw(canvas);

        soundToggle.drawState(canvas);

        {
            Iterator<ConcurrentSkipListMap<Integer, IconSprite>> iter = boardSprites.values().iterator();
            while (iter.hasNext()) {
                ConcurrentSkipListMap<Integer, IconSprite> rowMap = iter.next();
                Iterator<IconSprite> spriteIter = rowMap.values().iterator();
                while (spriteIter.hasNext()) {
                    IconSprite sprite = spriteIter.next();
                    sprite.draw(canvas);
                }
            }
        }
        
        {
            Iterator<ConcurrentSkipListMap<Integer, IconSprite>> iter = boardPieces.values().iterator();
            while (iter.hasNext()) {
                ConcurrentSkipListMap<Integer, IconSprite> rowMap = iter.next();
                Iterator<IconSprite> spriteIter = rowMap.values().iterator();
                while (spriteIter.hasNext()) {
                    IconSprite sprite = spriteIter.next();
                    sprite.draw(canvas);
                }
            }
        }
        
        {
            Iterator<RandomFrameSprite> iter = dice.values().iterator();
            while (iter.hasNext()) {
                RandomFrameSprite sprite = iter.next();
                sprite.draw(canvas);
            }
        }
        
        menu.draw(canvas);
        drawnTile.draw(canvas);
        messageIcon.draw(canvas);
        dragPiece.draw(canvas);

        lastTile.draw(canvas);

        hintLabel.draw(canvas);
        detailButton.draw(canvas);
        toggleButton.draw(canvas);
        scorePanel.drawInfo(canvas);
        loadingBar.draw(canvas);
        endEffect.draw(canvas);
    }

    @Override
    public final void initScene() {
        messenger = bean.channel;
        messenger.listener = this;

        hud = new HighlightSprite(bean);
        hud.setState(1);

        // Three dice, four labels, four ready marks and three panels are created here. loadLevel
        // indexes level arrays by these keys, so the counts must match.
        dice = new ConcurrentSkipListMap();
        for (int i = 0; i < 3; i++) {
            RandomFrameSprite sprite = new RandomFrameSprite(bean);
            sprite.setOffset(GameConfig.DICE_BOUNDS[i]);
            dice.put(i, sprite);
        }

        labels = new ConcurrentSkipListMap();
        for (int i = 0; i < 4; i++) {
            TextSprite label = new TextSprite(bean);
            label.setOffset(GameConfig.SEAT_NAME_BOUNDS[i]);
            label.setState(1);

            labels.put(i, label);
        }

        infoBar = new CharacterPanelSprite(bean);
        infoBar.setOffset(GameConfig.INFO_BAR_BOUNDS);

        readyMarks = new ConcurrentSkipListMap();
        for (int i = 0; i < 4; i++) {
            StatusIconSprite tile = new StatusIconSprite(bean);
            tile.setOffset(GameConfig.READY_MARK_BOUNDS[i]);

            readyMarks.put(i, tile);
        }

        playerPanels = new ConcurrentSkipListMap();
        for (int i = 0; i < 3; i++) {
            ActionButton panel = new ActionButton(bean);
            panel.setOffset(GameConfig.PLAYER_PANEL_BOUNDS[i]);

            playerPanels.put(i, panel);
        }

        boardSprites = new ConcurrentSkipListMap();
        boardPieces = new ConcurrentSkipListMap();
        flowerSprites = new ConcurrentSkipListMap();
        discardSprites = new ConcurrentSkipListMap();
        background = new StatusIconSprite(bean);
        background.setOffset(GameConfig.BANNER_BOUNDS);
        background.setState(14);
        wallCounter = new TextLabel(bean);
        wallCounter.setOffset(GameConfig.WALL_COUNTER_BOUNDS);
        // Shows 144 until the first snapshot supplies level.wallSize.
        wallCounter.setCountText(144);
        wallCounter.setState(3);

        messageIcon = new StatusIconSprite(bean);
        messageIcon.setOffset(GameConfig.STATUS_BOUNDS);

        drawnTile = new IconSprite(bean);
        drawnTile.setHitBox(GameConfig.DRAWN_TILE_IMAGE);

        hintLabel = new StatusIconSprite(bean);
        lastTile = new IconSprite(bean);
        dragPiece = new IconSprite(bean);
        discardArea = new TileRenderer(bean);
        discardArea.setHitBox(GameConfig.DISCARD_AREA_IMAGE);
        scorePanel = new InfoPanel(bean);

        scorePanel.setOffset(GameConfig.SCORE_PANEL_BOUNDS);
        scorePanel.setHitBox(GameConfig.SCORE_PANEL_IMAGE);

        detailButton = new StatusIconSprite(bean);
        detailButton.setHitBox(GameConfig.DETAIL_BUTTON_IMAGE);
        detailButton.setOffset(GameConfig.DETAIL_BUTTON_BOUNDS);

        toggleButton = new StatusIconSprite(bean);
        toggleButton.setHitBox(GameConfig.TOGGLE_BUTTON_IMAGE);
        toggleButton.setOffset(GameConfig.TOGGLE_BUTTON_BOUNDS);

        menu = new ChoiceMenu(bean);

        loadingBar = new OrbitSprite(bean);
        loadingBar.setOffset(GameConfig.ORBIT_BOUNDS);

        // The snapshot queue lives in bean.progress, so snapshots queued there are read from the
        // same object.
        progress = bean.progress;

        soundToggle = new FadingStateSprite(bean);
        soundToggle.setOffset(GameConfig.SOUND_BUTTON_BOUNDS);
        soundToggle.setHitBox(GameConfig.SOUND_BUTTON_IMAGE);

        endEffect = new FadeSprite(bean);
        // The fade starts in state 3. update() waits for mode 2 only after something has set state
        // 1.
        endEffect.setState(3);
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void requestEnd() {
        if (state == 20) {
            endEffect.setState(1);
            state = 22;
        } else if (state != 21 && state != 22) {
            bean.handler.sendEmptyMessage(7);
        }
    }

    /**
     * Hides the drag piece and closes the menu before sending, so every sent move ends the current
     * choice. The move goes out as a type 5 message to target 1, along with the player's name and
     * color.
     */
    public final void sendMove(Move move) {
        dragPiece.setState(0);
        menu.setState(0);

        Message message = MessageFactory.create(5);
        message.move = move;
        message.name = bean.playerName;
        message.avatar = bean.playerColor;
        message.target = 1;
        messenger.send(message);
    }

    /**
     * Plays the sound only when the seat argument is 0. Sounds for other seats are skipped.
     */
    public final void playSound(int resId, int player) {
        if (player != 0) {
            return;
        }
        bean.soundPlayer.play(resId);
    }

    /**
     * idx selects a row of the layout tables. Column 2 is the size and column 3 the state. For
     * example, a tile of -1 takes its state from the hidden layout but its position from the
     * normal one.
     */
    public final void setPlayerSprite(int idx, int tile) {

        drawnTile.index = tile;
        drawnTile.setOffset(GameConfig.DRAWN_TILE_LAYOUT[idx]);
        drawnTile.size = GameConfig.DRAWN_TILE_LAYOUT[idx][2];
        int state;
        // -2 and -1 pick different states, but the offset and size always come from
        // DRAWN_TILE_LAYOUT.
        if (tile == -2) {
            state = 0;
        } else if (tile == -1) {
            state = GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[idx][3];
        } else {
            state = GameConfig.DRAWN_TILE_LAYOUT[idx][3];
        }
        drawnTile.setState(state);

    }

    /**
     * Builds new maps and assigns them only at the end, so draw never sees a half-built board. A
     * count of -1 shows every hand tile. Any other count shows the first count tiles of each row.
     */
    public final void buildBoard(int[][] allCounts, Move[][] allCards, int count) {
        ConcurrentSkipListMap boardSprites = new ConcurrentSkipListMap();
        ConcurrentSkipListMap boardPiece = new ConcurrentSkipListMap();
        for (int i = 0; i < allCounts.length; i++) {
            ConcurrentSkipListMap rowSprites = new ConcurrentSkipListMap();
            ConcurrentSkipListMap rowIconSprites = new ConcurrentSkipListMap();
            int x = GameConfig.HAND_LAYOUT[i][0];
            int y = GameConfig.HAND_LAYOUT[i][1];
            
            for (int j = 0; j < allCards[i].length; j++) {
                Move move = allCards[i][j];
                int[] cards = move.tiles;
                // 未翻开的牌堆显示4张空牌，第0行的最上面一张显示这堆的牌
                if (move.type == 1 && !move.open) {
                    cards = new int[4];
                    for (int k = 0; k < cards.length; k++) {
                        cards[k] = -1;
                    }
                    if (i == 0) {
                        cards[3] = move.tile;
                    }
                }

                for (int k = 0; k < cards.length; k++) {
                    IconSprite sprite = new IconSprite(bean);
                    sprite.index = cards[k];
                    sprite.size = GameConfig.HAND_LAYOUT[i][4];
                    if (cards[k] == -1) {
                        sprite.setState(GameConfig.MELD_LAYOUT[i][3]);
                    } else {
                        sprite.setState(GameConfig.MELD_LAYOUT[i][2]);
                    }
                    // 前三张错开排列，之后的都叠在第二张的位置上
                    if (k > 2) {
                        sprite.offsetX = x + GameConfig.HAND_LAYOUT[i][2];
                        sprite.offsetY = y + GameConfig.HAND_LAYOUT[i][3];
                    } else {
                        // Tiles 0 to 2 step by the row's dx and dy plus the meld offset. For
                        // example, with dx 40 tile 1 sits at x + 40 + MELD_LAYOUT[i][0], while
                        // tile 3 sits at x + 40 with no meld offset.
                        sprite.offsetX = x + k * GameConfig.HAND_LAYOUT[i][2] + GameConfig.MELD_LAYOUT[i][0];
                        sprite.offsetY = y + k * GameConfig.HAND_LAYOUT[i][3] + GameConfig.MELD_LAYOUT[i][1];
                    }
                    // syncPieces assumes that these keys follow insertion order from 0.
                    rowIconSprites.put(KeyGenerator.nextKey(rowIconSprites), 
                            sprite);
                }

                // Each meld advances the row by three tile steps, even one drawn with four tiles.
                // For example, with a start x of 100, dx 40 and two melds, hand tiles begin at x
                // 340.
                x += 3 * GameConfig.HAND_LAYOUT[i][2];
                y += 3 * GameConfig.HAND_LAYOUT[i][3];
            }

            // -1 表示显示这一行的全部
            int total = count == -1 ? allCounts[i].length : count;

            for (int j = 0; j < total; j++) {
                IconSprite sprite = new IconSprite(bean);
                int card = allCounts[i][j];
                sprite.index = card;
                sprite.offsetX = j * GameConfig.HAND_LAYOUT[i][2] + x;
                sprite.offsetY = j * GameConfig.HAND_LAYOUT[i][3] + y;
                sprite.size = GameConfig.HAND_LAYOUT[i][4];
                if (card == -1) {
                    sprite.setState(GameConfig.EMPTY_PIECE_STATES[i]);
                } else {
                    sprite.setState(GameConfig.PIECE_STATES[i]);
                }
                if (i == 0) {
                    sprite.setHitBox(GameConfig.OWN_TILE_IMAGE);
                }
                // Hand tiles are keyed by their position in the row.
                rowSprites.put(j, sprite);
            }

            boardSprites.put(i, rowSprites);
            boardPiece.put(i, rowIconSprites);
        }
        
        this.boardSprites = boardSprites;
        this.boardPieces = boardPiece;
    }

    /**
     * Walks each row's melds, counting three keys per meld and four for type 1. For example, with
     * melds of types 2 and 1, the first uses keys 0 to 2 and the second's top tile is at key 3 + 3
     * = 6. That tile is turned face up with the meld's tile.
     */
    public final void syncPieces(Move[][] allCards) {
        for (int i = 0; i < allCards.length; i++) {
            // 每堆占3个key，type为1的堆占4个，第4个是最上面那张
            for (int j = 0, n = 0; j < allCards[i].length; j++) {
                if (allCards[i][j].type == 1) {
                    IconSprite sprite = (IconSprite) ((ConcurrentSkipListMap) boardPieces.get(i))
                            .get(n + 3);
                    sprite.index = allCards[i][j].tile;
                    sprite.setState(GameConfig.MELD_LAYOUT[i][2]);
                    n += 4;
                } else {
                    n += 3;
                }
            }
        }
    }

    /**
     * Places the hint at the seat's position before showing the given state.
     */
    public final void showFlash(int state, int seat) {
        hintLabel.setOffset(GameConfig.HINT_BOUNDS[seat]);
        hintLabel.setState(state);
    }

    public final void startDrag(IconSprite sprite, int x, int y) {
        // Hides the source sprite. The cancel path in onTouch finds it again by its mode of 0.
        sprite.setState(0);
        dragPiece.index = sprite.index;
        dragPiece.offsetX = x - GameConfig.DRAG_OFFSET[0];
        dragPiece.offsetY = y - GameConfig.DRAG_OFFSET[1];
        dragPiece.setState(1);
    }

    public final void loadLevel(LevelData level) {
        // The ending states 20, 21 and 22 are kept so that level data arriving late cannot pull
        // the scene out of its ending sequence.
        if (state != 20 && state != 21 && state != 22) {
            state = level.viewType;
        }
        // Clears all transient widgets so that nothing from the previous snapshot stays visible.
        Iterator<RandomFrameSprite> iter = dice.values().iterator();
        while (iter.hasNext()) {
            RandomFrameSprite sprite = iter.next();
            sprite.setState(0);
        }
        menu.initLists();
        menu.setState(0);
        toggleButton.setState(0);
        detailButton.setState(0);
        scorePanel.setState(0);
        messageIcon.setState(0);
        hintLabel.setState(0);
        lastTile.setState(0);
        wallCounter.setCountText(level.wallSize);

        // Seat winds are stored by seat index on the info bar.
        for (int k = 0; k < level.seatWinds.length; k++) {
            infoBar.marks.put(k, level.seatWinds[k]);
        }
        infoBar.bodyStyle = level.windRound;
        infoBar.stage = level.dealerSeat;
        infoBar.nameLevel = level.dealerStreak;
        infoBar.name = NumberFormatter.format(level.dealerStreak, "");
        infoBar.headStyle = level.turnSeat;
        buildBoard(level.hands, level.melds, -1);
        
        setPlayerSprite(level.turnSeat, level.drawnTile);
        int[][] allBasics = level.flowers;
        ConcurrentSkipListMap basics = new ConcurrentSkipListMap();

        // FLOWER_LAYOUT columns per row are the origin in 0 and 1, the step per tile in 2 and 3,
        // the size in 4 and the state in 5.
        for (int i = 0; i < allBasics.length; i++) {
            ConcurrentSkipListMap map = new ConcurrentSkipListMap();
            for (int j = 0; j < allBasics[i].length; j++) {
                IconSprite sprite = new IconSprite(bean);
                sprite.index = allBasics[i][j];
                sprite.offsetX = GameConfig.FLOWER_LAYOUT[i][0] + j * GameConfig.FLOWER_LAYOUT[i][2];
                sprite.offsetY = GameConfig.FLOWER_LAYOUT[i][1] + j * GameConfig.FLOWER_LAYOUT[i][3];
                sprite.size = GameConfig.FLOWER_LAYOUT[i][4];
                sprite.setState(GameConfig.FLOWER_LAYOUT[i][5]);
                map.put(j, sprite);
            }

            basics.put(i, map);
        }

        flowerSprites = basics;
        int[][] bases = level.discards;
        ConcurrentSkipListMap others = new ConcurrentSkipListMap();
        int i = 0;
        while (i < bases.length) {
            ConcurrentSkipListMap baseRow = new ConcurrentSkipListMap();
            for (int j = 0; j < bases[i].length; j++) {
                IconSprite sprite = new IconSprite(bean);
                sprite.index = bases[i][j];
                int cols = j % GameConfig.DISCARD_LAYOUT[i][6];
                int rows = j / GameConfig.DISCARD_LAYOUT[i][6];
                sprite.offsetX = GameConfig.DISCARD_LAYOUT[i][0] + cols * GameConfig.DISCARD_LAYOUT[i][2]
                        + rows * GameConfig.DISCARD_LAYOUT[i][4];
                sprite.offsetY = GameConfig.DISCARD_LAYOUT[i][1] + cols * GameConfig.DISCARD_LAYOUT[i][3]
                        + rows * GameConfig.DISCARD_LAYOUT[i][5];
                sprite.size = GameConfig.DISCARD_LAYOUT[i][7];
                sprite.setState(GameConfig.DISCARD_LAYOUT[i][8]);
                baseRow.put(j, sprite);
            }

            others.put(i, baseRow);
            i++;
        }

        discardSprites = others;
        Iterator iter2 = labels.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry entry = (Map.Entry) iter2.next();
            int index = (Integer) entry.getKey();
            TextSprite textSprite = (TextSprite) entry.getValue();
            // labels has keys 0 to 3, so level.names needs at least four entries. The same holds
            // for level.readyFlags and readyMarks below.
            textSprite.text = level.names[index];
            textSprite.setState(1);
        }
        
        Iterator iter3 = readyMarks.entrySet().iterator();
        while (iter3.hasNext()) {
            Map.Entry entry = (Map.Entry) iter3.next();
            int index = (Integer) entry.getKey();
            StatusIconSprite iconSprite = (StatusIconSprite) entry.getValue();
            if (level.readyFlags[index]) {
                iconSprite.setState(21);
            } else {
                iconSprite.setState(0);
            }
        }

        // States 1, 2, 4, 5, 6, 7, 8, 9, 10, 11 and 13 set busy to 1 and reset their counter,
        // which holds the queue until update() finishes their animation. States 12, 14 and 16 to
        // 19 leave busy as it is.
        if (state == 1) {
            progress.busy = 1;
            stage1Ticks = 0;
            Iterator iter4 = dice.entrySet().iterator();
            while (iter4.hasNext()) {
                Map.Entry entry = (Map.Entry) iter4.next();
                int key = (Integer) entry.getKey();
                RandomFrameSprite sprite = (RandomFrameSprite) entry.getValue();
                // The dice frames come from level.dice, which needs an entry for each of the three
                // dice.
                sprite.index = level.dice[key];
                sprite.setState(2);
            }
            
            infoBar.setState(0);
            
        } else if (state == 2) {
            progress.busy = 1;
            Iterator<ConcurrentSkipListMap<Integer, IconSprite>> iterator = boardSprites.values().iterator();
            while (iterator.hasNext()) {
                ConcurrentSkipListMap<Integer, IconSprite> rowMap = iterator.next();
                Iterator<IconSprite> spriteIter = rowMap.values().iterator();
                while (spriteIter.hasNext()) {
                    IconSprite sprite = spriteIter.next();
                    sprite.setState(0);
                }
            }
            stage2Index = 0;
            Iterator barIter = dice.entrySet().iterator();
            while (barIter.hasNext()) {
                Map.Entry entry = (Map.Entry) barIter.next();
                int key = (Integer) entry.getKey();
                RandomFrameSprite sprite = (RandomFrameSprite) entry.getValue();
                sprite.index = level.dice[key];
                sprite.setState(1);
            }
            
            int[][] scores;
            if (progress.currentLevel().withFlowers) {
                scores = GameConfig.DEAL_STEPS_WITH_FLOWERS;
            } else {
                scores = GameConfig.DEAL_STEPS;
            }
            // Shows step 0's wall count immediately. The first update() call applies step 0 again,
            // this time together with the board.
            wallCounter.setCountText(scores[stage2Index][0]);
            infoBar.setState(0);
        } else if (state == 4) {
            progress.busy = 1;
            stage4Index = 0;
            messageIcon.setState(23);
            infoBar.setState(0);
        } else {
            if (state == 5) {
                progress.busy = 1;
                stage5Ticks = 0;
                int character = level.turnSeat;
                // Starts the drawn tile at its hidden layout. update() moves it to the final
                // layout after the state 5 wait.
                drawnTile.setOffset(GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[character]);
                drawnTile.size = GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[character][2];
                drawnTile.setState(GameConfig.DRAWN_TILE_HIDDEN_LAYOUT[character][3]);
            } else if (state == 6) {
                playSound(3, level.turnSeat);
                progress.busy = 1;
                showFlash(24, level.turnSeat);
                stage6Ticks = 0;
                infoBar.headStyle = -1;
            } else if (state == 7) {
                playSound(3, level.flowerSeat);
                progress.busy = 1;
                showFlash(24, level.flowerSeat);
                stage6Ticks = 0;
                infoBar.headStyle = -1;
            } else if (state == 8) {
                int card = level.currentTile;
                int character = level.turnSeat;
                // TILE_SOUNDS is indexed by the tile value, so currentTile must be a valid index
                // into it.
                playSound(GameConfig.TILE_SOUNDS[card], character);
                progress.busy = 1;
                lastTile.index = card;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[character]);
                lastTile.setState(15);
                stage8Ticks = 0;
            } else if (state == 9) {
                playSound(6, level.turnSeat);
                progress.busy = 1;
                // The last tile is shown only when exposedKong is set, while the flash is shown in
                // both cases.
                if (level.exposedKong) {
                    lastTile.index = level.currentTile;
                    lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                    lastTile.setState(15);
                }
                showFlash(25, level.turnSeat);
                stage9Ticks = 0;
            } else if (state == 10) {
                playSound(5, level.turnSeat);
                progress.busy = 1;
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                showFlash(28, level.turnSeat);
                stage10Ticks = 0;
            } else if (state == 11) {
                playSound(4, level.turnSeat);
                progress.busy = 1;
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                showFlash(31, level.turnSeat);
                stage11Ticks = 0;
            } else if (state == 13) {
                playSound(8, level.turnSeat);
                progress.busy = 1;
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                showFlash(26, level.turnSeat);
                stage13Ticks = 0;
            } else if (state == 12) {
                playSound(7, level.turnSeat);
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                detailButton.setState(32);
                syncPieces(level.melds);
                showFlash(27, level.turnSeat);
            } else if (state == 14) {
                playSound(10, level.turnSeat);
                detailButton.setState(32);
                syncPieces(level.melds);
                int character = level.turnSeat;
                // A drawn tile whose index is -1 keeps its current layout. Any other index moves
                // to the win layout for the player whose turn it is.
                if (drawnTile.index != -1) {
                    drawnTile.setOffset(GameConfig.WIN_TILE_LAYOUT[character]);
                    drawnTile.size = GameConfig.WIN_TILE_LAYOUT[character][2];
                    drawnTile.setState(GameConfig.WIN_TILE_LAYOUT[character][3]);
                }

                showFlash(30, level.turnSeat);
            } else if (state == 19) {
                syncPieces(level.melds);
                messageIcon.setState(29);
            } else if (state == 16) {
                bean.soundPlayer.play(2);
                // The menu ids feed the result 16 branch in onTouch, which sends the id at the
                // selected index.
                menu.ids = level.kongOptions;
                menu.buildSprites(level.options);
                menu.setState(1);
            } else if (state == 17) {
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                menu.buildSprites(level.options);
                menu.setState(1);
            } else if (state == 18) {
                lastTile.index = level.currentTile;
                lastTile.setOffset(GameConfig.LAST_TILE_BOUNDS[level.turnSeat]);
                lastTile.setState(15);
                menu.pairs = level.chiOptions;
                menu.buildSprites(level.options);
                menu.setState(1);
            }

            // Every state other than 1, 2 and 4 shows the info bar in state 1. Those three states
            // use state 0.
            infoBar.setState(1);
        }

        // The layout comes from progress.currentLevel() and not the level argument. playerPanels
        // holds three panels, so more than three spawns would make playerPanels.get return null.
        EnemySpawn[] spawns = progress.currentLevel().opponents;
        for (int j = 0; j < spawns.length; j++) {
            EnemySpawn spawn = spawns[j];
            ((ActionButton) playerPanels.get(j)).label = spawn.name;
            ((ActionButton) playerPanels.get(j)).iconPaint = new StyledPaint(spawn.avatar);
            ((ActionButton) playerPanels.get(j)).pressed = spawn.active;
            ((ActionButton) playerPanels.get(j)).setState(spawn.status);
        }
    }

}
