// Stand-in for Forge 47's VanillaGuiOverlay (host): only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE, SPYGLASS, HELMET, FROSTBITE, PORTAL, HOTBAR, CROSSHAIR, BOSS_EVENT_PROGRESS, PLAYER_HEALTH,
    ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, EXPERIENCE_BAR, ITEM_NAME, DEBUG_TEXT, CHAT_PANEL, PLAYER_LIST;

    private final NamedGuiOverlay type;

    VanillaGuiOverlay() {
        // Each overlay here draws nothing, unlike Forge, whose entries render their vanilla HUD
        // element.
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)),
                (gui, graphics, partialTick, width, height) -> { });
    }

    public ResourceLocation id() {
        return type.id();
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
