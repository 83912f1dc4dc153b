// Stand-in for Minecraft 1.20.1's MinecraftServer (host): only the members this mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource, Executor, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final DimensionType OVERWORLD_TYPE = new DimensionType(true, false, -64, 384);

    private final Thread serverThread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final LootDataManager lootData = new LootDataManager();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final Commands commands;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        this.playerList = new PlayerList(this);
        this.scoreboard = new ServerScoreboard(this);
        this.levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, OVERWORLD_TYPE));
        this.commands = new Commands();
        // The data packs' item and block tags are bound as the server loads its data.
        net.minecraft.core.registries.BuiltInRegistries.bindDataTags(net.minecraft.core.registries.BuiltInRegistries.f_257033_, "items");
        net.minecraft.core.registries.BuiltInRegistries.bindDataTags(net.minecraft.core.registries.BuiltInRegistries.f_256975_, "blocks");
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel addLevel(ResourceKey<Level> dimension, DimensionType type) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d, type));
    }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }

    public ServerScoreboard m_129896_() { return scoreboard; }

    public GameRules m_129900_() { return m_129783_().m_46469_(); }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public RecipeManager m_129894_() { return recipeManager; }

    public LootDataManager m_278653_() { return lootData; }

    public Commands m_129892_() { return commands; }

    public int m_129921_() { return tickCount; }

    /**
     * Every op gets level 4 here; Minecraft returns the level stored in the player's op-list
     * entry, which can be lower.
     */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    public CommandSourceStack m_129893_() {
        ServerLevel level = m_129783_();
        // The source always sits at the origin here; Minecraft places it at the overworld's shared
        // spawn position.
        return new CommandSourceStack(this, Vec3.f_82478_, Vec2.f_82462_, level, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    public void m_5705_(BooleanSupplier haveTime) {
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        // Queued tasks run inside the tick here, between the START event and the level ticks;
        // Minecraft's main loop runs them between ticks instead.
        runPendingTasks();
        m_5703_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    public void m_5703_(BooleanSupplier haveTime) {
        for (ServerLevel level : List.copyOf(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
    }

    private void runPendingTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public void m_7041_() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : List.copyOf(playerList.m_11314_())) playerList.m_11286_(p);
    }

    @Override
    public void close() { m_7041_(); }

    @Override
    public void m_213846_(Component message) { LOGGER.info(message.getString()); }

    @Override
    public boolean m_6999_() { return true; }

    @Override
    public boolean m_7028_() { return true; }

    @Override
    public boolean m_6102_() { return false; }
}
