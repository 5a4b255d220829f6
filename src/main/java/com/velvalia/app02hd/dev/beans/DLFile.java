package com.velvalia.app02hd.dev.beans;

import java.io.File;

/**
 * A downloaded event video on the phone: its name ("<prefix>_<yyyyMMddHHmmss>") and full path.
 */
public class DLFile {
    private final File file;

    public DLFile(File file) {
        this.file = file;
    }

    /**
     * Only the last path segment, such as "<prefix>_<yyyyMMddHHmmss>"; getPath gives the whole
     * path.
     */
    public String getFileName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }
}
