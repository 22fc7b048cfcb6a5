package render;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * A screen of the game. The view calls initScene once, then update, tick and draw each frame;
 * touches come in layout units.
 */
public abstract class BaseScene {
    public final GameBean bean;

    public BaseScene(GameBean bean) {
        this.bean = bean;
    }

    public abstract void initScene();

    public abstract void update();

    public abstract void tick(long elapsed);

    public abstract void draw(Canvas canvas);

    public abstract void onTouch(float x, float y, MotionEvent event);

    /** The back key. */
    public abstract void requestEnd();

    /** What bean.handler is sent, e.g. 7. */
    public abstract void handleCommand(int command);

    /** The activity stops. */
    public abstract void stopGame();
}
