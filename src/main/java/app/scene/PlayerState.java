package app.scene;

import java.io.Serializable;
import java.util.Vector;

/** The round's result as the score panel shows it. */
public class PlayerState implements Serializable {
    public int winnerWind;
    public String winnerName;
    public int loserWind;
    public String loserName;
    public boolean selfDrawn;
    public int winTile;
    public Vector flowers = new Vector();
    public Vector melds = new Vector();
    public Vector hand = new Vector();
    public Vector items = new Vector();
    public String summary = "";
}
