// Stand-in for Minecraft 1.20.1's RenderType (host): only the members this mod calls. Types are named and memoised; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private static final RenderType CUTOUT = plain("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 131072);
    private static final RenderType LIGHTNING = plain("lightning", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256);
    private static final RenderType LINES = plain("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 256);
    private static final RenderType TEXT_BACKGROUND = plain("text_background", DefaultVertexFormat.f_85816_,
            VertexFormat.Mode.QUADS, 256);

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /**
     * Plain types get only the builder defaults: no shader, opaque, culled, unlit, with colour and
     * depth writes. Each real type sets its own shader and state instead, such as blending for
     * lightning or line width for lines.
     */
    private static RenderType plain(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize) {
        return m_173215_(name, format, mode, bufferSize, false, false, CompositeState.m_110628_().m_110691_(false));
    }

    /**
     * Every entity type built here shares one state apart from its texture. The real types differ
     * in shader, blending, culling, lighting and overlay; for example, the real translucent type
     * blends and skips culling.
     */
    private static RenderType textured(String name, ResourceLocation texture, VertexFormat.Mode mode) {
        return CACHE.computeIfAbsent(name + "/" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, mode,
                256, true, false, CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
    }

    public static RenderType m_110463_() {
        return CUTOUT;
    }

    public static RenderType m_110502_() {
        return LIGHTNING;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public static RenderType m_269508_() {
        return TEXT_BACKGROUND;
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return textured("entity_solid", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return textured("entity_cutout", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return textured("entity_translucent_emissive", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return textured("eyes", texture, VertexFormat.Mode.QUADS);
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
                                                int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                                CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + f_110133_ + ":" + state + "]";
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + states + ", outlineProperty=" + outline + "]";
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState = new EmptyTextureStateShard();
            private ShaderStateShard shaderState = new ShaderStateShard();
            private TransparencyStateShard transparencyState =
                    new TransparencyStateShard("no_transparency", () -> { }, () -> { });
            private CullStateShard cullState = new CullStateShard(true);
            private LightmapStateShard lightmapState = new LightmapStateShard(false);
            private OverlayStateShard overlayState = new OverlayStateShard(false);
            private WriteMaskStateShard writeMaskState = new WriteMaskStateShard(true, true);

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard state) {
                this.textureState = state;
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard state) {
                this.shaderState = state;
                return this;
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard state) {
                this.transparencyState = state;
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard state) {
                this.cullState = state;
                return this;
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard state) {
                this.lightmapState = state;
                return this;
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard state) {
                this.overlayState = state;
                return this;
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard state) {
                this.writeMaskState = state;
                return this;
            }

            /**
             * Holds seven shards, whereas the real composite state also has depth test, layering,
             * output target, texturing, line and colour-logic shards.
             */
            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> states = new ArrayList<>(List.of(textureState, shaderState,
                        transparencyState, cullState, lightmapState, overlayState, writeMaskState));
                return new CompositeState(List.copyOf(states), outline);
            }
        }
    }
}
