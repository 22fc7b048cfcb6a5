package com.game.wifimahjong;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.game.core.GameBean;
import com.game.core.SoundPlayer;

import app.scene.GameScene;
import app.scene.GameScreen;
import app.scene.MahjongScene;
import image.ImageLoader;
import messaging.MessageFactory;
import net.GameListener;
import net.Message;
import net.MessageChannel;
import net.SenderLoop;
import net.UdpServer;
import render.DisplayScale;
import render.PaintStore;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The start: makes the GameBean and what it holds, and shows the scenes in a GameView. It starts
 * in the host lobby; with a "host" address it joins that host's table instead. Extras: "name"
 * and "color" (ARGB) for the player.
 */
public class GameActivity extends Activity implements GameListener {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_COLOR = "color";
    public static final String EXTRA_HOST = "host";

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
        bean.paintStore = new PaintStore(bean);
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
        bean.playerColor = getIntent().getIntExtra(EXTRA_COLOR, Color.rgb(70, 130, 180));
        view = new GameView(this, bean);
        setContentView(view);
        String host = getIntent().getStringExtra(EXTRA_HOST);
        if (host == null) {
            view.show(0, new GameScreen(bean));
        } else {
            join(host);
        }
        view.start();
    }

    /** Opens this device's endpoint on a free port and asks the host (id 1) to join. */
    public void join(String host) {
        UdpServer server = bean.server;
        try {
            server.udpSocket = new DatagramSocket(0);
            server.prepareSocket();
        } catch (IOException e) {
            finish();
            return;
        }
        new Thread(server).start();
        new Thread(new SenderLoop(server, server, 15, false)).start();
        bean.channel.lastSeen.put(1, new InetSocketAddress(host, UdpServer.HOST_PORT));
        bean.channel.listener = this;
        bean.channel.open();
        Message message = MessageFactory.create(1);
        message.target = 1;
        message.name = bean.playerName;
        message.avatar = bean.playerColor;
        bean.channel.send(message);
    }

    /**
     * Join mode: the host's first view shows the table, which takes this and later messages; the
     * host closing its lobby before that ends the game, as the back key does.
     */
    @Override
    public void onMessage(Message message, int senderId) {
        if (senderId == 1 && message.type == 4) {
            GameScene table = new GameScene(bean);
            view.show(0, table);
            table.onMessage(message, senderId);
        } else if (senderId == 1 && message.type == 2) {
            finish();
        }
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
        if (view.scene != null) {
            view.scene.requestEnd();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (view.scene != null) {
            view.scene.stopGame();
        }
    }

    @Override
    protected void onDestroy() {
        view.stop();
        bean.server.close();
        super.onDestroy();
    }
}
