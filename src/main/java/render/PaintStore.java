package render;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The game's paint store: the bean, and paints by id.
 */
public class PaintStore {
    public final GameBean bean;
    public final ConcurrentSkipListMap<Integer, StyledPaint> paints = new ConcurrentSkipListMap<>();

    public PaintStore(GameBean bean) {
        this.bean = bean;
    }
}
