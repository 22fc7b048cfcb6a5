/*
 * Shows a scrollable summary of a PlayerState. The top part has captions, wind icons, names,
 * flower tiles, the win tile, melds and the remaining hand. Below it is a clipped list of
 * label/value rows with a scroll bar. The row height is measured once in the constructor. drawInfo
 * shifts the rows up by scrollOffset. handleTouch updates scrollOffset in one of two ways: touches
 * in the hit box jump through yToScroll, and touches elsewhere drag by the change in y, clamped to
 * 0..maxScroll. maxScroll and expandHeight are set by callers. info is read without a null check
 * whenever mode is 1.
 */
package app.game.view;

import app.scene.Move;
import app.scene.LabelPair;
import app.scene.PlayerState;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import config.GameConfig;

import render.DisplayScale;
import render.StyledPaint;
import render.TileRenderer;

public final class InfoPanel extends TileRenderer {
    /**
     * Spacing between list rows: the text-bounds height of referenceText at the row font size,
     * divided by the display scale.
     */
    public final int rowHeight;
    public PlayerState info;
    public int scrollOffset;
    public int maxScroll;
    public int expandHeight;
    /**
     * y of the last drag event outside the scroll bar. 0 means no drag is active, so a drag that
     * starts at y 0 is not tracked.
     */
    public int touchStartY;

    public InfoPanel(final GameBean globalBean) {
        super(globalBean);
        final DisplayScale metrics = globalBean.displayScale;
        final StyledPaint tp = new StyledPaint(metrics.density, 0, 0, 0, 0, GameConfig.infoRowLayout[3]);
        tp.getTextBounds(GameConfig.referenceText, 0, GameConfig.referenceText.length(), tp.textBounds);
        // Dividing by metrics.scale puts the measured pixel height in the units of the layout
        // values. For example, a 60-pixel bound at scale 1.5 gives a row height of 40.
        this.rowHeight = (int)(tp.textBounds.height() / metrics.scale);
    }

    /**
     * Both text helpers take coordinates relative to the panel origin. Each draws the text twice,
     * the second paint over the first. They differ only in their paint pair (20/19 here, 18/17
     * below).
     */
    public final void drawTextShadow(final Canvas canvas, final String text, final int x, final int y) {
        this.drawText(canvas, text, this.offsetX + x, this.offsetY + y, this.getPaint(20));
        this.drawText(canvas, text, this.offsetX + x, this.offsetY + y, this.getPaint(19));
    }

    public final void drawTextOutline(final Canvas canvas, final String text, final int x, final int y) {
        this.drawText(canvas, text, this.offsetX + x, this.offsetY + y, this.getPaint(18));
        this.drawText(canvas, text, this.offsetX + x, this.offsetY + y, this.getPaint(17));
    }

