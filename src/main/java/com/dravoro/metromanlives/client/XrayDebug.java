package com.dravoro.metromanlives.client;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/** Polls {@code <game dir>/metromanlives_xray_debug.txt} at most once a second for debug switches:
 *  {@code force=0|1}, {@code log=0|1}, {@code view=N}, {@code reload=TOKEN} and
 *  {@code shot=NAME}. */
final class XrayDebug {
    static boolean force;

    private XrayDebug() {}

    static boolean log;
    static int view;

    /**
     * The file is read at most once every 1000 ms; calls in between return at once.
     */
    static void refresh() {
        long now = System.currentTimeMillis();
        if (now - lastReadMs < 1000) return;
        lastReadMs = now;
        boolean newForce = false, newLog = false;
        int newView = 0;
        // A missing file resets every switch to off, 0 or empty, since the defaults are assigned
        // anyway; an unreadable one does the same but keeps the last reload token.
        String newShot = "", newReload = "";
        try {
            Path file = Minecraft.m_91087_()
                    .f_91069_
                    .toPath()
                    .resolve("metromanlives_xray_debug.txt");
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    line = line.trim();
                    if (line.startsWith("force=")) {
                        newForce = line.substring(6).trim().equals("1");
                    } else if (line.startsWith("log=")) {
                        newLog = line.substring(4).trim().equals("1");
                    } else if (line.startsWith("view=")) {
                        // A non-numeric view value counts as 0.
                        try {
                            newView = Integer.parseInt(line.substring(5).trim());
                        } catch (NumberFormatException e) {
                            newView = 0;
                        }
                    } else if (line.startsWith("reload=")) {
                        newReload = line.substring(7).trim();
                    } else if (line.startsWith("shot=")) {
                        newShot = line.substring(5).trim();
                    }
                }
            }
        } catch (Exception ignored) {
            newReload = reloadToken; // a failed read does not change the reload token
        }
        force = newForce;
        log = newLog;
        view = newView;
        shot = newShot;
        // The first read only records the current shot name, so a name left in the file from an
        // earlier launch takes no screenshot.
        if (lastShot == null) lastShot = newShot; // don't shoot whatever token ran last launch
        // A changed reload token (after the first read) triggers a client reload.
        if (reloadToken == null) reloadToken = newReload;
        else if (!newReload.equals(reloadToken)) {
            reloadToken = newReload;
            // Clearing or changing the reload line after the first read both count as a change and
            // trigger a reload.
            Minecraft.m_91087_().m_91391_();
        }
    }

    private static String reloadToken = null;

    /** Screenshot trigger: when the {@code shot=NAME} line changes, the next call saves
     *  a screenshot as NAME.png. */
    static String shot = "";

    private static String lastShot = null;

    static void maybeScreenshot() {
        // An empty name, or the same name as last time, takes no screenshot; a new name is saved
        // only once.
        if (shot.isEmpty() || shot.equals(lastShot)) return;
        lastShot = shot;
        Minecraft mc = Minecraft.m_91087_();
        Screenshot.m_92295_(
                mc.f_91069_,
                shot + ".png",
                mc.m_91385_(),
                component -> {});
    }

    private static long lastReadMs;
}
