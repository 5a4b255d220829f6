/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.torriza.sighthd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jswpac.chaochien.gcm.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.jswpac.chaochien.gcm.permission.JPUSH_MESSAGE";
    }
}
