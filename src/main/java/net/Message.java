package net;

import app.scene.LevelData;
import app.scene.Move;
import app.scene.Seat;

import java.io.Serializable;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One datagram. Types: 1 join, 2 leave or close, 3 lobby settings, 4 a table view, 5 a move.
 */
public class Message implements Serializable {
    public int type;
    /** The id the message is sent to. */
    public int target;
    public String name;
    public int avatar;
    public LevelData payload;
    public Move move;
    public ConcurrentSkipListMap<Integer, ListEntry> sessions;
    public boolean withFlowers;
    public boolean readyEnabled;
    public boolean allowKong;
    public int pointRate;
    public int countRate;
    public int roundCount;
    public int windRound;
    public int dealerStreak;
    public Seat[] seats;
}
