// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.ThrownPotion), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    @Override
    protected Item m_7881_() { return Items.f_42736_; }

    @Override
    protected float m_7139_() { return 0.05F; }

    /** Splashes its potion's effects on the living things within four blocks, weaker with distance. */
    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (m_9236_().f_46443_) return;
        for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(4.0, 2.0, 4.0))) {
            double d = m_20280_(living);
            if (d >= 16.0) continue;
            // Unlike Minecraft, the entity hit directly gets no full strength, and instant
            // effects, whose one-tick durations never pass the 20-tick check below, are never
            // applied.
            double scale = 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance e : PotionUtils.m_43547_(m_7846_())) {
                int duration = (int) (scale * e.m_19557_() + 0.5);
                if (duration > 20) living.m_147207_(new MobEffectInstance(e.m_19544_(), duration, e.m_19564_(), e.m_19571_(), e.m_19572_()), m_19749_());
            }
        }
        m_146870_();
    }
}
