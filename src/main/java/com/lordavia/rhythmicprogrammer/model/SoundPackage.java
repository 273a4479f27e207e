/*
 * Describes one sound package and, on request, loads its resource list from disk. loadPacketInfo
 * reads the res.info JSON file in the directory that CacheDirs.musicResDir gives for music_url,
 * parses it with Gson into a PacketInfo holding a version and an array of Packet entries, and
 * keeps it in soundPacketInfo. Until that call succeeds, soundPacketInfo is null. PacketInfo and
 * Packet have copy constructors, so a caller can edit a full copy of the list without touching the
 * loaded one.
 */
package com.lordavia.rhythmicprogrammer.model;

import com.google.gson.Gson;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 音频包, 包内资源信息从 res.info 读取
 */

public class SoundPackage implements Serializable {

    private int id;
    private int user_id;
    private String img;
    private String name;
    private String name_cn;
    private String name_tw;
    private int integral;
    private int isUnlock;
    private String music_url;

    /**
     * Set only by loadPacketInfo; both constructors leave it null, and toString prints it through
     * the default Object text, since PacketInfo has no toString of its own.
     */
    private PacketInfo soundPacketInfo;

    /**
     * Leaves user_id and integral at 0; use the nine-argument constructor when those are known.
     */
    public SoundPackage(int id, String img, String name, String name_cn, String name_tw, int isUnlock, String music_url) {
        this.id = id;
        this.img = img;
        this.name = name;
        this.name_cn = name_cn;
        this.name_tw = name_tw;
        this.isUnlock = isUnlock;
        this.music_url = music_url;
    }

    /**
     * Reads packetdir/res.info as UTF-8 and lets Gson fill a new object of the given type. A
     * missing file throws FileNotFoundException, and Gson parse errors are unchecked and also
     * reach the caller. The finally block closes both streams and only logs close failures, so a
     * close failure never replaces the result or the first exception.
     */
    private <T> T parseJsonFile(String packetdir, Class<T> type) throws FileNotFoundException, UnsupportedEncodingException {
        FileInputStream is = null;
        InputStreamReader isr = null;
        try {
            is = new FileInputStream(packetdir + File.separator + "res.info");
            isr = new InputStreamReader(is, "UTF-8");
            return new Gson().fromJson(isr, type);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.error("close InputStream error.", e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Logger.error("close InputStream error.", e);
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getIntegral() {
        return integral;
    }

    public int getIsUnlock() {
        return isUnlock;
    }

    public String getMusic_url() {
        return music_url;
    }

    public String getName() {
        return name;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_tw() {
        return name_tw;
    }

    public PacketInfo getSoundPacketInfo() {
        return soundPacketInfo;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * 把资源目录中的数据读取并转化
     */
    public void loadPacketInfo() throws Exception {
        // The field is assigned only after parsing returns, so a failure keeps whatever PacketInfo
        // was loaded before.
        this.soundPacketInfo = parseJsonFile(CacheDirs.musicResDir(getMusic_url()).getAbsolutePath(), PacketInfo.class);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setIsUnlock(int isUnlock) {
        this.isUnlock = isUnlock;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public void setName_tw(String name_tw) {
        this.name_tw = name_tw;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "SoundPackage{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", name_cn='" + name_cn + '\'' +
                ", name_tw='" + name_tw + '\'' +
                ", integral=" + integral +
                ", isUnlock=" + isUnlock +
                ", music_url='" + music_url + '\'' +
                ", soundPacketInfo=" + soundPacketInfo +
                '}';
    }

    /**
     * Sets every field except soundPacketInfo.
     */
    public SoundPackage(int id, int user_id, String img, String name, String name_cn, String name_tw, int integral, int isUnlock, String music_url) {
        this.id = id;
        this.user_id = user_id;
        this.img = img;
        this.name = name;
        this.name_cn = name_cn;
        this.name_tw = name_tw;
        this.integral = integral;
        this.isUnlock = isUnlock;
        this.music_url = music_url;
    }

    /**
     * 节拍包资源信息类
     */
    public static class PacketInfo implements Serializable {
        /**
         * 资源文件格式的版本号
         */
        private int version;

        /**
         * packet数据集
         */
        private Packet[] data;

        /**
         * Leaves version at 0 and data null until they are set.
         */
        public PacketInfo() {
        }

        public Packet[] getData() {
            return data;
        }

        public int getVersion() {
            return version;
        }

        public void setData(Packet[] data) {
            this.data = data;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Stores the given array itself without copying, exactly as setData does.
         */
        public void update(Packet[] packets) {
            this.data = packets;
        }

        /**
         * 深度拷贝
         *
         * @param packetInfo 被拷贝的PacketInfo
         */
        public PacketInfo(PacketInfo packetInfo) {
            // Builds a new array and a new Packet for each element, so changing a packet in the
            // copy leaves the source alone; the name and type strings are shared, and Java strings
            // are immutable. The source's data must not be null, or reading its length throws
            // NullPointerException; a null element does the same in Packet's copy constructor.
            this.version = packetInfo.version;
            this.data = new Packet[packetInfo.data.length];
            for (int i = 0; i < data.length; i++) {
                Packet packet = new Packet(packetInfo.data[i]);
                this.data[i] = packet;
            }
        }
    }

    public static class Packet implements Serializable {
        public Packet(String name, int playerPoolId,
                      String type) {
            this.name = name;
            this.playerPoolId = playerPoolId;
            this.type = type;
        }

        /**
         * Copies the three fields one by one; Packet has no other state, so this copy is complete.
         */
        public Packet(Packet packet) {
            this.name = packet.name;
            this.playerPoolId = packet.playerPoolId;
            this.type = packet.type;
        }

        public String getName() {
            return name;
        }

        public int getPlayerPoolId() {
            return playerPoolId;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlayerPoolId(int playerPoolId) {
            this.playerPoolId = playerPoolId;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * 节拍包类型说明
         */
        private String name;

        /**
         * 节拍播放器的ID
         */
        private int playerPoolId;

        /**
         * 节拍包类型
         */
        private String type;

        /**
         * playerPoolId is printed inside quotes like the strings, for example playerPoolId='3'.
         */
        @Override
        public String toString() {
            return "Packet{" +
                    "name='" + name + '\'' +
                    ", playerPoolId='" + playerPoolId + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
