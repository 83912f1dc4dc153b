// Stand-in for Minecraft 1.20.1's MultiBufferSource (host): only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) {
        return m_109900_(Map.of(), builder);
    }

    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixedBuffers, BufferBuilder builder) {
        return new BufferSource(builder, fixedBuffers);
    }

    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.f_109904_ = builder;
            this.f_109905_ = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder builder = building.get(type);
            if (builder == null) {
                builder = f_109905_.getOrDefault(type, f_109904_);
                if (builder == f_109904_) {
                    m_173247_();
                }
                if (!builder.m_85732_()) {
                    builder.m_166779_(type.m_173186_(), type.m_110508_());
                }
                building.put(type, builder);
            }
            return builder;
        }

        public void m_173247_() {
            building.entrySet().removeIf(e -> {
                if (e.getValue() == f_109904_) {
                    f_109904_.m_231175_().m_231200_();
                    return true;
                }
                return false;
            });
        }

        public void m_109911_() {
            for (RenderType type : building.keySet().toArray(new RenderType[0])) {
                m_109912_(type);
            }
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder != null && builder.m_85732_()) {
                // Ends and releases the buffer without drawing it, whereas the real batch end
                // uploads and draws it with the type's state set up.
                builder.m_231175_().m_231200_();
            }
        }
    }
}
