package com.game.core;

import android.content.Context;
import android.media.SoundPool;

import com.game.wifimahjong.R;

/**
 * Plays the game's sounds by id through a SoundPool, only while bean.soundOn: 1 dice, 2 a tile
 * dealt or drawn, 3 flower, 4 chow, 5 pong, 6 kong, 7 win, 8 ready, 9 drawn game, 10 self-drawn
 * win, 11 to 15 a discarded tile (three suits, dragons, winds).
 */
public class SoundPlayer {
    public static final int[] RESOURCES = {0, R.raw.sound_roll, R.raw.sound_tile, R.raw.sound_flower, R.raw.sound_chow,
            R.raw.sound_pong, R.raw.sound_kong, R.raw.sound_win, R.raw.sound_ready, R.raw.sound_drawn, R.raw.sound_self_drawn,
            R.raw.sound_dots, R.raw.sound_bamboo, R.raw.sound_characters, R.raw.sound_dragon, R.raw.sound_wind};

    public final GameBean bean;
    public final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
    public final int[] sounds = new int[RESOURCES.length];

    public SoundPlayer(Context context, GameBean bean) {
        this.bean = bean;
        for (int id = 1; id < RESOURCES.length; id++) {
            sounds[id] = pool.load(context, RESOURCES[id], 1);
        }
    }

    public void play(int id) {
        if (bean.soundOn) {
            pool.play(sounds[id], 1, 1, 1, 0, 1);
        }
    }
}
