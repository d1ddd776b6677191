// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixed, BufferBuilder builder) {
        return new BufferSource(builder, fixed);
    }

    /** Hands each render type a counting buffer; endBatch records how many vertices each type drew. */
    public static class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();
        private final Map<RenderType, Integer> started = new HashMap<>();
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixed) {
            this.f_109904_ = builder;
            this.f_109905_ = new HashMap<>(fixed);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each type keeps a builder of its own until its batch ends, unlike the game, which
            // shares one builder among types without a fixed one and ends the previous type's
            // batch when another type is asked for.
            BufferBuilder builder = open.computeIfAbsent(type, t -> f_109905_.getOrDefault(t, new BufferBuilder(t.m_110507_())));
            started.putIfAbsent(type, builder.hostVertices());
            return builder;
        }

        public void m_109911_() {
            for (RenderType type : List.copyOf(open.keySet())) m_109912_(type);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = open.remove(type);
            if (builder == null) return;
            int count = builder.hostVertices() - started.remove(type);
            if (count > 0) {
                type.m_110185_();
                drawn.merge(type, count, Integer::sum);
                type.m_110188_();
            }
        }

        /** Vertices drawn (batch ended) per render type since the source was made. */
        public Map<RenderType, Integer> hostDrawn() { // host
            return drawn;
        }
    }
}
