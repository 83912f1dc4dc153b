// Stand-in for Minecraft 1.20.1's Minecraft (host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    @Nullable
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_;
    public final ParticleEngine f_91061_;
    public final GameRenderer f_91063_;
    public final LevelRenderer f_91060_;
    public final MouseHandler f_91067_;
    public final KeyboardHandler f_91068_;
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public MultiPlayerGameMode f_91072_;
    @Nullable
    public Screen f_91080_;
    @Nullable
    public HitResult f_91077_;
    @Nullable
    public Entity f_91076_;
    @Nullable
    private Entity cameraEntity;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers;
    private final TextureManager textureManager;
    private final ModelManager modelManager;
    private final EntityModelSet entityModels;
    private final BlockRenderDispatcher blockRenderer;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final SoundManager soundManager;
    private final ResourceManager resourceManager;
    private float frameTime;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(this, gameDirectory);
        this.resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        this.window = new Window(854, 480);
        this.window.m_85378_(2.0);
        this.mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);
        this.f_91067_ = new MouseHandler(this);
        this.f_91068_ = new KeyboardHandler(this);
        this.textureManager = new TextureManager();
        this.soundManager = new SoundManager(this.f_91066_);
        this.f_91062_ = new Font();
        this.modelManager = new ModelManager();
        this.entityModels = new EntityModelSet();
        this.blockRenderer = new BlockRenderDispatcher(new BlockModelShaper(modelManager));
        this.itemRenderer = new ItemRenderer();
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, textureManager, itemRenderer, blockRenderer,
                f_91062_, f_91066_, entityModels);
        this.renderBuffers = new RenderBuffers();
        this.f_91063_ = new GameRenderer();
        this.f_91060_ = new LevelRenderer();
        this.f_91061_ = new ParticleEngine();
    }

    /**
     * Builds a client on the working directory when none exists; Minecraft's only returns the
     * instance it already has.
     */
    public static Minecraft m_91087_() {
        if (instance == null) {
            new Minecraft(new File("."));
        }
        return instance;
    }

    /**
     * Does not release held keys or the mouse when a screen opens, as Minecraft does before
     * initialising it, and opens nothing in place of a null screen, where Minecraft may pick the
     * title or death screen.
     */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) {
            old.m_7861_();
        }
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /**
     * Pauses for any pausing screen, even in multiplayer; Minecraft pauses only a single-player
     * game not opened to LAN.
     */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /**
     * Nothing here sets frameTime, so this stays 0.
     */
    public float m_91296_() {
        return frameTime;
    }

    /**
     * Falls back to the local player when unset; Minecraft's returns the stored camera entity
     * alone.
     */
    @Nullable
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public void m_91118_(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    @Nullable
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return m_91304_().m_119428_(atlas)::m_118316_;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    /** The client's tick: between its tick events, the open screen's tick and, unless paused, the local player's. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91080_ == null && f_91074_ != null) {
            // The key bindings: each attack and use click is offered to Forge's input event, which may take it.
            while (f_91066_.f_92096_.m_90859_()) click(0, f_91066_.f_92096_);
            while (f_91066_.f_92095_.m_90859_()) click(1, f_91066_.f_92095_);
        }
        if (f_91073_ != null && !m_91104_()) f_91073_.tickTime();
        if (f_91074_ != null && !m_91104_()) {
            f_91074_.f_19797_++;
            if (f_91074_.m_20159_()) f_91074_.m_6083_();
            else f_91074_.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Nothing is aimed at in this host, so a click that no handler takes does nothing further. */
    private void click(int button, KeyMapping key) {
        for (InteractionHand hand : button == 0 ? new InteractionHand[]{InteractionHand.MAIN_HAND} : InteractionHand.values())
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand))) return;
    }

    /**
     * Completes at once without reloading any resources, unlike Minecraft's pack reload.
     */
    public CompletableFuture<Void> m_91391_() {
        return CompletableFuture.completedFuture(null);
    }
}
