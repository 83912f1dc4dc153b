// Stand-in for Minecraft 1.20.1's MapColor (host): only the members this mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    private static final int[] COLORS = {
        0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00,
        0xFFFFFF, 0xA4A8B8, 0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33,
        0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99,
        0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919, 0xFAEE4D, 0x5CDBD5,
        0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
        0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C,
        0x4C3223, 0x4C522A, 0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86,
        0x3A8E8C, 0x562C3E, 0x14B485, 0x646464, 0xD8AF93, 0x7FA796
    };
    private static final MapColor[] MATERIAL_COLORS = new MapColor[64];

    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283906_ = new MapColor(6);
    public static final MapColor f_283947_ = new MapColor(11);
    public static final MapColor f_283942_ = new MapColor(14);
    public static final MapColor f_283750_ = new MapColor(15);
    public static final MapColor f_283869_ = new MapColor(17);
    public static final MapColor f_283818_ = new MapColor(21);
    public static final MapColor f_283772_ = new MapColor(23);
    public static final MapColor f_283743_ = new MapColor(25);
    public static final MapColor f_283927_ = new MapColor(29);
    public static final MapColor f_283757_ = new MapColor(30);
    public static final MapColor f_283749_ = new MapColor(44);
    public static final MapColor f_283895_ = new MapColor(56);
    public static final MapColor f_283798_ = new MapColor(58);

    public final int f_283871_;
    public final int f_283805_;

    private MapColor(int id) {
        this.f_283805_ = id;
        this.f_283871_ = COLORS[id];
        MATERIAL_COLORS[id] = this;
    }

    /**
     * This differs from the game in two ways. An id outside the table gives the id 0 colour here,
     * where the game's lookup rejects it with an exception. An id that has no colour yet gets a
     * new one built from the table and cached, where the game falls back to its id 0 colour.
     */
    public static MapColor m_284175_(int id) {
        if (id < 0 || id >= COLORS.length) return f_283808_;
        synchronized (MATERIAL_COLORS) {
            if (MATERIAL_COLORS[id] == null) new MapColor(id);
            return MATERIAL_COLORS[id];
        }
    }

    public int m_284280_(Brightness brightness) {
        if (this == f_283808_) return 0;
        int m = brightness.f_283888_;
        int r = (f_283871_ >> 16 & 0xFF) * m / 255;
        int g = (f_283871_ >> 8 & 0xFF) * m / 255;
        int b = (f_283871_ & 0xFF) * m / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public byte m_284523_(Brightness brightness) {
        return (byte) (this.f_283805_ << 2 | brightness.f_283828_ & 3);
    }

    public static int m_284315_(int packedId) {
        int id = packedId & 0xFF;
        return m_284175_(id >> 2).m_284280_(Brightness.m_284188_(id & 3));
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int f_283828_;
        public final int f_283888_;

        Brightness(int id, int modifier) {
            this.f_283828_ = id;
            this.f_283888_ = modifier;
        }

        static Brightness m_284188_(int id) { return values()[id & 3]; }
    }
}
