/*
 * Describes one music package with an id, three name variants, an icon link, a file link and three
 * int settings: want_integral, music_type and lock_way. Every member is a plain getter or setter,
 * so the meaning of these numbers is left to the code that reads them.
 */
package com.lordavia.rhythmicprogrammer.model;

public class MusicPackage {

    private int id;
    private String music_name;
    private String music_name_cn;
    private String music_name_tw;
    /**
     * Kept as a raw int; nothing here compares it with any balance or checks its sign.
     */
    private int want_integral;
    private int music_type;
    private String icon_link;
    private String file_link;
    /**
     * Stored without validation; the class defines no named values for it.
     */
    private int lock_way;

    public String getFile_link() {
        return file_link;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public int getId() {
        return id;
    }

    public int getLock_way() {
        return lock_way;
    }

    public String getMusic_name() {
        return music_name;
    }

    public String getMusic_name_cn() {
        return music_name_cn;
    }

    public String getMusic_name_tw() {
        return music_name_tw;
    }

    public int getMusic_type() {
        return music_type;
    }

    public int getWant_integral() {
        return want_integral;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public void setIcon_link(String icon_link) {
        this.icon_link = icon_link;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLock_way(int lock_way) {
        this.lock_way = lock_way;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public void setMusic_name_cn(String music_name_cn) {
        this.music_name_cn = music_name_cn;
    }

    public void setMusic_name_tw(String music_name_tw) {
        this.music_name_tw = music_name_tw;
    }

    public void setMusic_type(int music_type) {
        this.music_type = music_type;
    }

    public void setWant_integral(int want_integral) {
        this.want_integral = want_integral;
    }

    /**
     * Strings are quoted and ints are not, and a null link prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "MusicPackage{" +
                "id=" + id +
                ", music_name='" + music_name + '\'' +
                ", music_name_cn='" + music_name_cn + '\'' +
                ", music_name_tw='" + music_name_tw + '\'' +
                ", want_integral=" + want_integral +
                ", music_type=" + music_type +
                ", icon_link='" + icon_link + '\'' +
                ", file_link='" + file_link + '\'' +
                ", lock_way=" + lock_way +
                '}';
    }
}
