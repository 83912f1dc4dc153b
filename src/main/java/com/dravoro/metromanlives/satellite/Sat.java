package com.dravoro.metromanlives.satellite;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A satellite record saved as a tag. Each limit has a normal and a mega value, chosen by the mega
 * flag.
 */
public final class Sat {

    public static final int RADIUS = 300;
    public static final int LINK = 300;
    public static final int HEIGHT = 500;
    public static final int BATTERY = 2400;
    public static final int RELAY_BATTERY = 3600;
    public static final int STRIKE_COST = 1200; // half the bank for one call
    public static final float MAX_HEALTH = 200f;
    public static final int TILE = 64;
    public static final int CELL = 10;

    // values for satellites carrying the mega upgrade
    public static final int MEGA_RADIUS = 750;
    public static final int MEGA_LINK = 1000;
    public static final int MEGA_HEIGHT = 1250;
    public static final int MEGA_BATTERY = 7200;
    public static final int MEGA_RELAY_BATTERY = 10800;
    /**
     * This is half of MEGA_BATTERY, the same ratio as the normal cost.
     */
    public static final int MEGA_STRIKE_COST = 3600;
    public static final float MEGA_HEALTH = 1000f;
    public static final int MEGA_CELL = 24;

    public int number;
    public UUID owner;
    public String ownerName = "";
    public double x, z;
    public int y;
    public float battery;
    public float health = MAX_HEALTH;
    public long launchedAt;
    public long cooldownUntil;
    public long hijackedUntil; // hijacked until this tick
    /**
     * The tile holds TILE * TILE = 4096 bytes. load keeps this default when the saved array has
     * any other length.
     */
    public byte[] tile = new byte[TILE * TILE];
    public boolean relay; // an antenna: bigger battery, charges twice as fast, answers no calls
    public boolean mega;  // the upgrade: wider coverage and more health

    String key() {
        // Numbers only need to be unique per owner, since the key joins the owner and the number.
        return owner + "#" + number;
    }

    public int radius() {
        return mega ? MEGA_RADIUS : RADIUS;
    }

    public int link() {
        return mega ? MEGA_LINK : LINK;
    }

    /**
     * How far away a call can be from here and still find the bird.
     */
    public int reach() {
        return mega ? MEGA_RADIUS : RADIUS;
    }

    public static int height(boolean mega) {
        return mega ? MEGA_HEIGHT : HEIGHT;
    }

    public int cell() {
        return mega ? MEGA_CELL : CELL;
    }

    public float maxHealth() {
        return mega ? MEGA_HEALTH : MAX_HEALTH;
    }

    public int strikeCost() {
        return mega ? MEGA_STRIKE_COST : STRIKE_COST;
    }

    public boolean covers(double px, double pz) {
        double dx = px - x, dz = pz - z;
        // Both sides are doubles, and a point exactly on the radius counts as covered.
        return dx * dx + dz * dz <= (double) radius() * radius();
    }

    /**
     * Only eyes answer calls, relays do not.
     */
    public boolean reaches(double px, double pz) {
        double dx = px - x, dz = pz - z;
        return !relay && dx * dx + dz * dz <= (double) reach() * reach();
    }

    public int maxBattery() {
        return mega ? (relay ? MEGA_RELAY_BATTERY : MEGA_BATTERY)
                : (relay ? RELAY_BATTERY : BATTERY);
    }

    /**
     * Battery gained per charge step; relays charge twice as fast.
     */
    public float chargeRate() {
        // A full charge takes 2400 steps normally, 1800 for a relay (3600 at 2 per step), 10800
        // for mega (7200 at 2/3) and 8100 for a mega relay (10800 at 4/3).
        float base = mega ? 8f / 12f : 1f;
        return relay ? base * 2f : base;
    }

    /**
     * Battery drawn by a running call.
     */
    public float flow() {
        return mega ? 90f : 30f;
    }

    /**
     * The mega laser only flies on an upgraded bird that is not a relay.
     */
    public boolean megaWeapon() {
        return mega && !relay;
    }

    /**
     * Battery as a fraction of its capacity.
     */
    public float batteryFraction() {
        return battery / maxBattery();
    }

    public boolean linksTo(Sat o) {
        double dx = o.x - x, dz = o.z - z;
        // Using the larger link makes the relation symmetric: a mega bird links to a normal one up
        // to 1000 away.
        double r = Math.max(link(), o.link());
        return dx * dx + dz * dz <= r * r;
    }

    public boolean hijacked(long now) {
        // The hijack ends on the tick equal to hijackedUntil.
        return now < hijackedUntil;
    }

    /**
     * Orbit is reached 200 ticks after launch.
     */
    public boolean inOrbit(long now) {
        return now >= launchedAt + 200;
    }

    CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Number", number);
        t.m_128362_("Owner", owner);
        t.m_128359_("OwnerName", ownerName);
        t.m_128347_("X", x);
        t.m_128347_("Z", z);
        t.m_128405_("Y", y);
        t.m_128350_("Battery", battery);
        t.m_128350_("Health", health);
        t.m_128356_("Launched", launchedAt);
        t.m_128356_("Cooldown", cooldownUntil);
        t.m_128356_("Hijacked", hijackedUntil);
        t.m_128382_("Tile", tile);
        t.m_128379_("Relay", relay);
        t.m_128379_("Mega", mega);
        return t;
    }

    static Sat load(CompoundTag t) {
        Sat s = new Sat();
        s.number = t.m_128451_("Number");
        s.owner = t.m_128342_("Owner");
        s.ownerName = t.m_128461_("OwnerName");
        s.x = t.m_128459_("X");
        s.z = t.m_128459_("Z");
        s.y = t.m_128451_("Y");
        s.battery = t.m_128457_("Battery");
        s.mega = t.m_128471_("Mega"); // before health: a mega bird that saved without one is full, not diminished
        s.health = t.m_128441_("Health") ? t.m_128457_("Health") : s.maxHealth();
        s.launchedAt = t.m_128454_("Launched");
        s.cooldownUntil = t.m_128454_("Cooldown");
        s.hijackedUntil = t.m_128454_("Hijacked");
        s.relay = t.m_128471_("Relay");
        byte[] tile = t.m_128463_("Tile");
        if (tile.length == TILE * TILE) s.tile = tile;
        return s;
    }
}
