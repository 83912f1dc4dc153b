/*
 * Four ranks in declaration order, which of and next rely on. Each rank derives its combat stats
 * by multiplying the M&M constants by its fraction. Each also carries a size scale, a regen value,
 * a flight flag, an item id string for its drop, and the parts that make up its cost.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The ranks, weakest to strongest, and what each one costs.
 */
public enum Tier {
    /**
     * STANDARD at 0.5 works out to damage 23, health 60, armour 25, toughness 9 and speed 0.3675.
     */
    STANDARD(0.5f, 1.0f, 0.0f, false, "minecraft:iron_helmet", List.of(
            new Part("minecraft:rotten_flesh", 32),
            new Part("minecraft:bone", 4),
            new Part("metromanlives:copper_circuit", 1),
            new Part("#iron_armor", 1))),
    TIGHTEN(1.0f, 1.25f, 0.0f, false, "metromanlives:titan_serum", List.of(
            new Part("metromanlives:titan_serum", 1),
            new Part("palladium:quartz_circuit", 2))),
    /**
     * ENGINEER at 1.25 is the only rank above 1.0: damage 57.5, health 150, armour 62.5, and
     * toughness 22.5 capped to 20.
     */
    ENGINEER(1.25f, 2.0f, 2.5f, false,
            "metromanlives:unstable_nanite_injector", List.of(
            new Part("metromanlives:unstable_nanite_injector", 1),
            new Part("minecraft:stonecutter", 2))),
    MASTERMIND(1.0f, 1.0f, 2.8f, true,
            "metromanlives:first_cape", List.of(
            new Part("metromanlives:first_cape", 1),
            new Part("metromanlives:ingot_of_villainy", 1)));

    // --------------------------------------------------------------- M&M
    public static final float MM_DAMAGE = 46.0f;
    public static final float MM_HEALTH = 120.0f;
    public static final float MM_ARMOR = 50.0f;
    public static final float MM_TOUGHNESS = 18.0f;
    public static final float MM_SPEED = 0.45f;
    public static final double BASE_SPEED = 0.3;

    public final float fraction;
    public final float scale;
    public final float regen;
    public final boolean flies;
    public final String drop;
    public final List<Part> cost;

    Tier(float fraction, float scale, float regen, boolean flies, String drop, List<Part> cost) {
        this.fraction = fraction;
        this.scale = scale;
        this.regen = regen;
        this.flies = flies;
        this.drop = drop;
        this.cost = cost;
    }

    public float damage() { return MM_DAMAGE * fraction; }
    public float health() { return MM_HEALTH * fraction; }
    public float armor() { return MM_ARMOR * fraction; }
    public float toughness() { return Math.min(20.0f, MM_TOUGHNESS * fraction); }
    /**
     * Speed grows from BASE_SPEED rather than scaling toward zero: fraction 1.0 gives 0.3 × 1.45 =
     * 0.435.
     */
    public double speed() { return BASE_SPEED * (1.0f + MM_SPEED * fraction); }

    /**
     * The lower-case constant name, for example tighten.
     */
    public String key() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Out-of-range indexes clamp to the ends: -3 gives STANDARD, 9 gives MASTERMIND.
     */
    public static Tier of(int i) { return values()[Math.max(0, Math.min(values().length - 1, i))]; }

    /** The next rank up, or null at the top. */
    public Tier next() { return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null; }

    /** One line of the upgrade bill. {@code #iron_armor} matches any iron armour piece. */
    public record Part(String id, int count) {
        public boolean matches(ItemStack stack) {
            // The one special id matches four iron armour items; all other ids go through the
            // registry lookup.
            if (id.equals("#iron_armor")) {
                return stack.m_150930_(Items.f_42468_) || stack.m_150930_(Items.f_42469_)
                        || stack.m_150930_(Items.f_42470_) || stack.m_150930_(Items.f_42471_);
            }
            Item it = item();
            return it != null && it != Items.f_41852_ && stack.m_150930_(it);
        }

        public Item item() {
            // Any '#' id returns a single fixed item, one of the four matched above. Other ids are
            // looked up in the item registry, with air mapped to null so unknown ids match
            // nothing; an id that is not a valid resource location throws.
            if (id.startsWith("#")) return Items.f_42469_;
            Item it = ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation(id));
            return it == Items.f_41852_ ? null : it;
        }
    }
}
