/*
 * Result codes for web login and enrollment outcomes, each paired with a fixed numeric value that
 * getType returns.
 */
package com.zenrelin;

public enum JswOmgWebFailEnum {
    SUCCESS(0L),
    WRONG_ID_OR_PASSWORD(1L),
    EXPIRED_ACCOUNT(2L),
    HTTP_FAIL(3L),
    ENROLLER_BY_USER(4L),
    ENROLLER_BY_OTHERS(5L),
    ENROLL_FAIL(6L),
    INVALID_DID(7L),
    FAIL(10000L);

    private final long type;

    private JswOmgWebFailEnum(long type)
    {
        this.type = type;
    }

    public long getType()
    {
        return this.type;
    }
}
