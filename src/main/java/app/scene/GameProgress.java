package app.scene;

import java.util.concurrent.ConcurrentSkipListMap;

/** The views a joined player has been sent, by arrival, and the one shown. */
public class GameProgress {
    public final ConcurrentSkipListMap<Integer, LevelData> levels = new ConcurrentSkipListMap<>();
    /** The key the next view is stored under. */
    public int nextKey;
    /** The key of the view shown. */
    public int current;
    /** 1 while the shown view's animation runs. */
    public int busy;

    public LevelData currentLevel() {
        return levels.get(current);
    }
}
