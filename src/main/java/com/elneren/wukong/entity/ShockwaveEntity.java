package com.elneren.wukong.entity;

import com.elneren.wukong.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The growing ground ring a stamp throws out at its feet: a thin blast front
 * racing out at a constant speed, taking anyone it touches and flinging them
 * off their feet.
 */
public class ShockwaveEntity extends Entity {

    /** Blocks per tick — a ring front racing across the stone. */
    private static final double SPEED = 0.6;

    /** Jump this high and the ring does not take you at all. */
    private static final double JUMP_CLEARANCE = 1.0;

    /**
     * Radius limit in blocks. The front grows by SPEED each tick, so a reach of 6 lasts about 10
     * ticks before the wave removes itself.
     */
    private double reach;
    private float damage;
    private double travelled;
    @Nullable
    private LivingEntity owner;

    /**
     * Ids already struck. The band is 1.8 blocks wide and moves 0.6 a tick, so one target sits in
     * it for up to three ticks; this set keeps it to one hit.
     */
    private final Set<UUID> hit = new HashSet<>();

    public ShockwaveEntity(EntityType<? extends ShockwaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Spawns a wave at the given point. If the entity type gives back no entity, nothing happens.
     * Yaw and pitch are left at zero because the ring has no facing.
     */
    public static void ring(ServerLevel level, LivingEntity owner, Vec3 at, double reach, float damage) {
        ShockwaveEntity wave = ModEntities.SHOCKWAVE.get().m_20615_(level);
        if (wave == null) {
            return;
        }
        wave.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        wave.owner = owner;
        wave.reach = reach;
        wave.damage = damage;
        level.m_7967_(wave);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        travelled += SPEED;
        // The owner is set only in ring and is never saved, so a wave loaded from disk has no
        // owner and ends on its first tick.
        if (travelled > reach || owner == null) {
            this.m_146870_();
            return;
        }

        // The band within 0.9 blocks of the front is where it hits: a hollow
        // ring that travels, rather than a disc that swallows whatever is near
        // the man who fired it.
        double near = Math.max(0.0, travelled - 0.9);
        double far = travelled + 0.9;
        // This is the square box around the outer circle, 3 blocks up and down. The exact ring
        // test and the height window in canHit trim it.
        AABB band = new AABB(m_20182_(), m_20182_()).m_82377_(far, 3.0, far);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, band, this::canHit)) {
            // Distance is measured at the target's own height, so only horizontal spread counts
            // against the band.
            double dist = Math.sqrt(living.m_20275_(m_20185_(), living.m_20186_(), m_20189_()));
            if (dist < near || dist > far) {
                continue;
            }
            strike(living, living.m_20182_().m_82546_(m_20182_()));
        }

        // The wake: a cracked dotted ring left in the ground, with more points
        // the further out the front has been.
        int ticks = Math.max(8, Mth.m_14165_(travelled * 6.2831854820251465 * 1.5));
        for (int i = 0; i < ticks; ++i) {
            double angle = i * 6.2831855F / ticks;
            double dx = m_20185_() + Math.cos(angle) * travelled;
            double dz = m_20189_() + Math.sin(angle) * travelled;
            crack(level, dx, dz);
        }
    }

    /**
     * Rules out the owner, the dead and anyone already struck. Then the owner's side decides who
     * counts as a foe.
     */
    private boolean canHit(LivingEntity living) {
        if (living == owner || !living.m_6084_() || hit.contains(living.m_20148_())) {
            return false;
        }
        if (owner instanceof ErlangEntity dao && dao.isStandIn()) {
            if (!dao.isFoe(living)) {
                return false;
            }
        } else if (ErlangEntity.isErlangsSide(living) || !living.m_5789_()) {
            return false;
        } else if (living instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // Only the ground takes it: a man this far off it has jumped the ring.
        double above = living.m_20186_() - m_20186_();
        return above > -1.5 && above < JUMP_CLEARANCE;
    }

    private void strike(LivingEntity living, Vec3 away) {
        // Recorded before the damage call, so a refused hit is not tried again on later ticks.
        hit.add(living.m_20148_());
        DamageSource cause = owner instanceof ErlangEntity dao
                ? dao.blowSource()
                : m_269291_().m_269333_(owner);
        // Knockback and lift apply only when the damage actually lands.
        if (living.m_6469_(cause, damage)) {
            Vec3 push = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // A target standing right on the centre has no outward direction. It gets the lift but
            // no sideways push.
            if (push.m_82556_() > 1.0E-4) {
                push = push.m_82541_();
                // Negated because this call pushes against the vector it is given; the result
                // drives the target away from the centre.
                living.m_147240_(1.0, -push.f_82479_, -push.f_82481_);
            }
            living.m_20256_(living.m_20184_().m_82520_(0.0, 0.5, 0.0));
            living.f_19864_ = true;
        }
    }

    private void crack(ServerLevel level, double x, double z) {
        // Samples the block half a block below the ring. Air gives no dust.
        BlockPos ground = BlockPos.m_274561_(x, m_20186_() - 0.5, z);
        BlockState below = level.m_8055_(ground);
        if (!below.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below), x, m_20186_() + 0.1, z, 2, 0.1, 0.1, 0.1, 0.15);
        }
        // Only about one point in four also gets the second particle.
        if (f_19796_.m_188503_(4) == 0) {
            level.m_8767_(ParticleTypes.f_123796_, x, m_20186_() + 0.2, z, 1, 0.05, 0.05, 0.05, 0.02);
        }
    }

    // ----- persistence plumbing --------------------------------------------

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
