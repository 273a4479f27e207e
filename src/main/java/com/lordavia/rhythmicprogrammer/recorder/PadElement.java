/*
 * Holds one drum pad's sound: the SoundPool sample id it was loaded as, its file path, its pad
 * type, the stored volume and the id of the stream now playing. PadPlayer creates one per packet
 * in loadPads, then reads and updates its stream id and volume as pads are played and stopped. The
 * nested enum maps packet type strings to pad kinds.
 */
package com.lordavia.rhythmicprogrammer.recorder;

import android.text.TextUtils;

public class PadElement {
    private int playerPoolId; //在SoundPool中加载后对应的sampleId
    /**
     * -1 means no stream is playing. PadPlayer stops the previous stream before replaying a pad
     * and resets this to -1 when the pad is stopped.
     */
    private int streamId = -1; //该条音乐在SoundPool中对应的streamId
    /**
     * Keeps its default 0 for elements built by the constructor, so PadPlayer's looping test
     * playLoop == -1 is false for them.
     */
    private int playLoop; //播放循环量

    /**
     * PadPlayer records this id in place of resPath only when resPath is empty.
     */
    private int resRawId; //raw或drawable中的资源id
    private String resPath; //资源路径

    private int butResId; //按钮id
    /**
     * Starts at 0. PadPlayer.setPadVolume stores values here, while playPad takes its volume as an
     * argument instead of reading this field.
     */
    private int volume; //播放音量
    private PadType type;


    public enum PadType{
        TYPE_TOM3,
        TYPE_TOM2,
        TYPE_TOM1,
        TYPE_HIPHOP_CLOSEHH,
        TYPE_SNARE,
        TYPE_KICK,
        TYPE_RIDE,
        TYPE_CRASH,
        TYPE_OPENHH,
        TYPE_CABASE,
        TYPE_COWBELL,
        TYPE_CLAP;

        /**
         * Matching ignores case. A null or empty name gives TYPE_TOM3, and any unknown name, such
         * as "bongo", falls through to TYPE_CLAP.
         */
        public static PadType fromName(String name) {
            if (TextUtils.isEmpty(name)) {
                return TYPE_TOM3;
            }
            String upperName = name.toUpperCase();
            if (upperName.equals(TYPE_TOM2.name())) {
                return TYPE_TOM2;
            } else if (upperName.equals(TYPE_TOM3.name())) {
                return TYPE_TOM3;
            } else if (upperName.equals(TYPE_TOM1.name())) {
                return TYPE_TOM1;
            } else if (upperName.equals(TYPE_HIPHOP_CLOSEHH.name())) {
                return TYPE_HIPHOP_CLOSEHH;
            } else if (upperName.equals(TYPE_SNARE.name())) {
                return TYPE_SNARE;
            } else if (upperName.equals(TYPE_KICK.name())) {
                return TYPE_KICK;
            } else if (upperName.equals(TYPE_RIDE.name())) {
                return TYPE_RIDE;
            } else if (upperName.equals(TYPE_CRASH.name())) {
                return TYPE_CRASH;
            } else if (upperName.equals(TYPE_OPENHH.name())) {
                return TYPE_OPENHH;
            } else if (upperName.equals(TYPE_CABASE.name())) {
                return TYPE_CABASE;
            } else if (upperName.equals(TYPE_COWBELL.name())) {
                return TYPE_COWBELL;
            } else {
                return TYPE_CLAP;
            }
        }
    }

    /**
     * playerPoolId receives the SoundPool sample id returned by load, not the packet's own pool
     * id; PadPlayer keys its pads map by the packet id instead.
     */
    public PadElement(PadType type, int playerPoolId, String resPath) {
        this.type = type;
        this.playerPoolId = playerPoolId;
        this.resPath = resPath;
        this.volume = 0;
    }

    public void setType(PadType type) {
        this.type = type;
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

    public String getResPath() {
        return resPath;
    }

    public int getStreamId() {
        return streamId;
    }

    public PadType getType() {
        return type;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "ElectronicMusicElement{" +
                "resRawId=" + resRawId +
                ", type=" + type +
                ", playerPoolId=" + playerPoolId +
                ", streamID=" + streamId +
                ", butResId=" + butResId +
                ", playLoop=" + playLoop +
                ", resResPath='" + resPath + '\'' +
                ", volume=" + volume +
                '}';
    }

    public int getButResId() {
        return butResId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
