/*
 * Keeps four static x-ray filter switches, loads them once from a properties file in the game
 * directory's config folder, and writes them back there. ensureLoaded reads the file on its first
 * call only. save writes all four current values, and any read or write error is only logged.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.MetroManLives;

import net.minecraft.client.Minecraft;

/** What x-ray vision shows through walls: four toggles persisted in
 *  {@code config/metromanlives-client.properties}. All on by default. */
public final class XrayFilters {
    private XrayFilters() {}

    public static boolean ores = true;
    public static boolean players = true;
    public static boolean hostiles = true;
    public static boolean containers = true;

    private static boolean loaded;

    private static java.nio.file.Path file() {
        return Minecraft.m_91087_()
                .f_91069_
                .toPath()
                .resolve("config")
                .resolve("metromanlives-client.properties");
    }

    static void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is never retried on
        // later calls.
        loaded = true;
        java.nio.file.Path f = file();
        if (!java.nio.file.Files.exists(f)) return;
        java.util.Properties p = new java.util.Properties();
        try (java.io.Reader r = java.nio.file.Files.newBufferedReader(f)) {
            p.load(r);
            // Any value other than "true" (in any case) parses as false, so a mistyped value turns
            // that filter off. An absent key leaves it on.
            ores = Boolean.parseBoolean(p.getProperty("xray.ores", "true"));
            players = Boolean.parseBoolean(p.getProperty("xray.players", "true"));
            hostiles = Boolean.parseBoolean(p.getProperty("xray.hostiles", "true"));
            containers = Boolean.parseBoolean(p.getProperty("xray.containers", "true"));
        } catch (Exception e) {
            MetroManLives.LOGGER.warn("Couldn't read {}", f, e);
        }
    }

    static void save() {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("xray.ores", Boolean.toString(ores));
        p.setProperty("xray.players", Boolean.toString(players));
        p.setProperty("xray.hostiles", Boolean.toString(hostiles));
        p.setProperty("xray.containers", Boolean.toString(containers));
        java.nio.file.Path f = file();
        try {
            // Creates the config folder if it is absent. On failure, the in-memory switches stay
            // as they were.
            java.nio.file.Files.createDirectories(f.getParent());
            try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(f)) {
                p.store(w, "Metro Man Lives: what glows through walls with x-ray vision");
            }
        } catch (Exception e) {
            MetroManLives.LOGGER.warn("Couldn't save {}", f, e);
        }
    }
}
