package com.velvalia.app02hd.fragment.beans;

/**
 * One tile of a grid menu: its text and its picture.
 */
public class MeSection {
    /**
     * Read directly as a field; only the picture has a getter.
     */
    public String t;
    private int resID;

    public MeSection(String t, int resID) {
        this.t = t;
        this.resID = resID;
    }

    public int getResID() {
        return resID;
    }
}
