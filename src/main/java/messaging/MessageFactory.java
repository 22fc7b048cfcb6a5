/*
 * Makes a new Message with only its type set; other fields keep defaults.
 */
package messaging;

import net.Message;

public final class MessageFactory {
    private MessageFactory() {
    }

    public static Message create(int type) {
        Message message = new Message();
        message.type = type;
        return message;
    }
}
