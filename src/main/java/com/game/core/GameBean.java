package com.game.core;

import android.os.Handler;

import app.scene.GameProgress;
import app.scene.Seat;
import image.ImageLoader;
import net.MessageChannel;
import net.UdpServer;
import render.DisplayScale;
import render.PaintStore;

/**
 * What the scenes and sprites share: the display scale, the image and paint stores, the network
 * endpoints, the table settings and the seats.
 */
public class GameBean {
    public DisplayScale displayScale;
    public ImageLoader imageLoader;
    public PaintStore paintStore;
    /** Runs on the main thread: 7 asks the scene to close, 8 finishes the activity. */
    public Handler handler;
    public MessageChannel channel;
    public UdpServer server;
    public SoundPlayer soundPlayer;
    /** A joined player's views from the host. */
    public GameProgress progress = new GameProgress();
    /** The scene to show: 6 the host's table, 2 leaving the game. */
    public int nextScene;
    public String playerName;
    /** The player's colour, ARGB. */
    public int playerColor;
    public boolean soundOn = true;
    public boolean withFlowers = true;
    public boolean readyEnabled = true;
    public boolean allowKong = true;
    public int pointRate = 10;
    public int countRate = 10;
    /** The dealer's wind. */
    public int roundCount;
    public int windRound;
    public int dealerStreak;
    /** The lobby's seat records, each with its wind. */
    public Seat[] seats = new Seat[4];

    public GameBean() {
        for (int k = 0; k < seats.length; k++) {
            seats[k] = new Seat();
            seats[k].position = k;
        }
    }
}
