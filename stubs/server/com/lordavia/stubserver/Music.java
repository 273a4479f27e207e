package com.lordavia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server's online music library: styles, their tracks page by page, search, and
 * each track's placeholder audio (a short tone of its own pitch, as WAV) and cover (a plain
 * colour, as PNG) under /music/. Part of the STAND-IN server (see StubServer).
 */
class Music {
    static final int PAGE_SIZE = 10;
    static final String[] STYLES = {"流行", "摇滚", "电子"};
    static final String[] WORDS = {"Amber", "Blue", "Copper", "Dawn", "Echo", "Fever", "Glass", "Harbor", "Indigo",
            "Jade", "Kite", "Lunar", "Maple", "Neon", "Orbit", "Pulse", "Quartz", "River", "Silver", "Tide", "夏日", "晚风"};

    final List<Map<String, Object>> tracks = new ArrayList<>();

    Music() {
        for (int s = 0; s < STYLES.length; s++) {
            for (int i = 0; i < WORDS.length; i++) {
                Map<String, Object> track = new LinkedHashMap<>();
                String id = "s" + s + "t" + i;
                track.put("id", id);
                track.put("style", STYLES[s]);
                track.put("title", WORDS[i] + " " + (s == 0 ? "Song" : s == 1 ? "Riff" : "Loop"));
                track.put("artist", "Band " + (char) ('A' + (i + s) % 5));
                track.put("album", STYLES[s] + " " + (i / 8 + 1));
                track.put("duration", 4);
                track.put("src", "/music/" + id + ".wav");
                track.put("cover", "/music/" + id + ".png");
                tracks.add(track);
            }
        }
    }

    static List<Map<String, Object>> styles() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String style : STYLES) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("style", style);
            list.add(item);
        }
        return list;
    }

    List<Map<String, Object>> page(String base, String style, int pageIndex) {
        List<Map<String, Object>> ofStyle = new ArrayList<>();
        for (Map<String, Object> track : tracks) {
            if (track.get("style").equals(style)) {
                ofStyle.add(track);
            }
        }
        int from = Math.max(0, pageIndex) * PAGE_SIZE;
        return withUrls(base, ofStyle.subList(Math.min(from, ofStyle.size()), Math.min(from + PAGE_SIZE, ofStyle.size())));
    }

    List<Map<String, Object>> search(String base, String keyword) {
        List<Map<String, Object>> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        for (Map<String, Object> track : tracks) {
            if (!key.isEmpty() && (((String) track.get("title")).toLowerCase(Locale.ROOT).contains(key)
                    || ((String) track.get("artist")).toLowerCase(Locale.ROOT).contains(key))) {
                found.add(track);
            }
        }
        return withUrls(base, found);
    }

    private static List<Map<String, Object>> withUrls(String base, List<Map<String, Object>> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> track : list) {
            Map<String, Object> copy = new LinkedHashMap<>(track);
            copy.put("src", base + track.get("src"));
            copy.put("cover", base + track.get("cover"));
            result.add(copy);
        }
        return result;
    }

    void serve(HttpExchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        int index = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).get("id").equals(dot < 0 ? name : name.substring(0, dot))) {
                index = i;
            }
        }
        if (index < 0) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (name.endsWith(".wav")) {
            StubServer.send(exchange, 200, "audio/wav", tone(220 * Math.pow(2, index % 24 / 12.0), 4));
        } else {
            StubServer.send(exchange, 200, "image/png", cover(Color.getHSBColor(index / (float) tracks.size(), 0.6f, 0.8f)));
        }
    }

    static byte[] tone(double frequency, int seconds) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return wav.array();
    }

    static byte[] cover(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
