package com.weltenia.smarthome.eventbus;

/**
 * Posted by the message detail when a request at a list position is answered: action 0 = refused,
 * 1 = agreed.
 */
public class MessageEvent {

    /**
     * The list position at the time of posting; it is stale if the list changed since.
     */
    private final int position;
    /**
     * 0 = refused, 1 = agreed.
     */
    private final int action;

    public MessageEvent(int position, int action) {
        this.position = position;
        this.action = action;
    }

    public int getPosition() {
        return position;
    }

    public int getAction() {
        return action;
    }
}
