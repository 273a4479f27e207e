package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's sound packs and example patterns. Packs 1-8 ship with the app (assets);
 * the others live in the object store. Part of the STAND-IN server (see StubServer).
 */
class Catalog {
    final List<Map<String, Object>> packs = new ArrayList<>();
    final List<Map<String, Object>> examples = new ArrayList<>();

    Catalog() {
        asset(1, "Jazz", "爵士", "爵士", 0, "jazz.png", "knight.zip");
        asset(2, "Dance", "舞曲", "舞曲", 100, "dance.png", "dance.zip");
        asset(3, "Hip-Hop", "嘻哈", "嘻哈", 100, "hiphop.png", "hiphop.zip");
        asset(4, "Percussion", "非洲鼓", "非洲鼓", 100, "percussion.png", "percussion.zip");
        asset(5, "Rock", "摇滚", "搖滾", 100, "rock.png", "rock.zip");
        asset(6, "Kikaz", "Kikaz", "Kikaz", 100, "kikaz_img.png", "kikaz.zip");
        asset(7, "Invader", "Invader", "Invader", 100, "invader_img.png", "invader.zip");
        asset(8, "EDM", "EDM", "EDM", 100, "edm_img.png", "edm.zip");
        pack(9, "Trap", "陷阱", "陷阱", 150, "packs/trap.png", "packs/trap.zip");
        pack(10, "Lo-Fi", "低保真", "低保真", 200, "packs/lofi.png", "packs/lofi.zip");
        example(1, "Machine Core", "机器内核", "機器內核", "file:///android_asset/demo00.json");
        example(2, "Night Drive", "夜间驾驶", "夜間駕駛", "examples/night_drive.json");
    }

    private void asset(int id, String name, String cn, String tw, int cost, String image, String zip) {
        pack(id, name, cn, tw, cost, "file:///android_asset/" + image, "file:///android_asset/" + zip);
    }

    private void pack(int id, String name, String cn, String tw, int cost, String icon, String file) {
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("id", id);
        pack.put("music_name", name);
        pack.put("music_name_cn", cn);
        pack.put("music_name_tw", tw);
        pack.put("want_integral", cost);
        pack.put("music_type", 0);
        pack.put("icon_link", icon);
        pack.put("file_link", file);
        packs.add(pack);
    }

    private void example(int id, String name, String cn, String tw, String file) {
        Map<String, Object> example = new LinkedHashMap<>();
        example.put("id", id);
        example.put("exmple_name", name);
        example.put("exmple_name_cn", cn);
        example.put("exmple_name_tw", tw);
        example.put("file_link", file);
        examples.add(example);
    }

    Map<String, Object> pack(int id) {
        for (Map<String, Object> pack : packs) {
            if ((Integer) pack.get("id") == id) {
                return pack;
            }
        }
        return null;
    }

    /**
     * A page of packs; lock_way is 1 for packs the asking user has unlocked.
     */
    List<Map<String, Object>> packages(int page, int num, StubServer.Account account) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * num); i < packs.size() && result.size() < num; i++) {
            Map<String, Object> pack = new LinkedHashMap<>(packs.get(i));
            pack.put("lock_way", account != null && account.unlockedPacks.contains(pack.get("id")) ? 1 : 0);
            result.add(pack);
        }
        return result;
    }

    List<Map<String, Object>> examples(int page) {
        int size = 20;
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < examples.size() && result.size() < size; i++) {
            result.add(examples.get(i));
        }
        return result;
    }

    List<Map<String, Object>> userSounds(StubServer.Account account) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int id : account.unlockedPacks) {
            Map<String, Object> sound = new LinkedHashMap<>();
            sound.put("id", id);
            sound.put("e_user_id", account.id);
            sound.put("sound_package_id", id);
            sound.put("lock_way", "1");
            result.add(sound);
        }
        return result;
    }
}
