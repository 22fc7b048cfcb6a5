package net;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's sender loop: writes what the channel holds pending to each id's last-seen address,
 * waiting on monitor for waitMillis between passes, until the server's socket closes or stopped is
 * set. Messages to an id with no address are dropped.
 */
public class SenderLoop implements Runnable {
    public final Object monitor;
    public final UdpServer server;
    public final long waitMillis;
    public volatile boolean stopped;

    public SenderLoop(Object monitor, UdpServer server, long waitMillis, boolean stopped) {
        this.monitor = monitor;
        this.server = server;
        this.waitMillis = waitMillis;
        this.stopped = stopped;
    }

    @Override
    public void run() {
        MessageChannel channel = server.channel;
        while (!stopped && server.udpSocket != null && !server.udpSocket.isClosed()) {
            for (Map.Entry<Integer, ConcurrentLinkedQueue<byte[]>> entry : channel.pending.entrySet()) {
                SocketAddress address = channel.lastSeen.get(entry.getKey());
                byte[] data;
                while ((data = entry.getValue().poll()) != null) {
                    if (address == null) {
                        continue;
                    }
                    try {
                        server.write(data, address);
                    } catch (IOException e) {
                        break;
                    }
                }
            }
            synchronized (monitor) {
                try {
                    monitor.wait(waitMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
