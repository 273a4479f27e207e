/*
 * Holds one example entry: an id, three name strings kept side by side with no suffix, a cn suffix
 * and a tw suffix, and a file link. It is built through its single five-argument constructor, and
 * the class never chooses which name to show.
 */
package com.lordavia.rhythmicprogrammer.model;

public class MusicExample {
    private int id;
    private String exmple_name;
    private String exmple_name_cn;
    private String exmple_name_tw;
    private String file_link;

    /**
     * Takes every field at once; there is no no-argument constructor, and values are stored as
     * given, nulls included.
     */
    public MusicExample(int id, String exmple_name, String exmple_name_cn, String exmple_name_tw, String file_link) {
        this.id = id;
        this.exmple_name = exmple_name;
        this.exmple_name_cn = exmple_name_cn;
        this.exmple_name_tw = exmple_name_tw;
        this.file_link = file_link;
    }

    public String getExmple_name() {
        return exmple_name;
    }

    public String getExmple_name_cn() {
        return exmple_name_cn;
    }

    public String getExmple_name_tw() {
        return exmple_name_tw;
    }

    public String getFile_link() {
        return file_link;
    }

    public int getId() {
        return id;
    }

    public void setExmple_name(String exmple_name) {
        this.exmple_name = exmple_name;
    }

    public void setExmple_name_cn(String exmple_name_cn) {
        this.exmple_name_cn = exmple_name_cn;
    }

    public void setExmple_name_tw(String exmple_name_tw) {
        this.exmple_name_tw = exmple_name_tw;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public void setId(int id) {
        this.id = id;
    }
}
