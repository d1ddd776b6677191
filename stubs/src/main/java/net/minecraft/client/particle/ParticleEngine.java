// Stand-in of Minecraft 1.20.1 (net.minecraft.client.particle.ParticleEngine), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private int created;

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        // Every age and random pick gets this one sprite, while Minecraft fills the set from the
        // particle's definition, which may list several.
        TextureAtlasSprite sprite = new TextureAtlasSprite(id == null ? ResourceLocation.withDefaultNamespace("missingno")
                : ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "particle/" + id.m_135815_()));
        register(type, registration.m_107419_(new SpriteSet() {
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return sprite;
            }
        }));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Minecraft mc = Minecraft.m_91087_();
        if (provider == null || mc.f_91073_ == null) return null;
        Particle particle = provider.m_6966_(options, mc.f_91073_, x, y, z, dx, dy, dz);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    public void m_107344_(Particle particle) {
        // Added at once with no cap, while Minecraft queues new particles and caps their number.
        particles.add(particle);
        created++;
    }

    public void m_107388_() {
        for (Particle particle : List.copyOf(particles)) particle.m_5989_();
        particles.removeIf(particle -> !particle.m_107276_());
    }

    public List<Particle> hostParticles() { // host
        return particles;
    }

    public int hostCreated() { // host
        return created;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
