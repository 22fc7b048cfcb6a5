/*
 * Shows ListEntry rows from a sorted concurrent map as full-width bars with centred, outlined
 * names, and picks an entry on touch. setLayout must run first: it sets the geometry and creates
 * the paints and the empty map that draw and onTouch use. scrollBase holds the committed offset.
 * During a drag, the live offset adds touchStartY - touchLastY, and release commits it. draw
 * writes each entry's row index into entry.position, which onTouch uses to turn selectedIndex back
 * into an entry.
 */
package app.game.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import config.GameConfig;

import net.ListEntry;

import render.StyledPaint;
import render.TileRenderer;

import java.util.concurrent.ConcurrentSkipListMap;

public final class ScrollListPanel extends TileRenderer {
    public final float density;
    /**
     * The map is ordered by integer key, and that iteration order is the row order on screen.
     */
    public ConcurrentSkipListMap<Integer, ListEntry> items;
    /**
     * A value of -1 means no row is selected; onTouch then returns null on release.
     */
    public int selectedIndex = -1;
    public int width;
    public int halfWidth;
    public int height;
    public int halfHeight;
    public int centerX;
    public int centerY;
    public int itemHeight;
    public int touchStartY;
    public int touchLastY;
    public int scrollBase;
    public int maxScroll;
    public StyledPaint shadowPaint;
    public StyledPaint backPaint;
    public StyledPaint checkPaint;
    public StyledPaint textPaint;
    public StyledPaint strokePaint;

    public ScrollListPanel(final GameBean globalBean) {
        super(globalBean);
        this.density = globalBean.displayScale.density;
    }

    public final void updateMaxScroll() {
        // For example, 12 items of height 80 in a 600-high panel give total 960 and maxScroll 360.
        // A list that fits gives 0. Neither draw nor onTouch recomputes this, so it keeps its last
        // value until called again.
        final int total = this.items.size() * this.itemHeight;
        if (this.height < total) {
            this.maxScroll = total - this.height;
        } else {
            this.maxScroll = 0;
        }
    }

