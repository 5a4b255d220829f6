package com.util.rxbus;

/**
 * A message on the {@link RxBus}: a type code and an optional text.
 */
public class BusMessage {
    private int type;
    private String message;

    /**
     * With this constructor the message stays null.
     */
    public BusMessage(int type) {
        this.type = type;
    }

    public BusMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
