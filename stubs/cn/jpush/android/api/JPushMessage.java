/*
 * Stand-in for the JPush client's JPushMessage: the result of a tag, alias or mobile-number
 * operation as the client reports it (its sequence number and error code, 0 for success).
 */
package cn.jpush.android.api;

public class JPushMessage {
    private final int sequence;
    private final int errorCode;

    public JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
