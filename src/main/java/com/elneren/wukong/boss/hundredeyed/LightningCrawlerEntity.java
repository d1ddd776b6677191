/*
 * Moves a lightning strike along the ground one step per tick, on the server only, with optional
 * horizontal homing on a target. It climbs or drops one block at a time to follow terrain, drawing
 * bolts from its last spot to its new one. It damages each foe near its path once, never stops on
 * contact, and ends only when its life runs out or its owner is gone.
 */
package com.elneren.wukong.boss.hundredeyed;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LightningCrawlerEntity extends HundredEyedEffect {

    @Nullable
    private LivingEntity target;
    /**
     * Always horizontal and normalised, so that multiplying by speed gives the step length.
     */
    private Vec3 heading = Vec3.f_82478_;
    private int homing;
    private int life;
    private double speed;
    private float damage;
    private final java.util.Set<java.util.UUID> struck = new java.util.HashSet<>();

    public LightningCrawlerEntity(EntityType<? extends LightningCrawlerEntity> t, Level level) {
        super(t, level);
    }

    /**
     * The heading's y is dropped before normalising, so an upward aim still crawls flat. Life is
     * set by the caller here, since the field starts at 0.
     */
    public static LightningCrawlerEntity send(Level level, HundredEyedEntity owner, Vec3 from, Vec3 heading,
                                                @Nullable LivingEntity target, double speed, int homing, int life, float damage) {
        LightningCrawlerEntity c = new LightningCrawlerEntity(HundredEyedRegistry.CRAWLER.get(), level);
        c.setOwner(owner);
        c.target = target;
        c.heading = new Vec3(heading.f_82479_, 0, heading.f_82481_).m_82541_();
        c.speed = speed;
        c.homing = homing;
        c.life = life;
        c.damage = damage;
        c.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0f, 0f);
        level.m_7967_(c);
        return c;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client does nothing: the bolts, particles and sound are all spawned from the server.
        if (!(m_9236_() instanceof ServerLevel lvl)) {
            return;
        }
        if (orphaned() || --life <= 0) {
            m_146870_();
            return;
        }
        if (homing > 0 && target != null && target.m_6084_()) {
            homing--;
            Vec3 want = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // Skipped when the target is almost directly above or below, where the flat direction
            // is undefined. Otherwise it turns 30% toward the target each tick and re-normalises.
            if (want.m_82556_() > 1e-3) {
                heading = heading.m_165921_(want.m_82541_(), 0.3).m_82541_();
            }
        }
        Vec3 from = m_20182_();
        Vec3 next = from.m_82549_(heading.m_82490_(speed));
        BlockPos ahead = BlockPos.m_274446_(next);
        BlockPos below = BlockPos.m_274561_(next.f_82479_, next.f_82480_ - 0.5, next.f_82481_);
        // climb one block up into obstacles, drop one block down off ledges
        if (!lvl.m_8055_(ahead).m_60812_(lvl, ahead).m_83281_()) {
            next = next.m_82520_(0, 1.0, 0);
        } else if (lvl.m_8055_(below).m_60812_(lvl, below).m_83281_()) {
            next = next.m_82520_(0, -1.0, 0);
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        // A random offset on the bolt end so that successive segments zigzag.
        Vec3 jag = new Vec3(f_19796_.m_188583_() * 0.3, 0.15 + f_19796_.m_188500_() * 0.3, f_19796_.m_188583_() * 0.3);
        DivineLightEntity.bolt(lvl, from.m_82520_(0, 0.15, 0), next.m_82549_(jag),
                HundredEyedProjectile.THUNDER, 0.22f, 8);
        // An upward bolt and a crackle sound every third tick, which keeps the sound from playing
        // on every tick.
        if (f_19797_ % 3 == 0) {
            DivineLightEntity.bolt(lvl, next, next.m_82520_(f_19796_.m_188583_() * 0.6, 1.2 + f_19796_.m_188500_(), f_19796_.m_188583_() * 0.6),
                    HundredEyedProjectile.THUNDER, 0.1f, 4);
            lvl.m_6263_(null, next.f_82479_, next.f_82480_, next.f_82481_, SoundEvents.f_12089_,
                    SoundSource.HOSTILE, 0.35f, 2.0f);
        }
        lvl.m_8767_(ParticleTypes.f_175830_, next.f_82479_, next.f_82480_ + 0.2, next.f_82481_, 4, 0.3, 0.1, 0.3, 0.2);
        if (owner != null) {
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    new AABB(next, next).m_82377_(1.3, 2.0, 1.3), owner::isFoe)) {
                if (struck.add(e.m_20148_())) {
                    hit(e, damage, heading, 0.5, 0.3);
                }
            }
        }
    }

    /**
     * No synced data is needed, because the client never reads this entity's state.
     */
    @Override protected void m_8097_() {}

}
