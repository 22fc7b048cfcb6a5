/*
 * Shows a row of action buttons and turns touches into an action code, switching to a row of
 * candidate buttons when an action has several candidates. Callers fill sprites with buildSprites
 * and set ids or pairs, then pass each touch to findHit. In mode 1 a hit returns the touched
 * sprite's mode, but codes 16 and 18 with more than one candidate build one SlotState per
 * candidate through Move and switch to mode 2 or 3. There a hit stores selectedIndex and returns
 * 16 or 18, while a miss falls back to mode 1.
 */
package app.game.view;

import app.scene.Move;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;
import render.TileRenderer;

import java.util.Iterator;
import java.util.Vector;

public final class ChoiceMenu extends TileRenderer {
    public final GameBean bean;
    public Vector buttons;
    /**
     * Integer candidates, turned into Move objects through setKong when a code-16 sprite is hit.
     */
    public Vector ids;
    /**
     * int[] candidates, turned into Move objects through setChi when a code-18 sprite is hit.
     */
    public Vector pairs;
    /**
     * Index into buttons of the chosen candidate; 0 when at most one candidate existed.
     */
    public int selectedIndex;
    public Vector sprites;

    public ChoiceMenu(GameBean gameBean) {
        super(gameBean);
        bean = gameBean;
        // draw and findHit iterate these vectors directly, so they must exist before either runs.
        initLists();
    }

    public final void draw(Canvas canvas) {
        if (mode == 1) {
            Iterator iterator = sprites.iterator();
            while (iterator.hasNext()) {
                ((StatusIconSprite) iterator.next()).draw(canvas);
            }
            return;
        }
        // A SlotState whose mode is not 1, or whose cursor is neither 1 nor 2, draws nothing.
        if (mode == 2 || mode == 3) {
            int rowOffset;
            Iterator iterator = buttons.iterator();
            while (iterator.hasNext()) {
                SlotState slotState = (SlotState) iterator.next();
                if (slotState.mode == 1) {
                    int[] rowLayout = GameConfig.rowLayout;
                    int[] frameIndexes = GameConfig.altFrames;
                    if (slotState.cursor == 1) {
                        slotState.drawImage(canvas, 261, slotState.offsetX, slotState.offsetY);
                        // Slot values index GameConfig.altFrames and slot positions index
                        // cardOffsetsA, so a candidate holds at most as many slots as that table
                        // has rows; each card is a square of side rowLayout[4].
                        for (rowOffset = 0; rowOffset < slotState.slots.length; rowOffset++) {
                            int frameIndex = frameIndexes[slotState.slots[rowOffset]];
                            int[] cardOffset = GameConfig.cardOffsetsA[rowOffset];
                            slotState.drawImageScaled(canvas, frameIndex, slotState.offsetX + cardOffset[0], slotState.offsetY + cardOffset[1], rowLayout[4], rowLayout[4]);
                        }
                    } else if (slotState.cursor == 2) {
                        slotState.drawImage(canvas, 262, slotState.offsetX, slotState.offsetY);
                        for (rowOffset = 0; rowOffset < slotState.slots.length; rowOffset++) {
                            int frameIndex = frameIndexes[slotState.slots[rowOffset]];
                            int[] cardOffset = GameConfig.cardOffsetsB[rowOffset];
                            slotState.drawImageScaled(canvas, frameIndex, slotState.offsetX + cardOffset[0], slotState.offsetY + cardOffset[1], rowLayout[4], rowLayout[4]);
                        }
                    }
                }
            }
        }
    }

    public final void initLists() {
        sprites = new Vector();
        buttons = new Vector();
        ids = new Vector();
        pairs = new Vector();
    }

    public final int findHit(int x, int y) {
        int index;
        TileRenderer hitSprite;
        int choice;
        if (mode == 1) {
            for (index = 0; index < sprites.size(); index++) {
                hitSprite = (StatusIconSprite) sprites.get(index);
                if (hitSprite.hitTest(x, y)) {
                    if (hitSprite.mode == 16) {
                        // With one candidate or none the action is returned at once; with more, -1
                        // tells the caller nothing is chosen yet.
                        if (ids.size() > 1) {
                            Vector groups = new Vector();
                            for (choice = 0; choice < ids.size(); choice++) {
                                Move group = new Move();
                                group.setKong(((Integer) ids.get(choice)).intValue());
                                groups.add(group);
                            }
                            buildButtons(groups);
                            mode = 2;
                            return -1;
                        }
                        selectedIndex = 0;
                        return 16;
                    } else if (hitSprite.mode == 18) {
                        if (pairs.size() > 1) {
                            Vector groups = new Vector();
                            for (choice = 0; choice < pairs.size(); choice++) {
                                Move group = new Move();
                                group.setChi((int[]) pairs.get(choice));
                                groups.add(group);
                            }
                            buildButtons(groups);
                            mode = 3;
                            return -1;
                        }
                        selectedIndex = 0;
                        return 18;
                    } else {
                        return hitSprite.mode;
                    }
                }
            }
            return -1;
        } else if (mode == 2) {
            for (index = 0; index < buttons.size(); index++) {
                if (((SlotState) buttons.get(index)).hitTest(x, y)) {
                    selectedIndex = index;
                    return 16;
                }
            }
            // A miss cancels the candidate row and returns to the action buttons.
            mode = 1;
            return -1;
        } else if (mode != 3) {
            return -1;
        } else {
            for (index = 0; index < buttons.size(); index++) {
                if (((SlotState) buttons.get(index)).hitTest(x, y)) {
                    selectedIndex = index;
                    return 18;
                }
            }
            mode = 1;
            return -1;
        }
    }

    /**
     * Sprite i sits at buttonLayout[0] + i * buttonLayout[2], all at height buttonLayout[1] with
     * one shared hit box; each Integer is passed to setState.
     */
    public final void buildSprites(Vector cursors) {
        sprites.clear();
        for (int index = 0; index < cursors.size(); index++) {
            TileRenderer sprite = new StatusIconSprite(bean);
            sprite.setState(((Integer) cursors.get(index)).intValue());
            sprite.setHitBox(GameConfig.buttonHitBox);
            sprite.offsetX = GameConfig.buttonLayout[0] + (GameConfig.buttonLayout[2] * index);
            sprite.offsetY = GameConfig.buttonLayout[1];
            sprites.add(sprite);
        }
    }

    public final void buildButtons(Vector groups) {
        int totalButtons = groups.size();
        // Centres the row on rowLayout[0] by subtracting half of n widths plus n-1 gaps. With
        // width 100, gap 10 and 3 buttons the span is 320, so the row starts 160 left of
        // rowLayout[0] in steps of 110.
        int baseX = GameConfig.rowLayout[0] - (((GameConfig.rowLayout[2] * totalButtons) + ((totalButtons - 1) * GameConfig.rowLayout[3])) / 2);
        int baseY = GameConfig.rowLayout[1];
        buttons.clear();
        for (int index = 0; index < totalButtons; index++) {
            SlotState slotState = new SlotState(bean);
            slotState.offsetX = baseX + (GameConfig.rowLayout[2] * index) + (GameConfig.rowLayout[3] * index);
            slotState.offsetY = baseY;
            Move group = (Move) groups.get(index);
            // The Move type and tiles become the cursor and slots that draw reads; slots shares
            // the tiles array rather than copying it.
            slotState.cursor = group.type;
            slotState.slots = group.tiles;
            slotState.setHitBox(GameConfig.hitBoxDefault);
            slotState.setState(1);
            buttons.add(slotState);
        }
    }
}