    public final void drawInfo(final Canvas canvas) {
        if (this.mode != 1) {
            return;
        }
        // The background image is drawn first so that every later element sits over it.
        this.drawImage(canvas, 273, this.offsetX, this.offsetY);
        this.drawTextOutline(canvas, GameConfig.infoCaptions[0], GameConfig.infoCaptionPositions[0][0], GameConfig.infoCaptionPositions[0][1]);
        this.drawImage(canvas, GameConfig.infoIconImages[this.info.winnerWind], this.offsetX + GameConfig.infoIconPositions[0][0], this.offsetY + GameConfig.infoIconPositions[0][1]);
        this.drawTextOutline(canvas, this.info.winnerName, GameConfig.primaryNamePos[0], GameConfig.primaryNamePos[1]);
        // Flower tiles run left to right at badge x plus spacing × i, all at one size. With
        // spacing 40, the third flower lands 80 units right of the first.
        for (int i = 0; i < this.info.flowers.size(); ++i) {
            this.drawImageScaled(canvas, GameConfig.tileImages[(int)this.info.flowers.get(i)], this.offsetX + GameConfig.badgeRowLayout[0] + GameConfig.badgeRowLayout[2] * i, this.offsetY + GameConfig.badgeRowLayout[1], GameConfig.badgeRowLayout[3], GameConfig.badgeRowLayout[3]);
        }
        // Caption 1, the loser's wind icon and the loser's name appear only for a win that is not
        // self-drawn. A self-drawn win shows caption 2 instead.
        if (!this.info.selfDrawn) {
            this.drawTextOutline(canvas, GameConfig.infoCaptions[1], GameConfig.infoCaptionPositions[1][0], GameConfig.infoCaptionPositions[1][1]);
            this.drawImage(canvas, GameConfig.infoIconImages[this.info.loserWind], this.offsetX + GameConfig.infoIconPositions[1][0], this.offsetY + GameConfig.infoIconPositions[1][1]);
            this.drawTextOutline(canvas, this.info.loserName, GameConfig.secondaryNamePos[0], GameConfig.secondaryNamePos[1]);
        }
        else {
            this.drawTextOutline(canvas, GameConfig.infoCaptions[2], GameConfig.infoCaptionPositions[2][0], GameConfig.infoCaptionPositions[2][1]);
        }
        this.drawImage(canvas, GameConfig.tileImages[this.info.winTile], this.offsetX + GameConfig.mainTilePos[0], this.offsetY + GameConfig.mainTilePos[1]);
        // useX is a running cursor shared by the meld loop and the hand loop, so the hand
        // continues right after the last meld tile.
        int useX = this.offsetX + GameConfig.groupRowLayout[0];
        for (int j = 0; j < this.info.melds.size(); ++j) {
            final Move group = (Move) this.info.melds.get(j);
            for (int k = 0; k < group.tiles.length; ++k) {
                // A tile after the first three is drawn on row groupRowLayout[1] at two spacings
                // back without advancing the cursor. For example, with start 0 and spacing 30,
                // tiles go at 0, 30 and 60, the cursor reaches 90, and the fourth tile goes at 30,
                // above the middle tile.
                if (k > 2) {
                    this.drawImageScaled(canvas, GameConfig.groupTileImages[group.tiles[k]], useX - GameConfig.groupRowLayout[2] * 2, this.offsetY + GameConfig.groupRowLayout[1], GameConfig.groupRowLayout[3], GameConfig.groupRowLayout[3]);
                }
                else {
                    // Open melds show each tile face. Closed melds draw image 241 in each slot but
                    // still advance the cursor.
                    if (group.open) {
                        this.drawImageScaled(canvas, GameConfig.groupTileImages[group.tiles[k]], useX, this.offsetY + GameConfig.groupRowLayout[4], GameConfig.groupRowLayout[3], GameConfig.groupRowLayout[3]);
                    }
                    else {
                        this.drawImageScaled(canvas, 241, useX, this.offsetY + GameConfig.groupRowLayout[4], GameConfig.groupRowLayout[3], GameConfig.groupRowLayout[3]);
                    }
                    useX += GameConfig.groupRowLayout[2];
                }
            }
        }
        // Hand tiles use row groupRowLayout[1], the same row as fourth meld tiles, while the first
        // three meld tiles use groupRowLayout[4].
        for (int j = 0; j < this.info.hand.size(); ++j) {
            this.drawImageScaled(canvas, GameConfig.tileImages[(int)this.info.hand.get(j)], useX, this.offsetY + GameConfig.groupRowLayout[1], GameConfig.groupRowLayout[3], GameConfig.groupRowLayout[3]);
            useX += GameConfig.groupRowLayout[2];
        }
        // Only the rows are drawn between clip and canvas.restore(), so only they are limited to
        // infoClipBox. The scroll bar and footer captions are drawn after the restore.
        this.clip(canvas, this.offsetX + GameConfig.infoClipBox[0], this.offsetY + GameConfig.infoClipBox[1], GameConfig.infoClipBox[2], GameConfig.infoClipBox[3]);
        for (int j = 0; j < this.info.items.size(); ++j) {
            // Row j sits at infoRowLayout[2] - scrollOffset + rowHeight × j. For example, with
            // base 100, scroll 50 and height 40, row 0 is at 50 and row 2 at 130.
            this.drawTextShadow(canvas, ((LabelPair) this.info.items.get(j)).label, GameConfig.infoRowLayout[0], GameConfig.infoRowLayout[2] - this.scrollOffset + this.rowHeight * j);
            this.drawTextShadow(canvas, ((LabelPair) this.info.items.get(j)).value, GameConfig.infoRowLayout[1], GameConfig.infoRowLayout[2] - this.scrollOffset + this.rowHeight * j);
        }
        canvas.restore();
        this.drawRoundRect(canvas, this.offsetX + GameConfig.scrollBarBox[0], this.offsetY + GameConfig.scrollBarBox[1], GameConfig.scrollBarBox[2], GameConfig.scrollBarBox[3], this.getPaint(22));
        // The track is always drawn, but the 100-unit thumb appears only when maxScroll is
        // positive. The thumb's top sits expandHeight below the track top.
        if (this.maxScroll > 0) {
            this.drawRoundRect(canvas, this.offsetX + GameConfig.scrollBarBox[0], this.offsetY + GameConfig.scrollBarBox[1] + this.expandHeight, GameConfig.scrollBarBox[2], 100, this.getPaint(21));
        }
        this.drawTextOutline(canvas, GameConfig.infoCaptions[3], GameConfig.infoCaptionPositions[3][0], GameConfig.infoCaptionPositions[3][1]);
        this.drawTextOutline(canvas, this.info.summary, GameConfig.infoCaptionPositions[4][0], GameConfig.infoCaptionPositions[4][1]);
    }

