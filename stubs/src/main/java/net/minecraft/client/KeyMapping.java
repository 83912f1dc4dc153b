// Stand-in for Minecraft 1.20.1's KeyMapping (host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;
    private IKeyConflictContext keyConflictContext;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
                      String category) {
        this(name, keyConflictContext, type.m_84895_(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Key key, String category) {
        this.name = name;
        this.key = key;
        this.defaultKey = key;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        KeyMapping previous = ALL.put(name, this);
        if (previous != null && MAP.containsKey(previous.key)) {
            MAP.get(previous.key).remove(previous);
        }
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /**
     * Counts the click on every mapping bound to the key; Minecraft counts it on a single mapping
     * for that key.
     */
    public static void m_90835_(InputConstants.Key key) {
        List<KeyMapping> mappings = MAP.get(key);
        if (mappings != null) {
            for (KeyMapping mapping : mappings) {
                ++mapping.clickCount;
            }
        }
    }

    public static void m_90837_(InputConstants.Key key, boolean down) {
        List<KeyMapping> mappings = MAP.get(key);
        if (mappings != null) {
            for (KeyMapping mapping : mappings) {
                mapping.m_7249_(down);
            }
        }
    }

    public static void m_90855_() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.m_90866_();
        }
    }

    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    /**
     * Checks only the conflict context; Forge also needs the key modifier held.
     */
    public boolean m_90857_() {
        return isDown && keyConflictContext.isActive();
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        --clickCount;
        return true;
    }

    private void m_90866_() {
        this.clickCount = 0;
        m_7249_(false);
    }

    public String m_90860_() {
        return name;
    }

    public String m_90858_() {
        return category;
    }

    public InputConstants.Key m_90861_() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public boolean m_90862_() {
        return key.equals(defaultKey);
    }

    public boolean m_90850_(KeyMapping other) {
        return key.equals(other.key);
    }

    /**
     * Branches on the binding's type, so a scancode binding can match while a keysym is given;
     * Minecraft checks the scancode only when keysym is -1.
     */
    public boolean m_90832_(int keysym, int scancode) {
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            return key.m_84873_() == keysym;
        }
        return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scancode;
    }

    public boolean m_90830_(int button) {
        return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
    }

    public Component m_90863_() {
        return key.m_84875_();
    }

    public IKeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public void setKeyConflictContext(IKeyConflictContext keyConflictContext) {
        this.keyConflictContext = keyConflictContext;
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Compares raw strings; Minecraft orders categories by a fixed order and names by
        // translated text.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
