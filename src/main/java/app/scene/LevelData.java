package app.scene;

import java.io.Serializable;
import java.util.Vector;

/**
 * The table as one player is sent it, seats turned so the player's own seat is 0; hands that
 * are not shown hold -1 for each tile.
 */
public class LevelData implements Serializable {
    public int viewType;
    public int wallSize;
    public int windRound;
    public int[] seatWinds;
    public int dealerSeat;
    public int dealerStreak;
    public int turnSeat;
    public int[][] hands;
    public Move[][] melds;
    public int drawnTile;
    public int[][] flowers;
    public int[][] discards;
    public String[] names;
    public boolean[] readyFlags;
    public int[] dice;
    public int flowerSeat;
    public int currentTile;
    public boolean exposedKong;
    public Vector options;
    public Vector kongOptions;
    public Vector chiOptions;
    public EnemySpawn[] opponents;
    public boolean withFlowers;
    public PlayerState result;
}
