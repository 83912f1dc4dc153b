// Stand-in for Minecraft 1.20.1's Tooltip (host): only the members this mod calls.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    @Nullable
    private final Component narration;

    private Tooltip(Component message, @Nullable Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip m_257563_(Component message, @Nullable Component narration) {
        return new Tooltip(message, narration);
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message, message);
    }
}
