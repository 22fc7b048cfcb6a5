package app.scene;

import format.NumberFormatter;

import java.io.Serializable;
import java.util.Vector;

/** The round's result as the score panel shows it. */
public class PlayerState implements Serializable {
    /** Item names 0..32, as finishRound numbers them. */
    private static final String[] ITEM_LABELS = {
            "Dealer", "Robbing a kong", "Ready", "Self-drawn", "Concealed hand",
            "Concealed self-drawn", "All eight flowers", "Flower set", "Win on a replacement",
            "Last tile self-drawn", "Last tile by discard", "Single wait", "All melded self-drawn",
            "All melded", "All sequences", "Three concealed triplets", "Four concealed triplets",
            "Five concealed triplets", "All triplets", "One suit", "All honours",
            "One suit with honours", "Big four winds", "Small four winds", "Big three dragons",
            "Small three dragons", "East wind set", "South wind set", "West wind set",
            "North wind set", "Red dragon set", "Green dragon set", "White dragon set"};
    /** Points of items 0..32. */
    private static final int[] ITEM_POINTS = {
            1, 1, 1, 1, 1,
            3, 8, 2, 1,
            1, 1, 1, 1,
            2, 2, 2, 5,
            8, 4, 8, 16,
            4, 16, 8, 8,
            4, 1, 1, 1,
            1, 1, 1, 1};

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
    public int roundWind;
    /** What the dealer pays for the streak. */
    public int streakBonus;
    /** Tiles left in the wall at the win. */
    public int wallLeft;
    /** Sum of the items' points. */
    public int total;
    /** The winner's hand, for scoring only. */
    public transient Hand analysis;
    /** 0 the points suffix, 1 the streak item, 4 the round-wind flowers item. */
    public String[] labels = {" pts", "Dealer streak", "Winner", "Loser", "Round-wind flowers"};

    public void reset() {
        items = new Vector();
        flowers = new Vector();
        melds = new Vector();
        hand = new Vector();
        total = 0;
        streakBonus = 0;
        selfDrawn = false;
        winnerName = "";
        loserName = "";
        summary = "";
    }

    /** A row: label, points, and the points shown with the suffix. */
    public LabelPair makeItem(int points, String label) {
        LabelPair item = new LabelPair();
        item.label = label;
        item.points = points;
        item.value = NumberFormatter.format(points, labels[0]);
        return item;
    }

    /** Adds item n of the table. */
    public void addItem(int n) {
        items.add(makeItem(ITEM_POINTS[n], ITEM_LABELS[n]));
    }

    /** The dealer pays the streak: 1 with no streak, else streak + 1. */
    public void applyDealerStreak(int dealerStreak) {
        if (dealerStreak == 0) {
            streakBonus = 1;
            addItem(0);
        } else {
            streakBonus = dealerStreak + 1;
            items.add(makeItem(dealerStreak + 1, labels[1]));
        }
    }

    /** Counts a set by category and keeps wind and dragon set tiles. */
    public static void countSet(int[] categories, int tile, Vector windSets, Vector dragonSets) {
        categories[Move.category(tile)]++;
        if (tile >= 30 && tile <= 33) {
            windSets.add(Integer.valueOf(tile));
        } else if (tile >= 27 && tile <= 29) {
            dragonSets.add(Integer.valueOf(tile));
        }
    }
}
