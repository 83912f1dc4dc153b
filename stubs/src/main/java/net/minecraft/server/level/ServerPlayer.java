// Stand-in for Minecraft 1.20.1's ServerPlayer (host): only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    @Nullable
    private Entity camera;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /**
     * Carries over only the persisted data tag and the game mode, where the game also copies
     * inventory and experience when everything is kept, along with other player state.
     */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        if (that.getPersistentData().m_128441_(Player.PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG,
                    that.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_6426_());
        }
        f_8941_.m_143473_(that.f_8941_.m_9290_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public Entity m_8954_() { return camera == null ? this : camera; }

    public void m_9213_(@Nullable Entity entity) { camera = entity == null ? this : entity; }

    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().m_11296_(this); }

    public ServerStatsCounter m_8951_() { return stats; }

    public void m_6278_(Stat<?> stat, int amount) { stats.m_13023_(this, stat, amount); }

    public boolean m_143403_(GameType type) { return f_8941_.m_143473_(type); }

    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    public int m_8088_() { return f_8924_.m_129944_(m_36316_()); }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_9213_(this);
        m_8127_();
        ServerLevel from = m_284548_();
        if (level != from) {
            from.m_6907_().remove(this);
            m_284535_(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_8834_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        } else if (f_8906_ != null) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), new Vec2(m_146909_(), m_146908_()), m_284548_(), m_8088_(),
                m_7755_().getString(), m_5446_(), f_8924_, this);
    }

    public void m_213846_(Component message) { m_240418_(message, false); }

    /**
     * Only stores messages for receivedMessages and receivedActionBar to read, where the game
     * sends them to the player's client.
     */
    public void m_240418_(Component message, boolean overlay) {
        (overlay ? actionBarMessages : systemMessages).add(message);
    }

    public void m_5661_(Component message, boolean overlay) { m_240418_(message, overlay); }

    /**
     * Plays nothing, where the game sends this sound to the player's client.
     */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return openMenu(provider, null);
    }

    /**
     * Host: opens the provider's menu and, as the open-screen packet does on this player's client, the screen
     * MenuScreens binds to its type over a client menu built from the extra data (Forge's) when given; the
     * menu's whole content then goes to the client menu, and after that its changes.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable FriendlyByteBuf extraData) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        // Returns empty without the message the game shows a spectator who cannot open the
        // container.
        if (menu == null) return OptionalInt.empty();
        // Posts no container-open event here, unlike Forge, which posts one once the menu is set.
        f_36096_ = menu;
        if (onClient()) {
            openScreen(menu.m_6772_(), containerCounter, provider.m_5446_(), extraData);
            menu.m_38893_(toClient);
            menu.m_150429_();
        }
        return OptionalInt.of(containerCounter);
    }

    private boolean onClient() {
        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        return client != null && client.m_20148_().equals(m_20148_());
    }

    private static <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int id, Component title,
                                                                     @Nullable FriendlyByteBuf extraData) {
        Minecraft mc = Minecraft.m_91087_();
        Inventory inventory = mc.f_91074_.m_150109_();
        MenuScreens.getScreenFactory(type, mc, id, title).ifPresent(factory -> {
            var screen = factory.m_96214_(type.create(id, inventory, extraData), inventory, title);
            mc.f_91074_.f_36096_ = screen.m_6262_();
            mc.m_91152_(screen);
        });
    }

    // What the container packets carry: a slot or a data value (as a short) of the open menu, to the client's
    // menu of the same id.
    private final ContainerListener toClient = new ContainerListener() {
        @Override
        public void m_7934_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine != null) mine.m_182406_(slot, 0, stack.m_41777_());
        }

        @Override
        public void m_142153_(AbstractContainerMenu menu, int index, int value) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine != null) mine.m_7511_(index, (short) value);
        }

        @Nullable
        private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
            if (!onClient()) return null;
            AbstractContainerMenu mine = Minecraft.m_91087_().f_91074_.f_36096_;
            return mine.f_38840_ == menu.f_38840_ ? mine : null;
        }
    };

    // Each tick the open menu sends out what changed in it.
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Leaves a menu that is no longer valid open, where the game closes it and returns to the
        // inventory menu.
        f_36096_.m_38946_();
    }

    public boolean m_6999_() { return true; }

    public boolean m_7028_() { return true; }

    public boolean m_6102_() { return true; }

    public List<Component> receivedMessages() { return systemMessages; }

    public List<Component> receivedActionBar() { return actionBarMessages; }
}
