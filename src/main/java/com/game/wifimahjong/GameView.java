package com.game.wifimahjong;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.game.core.GameBean;

import render.BaseScene;

/**
 * Runs the scene loop about 25 times a second: update, tick with the elapsed milliseconds, then a
 * redraw. Touches reach the scene in layout units.
 */
public class GameView extends View {
    public static final long FRAME_MILLIS = 40;

    public final GameActivity activity;
    public final GameBean bean;
    public BaseScene scene;
    /** The bean.nextScene value the shown scene belongs to. */
    public int sceneNumber;
    public boolean running;
    private long lastFrame;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            step(now - lastFrame);
            lastFrame = now;
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public GameView(GameActivity activity, GameBean bean) {
        super(activity);
        this.activity = activity;
        this.bean = bean;
    }

    public void show(int number, BaseScene next) {
        sceneNumber = number;
        bean.nextScene = number;
        next.initScene();
        scene = next;
    }

    public void start() {
        running = true;
        lastFrame = SystemClock.uptimeMillis();
        postDelayed(loop, FRAME_MILLIS);
    }

    public void stop() {
        running = false;
        removeCallbacks(loop);
    }

    /** One frame; none while a joining player waits for the host's first view. */
    public void step(long elapsed) {
        if (scene == null) {
            return;
        }
        scene.update();
        scene.tick(elapsed);
        if (bean.nextScene != sceneNumber) {
            sceneNumber = bean.nextScene;
            activity.showScene(sceneNumber);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scene != null) {
            scene.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scene != null) {
            scene.onTouch(event.getX() / bean.displayScale.scaleX, event.getY() / bean.displayScale.scaleY, event);
        }
        return true;
    }
}
