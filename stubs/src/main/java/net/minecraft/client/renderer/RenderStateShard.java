// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.RenderStateShard), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    public static final ShaderStateShard f_173091_ = new ShaderStateShard("rendertype_lightning");
    public static final ShaderStateShard f_173066_ = new ShaderStateShard("rendertype_entity_translucent_emissive");
    public static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    public static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    public static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    public static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    public static final LightmapStateShard f_110152_ = new LightmapStateShard("lightmap");
    public static final OverlayStateShard f_110154_ = new OverlayStateShard("overlay");
    public static final LayeringStateShard f_110119_ = new LayeringStateShard("view_offset_z_layering");
    public static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            // Setup and clear are empty for every shard here, while the game's shards switch the
            // shader, blending, culling, lightmap, overlay, layering or write mask.
            super(name, () -> {}, () -> {});
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    protected static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    protected static class OverlayStateShard extends RenderStateShard {
        OverlayStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    protected static class LayeringStateShard extends RenderStateShard {
        LayeringStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        EmptyTextureStateShard(String name) {
            super(name, () -> {}, () -> {});
        }

        public Optional<ResourceLocation> hostTexture() { // host
            return Optional.empty();
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // blur and mipmap are ignored here; the game applies them as the texture's filter and
            // binds the texture when the shard is set up, and nothing here does either.
            super("texture[" + texture + "]");
            this.texture = texture;
        }

        @Override
        public Optional<ResourceLocation> hostTexture() {
            return Optional.of(texture);
        }
    }
}
