/*
 * Draws a layered character panel when mode is 1: a base image, a stage overlay, a body image, any
 * marks, a head image and finally the name text. Callers set the public style fields and fill
 * marks, then call draw each frame. Every position is offsetX and offsetY plus an entry from a
 * GameConfig offset table. Marks live in a concurrent skip-list map, so they can be filled from
 * another thread while draw walks them in ascending key order.
 */
package app.game.view;

import android.graphics.Canvas;

import com.game.core.GameBean;

import config.GameConfig;
import render.TileRenderer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CharacterPanelSprite extends TileRenderer {
    public final ConcurrentSkipListMap marks;
    public String name;
    /**
     * Picks the stage overlay, and when the name is shown it also picks the row of
     * GameConfig.levelOffsets, so it must be a valid row there even if it is outside 0 to 3.
     */
    public int stage;
    public int bodyStyle;
    public int headStyle;
    public int nameLevel;

    //marks 保存标记索引和类型的有序映射 <K, V>
    public CharacterPanelSprite(GameBean gameBean) {
        super(gameBean);
        name = "1"; // name 默认为 "1"
        marks = new ConcurrentSkipListMap(); //创建跳表
    }

    //绘制角色面板
    public final void draw(Canvas canvas) {
        if (mode != 1) {
            return;
        }
        drawImage(canvas, 311, offsetX, offsetY); //面板底图
        if (stage == 0) {
            drawImage(canvas, 316, offsetX, offsetY); //阶段0面板
        } else if (stage == 1) {
            drawImage(canvas, 317, offsetX, offsetY); //阶段1面板
        } else if (stage == 2) {
            drawImage(canvas, 318, offsetX, offsetY); //阶段2面板
        } else if (stage == 3) {
            drawImage(canvas, 319, offsetX, offsetY); //阶段3面板
        }

        // Only the body layer is shifted by GameConfig.panelOffset; the same four images are
        // reused for marks below.
        if (bodyStyle == 0) {
            int[] offset = GameConfig.panelOffset; //绘制角色身体到面板上
            drawImage(canvas, 312, offsetX + offset[0], offsetY + offset[1]);
        } else if (bodyStyle == 1) {
            int[] offset = GameConfig.panelOffset;
            drawImage(canvas, 314, offsetX + offset[0], offsetY + offset[1]);
        } else if (bodyStyle == 2) {
            int[] offset = GameConfig.panelOffset;
            drawImage(canvas, 315, offsetX + offset[0], offsetY + offset[1]);
        } else if (bodyStyle == 3) {
            int[] offset = GameConfig.panelOffset;
            drawImage(canvas, 313, offsetX + offset[0], offsetY + offset[1]);
        }

        // Keys come out in ascending order, so marks with higher indexes cover lower ones;
        // ConcurrentSkipListMap's iterator does not throw on concurrent changes.
        Set markEntries = marks.entrySet(); //遍历所有标记图层
        Iterator iterator = markEntries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int index = ((Integer) entry.getKey()).intValue(); //图层索引 获取标记的偏移位置和类型
            int markType = ((Integer) entry.getValue()).intValue(); //图层类型
            int[][] markOffsets = GameConfig.markOffsets;
            // Each key must be a valid row of GameConfig.markOffsets; a mark type outside 0 to 3
            // draws nothing for that key.
            if (markType == 0) {
                drawImage(canvas, 312, offsetX + markOffsets[index][0], offsetY + markOffsets[index][1]);
            } else if (markType == 1) {
                drawImage(canvas, 314, offsetX + markOffsets[index][0], offsetY + markOffsets[index][1]);
            } else if (markType == 2) {
                drawImage(canvas, 315, offsetX + markOffsets[index][0], offsetY + markOffsets[index][1]);
            } else if (markType == 3) {
                drawImage(canvas, 313, offsetX + markOffsets[index][0], offsetY + markOffsets[index][1]);
            }
        }

        if (headStyle == 0) {
            drawImage(canvas, 320, offsetX, offsetY);
        } else if (headStyle == 1) {
            drawImage(canvas, 321, offsetX, offsetY);
        } else if (headStyle == 2) {
            drawImage(canvas, 322, offsetX, offsetY);
        } else if (headStyle == 3) {
            drawImage(canvas, 323, offsetX, offsetY);
        }

        // A nameLevel of 0 hides the name even when it is set; the text is painted twice at one
        // point, paint 16 first and paint 15 over it.
        if (name != null && nameLevel != 0) {
            int[][] offsets = GameConfig.levelOffsets;
            drawText(canvas, name, offsetX + offsets[stage][0], offsetY + offsets[stage][1], this.getPaint(16));
            drawText(canvas, name, offsetX + offsets[stage][0], offsetY + offsets[stage][1], this.getPaint(15));
        }
    }
}