    // maps a touch on the scroll bar to a scroll offset
    public final int yToScroll(final int rawY) {
        // relY is the touch position measured from the top of the scroll-bar track.
        final int relY = rawY - this.offsetY - GameConfig.scrollBarBox[1];
        // This branch handles touches below the thumb top. Within 50 units of the track bottom
        // gives maxScroll, under 100 gives 0, and anything between maps linearly after skipping
        // the first 100 units.
        if (relY > this.expandHeight) {
            if (relY > GameConfig.scrollBarBox[3] - 50) {
                return this.maxScroll;
            }
            if (relY < 100) {
                return 0;
            }
            // For example, with track 500, maxScroll 800 and relY 300: (300 - 100) × 800 / 400 =
            // 400. Integer division truncates.
            return (relY - 100) * this.maxScroll / (GameConfig.scrollBarBox[3] - 100);
        }
        else {
            if (relY < 50) {
                return 0;
            }
            // This branch handles touches at or above the thumb top: relY under 50 gives 0,
            // otherwise relY scales over the same divisor without the 100-unit shift.
            return relY * this.maxScroll / (GameConfig.scrollBarBox[3] - 100);
        }
    }

    public final void handleTouch(final MotionEvent event, final int x, final int y) {
        // Action 0 is MotionEvent.ACTION_DOWN. On the bar the offset jumps at once; elsewhere the
        // press only records the starting y of a drag.
        if (event.getAction() == 0) {
            if (this.hitTest(x, y)) {
                this.scrollOffset = this.yToScroll(y);
            }
            else {
                this.touchStartY = y;
            }
        }
        else if (event.getAction() == 2) {
            // Action 2 is ACTION_MOVE. Moving over the bar jumps the offset and cancels any drag,
            // so it will not resume on leaving the bar.
            if (this.hitTest(x, y)) {
                this.scrollOffset = this.yToScroll(y);
                this.touchStartY = 0;
            }
            else if (this.touchStartY > 0) {
                // Moving the finger up increases the offset. For example, with scroll 100, last y
                // 400 and new y 370, the offset becomes 130, then is clamped to 0..maxScroll.
                final int offset = this.scrollOffset + this.touchStartY - y;
                if (offset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }
                else if (offset < 0) {
                    this.scrollOffset = 0;
                }
                else {
                    this.scrollOffset = offset;
                }
                // Resetting the start to the current y makes each move apply only the change since
                // the previous event.
                this.touchStartY = y;
            }
        }
        else if (event.getAction() == 1 && this.touchStartY > 0) {
            // Release applies the drag since the last move and then clears the drag flag.
            final int offset = this.scrollOffset + this.touchStartY - y;
            if (offset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
            else if (offset < 0) {
                this.scrollOffset = 0;
            }
            else {
                this.scrollOffset = offset;
            }
            this.touchStartY = 0;
        }
    }
}
