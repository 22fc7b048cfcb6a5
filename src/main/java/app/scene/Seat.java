package app.scene;

import format.NumberFormatter;

import java.io.Serializable;

/** A seat's record across rounds: its wind, points, tally and weighted score. */
public class Seat implements Serializable {
    /** The seat's wind, 0 east to 3 north. */
    public int position;
    public int points;
    public int tally;
    public int score;

    /** The text shown for the seat: its score. */
    public String label() {
        return NumberFormatter.format(score, "");
    }
}
