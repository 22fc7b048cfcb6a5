package app.scene;

import java.io.Serializable;

/** Who plays a seat. Status 1: a joined session; status 2: an empty seat the code plays. */
public class EnemySpawn implements Serializable {
    public String name;
    /** The player's colour, ARGB; -1 for an empty seat. */
    public int avatar = -1;
    public boolean active;
    public int status;
    public int playerId;
}
