// Stand-in host (Forge's loader and an integrated server): loads the mod the way Forge does and runs it in one process.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.threetag.palladium.Palladium;
import virtuoel.pehkui.Pehkui;

/**
 * One single-player game (Dist.CLIENT, both logical sides in one process): the mod found on the
 * class path through its mods.toml, constructed on a fresh mod event bus after the stand-in mods
 * (Palladium, Pehkui; Create, JEI, Jade and playerAnimator are listed as loaded), its subscribers
 * registered, the registry, setup and client registration events fired, then an integrated
 * server with one overworld and one operator player.
 */
public final class Game {
    /** The other mods this host has a stand-in for, loaded beside the mod (Curios has none). */
    public static final List<String> STANDIN_MODS = List.of("create", "jei", "jade", "playeranimator", "palladium", "pehkui");

    private static Game current;

    public final IEventBus modBus;
    public final List<String> modIds;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
    public final RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();

    /** The game of this process, started on first use; the mod can be loaded only once. */
    public static synchronized Game get() {
        if (current == null) current = new Game("Dev");
        return current;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Game(String playerName) {
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        modIds = readModIds(toml);
        List<String> loaded = new ArrayList<>(List.of("minecraft", "forge"));
        loaded.addAll(STANDIN_MODS);
        loaded.addAll(modIds);
        ModList.of(loaded);

        modBus = BusBuilder.builder().build();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        // The stand-in mods that have a mod class of their own are constructed first, on the same mod bus.
        for (Class<?> c : List.of(Palladium.class, Pehkui.class)) {
            ModLoadingContext.get().setActiveNamespace(c.getAnnotation(Mod.class).value());
            construct(c);
        }
        // As Forge does while a mod's container handles its events: names registered then fall in its namespace.
        ModLoadingContext.get().setActiveNamespace(modIds.get(0));
        List<Class<?>> classes = scan(toml);
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value())) construct(c);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null) sub.bus().bus().get().register(c);
        }

        GameData.postRegisterEvents();
        ForgeHooks.modifyAttributes();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(renderers);
        modBus.post(keys);
        modBus.post(overlays);
        modBus.post(particles);
        modBus.post(new RegisterShadersEvent(null));
        modBus.post(new ModelEvent.RegisterAdditional());
        ModLoadingContext.get().setActiveNamespace("minecraft");
        client = Minecraft.m_91087_();
        renderers.getEntityRenderers().forEach((type, provider) -> EntityRenderers.m_174036_(type, (EntityRendererProvider) provider));
        renderers.getBlockEntityRenderers().forEach((type, provider) -> BlockEntityRenderers.m_173590_(type, (BlockEntityRendererProvider) provider));
        client.m_167973_().m_6213_(client.m_91098_());
        client.m_91290_().m_6213_(client.m_91098_());
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.f_244377_, true);
        // Building a tab may register more (the vanilla ones); build until every tab is built.
        Set<CreativeModeTab> built = new java.util.HashSet<>();
        for (boolean more = true; more; ) {
            more = false;
            for (CreativeModeTab tab : new ArrayList<>(BuiltInRegistries.f_279662_.m_123024_().toList()))
                if (built.add(tab)) { tab.m_269498_(params); more = true; }
        }

        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        level = server.m_129783_();
        for (int x = -24; x < 24; x++)
            for (int z = -24; z < 24; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));

        player = join(playerName, true);
        GameProfile profile = player.m_36316_();
        ClientPacketListener connection = new ClientPacketListener(client, profile);
        client.f_91073_ = new ClientLevel(connection, Level.f_46428_, new DimensionType(true, false, -64, 384));
        client.f_91074_ = new LocalPlayer(client, client.f_91073_, connection);
        client.f_91072_ = new MultiPlayerGameMode(client, connection);
        client.f_91074_.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e.getCause() == null ? e : e.getCause());
        }
    }

    /** A new player logged in to the overworld at the spawn, an operator when op is true. */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) server.m_6846_().m_5749_(profile);
        ServerPlayer p = new ServerPlayer(server, level, profile);
        p.m_6034_(0.5, 64, 0.5);
        server.m_6846_().m_11261_(new Connection(), p);
        return p;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.m_5705_(() -> true);
        client.m_91398_();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command line as the player, as typed in chat (the leading slash is optional). */
    public int command(ServerPlayer as, String line) {
        return server.m_129892_().m_230957_(as.m_20203_(), line);
    }

    public void stop() {
        server.m_7041_();
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private static List<String> readModIds(URL toml) {
        List<String> ids = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            // Only the [[mods]] entries declare mods; dependency tables name other mods.
            int deps = text.indexOf("[[dependencies");
            while (m.find()) if (deps < 0 || m.start() < deps) ids.add(m.group(1));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + toml, e);
        }
        return ids;
    }

    /** Every class beside the mods.toml, in a folder or a jar, loaded without initialising it. */
    private static List<Class<?>> scan(URL toml) {
        Set<String> names = new LinkedHashSet<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                String file = toml.getPath().substring("file:".length(), toml.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(Paths.get(new URL("file:" + file).toURI()).toFile())) {
                    for (JarEntry e : java.util.Collections.list(jar.entries())) add(names, e.getName());
                }
            } else {
                Path root = Paths.get(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(f -> add(names, root.relativize(f).toString().replace('\\', '/')));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n, false, Game.class.getClassLoader());
                if (!c.isAnnotation() && !Modifier.isPrivate(c.getModifiers())) classes.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Could not load " + n, e);
            }
        }
        return classes;
    }

    private static void add(Set<String> names, String entry) {
        if (entry.endsWith(".class") && !entry.endsWith("module-info.class") && !entry.endsWith("package-info.class"))
            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
    }
}
