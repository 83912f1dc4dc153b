/*
 * Sets up a Forge network channel whose eight message types carry the satellite command map and
 * the sky view between client and server. On the server, SESSIONS maps a player's id to the uplink
 * they opened the map from, and TABLET marks players viewing from a carried tablet. openMap and
 * openFromTablet switch a player between these two exclusive modes, and session() works out which
 * anchor, if any, still applies. Map requests and commands check session() before acting, then
 * answer with a MapData snapshot built from SatelliteData, the players visible to the viewer's
 * satellites, and the current tracking target. register() must run before any send, and
 * client-bound messages reach SatClient only on the client dist.
 */
package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.scheme.ModScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

public final class SatNet {

    private static final String PROTOCOL = "1";
    /**
     * Both directions accept a peer only if it reports exactly this protocol string, so changing
     * PROTOCOL makes mismatched clients and servers refuse each other.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "satellite"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Command action codes, sent as var ints and dispatched by Command.run(); any other value hits
     * the empty default branch and only triggers the map refresh.
     */
    public static final int WATCH = 0, TRACK = 1, UNTRACK = 2, STRIKE = 3, LAND = 4;
    /**
     * ViewInput codes reuse the same numbers as the command codes, but they travel in a different
     * message type, so the two sets never mix.
     */
    public static final int EXIT = 0, FIRE = 1, PREV = 2, NEXT = 3, MODE = 4;
    /** How close a player may stand to use an uplink. */
    static final double USE_RANGE = 8.0;

    /** Remembers which uplink each player opened their map from — session() checks it's still there. */
    private static final Map<UUID, BlockPos> SESSIONS = new HashMap<>();
    /** Players viewing from a tablet rather than an uplink. */
    private static final Set<UUID> TABLET = new HashSet<>();

    private SatNet() {}

    /**
     * The discriminators 0 to 7 identify each message on the wire and must match on both sides.
     * Only Sky uses consumerNetworkThread, so its handler runs on the network thread, while every
     * other handler is queued onto the main thread.
     */
    static void register() {
        CHANNEL.messageBuilder(MapData.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MapData::encode).decoder(MapData::new).consumerMainThread(MapData::handle).add();
        CHANNEL.messageBuilder(MapRequest.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MapRequest::encode).decoder(MapRequest::new).consumerMainThread(MapRequest::handle).add();
        CHANNEL.messageBuilder(Command.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Command::encode).decoder(Command::new).consumerMainThread(Command::handle).add();
        CHANNEL.messageBuilder(ViewState.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ViewState::encode).decoder(ViewState::new).consumerMainThread(ViewState::handle).add();
        CHANNEL.messageBuilder(ViewInput.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ViewInput::encode).decoder(ViewInput::new).consumerMainThread(ViewInput::handle).add();
        CHANNEL.messageBuilder(SatSky.Sky.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SatSky.Sky::encode).decoder(SatSky.Sky::new).consumerNetworkThread(SatSky.Sky::handle).add();
        CHANNEL.messageBuilder(Broadcast.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Broadcast::encode).decoder(Broadcast::new).consumerMainThread(Broadcast::handle).add();
        CHANNEL.messageBuilder(TabletMap.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TabletMap::encode).decoder(TabletMap::new).consumerMainThread(TabletMap::handle).add();
    }

    static void openMap(ServerPlayer player, BlockPos uplink) {
        // Opening from an uplink drops tablet mode first; otherwise session() would keep returning
        // the tablet branch and ignore this uplink.
        TABLET.remove(player.m_20148_());
        SESSIONS.put(player.m_20148_(), uplink.m_7949_());
        // The first snapshot carries tiles and open=true, so the client opens the screen. Later
        // refreshes from MapRequest and Command pass open=false.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), build(player, uplink, true, true));
    }

