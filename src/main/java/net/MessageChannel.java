package net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The session: who is in it, each id's last address and what waits to be sent to each id. A
 * message is one datagram, its object serialized.
 */
public class MessageChannel {
    public ConcurrentSkipListMap<Integer, ListEntry> sessions = new ConcurrentSkipListMap<>();
    public final ConcurrentSkipListMap<Integer, ConcurrentLinkedQueue<byte[]>> pending = new ConcurrentSkipListMap<>();
    public final ConcurrentSkipListMap<Integer, SocketAddress> lastSeen = new ConcurrentSkipListMap<>();
    public GameListener listener;
    public boolean opened;

    public void open() {
        opened = true;
    }

    /** Queues the message for message.target; the sender loop writes it to that id's address. */
    public void send(Message message) {
        byte[] data = encode(message);
        pending.computeIfAbsent(message.target, id -> new ConcurrentLinkedQueue<>()).add(data);
    }

    /** A datagram from address: the address keeps its id (a new one gets the next free id from 2). */
    public void receive(byte[] data, SocketAddress address) {
        GameListener target = listener;
        Message message = decode(data);
        if (!opened || target == null || message == null) {
            return;
        }
        int senderId = -1;
        for (Map.Entry<Integer, SocketAddress> entry : lastSeen.entrySet()) {
            if (entry.getValue().equals(address)) {
                senderId = entry.getKey();
            }
        }
        if (senderId == -1) {
            senderId = 2;
            while (lastSeen.containsKey(senderId) || sessions.containsKey(senderId)) {
                senderId++;
            }
            lastSeen.put(senderId, address);
        }
        target.onMessage(message, senderId);
    }

    /** Ends the session. */
    public void close() {
        opened = false;
        listener = null;
        sessions.clear();
        pending.clear();
        lastSeen.clear();
    }

    public static byte[] encode(Message message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Message decode(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Message) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
