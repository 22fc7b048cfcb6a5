/*
 * Paints a full-screen overlay whose alpha updateFade steps toward opaque or clear on each call,
 * using the elapsed time passed in.
 */
package app.game.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import render.DisplayScale;
import render.TileRenderer;

public class FadeSprite extends TileRenderer {
    public int alpha;

    public GameBean bean;

    public FadeSprite(GameBean gameBean) {
        super(gameBean);
        this.bean = gameBean;
    }

    public void draw(Canvas canvas) {
        // Mode 0, reached after a finished fade-out, draws nothing.
        if(mode == 1 || mode == 4 || mode == 3 || mode == 5 || mode == 2) {
            Paint paint = getPaint(26);
            paint.setAlpha(alpha);
            DisplayScale displayScale = bean.displayScale;
            canvas.save();
            canvas.drawRect(0.0F, 0.0F, displayScale.width, displayScale.height, paint);
            canvas.restore();
        }
    }

    // 1 -> 4: fade in until opaque, then 2; 3 -> 5: fade out until clear, then 0
    public void updateFade(long gameTime)
    {
        if(mode == 1)
        {
            alpha = 0;
            mode = 4;
        }
        else if(mode == 4)
        {
            // Alpha rises by half the elapsed time with no cap on the step: at 40 per call it
            // gains 20, passes 255 on the thirteenth call and is clamped.
            alpha += (int) (gameTime / 2L);
            if(alpha > 255)
            {
                alpha = 255;
                mode = 2;
            }
        }
        else if(mode == 3)
        {
            alpha = 255;
            mode = 5;
        }
        else if(mode == 5)
        {
            // Once gameTime exceeds 255 the fade-out step is held at 25, where half of it would
            // remove more than 127 in one call.
            if(gameTime > 255L)
                alpha -= 25;
            else
                alpha -= (int) (gameTime / 2L);
            if(alpha < 0)
            {
                alpha = 0;
                mode = 0;
            }
        }
        else if(mode == 2)
            alpha = 255;
    }

    public FadeSprite(GameBean gameBean, int kind) {
        super(gameBean);
        this.bean = gameBean;
    }
}
