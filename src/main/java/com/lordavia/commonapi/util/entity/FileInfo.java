/*
 * Holds a content Uri with its display name and size; the size is kept as text, so any formatting
 * happens before setSize is called.
 */
package com.lordavia.commonapi.util.entity;

import android.net.Uri;

/**
 * The name and size of a content Uri's file.
 */
public class FileInfo {
    private Uri uri;
    private String name;
    private String size;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