    public final int getScrollOffset() {
        // For example, base 100, start 500 and last 420 give 180, clamped to 0..maxScroll. With no
        // drag both touch fields are 0, so the result is scrollBase clamped.
        int offset = this.scrollBase + this.touchStartY - this.touchLastY;
        if (offset > this.maxScroll) {
            offset = this.maxScroll;
        } else if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    public final int findIndexByName(final String name) {
        // Linear scan in key order. It returns the first matching entry's id, not its row index,
        // and -1 when no name matches.
        for (final ListEntry entry : this.items.values()) {
            if (entry.name.equals(name)) {
                return entry.id;
            }
        }
        return -1;
    }

    public final void setLayout(final int[] box, final int itemHeight) {
        // box holds x, y, width and height in that order.
        this.offsetX = box[0];
        this.offsetY = box[1];
        this.width = box[2];
        this.height = box[3];
        this.itemHeight = itemHeight;
        this.halfWidth = this.width / 2;
        this.halfHeight = this.height / 2;
        this.centerX = this.offsetX + this.halfWidth;
        this.centerY = this.offsetY + this.halfHeight;
        (this.backPaint = new StyledPaint(255, 255, 255, 255)).anchor = 1;
        (this.shadowPaint = new StyledPaint(this.density, 255, 0, 0, 0, 0)).anchor = 1;
        (this.checkPaint = new StyledPaint(this.density, 255, 0, 0, 0, 0)).anchor = 1;
        // Calling setLayout again replaces the map with an empty one, dropping every existing
        // entry.
        this.items = new ConcurrentSkipListMap<>();
        this.setHitBox(new int[] { 0, 0, this.width, this.height });
        // Names are drawn with a text size of itemHeight - 30. The white 15-wide stroke paint is
        // drawn under the fill paint to outline each name.
        this.textPaint = new StyledPaint(this.density, 255, 0, 0, 0, itemHeight - 30);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        (this.strokePaint = new StyledPaint(this.density, 255, 0, 0, 0, itemHeight - 30)).setTextAlign(Paint.Align.CENTER);
        this.strokePaint.setARGB(255, 255, 255, 255);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(15);
    }

    public final void draw(final Canvas canvas) {
        if (this.mode == 1) {
            // The shadow rectangle is 5 units larger on each side and is drawn before the clip, so
            // the clip does not cut it off.
            this.drawRect(canvas, this.centerX, this.centerY, this.halfWidth + 5, this.halfHeight + 5, this.shadowPaint);
            this.clip(canvas, this.offsetX, this.offsetY, this.width, this.height);
            this.drawRect(canvas, this.centerX, this.centerY, this.halfWidth, this.halfHeight, this.backPaint);
            int index = 0;
            for (final ListEntry entry : this.items.values()) {
                entry.position = index;
                final String name = entry.name;
                // Each entry's row paint is built from its avatar on first draw and reused
                // afterwards.
                if (entry.paint == null) {
                    entry.paint = new StyledPaint(entry.avatar);
                    entry.paint.anchor = 1;
                }
                final StyledPaint rowPaint = entry.paint;
                final int cx = this.centerX;
                // cy is the row centre minus the live scroll offset. For example, offsetY 100,
                // itemHeight 80, index 2 and offset 40 give 100 + 160 + 40 - 40 = 260.
                final int cy = this.offsetY + this.itemHeight * index + this.itemHeight / 2 - this.getScrollOffset();
                // The selected row is drawn at alpha 125 and the others at full alpha 255.
                rowPaint.setAlpha((this.selectedIndex == index) ? 125 : 255);
                this.drawRect(canvas, cx, cy, this.halfWidth, this.itemHeight / 2, rowPaint);
                this.drawText(canvas, name, cx, cy, this.strokePaint);
                this.drawText(canvas, name, cx, cy, this.textPaint);
                // A 1-unit line at each row's bottom edge separates it from the next row.
                this.drawRect(canvas, cx, cy + this.itemHeight / 2, this.halfWidth, 1.0f, this.checkPaint);
                ++index;
            }
            // With no entries, the empty-list message is drawn twice with paints 36 and 35, inside
            // the clip.
            if (this.items.size() == 0) {
                this.drawText(canvas, GameConfig.emptyListText, GameConfig.emptyListTextPos[0], GameConfig.emptyListTextPos[1], this.getPaint(36));
                this.drawText(canvas, GameConfig.emptyListText, GameConfig.emptyListTextPos[0], GameConfig.emptyListTextPos[1], this.getPaint(35));
            }
            canvas.restore();
        }
    }

    // action: 0 = down, 2 = move, 1 = up; returns the entry picked on release
    public final ListEntry onTouch(final int x, final int y, final int action) {
        if (action == 0) {
            if (this.hitTest(x, y)) {
                // relY is in content coordinates, using the committed scrollBase. The loop takes
                // the first row whose bottom lies past it: with itemHeight 80, relY 170 selects
                // row 2, and a point below the last row leaves -1.
                final int relY = y - this.offsetY + this.scrollBase;
                this.touchStartY = y;
                this.touchLastY = y;
                this.selectedIndex = -1;
                for (int i = 0; i < this.items.size(); ++i) {
                    if (relY < this.itemHeight * (i + 1)) {
                        this.selectedIndex = i;
                        break;
                    }
                }
            }
        } else {
            if (action == 2) {
                // touchStartY is positive only after a press inside the hit box, so moves from
                // outside are ignored.
                if (this.touchStartY > 0) {
                    // The selection is cancelled once the list has scrolled from its base or the
                    // finger has moved more than half a row. The check uses touchLastY from the
                    // previous move, before it is updated.
                    if (this.getScrollOffset() != this.scrollBase || Math.abs(this.touchStartY - this.touchLastY) > this.itemHeight / 2) {
                        this.selectedIndex = -1;
                    }
                    this.touchLastY = y;
                }
                return null;
            }
            if (action == 1) {
                if (this.touchStartY > 0) {
                    this.touchLastY = y;
                    // Release commits the live offset into scrollBase and zeroes both touch
                    // fields, so getScrollOffset then returns the clamped base.
                    this.scrollBase = this.getScrollOffset();
                    this.touchStartY = 0;
                    this.touchLastY = 0;
                }
                // The entry returned is the one whose position, written by the last draw, equals
                // selectedIndex. There is none if nothing is selected.
                final int selected = this.selectedIndex;
                for (final ListEntry entry : this.items.values()) {
                    if (entry.position == selected) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }
}
