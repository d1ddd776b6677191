// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.RenderType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_KEY = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    public int m_110507_() {
        return bufferSize;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        // Unlike the game, the type's name includes the texture and its state holds only the
        // texture shard, so the shader, transparency, cull, lightmap and overlay the game sets per
        // type are missing; the crumbling and sort flags are also the same for every type here.
        return BY_KEY.computeIfAbsent(name + "[" + texture + "]", key -> m_173215_(key, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true, CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
    }

    private static RenderType plain(String name, VertexFormat format) {
        // Holds no shards at all, so setting up or clearing these types does nothing, where the
        // game's versions set shader and blending state.
        return BY_KEY.computeIfAbsent(name, key -> m_173215_(key, format, VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.m_110628_().m_110691_(false)));
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return entity("entity_cutout", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110467_(ResourceLocation texture) {
        return entity("entity_translucent_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture);
    }

    public static RenderType m_110470_(ResourceLocation texture) {
        return entity("entity_smooth_cutout", texture);
    }

    public static RenderType m_110485_(ResourceLocation texture) {
        return entity("entity_shadow", texture);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    public static RenderType m_110491_(ResourceLocation texture) {
        return entity("entity_decal", texture);
    }

    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        // u and v are ignored, and one texture always gives the same cached type; the game makes a
        // new type on each call, with its texturing offset by u and v.
        return entity("energy_swirl", texture);
    }

    public static RenderType m_110502_() {
        return plain("lightning", DefaultVertexFormat.f_85815_);
    }

    public static RenderType m_269166_() {
        return plain("debug_quads", DefaultVertexFormat.f_85815_);
    }

    public static RenderType m_285907_() {
        return plain("gui_overlay", DefaultVertexFormat.f_85815_);
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public Optional<ResourceLocation> hostTexture() { // host
            for (RenderStateShard s : states) if (s instanceof EmptyTextureStateShard t) return t.hostTexture();
            return Optional.empty();
        }

        public static class CompositeStateBuilder {
            /**
             * Holds only the shards that were set; the game's builder starts every slot at a
             * default shard, so its state always lists them all.
             */
            private final Map<Class<?>, RenderStateShard> states = new LinkedHashMap<>();

            private CompositeStateBuilder set(RenderStateShard shard) {
                states.put(shard instanceof EmptyTextureStateShard ? EmptyTextureStateShard.class : shard.getClass(), shard);
                return this;
            }

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110661_(CullStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110669_(LayeringStateShard state) {
                return set(state);
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard state) {
                return set(state);
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(states.values()), outline);
            }
        }
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_), () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + f_110133_ + ":" + state.states + "]";
        }
    }
}
