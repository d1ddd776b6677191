// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.AreaEffectCloud), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/**
 * On the server, every fifth tick after the wait, gives its effects to living entities in the
 * radius; each entity is then kept off for twenty ticks.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private float radiusPerTick;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private int fixedColor = -1;
    @Nullable private ParticleOptions particle;
    @Nullable private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        f_19794_ = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        m_6034_(x, y, z);
    }

    public void m_19712_(float radius) { this.radius = radius; }
    public float m_19743_() { return radius; }
    public void m_19738_(float perTick) { this.radiusPerTick = perTick; }
    public void m_19734_(int duration) { this.duration = duration; }
    public int m_19748_() { return duration; }
    public void m_19740_(int waitTime) { this.waitTime = waitTime; }
    public void m_19714_(int color) { this.fixedColor = color; }
    public void m_19724_(ParticleOptions particle) { this.particle = particle; }
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }
    public void m_19718_(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable public LivingEntity m_19749_() { return owner; }

    /** Grows or shrinks by its rate and, after its wait, gives its effects to the living things within its radius. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client does nothing here, unlike Minecraft, which spawns the cloud's particles
        // there.
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration) { m_146870_(); return; }
        if (f_19797_ < waitTime) return;
        if (radiusPerTick != 0.0F) {
            radius += radiusPerTick;
            if (radius < 0.5F) { m_146870_(); return; }
        }
        victims.entrySet().removeIf(e -> f_19797_ >= e.getValue());
        if (f_19797_ % 5 != 0 || effects.isEmpty()) return;
        for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(radius, 0.5, radius))) {
            if (victims.containsKey(living) || !living.m_5801_()) continue;
            double dx = living.m_20185_() - m_20185_(), dz = living.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(living, f_19797_ + reapplicationDelay);
            for (MobEffectInstance e : effects) {
                // Instant effects are added like any other, unlike Minecraft, which applies them
                // at once.
                living.m_147207_(new MobEffectInstance(e.m_19544_(), e.m_19557_(), e.m_19564_(), e.m_19571_(), e.m_19572_()), this);
            }
        }
    }
}