    /**
     * The uplink a player is viewing from, or {@code null} if both it and any tablet are
     * gone or too far to view from.
     */
    @Nullable
    static BlockPos session(ServerPlayer player) {
        // Tablet mode is checked before the uplink lookup. A tablet viewer's anchor is their
        // current block position on every call, and losing the tablet yields null even though the
        // TABLET entry remains.
        if (TABLET.contains(player.m_20148_())) {
            return hasTablet(player) ? player.m_20183_() : null; // the anchor follows them
        }
        BlockPos at = SESSIONS.get(player.m_20148_());
        // Compares squared distances to avoid a square root: with USE_RANGE 8 the limit is 64, so
        // standing 9 blocks away gives 81 > 64 and null.
        if (at == null || player.m_20238_(at.m_252807_()) > USE_RANGE * USE_RANGE) {
            return null;
        }
        // Only the owner may view from (or command) it.
        return player.m_9236_().m_7702_(at) instanceof UplinkBlockEntity be
                && player.m_20148_().equals(be.owner()) ? at : null;
    }

    /**
     * Clears both maps so that neither viewing mode survives for this id.
     */
    static void clearSession(UUID id) {
        SESSIONS.remove(id);
        TABLET.remove(id);
    }

    private static boolean hasTablet(ServerPlayer player) {
        // Looks for the command tablet item anywhere in the player's inventory.
        return player.m_150109_().m_36063_(new ItemStack(ModScheme.COMMAND_TABLET.get()));
    }

    /** Open the command map from a carried tablet — no uplink machine required. */
    static void openFromTablet(ServerPlayer player) {
        // Each failed check returns before any session state changes, so a refused tablet attempt
        // leaves an existing uplink session intact.
        if (!hasTablet(player)) return;
        if (!player.m_19880_().contains("mega_satellite")) {
            player.m_5661_(Component.m_237115_("satellite.metromanlives.not_genius")
                    .m_130940_(ChatFormatting.BLUE), true);
            return;
        }
        // The player must own at least one satellite in this level's SatelliteData; otherwise they
        // get a red action-bar message instead of an empty map.
        if (SatelliteData.get(player.m_284548_()).of(player.m_20148_()).isEmpty()) {
            player.m_5661_(Component.m_237115_("satellite.metromanlives.tablet_none")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Switching to tablet mode removes the uplink entry, keeping the two modes exclusive.
        SESSIONS.remove(player.m_20148_());
        TABLET.add(player.m_20148_());
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 0.6f, 1.8f);
        // For tablet viewers the snapshot's uplink field is simply where the player stands at this
        // moment.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                build(player, player.m_20183_(), true, true));
    }

    /** Client: ask to open the map from a tablet. */
    public static void tabletMap() {
        CHANNEL.sendToServer(new TabletMap());
    }

    /**
     * Carries no payload: receiving the message is itself the request.
     */
    public static final class TabletMap {
        TabletMap() {}

        TabletMap(FriendlyByteBuf buf) {}

        void encode(FriendlyByteBuf buf) {}

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // A null sender means the message did not come from a player; the packet is still
            // marked handled either way.
            if (sender != null) openFromTablet(sender);
            ctx.get().setPacketHandled(true);
        }
    }

