/*
 * Receives each decoded message with the id MessageChannel assigned its sender.
 */
package net;

public interface GameListener {
    void onMessage(Message message, int senderId);
}
