package com.dravoro.metromanlives.chronicle;

import net.minecraft.ChatFormatting;

/** Reputation ranks, lowest to highest; each rank starts at its min score. */
public enum Rank {
    /**
     * The lowest rank starts at Integer.MIN_VALUE, so every score maps to some rank.
     */
    VILLAIN ("Villain",      Integer.MIN_VALUE, ChatFormatting.DARK_BLUE),
    MENACE  ("Menace",       -599, ChatFormatting.BLUE),
    TROUBLEMAKER ("Troublemaker", -249, ChatFormatting.AQUA),
    /**
     * The bounds are inclusive: -49 is a Citizen, -50 is a Troublemaker.
     */
    CITIZEN ("Citizen",      -49,  ChatFormatting.GRAY),
    DO_GOODER("Do-Gooder",    50,  ChatFormatting.YELLOW),
    HERO    ("Hero",         250,  ChatFormatting.GOLD),
    CHAMPION("Champion",     600,  ChatFormatting.GOLD),
    LEGEND  ("Legend",       1000, ChatFormatting.GOLD);

    public final String title;
    public final int min;
    public final ChatFormatting color;

    Rank(String title, int min, ChatFormatting color) {
        this.title = title;
        this.min = min;
        this.color = color;
    }

    /**
     * Relies on the constants being in ascending order of min. It keeps the last rank reached, so
     * 300 gives HERO.
     */
    public static Rank of(int score) {
        Rank r = VILLAIN;
        for (Rank x : values()) if (score >= x.min) r = x;
        return r;
    }

    /**
     * Both checks depend on declaration order, so a new rank must be placed at its position in the
     * order.
     */
    public boolean hero() { return ordinal() >= HERO.ordinal(); }
    public boolean feared() { return ordinal() <= MENACE.ordinal(); }

    /** Next rank up, or null at the top. */
    public Rank up() { return this == LEGEND ? null : values()[ordinal() + 1]; }
    /** Next rank down, or null at the bottom. */
    public Rank down() { return this == VILLAIN ? null : values()[ordinal() - 1]; }
}
