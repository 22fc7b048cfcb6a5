package com.game.wifimahjong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import net.Message;
import net.MessageChannel;
import render.TileRenderer;

/** Drives the game as a user does: starts it, runs frames, touches, and talks over loopback. */
final class Play {
    private Play() {
    }

    static ActivityController<GameActivity> start(Intent intent) {
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /** Runs n frames of the loop, with what the network handed to the main thread. */
    static void frames(GameActivity activity, int n) {
        for (int k = 0; k < n; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.view.step(GameView.FRAME_MILLIS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(GameActivity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a sprite to layout point x, y. */
    static void drag(GameActivity activity, TileRenderer sprite, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, sprite.offsetX + 30, sprite.offsetY + 30);
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** The tiles, sorted, as a hand holds them. */
    static Vector<Integer> tiles(int... tiles) {
        Vector<Integer> vector = new Vector<>();
        for (int tile : tiles) {
            vector.add(tile);
        }
        Collections.sort(vector);
        return vector;
    }

    /** A press and release at layout point x, y, then a frame. */
    static void tap(GameActivity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        frames(activity, 1);
    }

    /** Runs frames until the condition holds, for at most five seconds. */
    static void until(GameActivity activity, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            frames(activity, 1);
        }
    }

    /** A player's socket on 127.0.0.1 talking to the host's port. */
    static final class Client implements AutoCloseable {
        final DatagramSocket socket;
        final InetSocketAddress host;

        Client(int hostPort) throws IOException {
            socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            socket.setSoTimeout(100);
            host = new InetSocketAddress("127.0.0.1", hostPort);
        }

        void send(Message message) throws IOException {
            byte[] data = MessageChannel.encode(message);
            socket.send(new DatagramPacket(data, data.length, host));
        }

        /** The next message of the given type, running the host's frames while waiting. */
        Message receive(GameActivity activity, int type) throws Exception {
            long end = System.currentTimeMillis() + 5000;
            byte[] buffer = new byte[65535];
            while (System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    frames(activity, 1);
                    continue;
                }
                byte[] data = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
                Message message = MessageChannel.decode(data);
                if (message.type == type) {
                    return message;
                }
            }
            throw new AssertionError("no message of type " + type);
        }

        /** Drops what was sent so far. */
        void drain() throws IOException {
            byte[] buffer = new byte[65535];
            try {
                while (true) {
                    socket.receive(new DatagramPacket(buffer, buffer.length));
                }
            } catch (SocketTimeoutException e) {
                return;
            }
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
