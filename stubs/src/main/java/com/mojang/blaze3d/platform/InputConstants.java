// Stand-in for Minecraft 1.20.1's InputConstants (host): only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_U = 85;
    public static final int KEY_Y = 89;

    // The keys held down, as the key events that reached the client left them (the window's key state).
    private static final Set<Integer> held = new HashSet<>();

    public static boolean m_84830_(long window, int key) {
        return held.contains(key);
    }

    /** Host: a key event seen by the client; action 0 releases the key, 1 and 2 (press, repeat) hold it. */
    public static void keyEvent(int key, int action) {
        if (action == 0) held.remove(key);
        else held.add(key);
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        public Component m_84875_() {
            return Component.m_237115_(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key m_84895_(int value) {
            return map.computeIfAbsent(value, v -> {
                if (this == KEYSYM && v == GLFW.GLFW_KEY_UNKNOWN) {
                    return new Key("key.keyboard.unknown", this, v);
                }
                return new Key(defaultPrefix + "." + (this == MOUSE ? v + 1 : v), this, v);
            });
        }
    }
}
