/*
 * Describes one drum sound in a rhythm pattern: its instrument Type, the id it received in a
 * player pool, the path of its audio file, and the playback stream id and volume. The nested Type
 * enum turns stored names such as TYPE_TOM2 back into instruments. After construction, only type,
 * stream id and volume can change. resRawId, butResId and playLoop have no setters and are not
 * assigned by the constructor, so they stay 0.
 */
package com.lordavia.rhythmicprogrammer.musicprocess;

import android.text.TextUtils;

/**
 * 存储显示结构元素的节奏乐倩信息
 */
public class ElectronicMusicElement {


    /**
     * Twelve instrument kinds; toType is the way back from their text names.
     */
    public static enum Type {
        TYPE_TOM3, TYPE_TOM2, TYPE_TOM1,//3个TOM
        TYPE_HIPHOP_CLOSEHH, TYPE_SNARE, TYPE_KICK,
        TYPE_RIDE,TYPE_CRASH,TYPE_OPENHH,
        TYPE_CABASE,TYPE_COWBELL,TYPE_CLAP;

        /**
         * Matching ignores case because the input is upper-cased first. Null or empty input yields
         * TYPE_TOM3, and any name that matches none of the checks, for example "snare2", falls
         * through to TYPE_CLAP.
         */
        public  static ElectronicMusicElement.Type toType(String s){//例如 TYPE_TOM2
            if(TextUtils.isEmpty(s)) return TYPE_TOM3;
            String upperName = s.toUpperCase();
            if (upperName.equals("TYPE_TOM2")) return TYPE_TOM2;
            if (upperName.equals("TYPE_TOM3")) return TYPE_TOM3;
            if (upperName.equals("TYPE_TOM1")) return TYPE_TOM1;
            if (upperName.equals("TYPE_HIPHOP_CLOSEHH")) return TYPE_HIPHOP_CLOSEHH;
            if (upperName.equals("TYPE_SNARE")) return TYPE_SNARE;
            if (upperName.equals("TYPE_KICK")) return TYPE_KICK;
            if (upperName.equals("TYPE_RIDE")) return TYPE_RIDE;
            if (upperName.equals("TYPE_CRASH")) return TYPE_CRASH;
            if (upperName.equals("TYPE_OPENHH")) return TYPE_OPENHH;
            if (upperName.equals("TYPE_CABASE")) return TYPE_CABASE;
            if (upperName.equals("TYPE_COWBELL")) return TYPE_COWBELL;
            // Reached both for TYPE_CLAP itself and for every unrecognised string.
            return TYPE_CLAP;

        }
    }

    private int resRawId;//元素的声音资源
    private ElectronicMusicElement.Type type;//乐器类型
    private int playerPoolId;
    /**
     * -1 marks that no stream id has been stored yet; setStreamID replaces it.
     */
    private int streamID=-1;//要播放的音频流的ID
    private int butResId;//按钮图标
    private int playLoop;//循环播放次数
    private String resResPath;//解析后需要有音频资源的路径
    private int volume=0;

    /**
     * Volume starts at 0 and streamID at -1, so a new element carries no playback state.
     */
    public ElectronicMusicElement(ElectronicMusicElement.Type type,int playerPoolId, String resResPath){
        this.type=type;
        this.playerPoolId=playerPoolId;
        this.resResPath=resResPath;
        this.volume=0;
    }

    public int getButResId() {
        return butResId;
    }

    public int getPlayLoop() {
        return playLoop;
    }

    public int getPlayerPoolId() {
        return playerPoolId;
    }

    public int getResRawId() {
        return resRawId;
    }

    public String getResResPath() {
        return resResPath;
    }

    public int getStreamID() {
        return streamID;
    }

    public int getVolume() {
        return volume;
    }

    public ElectronicMusicElement.Type getType() {
        return type;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public void setType(ElectronicMusicElement.Type type) {
        this.type = type;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "ElectronicMusicElement{" +
                "resRawId=" + resRawId +
                ", type=" + type +
                ", playerPoolId=" + playerPoolId +
                ", streamID=" + streamID +
                ", butResId=" + butResId +
                ", playLoop=" + playLoop +
                ", resResPath='" + resResPath + '\'' +
                ", volume=" + volume +
                '}';
    }
}
