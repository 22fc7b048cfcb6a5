package com.game.wifimahjong;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.game.core.GameBean;
import com.game.core.SoundPlayer;
import com.google.android.gms.internal.ads.Gk;

import app.scene.GameScreen;
import app.scene.MahjongScene;
import image.ImageLoader;
import net.MessageChannel;
import net.UdpServer;
import render.BaseScene;
import render.DisplayScale;

/**
 * The start: makes the GameBean and what it holds, and shows the scenes in a GameView. It starts
 * in the host lobby. Extras: "name" and "color" (ARGB) for the player.
 */
public class GameActivity extends Activity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_COLOR = "color";

    public GameBean bean;
    public GameView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        bean = new GameBean();
        bean.displayScale = new DisplayScale(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        bean.imageLoader = new ImageLoader(getResources(), bean.displayScale);
        bean.paintStore = new Gk(bean);
        bean.handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 7) {
                view.scene.handleCommand(7);
            } else if (message.what == 8) {
                finish();
            }
            return true;
        });
        bean.channel = new MessageChannel();
        bean.server = new UdpServer(bean.channel);
        bean.soundPlayer = new SoundPlayer(this, bean);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        bean.playerName = name != null ? name : "Player";
        bean.playerLevel = getIntent().getIntExtra(EXTRA_COLOR, Color.rgb(70, 130, 180));
        view = new GameView(this, bean);
        setContentView(view);
        view.show(0, new GameScreen(bean));
        view.start();
    }

    /** Called by the view when bean.nextScene changes: 6 the host's table, 2 leaves the game. */
    public void showScene(int number) {
        if (number == 6) {
            MahjongScene table = new MahjongScene(bean);
            // Phase 0 takes the lobby's settings and seats.
            table.needsReload = true;
            view.show(6, table);
        } else if (number == 2) {
            view.stop();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        view.scene.requestEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseScene scene = view.scene;
        scene.stopGame();
    }

    @Override
    protected void onDestroy() {
        view.stop();
        bean.server.exitScene();
        super.onDestroy();
    }
}