    /** Server → client: sky data. */
    static void sendSky(ServerPlayer player, SatSky.Sky sky) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), sky);
    }

    /** Server → client: sky-view state. */
    static void sendView(ServerPlayer player, ViewState view) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), view);
    }

    // ── map snapshot ────────────────────────────────────────────────────────────

    private static MapData build(ServerPlayer player, BlockPos uplink, boolean tiles, boolean open) {
        // The tiles flag decides whether each satellite's tile bytes are included; the open flag
        // tells the client whether to open the screen or just repaint it.
        ServerLevel level = player.m_284548_();
        SatelliteData data = SatelliteData.get(level);
        long now = level.m_46467_();

        MapData map = new MapData();
        map.open = open;
        map.uplink = uplink;
        map.tiles = tiles;
        for (Sat s : data.of(player.m_20148_())) {
            MapData.SatEntry c = new MapData.SatEntry();
            c.number = s.number;
            c.x = s.x;
            c.z = s.z;
            c.y = s.y;
            c.battery = s.batteryFraction();
            c.relay = s.relay;
            c.mega = s.mega;
            // Sends health as a ratio of maximum health rather than an absolute value.
            c.health = s.health / s.maxHealth();
            // Converts absolute tick deadlines into remaining ticks, clamped at zero. For example,
            // cooldownUntil 1200 at now 1000 sends 200, and at now 1300 sends 0 rather than a
            // negative count.
            c.cooldown = (int) Math.max(0, s.cooldownUntil - now);
            c.hijacked = (int) Math.max(0, s.hijackedUntil - now);
            c.online = s.inOrbit(now);
            c.tile = tiles ? s.tile : null;
            map.sats.add(c);
        }

        for (Player other : level.m_6907_()) {
            // Spectators are hidden unless the spectator is the viewer themself.
            if (other.m_5833_() && !other.m_20148_().equals(player.m_20148_())) continue;
            // Only players that one of the viewer's satellites currently sees, meaning seenBy
            // returns non-null, appear on the map.
            if (Satellites.seenBy(data, player.m_20148_(), other, now) == null) continue;
            MapData.PlayerEntry p = new MapData.PlayerEntry();
            p.id = other.m_20148_();
            p.name = other.m_36316_().getName();
            p.x = other.m_20185_();
            p.z = other.m_20189_();
            p.metro = other.m_19880_().contains("mm");
            map.players.add(p);
        }

        // The tracked target is sent even when the player is not in this level, in which case the
        // name falls back to "?".
        UUID target = Satellites.TRACKING.get(player.m_20148_());
        if (target != null) {
            map.tracked = target;
            Player tp = level.m_46003_(target);
            map.trackedName = tp != null ? tp.m_36316_().getName() : "?";
            // LAST_SEEN holds {x, y, z} as stored by the TRACK command, so indexes 0 and 2 give
            // the map coordinates.
            double[] last = Satellites.LAST_SEEN.get(player.m_20148_());
            if (last != null) {
                map.hasLast = true;
                map.lastX = last[0];
                map.lastZ = last[2];
            }
        }
        return map;
    }

    // ── client → server ─────────────────────────────────────────────────────────

    /** Client: give me the map (optionally with base tiles). */
    public static void requestMap(boolean tiles) {
        CHANNEL.sendToServer(new MapRequest(tiles));
    }

    /** Client: do something about a satellite. */
    public static void command(int action, int sat, double x, double z, @Nullable UUID target) {
        CHANNEL.sendToServer(new Command(action, sat, x, z, target));
    }

    /** Client: a sky-view control (exit / fire / cycle target / mode). */
    public static void viewInput(int action) {
        CHANNEL.sendToServer(new ViewInput(action));
    }

    /** Client → server: broadcast text while viewing from a satellite. */
    public static void broadcast(String text) {
        CHANNEL.sendToServer(new Broadcast(text));
    }

    // ── server → client ─────────────────────────────────────────────────────────

    /** Everything the map screen paints: satellites, players, tracking. */
    public static final class MapData {
        public boolean open;
        public boolean tiles;
        /**
         * Defaults to the origin position until build() or the decoder sets it.
         */
        public BlockPos uplink = BlockPos.f_121853_;
        public final List<SatEntry> sats = new ArrayList<>();
        public final List<PlayerEntry> players = new ArrayList<>();
        public @Nullable UUID tracked;
        public String trackedName = "";
        public boolean hasLast;
        public double lastX, lastZ;

        public static final class SatEntry {
            public int number, y, cooldown, hijacked;
            public double x, z;
            public float battery, health;
            public boolean online, relay, mega;
            public @Nullable byte[] tile; // 64×64 tile, sent only when tiles are requested

            /**
             * radius() and reach() both return the same radius constant for the satellite's class.
             */
            public int radius() { return mega ? Sat.MEGA_RADIUS : Sat.RADIUS; }
            public int link() { return mega ? Sat.MEGA_LINK : Sat.LINK; }
            public int reach() { return mega ? Sat.MEGA_RADIUS : Sat.RADIUS; }
            /** One map cell is this many blocks. */
            public int cell() { return mega ? Sat.MEGA_CELL : Sat.CELL; }
        }

        public static final class PlayerEntry {
            public UUID id;
            public String name;
            public double x, z;
            public boolean metro;
        }

        MapData() {}

        /**
         * Must read fields in exactly the order encode() writes them. The tiles flag, read second,
         * decides whether every satellite entry carries a tile array.
         */
        MapData(FriendlyByteBuf buf) {
            open = buf.readBoolean();
            tiles = buf.readBoolean();
            uplink = buf.m_130135_();
            int n = buf.m_130242_();
            for (int i = 0; i < n; i++) {
                SatEntry c = new SatEntry();
                c.number = buf.m_130242_();
                c.x = buf.readDouble();
                c.z = buf.readDouble();
                c.y = buf.readInt();
                c.battery = buf.readFloat();
                c.health = buf.readFloat();
                c.cooldown = buf.m_130242_();
                c.hijacked = buf.m_130242_();
                c.online = buf.readBoolean();
                c.relay = buf.readBoolean();
                c.mega = buf.readBoolean();
                // Caps the incoming array at 4096 bytes, one 64×64 tile.
                if (tiles) c.tile = buf.m_130101_(4096);
                sats.add(c);
            }
            n = buf.m_130242_();
            for (int i = 0; i < n; i++) {
                PlayerEntry p = new PlayerEntry();
                p.id = buf.m_130259_();
                // Player names are capped at 64 characters on both write and read.
                p.name = buf.m_130136_(64);
                p.x = buf.readDouble();
                p.z = buf.readDouble();
                p.metro = buf.readBoolean();
                players.add(p);
            }
            // The tracking block is optional, behind a presence flag; the last position inside it
            // has its own flag.
            if (buf.readBoolean()) {
                tracked = buf.m_130259_();
                trackedName = buf.m_130136_(64);
                hasLast = buf.readBoolean();
                if (hasLast) {
                    lastX = buf.readDouble();
                    lastZ = buf.readDouble();
                }
            }
        }

        /**
         * Writes the layout that the buffer constructor reads: header flags and uplink, counted
         * satellite entries, counted player entries, then the optional tracking block.
         */
        void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(open);
            buf.writeBoolean(tiles);
            buf.m_130064_(uplink);
            buf.m_130130_(sats.size());
            for (SatEntry c : sats) {
                buf.m_130130_(c.number);
                buf.writeDouble(c.x);
                buf.writeDouble(c.z);
                buf.writeInt(c.y);
                buf.writeFloat(c.battery);
                buf.writeFloat(c.health);
                buf.m_130130_(c.cooldown);
                buf.m_130130_(c.hijacked);
                buf.writeBoolean(c.online);
                buf.writeBoolean(c.relay);
                buf.writeBoolean(c.mega);
                // Substitutes a zero-filled 4096-byte array for a missing tile, so the decoder
                // still finds one array per entry whenever tiles is set.
                if (tiles) buf.m_130087_(c.tile == null ? new byte[4096] : c.tile);
            }
            buf.m_130130_(players.size());
            for (PlayerEntry p : players) {
                buf.m_130077_(p.id);
                buf.m_130072_(p.name, 64);
                buf.writeDouble(p.x);
                buf.writeDouble(p.z);
                buf.writeBoolean(p.metro);
            }
            buf.writeBoolean(tracked != null);
            if (tracked != null) {
                buf.m_130077_(tracked);
                buf.m_130072_(trackedName, 64);
                buf.writeBoolean(hasLast);
                if (hasLast) {
                    buf.writeDouble(lastX);
                    buf.writeDouble(lastZ);
                }
            }
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor runs the lambda only on the client dist, so a dedicated server never
            // touches SatClient.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SatClient.onMap(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: request a map snapshot, optionally with tiles. */
    public static final class MapRequest {
        final boolean tiles;

        MapRequest(boolean tiles) {
            this.tiles = tiles;
        }

        MapRequest(FriendlyByteBuf buf) {
            this(buf.readBoolean());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(tiles);
        }

        /**
         * When session() returns null the client simply receives nothing. Replies use open=false,
         * so they refresh an open screen rather than opening one.
         */
        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                BlockPos at = session(sender);
                if (at != null)
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender),
                            build(sender, at, tiles, false));
            }
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class Command {
        final int action, sat;
        final double x, z;
        final @Nullable UUID target;

        Command(int action, int sat, double x, double z, @Nullable UUID target) {
            this.action = action;
            this.sat = sat;
            this.x = x;
            this.z = z;
            this.target = target;
        }

        /**
         * Java evaluates constructor arguments left to right, which matches the write order in
         * encode(); the target UUID is read only when its flag is true.
         */
        Command(FriendlyByteBuf buf) {
            this(buf.m_130242_(), buf.m_130242_(), buf.readDouble(), buf.readDouble(),
                    buf.readBoolean() ? buf.m_130259_() : null);
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(action);
            buf.m_130130_(sat);
            buf.writeDouble(x);
            buf.writeDouble(z);
            buf.writeBoolean(target != null);
            if (target != null) buf.m_130077_(target);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) run(sender);
            ctx.get().setPacketHandled(true);
        }

        private void run(ServerPlayer player) {
            BlockPos at = session(player);
            // Every command needs a live session and the mega_satellite tag. Otherwise it is
            // dropped silently, with no refresh sent.
            if (at == null || !player.m_19880_().contains("mega_satellite")) return;

            ServerLevel level = player.m_284548_();
            SatelliteData data = SatelliteData.get(level);
            long now = level.m_46467_();
            switch (action) {
                case WATCH -> {
                    // The satellite is looked up by the player's id and its number, so a player
                    // can only watch their own satellites, and only those currently in orbit.
                    Sat s = data.find(player.m_20148_(), sat);
                    if (s == null || !s.inOrbit(now)) break;
                    if (s.hijacked(now)) {
                        player.m_5661_(Component.m_237110_(
                                        "satellite.metromanlives.jammed", s.number).m_130940_(ChatFormatting.RED), true);
                        break;
                    }
                    SatView.start(player, s, at);
                }
                case TRACK -> {
                    // Choosing a target clears the old last-seen position. A new one is recorded
                    // only if the target is visible right now, so the map shows no stale position
                    // from a previous target.
                    if (target == null) break;
                    Satellites.TRACKING.put(player.m_20148_(), target);
                    Satellites.LAST_SEEN.remove(player.m_20148_());
                    Player p = level.m_46003_(target);
                    if (p != null && Satellites.seenBy(data, player.m_20148_(), p, now) != null)
                        Satellites.LAST_SEEN.put(player.m_20148_(),
                                new double[]{p.m_20185_(), p.m_20186_(), p.m_20189_()});
                }
                case UNTRACK -> {
                    Satellites.TRACKING.remove(player.m_20148_());
                    Satellites.LAST_SEEN.remove(player.m_20148_());
                }
                case STRIKE -> {
                    // A non-null result is an error message shown in red on the action bar; the
                    // strike aims at the clicked x and z.
                    Component err = OrbitalStrike.start(level, player, x, z, null);
                    if (err != null)
                        player.m_5661_(err.m_6881_().m_130940_(ChatFormatting.RED), true);
                }
                case LAND -> {
                    Sat s = data.find(player.m_20148_(), sat);
                    // Landing has the same ownership, orbit and not-hijacked rules as watching,
                    // but it fails silently instead of showing a jammed message.
                    if (s == null || !s.inOrbit(now) || s.hijacked(now)) break;
                    // The landing pad is the top of the column at the session anchor, ignoring
                    // leaves. For tablet viewers the anchor is the player's own position.
                    BlockPos pad = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at);
                    Satellites.land(level, s, pad);
                    player.m_213846_(Component.m_237110_(
                                    "satellite.metromanlives.landing", s.number,
                                    pad.m_123341_(), pad.m_123342_(), pad.m_123343_())
                            .m_130940_(ChatFormatting.AQUA));
                }
                default -> {}
            }
            // Refresh the map right away.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    build(player, at, false, false));
        }
    }

    // ── sky view ────────────────────────────────────────────────────────────────

    /** Server → client: sky-view state. */
    public static final class ViewState {
        /**
         * The constructor sets the final fields. cooldown, mega, mode, modes and docked stay
         * mutable so they can be filled in after construction.
         */
        public final boolean active;
        public final int number;
        public final float battery;
        public final double cx, cz;
        public final int top;
        public int cooldown;
        public final boolean relay;
        public boolean mega;
        /** Active mode index. */
        public int mode;
        /** Number of modes available. */
        public int modes;
        public int docked;

        /** Marks this snapshot as a Mega Satellite. */
        ViewState mega(boolean m) { mega = m; return this; }

        public int reach() { return mega ? Sat.MEGA_RADIUS : Sat.RADIUS; }

        ViewState(boolean active, int number, float battery, double cx, double cz, int top,
                  int cooldown, boolean relay) {
            this.active = active;
            this.number = number;
            this.battery = battery;
            this.cx = cx;
            this.cz = cz;
            this.top = top;
            this.cooldown = cooldown;
            this.relay = relay;
        }

        /**
         * The inactive snapshot, with every number zeroed, tells the client to leave the sky view.
         */
        static ViewState off() { return new ViewState(false, 0, 0f, 0, 0, 0, 0, false); }

        /**
         * Reads the eight constructor fields first, then mega, mode, modes and docked, in the same
         * order encode() writes them.
         */
        ViewState(FriendlyByteBuf buf) {
            this(buf.readBoolean(), buf.m_130242_(), buf.readFloat(), buf.readDouble(), buf.readDouble(),
                    buf.readInt(), buf.m_130242_(), buf.readBoolean());
            mega = buf.readBoolean();
            mode = buf.m_130242_();
            modes = buf.m_130242_();
            docked = buf.m_130242_();
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(active);
            buf.m_130130_(number);
            buf.writeFloat(battery);
            buf.writeDouble(cx);
            buf.writeDouble(cz);
            buf.writeInt(top);
            buf.m_130130_(cooldown);
            buf.writeBoolean(relay);
            buf.writeBoolean(mega);
            buf.m_130130_(mode);
            buf.m_130130_(modes);
            buf.m_130130_(docked);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // As with MapData, only the client dist reaches SatClient.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SatClient.onView(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: a sky-view control press. */
    public static final class ViewInput {
        final int action;

        ViewInput(int action) {
            this.action = action;
        }

        ViewInput(FriendlyByteBuf buf) {
            this(buf.m_130242_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(action);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // NEXT steps the target forward by one and PREV back by one. MODE always advances by
            // one, and unknown codes are ignored, leaving any state checks to SatView.
            if (sender != null) {
                if (action == EXIT) SatView.end(sender, true);
                else if (action == FIRE) SatView.fire(sender);
                else if (action == PREV || action == NEXT) SatView.cycle(sender, action == NEXT ? 1 : -1);
                else if (action == MODE) SatView.mode(sender, 1);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: broadcast text while viewing from a satellite. */
    public static final class Broadcast {
        /**
         * Maximum broadcast length in characters, enforced when writing and when reading.
         */
        static final int MAX = 80;
        final String text;

        Broadcast(String text) {
            this.text = text;
        }

        Broadcast(FriendlyByteBuf buf) {
            this(buf.m_130136_(MAX));
        }

        void encode(FriendlyByteBuf buf) {
            // Truncates to 80 characters before writing, because a length-limited UTF write
            // refuses longer strings rather than cutting them.
            buf.m_130072_(text.length() > MAX ? text.substring(0, MAX) : text, MAX);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // Only players currently viewing from a satellite may broadcast; their view is
            // refreshed afterwards so the client sees the result.
            if (sender != null && SatView.viewing(sender)) {
                MegaModes.broadcast(sender, text);
                SatView.refresh(sender);
            }
            ctx.get().setPacketHandled(true);
        }
    }
}
