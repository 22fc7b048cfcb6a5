/*
 * Robolectric tests, drawn with native graphics, for the game's view pieces: the tile renderer,
 * the choice menu, the info panel, the fade sprite and the scrolling list. Each test builds its
 * piece on a bean that setUp creates afresh, then drives it through direct calls or raw
 * coordinates and checks pixels or fields. Positions given to the pieces are in layout units and
 * the checks on the screen bitmap are in pixels, so every drawing check doubles the unit values.
 */
package app.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.game.core.GameBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

import app.scene.PlayerState;
import config.GameConfig;
import image.ImageLoader;
import net.ListEntry;
import render.DisplayScale;
import render.PaintStore;
import render.TileRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {
    /**
     * Rebuilt before every test, so no paint, image or scroll state carries from one test to the
     * next.
     */
    private GameBean bean;

    @Before
    public void setUp() {
        // A screen twice the layout size, so every layout unit is two pixels.
        bean = new GameBean();
        bean.displayScale = new DisplayScale(2560, 1504);
        // The image loader takes the display scale, so the scale has to be assigned before it.
        bean.imageLoader = new ImageLoader(RuntimeEnvironment.getApplication().getResources(), bean.displayScale);
        bean.paintStore = new PaintStore(bean);
    }

    /**
     * Alpha of one pixel; a new ARGB_8888 bitmap starts out fully transparent, so any value above
     * 0 means something was drawn there.
     */
    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void rendererDrawsImagesTextAndShapesInLayoutUnits() {
        TileRenderer renderer = new TileRenderer(bean);
        // b05 upright (57) and turned 90 degrees (91): a 40 x 56 tile on a 56-square image.
        Bitmap upright = ((BitmapDrawable) renderer.loadDrawable(57)).getBitmap();
        Bitmap turned = ((BitmapDrawable) renderer.loadDrawable(91)).getBitmap();
        assertSame(renderer.loadDrawable(57), renderer.loadDrawable(57));
        // 56 units at two pixels each.
        assertEquals(112, upright.getWidth());
        // Pixel 4,56 is 2 units in from the left edge at mid-height, and pixel 56,4 is the
        // matching point near the top: the upright tile leaves the first one empty and covers the
        // second, and the turned tile does the opposite.
        assertEquals(0, alpha(upright, 4, 56));
        assertTrue(alpha(turned, 4, 56) > 0);
        assertTrue(alpha(upright, 56, 4) > 0);
        assertEquals(0, alpha(turned, 56, 4));

        Bitmap screen = Bitmap.createBitmap(2560, 1504, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // At 100,50 units the image starts at pixel 200,100, so 256,156 lies inside its 112-pixel
        // square and 190 lies to its left.
        renderer.drawImage(canvas, 57, 100, 50);
        assertTrue(alpha(screen, 256, 156) > 0);
        assertEquals(0, alpha(screen, 190, 156));
        // Paint 3 centres the rectangle: half-extents 20 by 10 around 600, 300.
        renderer.drawRect(canvas, 600, 300, 20, 10, renderer.getPaint(3));
        // The centre 600,300 becomes pixel 1200,600 and the 20-unit half-width becomes 40 pixels,
        // so the rectangle spans x 1160 to 1240 and 1162 is inside it.
        assertTrue(alpha(screen, 1162, 600) > 0);
        // The 10-unit half-height spans y 580 to 620 in pixels, so row 625 is below the rectangle.
        assertEquals(0, alpha(screen, 1150, 625));
        // Paint 4 centres text on 640, 500 at 60 units, 120 pixels.
        renderer.drawText(canvas, "MAHJONG", 640, 500, renderer.getPaint(4));
        // Every second pixel is sampled along row 1000, the text's centre line, from x 900 to 1658
        // on either side of the centre 1280.
        int ink = 0;
        for (int x = 900; x < 1660; x += 2) {
            ink += alpha(screen, x, 1000) > 0 ? 1 : 0;
        }
        assertTrue(ink > 20);
        // Row 870 is 130 pixels above the centre, further than the 120-pixel text size reaches.
        assertEquals(0, alpha(screen, 1280, 870));
    }

    @Test
    public void choiceMenuOpensSecondLevelForSeveralChoices() {
        ChoiceMenu menu = new ChoiceMenu(bean);
        Vector<Integer> icons = new Vector<>();
        icons.add(16);
        icons.add(18);
        icons.add(17);
        // Icons 16, 18 and 17 are laid out left to right; the x values below step along that row
        // by the button width and add 10 so each tap lands inside a button.
        menu.buildSprites(icons);
        // Two kong ids and one chow triple: the kong button has more than one choice and the chow
        // button has exactly one.
        menu.ids.add(5);
        menu.ids.add(9);
        menu.pairs.add(new int[]{1, 2, 3});
        menu.setState(1);
        int y = GameConfig.buttonLayout[1] + 10;
        int kongX = GameConfig.buttonLayout[0] + 10;
        int chowX = kongX + GameConfig.buttonLayout[2];
        int passX = chowX + GameConfig.buttonLayout[2];

        // Outside every button the menu reports -1 and stays in mode 1.
        assertEquals(-1, menu.findHit(5, 5));
        // Two kongs: a row of two buttons opens, and the second one is picked.
        assertEquals(-1, menu.findHit(kongX, y));
        assertEquals(2, menu.mode);
        assertEquals(2, menu.buttons.size());
        SlotState second = (SlotState) menu.buttons.get(1);
        // Each button in the second row keeps its own position in cursor, which becomes
        // selectedIndex when it is tapped.
        assertEquals(1, second.cursor);
        assertEquals(16, menu.findHit(second.offsetX + 10, second.offsetY + 10));
        assertEquals(1, menu.selectedIndex);
        // A tap beside the row goes back to the icons.
        assertEquals(-1, menu.findHit(5, 5));
        assertEquals(1, menu.mode);
        // One chow: chosen at once.
        assertEquals(18, menu.findHit(chowX, y));
        assertEquals(0, menu.selectedIndex);
        assertEquals(17, menu.findHit(passX, y));
    }

    /**
     * Builds an event at x 0; actions 0, 1 and 2 are Android's down, up and move.
     */
    private static MotionEvent touch(int action, int y) {
        return MotionEvent.obtain(0, 0, action, 0, y, 0);
    }

    @Test
    public void infoPanelScrollsByBarAndByDrag() {
        InfoPanel panel = new InfoPanel(bean);
        panel.info = new PlayerState();
        // The panel sits at 140,76, and its hit box is the bar's x, y, width and height turned
        // into left, top, right and bottom within the panel.
        panel.setOffset(new int[]{140, 76});
        int[] bar = GameConfig.scrollBarBox;
        panel.setHitBox(new int[]{bar[0], bar[1], bar[0] + bar[2], bar[1] + bar[3]});
        panel.maxScroll = 300;
        int barX = 140 + bar[0] + 10;
        int barTop = 76 + bar[1];
        // Near the bottom of the bar snaps to the end, near the top to the start.
        panel.handleTouch(MotionEvent.obtain(0, 0, 0, barX, barTop + bar[3] - 10, 0), barX, barTop + bar[3] - 10);
        assertEquals(300, panel.scrollOffset);
        panel.handleTouch(MotionEvent.obtain(0, 0, 0, barX, barTop + 20, 0), barX, barTop + 20);
        assertEquals(0, panel.scrollOffset);
        // Dragging the rows up by 120 scrolls by 120, each move from the last, and further drags
        // stay within range.
        panel.handleTouch(touch(0, 500), 300, 500);
        panel.handleTouch(touch(2, 380), 300, 380);
        assertEquals(120, panel.scrollOffset);
        panel.handleTouch(touch(2, 350), 300, 350);
        // The second move is measured from 380, not from 500: 30 more, so 150.
        assertEquals(150, panel.scrollOffset);
        // Another 250 would reach 400, so the offset stops at maxScroll, 300, and the up resets
        // touchStartY.
        panel.handleTouch(touch(1, 100), 300, 100);
        assertEquals(300, panel.scrollOffset);
        assertEquals(0, panel.touchStartY);
    }

    @Test
    public void fadeSpriteFadesInThenOut() {
        FadeSprite fade = new FadeSprite(bean);
        fade.setState(1);
        // The first update after setState(1) only switches into fading-in mode 4.
        fade.updateFade(40);
        assertEquals(4, fade.mode);
        int steps = 0;
        while (fade.mode == 4) {
            fade.updateFade(40);
            steps++;
        }
        assertEquals(13, steps);
        assertEquals(2, fade.mode);
        assertEquals(255, fade.alpha);
        // State 3 starts the fade-out in the same way, switching to mode 5 on the next update.
        fade.setState(3);
        fade.updateFade(40);
        assertEquals(5, fade.mode);
        // A long frame fades out by the fixed 25.
        fade.updateFade(1000);
        // 255 less 25.
        assertEquals(230, fade.alpha);
        while (fade.mode == 5) {
            fade.updateFade(40);
        }
        // The fade-out ends in mode 0 at alpha 0.
        assertEquals(0, fade.mode);
        assertEquals(0, fade.alpha);
    }

    @Test
    public void scrollListPicksRowsAndScrolls() {
        ScrollListPanel list = new ScrollListPanel(bean);
        // The list box starts at 40,40, is 560 high, and its rows are 112 high.
        list.setLayout(new int[]{40, 40, 420, 560}, 112);
        list.setState(1);
        for (int id = 1; id <= 8; id++) {
            ListEntry entry = new ListEntry();
            entry.id = id;
            entry.name = "P" + id;
            entry.avatar = Color.rgb(30 * id, 80, 200);
            list.items.put(id, entry);
        }
        list.updateMaxScroll();
        // Eight rows take 896, so 336 of them can be scrolled past.
        assertEquals(8 * 112 - 560, list.maxScroll);
        list.draw(new Canvas(Bitmap.createBitmap(2560, 1504, Bitmap.Config.ARGB_8888)));
        // A tap on the third row picks entry 3.
        int y = 40 + 112 * 2 + 50;
        // The down only marks the row; the up returns the entry.
        assertNull(list.onTouch(100, y, 0));
        assertEquals(3, list.onTouch(100, y, 1).id);
        // 3 is also the key that entry P3 was put under.
        assertEquals(3, list.findIndexByName("P3"));
        // A drag of 200 scrolls and drops the selection.
        list.onTouch(100, 500, 0);
        list.onTouch(100, 400, 2);
        // Moves of 100 and 100 add up to a 200 drag, so the up that follows picks nothing.
        list.onTouch(100, 300, 2);
        assertNull(list.onTouch(100, 300, 1));
        assertEquals(200, list.scrollBase);
        // The next tap on the same spot now lands two rows further down, though the finger slips.
        list.onTouch(100, 40 + 50, 0);
        assertEquals(2, list.selectedIndex);
        // A 10-unit slip keeps the selection, so the up still returns entry 3.
        list.onTouch(100, 40 + 60, 2);
        assertEquals(3, list.onTouch(100, 40 + 60, 1).id);
    }
}
