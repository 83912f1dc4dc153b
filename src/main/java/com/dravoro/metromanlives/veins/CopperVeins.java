/*
 * Runs a server loop every fifth tick that builds a Sync for each online player from the mmr score
 * and the suit tag. It sends the Sync to that player and everyone tracking him when the value has
 * changed enough. SENT holds the last value per player, packed as radiation shifted left one bit
 * with the suit flag in bit 0. Login, respawn, dimension change and logout clear a player's entry,
 * and onStartTracking sends straight to a new watcher. Setup registers Sync on CHANNEL, and
 * clients pass the decoded values to CopperVeinsLayer.onSync.
 */
package com.dravoro.metromanlives.veins;

import com.dravoro.metromanlives.client.CopperVeinsLayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Sends each MetroMan player's radiation score and suit tag to the clients tracking him, so they
 * can draw his copper veins.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class CopperVeins {

    public static final String SUIT_TAG = "mm_suit";   // player tag sent as the suit flag
    private static final int EVERY = 5;                 // ticks between scans
    private static final int MIN_CHANGE = 25;           // radiation points before re-sending

    private static final String PROTOCOL = "1";
    /**
     * Both acceptance checks compare the remote version with PROTOCOL for equality, so a peer
     * reporting a different string is rejected.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "veins"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /** uuid -> (radiation << 1) | suit flag, to dedupe sends. */
    private static final Map<UUID, Integer> SENT = new HashMap<>();
    /**
     * Counts END-phase server ticks to pace the scan.
     */
    private static int ticks;

    private CopperVeins() {}

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            // Registers Sync under index 0 for server-to-client use; the decoding constructor must
            // read fields in the order encode writes them.
            event.enqueueWork(() -> CHANNEL.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(Sync::encode).decoder(Sync::new).consumerMainThread(Sync::handle).add());
        }
    }

    static int radiation(ServerPlayer p) {
        // Returns zero when "mm" is missing from m_19880_ or there is no mmr score; otherwise
        // clamps it, so 12,000 reads as 10,000 and -5 as 0.
        if (!p.m_19880_().contains("mm")) return 0;
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_("mmr");
        if (o == null || !sb.m_83461_(p.m_6302_(), o)) return 0;
        return Math.max(0, Math.min(10_000, sb.m_83471_(p.m_6302_(), o).m_83400_()));
    }

    static Sync state(ServerPlayer p) {
        return new Sync(p.m_19879_(), radiation(p), p.m_19880_().contains(SUIT_TAG));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The increment runs only in the END phase because of the short-circuit, so a scan happens
        // every fifth END phase.
        if (event.phase != TickEvent.Phase.END || ++ticks % EVERY != 0) return;
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            Sync s = state(p);
            int packed = (s.radiation << 1) | (s.suit ? 1 : 0);
            Integer last = SENT.get(p.m_20148_());
            if (last != null) {
                int lastRad = last >> 1;
                // A send is skipped only when the suit flag matches, radiation moved fewer than 25
                // points, and it didn't cross to or from 0 or 10,000. For example, 400 to 420 is
                // skipped, 400 to 425 sends, and 10 to 0 sends despite differing by only 10.
                boolean same = (last & 1) == (packed & 1)
                        && Math.abs(lastRad - s.radiation) < MIN_CHANGE
                        && (lastRad == 0) == (s.radiation == 0)
                        && (lastRad == 10_000) == (s.radiation == 10_000);
                if (same) continue;
            } else if (s.radiation == 0) {
                SENT.put(p.m_20148_(), packed);   // first sight without radiation: record, don't send
                continue;
            }
            SENT.put(p.m_20148_(), packed);
            // Goes to the player himself and to every client tracking him.
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), s);
        }
    }

    // A new tracker gets the current state right away when there is radiation to show.
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only handles a player tracking another player; the packet goes to the new watcher alone,
        // and SENT is left unchanged.
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer watcher) {
            Sync s = state(target);
            if (s.radiation > 0)
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher), s);
        }
    }

    /**
     * Removing the entry makes the next scan treat the player as unseen, so it sends if radiation
     * is above 0 and otherwise only records.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) { SENT.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) { SENT.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) { SENT.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { SENT.remove(event.getEntity().m_20148_()); }

    /**
     * Carries one player's entity id, radiation and suit flag; the server builds it with state,
     * and the client rebuilds it through the buffer constructor.
     */
    public static final class Sync {
        public final int entityId;
        public final int radiation;       // 0..10000, server cap
        public final boolean suit;        // whether the player has the suit tag

        Sync(int entityId, int radiation, boolean suit) {
            this.entityId = entityId; this.radiation = radiation; this.suit = suit;
        }
        /**
         * Reads in the order encode writes: two ints through m_130242_, then a boolean.
         */
        Sync(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_(), buf.readBoolean()); }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(entityId);
            buf.m_130130_(radiation);
            buf.writeBoolean(suit);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The CopperVeinsLayer call sits inside a lambda that runs only on Dist.CLIENT.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> CopperVeinsLayer.onSync(entityId, radiation, suit));
        }
    }
}
