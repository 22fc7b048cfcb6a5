package net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * The device's UDP endpoint. run() receives datagrams and hands each to the channel on the main
 * thread; handler message 3 stops the receiving; close() closes the socket, which ends both
 * this loop and the sender loop and frees the port.
 */
public class UdpServer implements Runnable {
    /** The port a host's lobby and table listen on. */
    public static final int HOST_PORT = 19909;

    public final MessageChannel channel;
    public DatagramSocket udpSocket;
    public volatile boolean receiving;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            if (message.what == 3) {
                receiving = false;
            }
        }
    };

    public UdpServer(MessageChannel channel) {
        this.channel = channel;
    }

    /** Readies a bound socket for one datagram per message. */
    public void prepareSocket() throws IOException {
        udpSocket.setReceiveBufferSize(1 << 18);
        receiving = true;
    }

    @Override
    public void run() {
        DatagramSocket socket = udpSocket;
        byte[] buffer = new byte[65535];
        while (socket != null && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            if (receiving) {
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                SocketAddress address = packet.getSocketAddress();
                handler.post(() -> channel.receive(data, address));
            }
        }
    }

    /** Writes one datagram to address. */
    public void write(byte[] data, SocketAddress address) throws IOException {
        udpSocket.send(new DatagramPacket(data, data.length, address));
    }

    public void close() {
        receiving = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
    }
}
