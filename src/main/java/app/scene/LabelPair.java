package app.scene;

import java.io.Serializable;

/** One scoring row: its name, the text shown for it and its points. */
public class LabelPair implements Serializable {
    public String label;
    public String value;
    public int points;
}
