/*
 * Flies a blade in a straight line at a fixed velocity; the server does all hit detection and the
 * client only moves it by the same velocity. launch and shoot set the owner, position, velocity
 * and synced direction before adding the entity. Each server tick looks for an entity or block
 * along the move, and the hit handlers then either damage the target and vanish, or lodge the
 * blade by setting the synced stuck flag. Once the blade is stuck, both sides count stuckTicks,
 * which drives removal on the server and stuckFade for drawing. The sticks and damage fields are
 * not synced, so sticking and steel damage are decided on the server.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A flying blade. On hitting an entity it deals damage and vanishes. A blade
 * that sticks lodges in the block it hits and fades out after STUCK_TICKS;
 * otherwise it vanishes there too. Steel blades are shot by a player and
 * deal the damage given at the shot.
 */
public class HeavenlyBladeEntity extends Projectile {

    /**
     * Checked after hit detection, so a hit on the final tick still lands; the blade is removed at
     * age 41.
     */
    private static final int LIFETIME = 40;     // 2 seconds if it strikes nothing
    /**
     * A stuck blade is removed on the tick its counter reaches 31.
     */
    public static final int STUCK_TICKS = 30;   // 1.5 seconds, then it is gone

    /**
     * Synced so the client can orient the model and the steel push has a direction.
     */
    private static final EntityDataAccessor<Vector3f> DATA_DIRECTION = SynchedEntityData.m_135353_(HeavenlyBladeEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Boolean> DATA_RED = SynchedEntityData.m_135353_(HeavenlyBladeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.m_135353_(HeavenlyBladeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STEEL = SynchedEntityData.m_135353_(HeavenlyBladeEntity.class, EntityDataSerializers.f_135035_);

    private boolean sticks; // whether it lodges in blocks instead of vanishing
    private float damage;   // damage of a steel blade
    /**
     * Counted on each side, because it only increments while the synced stuck flag is set.
     */
    private int stuckTicks;

    public HeavenlyBladeEntity(EntityType<? extends HeavenlyBladeEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /** A blade flying from one point toward another. */
    public static HeavenlyBladeEntity launch(Level level, LivingEntity shooter, Vec3 from, Vec3 to, double speed) {
        // A plain blade: not red, vanishes on blocks and deals the configured damage.
        return launch(level, shooter, from, to, speed, false, false);
    }

    public static HeavenlyBladeEntity launch(Level level, LivingEntity shooter, Vec3 from, Vec3 to, double speed, boolean red, boolean sticks) {
        HeavenlyBladeEntity blade = new HeavenlyBladeEntity(ModEntities.HEAVENLY_BLADE.get(), level);
        blade.m_5602_(shooter);
        blade.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0f, 0f);
        Vec3 dir = to.m_82546_(from);
        // When from and to coincide, the blade falls straight down instead of normalizing a zero
        // vector.
        dir = dir.m_82556_() > 1.0E-4 ? dir.m_82541_() : new Vec3(0, -1, 0);
        blade.m_20256_(dir.m_82490_(speed));
        blade.f_19804_.m_135381_(DATA_DIRECTION, dir.m_252839_());
        blade.f_19804_.m_135381_(DATA_RED, red);
        blade.sticks = sticks;
        level.m_7967_(blade);
        return blade;
    }

    /**
     * A steel blade shot by a player: it sticks in blocks and deals the given damage.
     */
    public static HeavenlyBladeEntity shoot(Level level, Player shooter, Vec3 from, Vec3 to, double speed, float damage) {
        HeavenlyBladeEntity blade = new HeavenlyBladeEntity(ModEntities.HEAVENLY_BLADE.get(), level);
        blade.m_5602_(shooter);
        blade.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0f, 0f);
        Vec3 dir = to.m_82546_(from);
        // Same guard as launch, but it falls back to the shooter's look direction.
        dir = dir.m_82556_() > 1.0E-4 ? dir.m_82541_() : shooter.m_20154_();
        blade.m_20256_(dir.m_82490_(speed));
        blade.f_19804_.m_135381_(DATA_DIRECTION, dir.m_252839_());
        // The steel flag changes targeting and hit handling on both sides; the damage value lives
        // only on the server entity.
        blade.f_19804_.m_135381_(DATA_STEEL, true);
        blade.sticks = true;
        blade.damage = damage;
        level.m_7967_(blade);
        return blade;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (isStuck()) {
            // Motion is zeroed every tick, so the velocity step never runs for a lodged blade.
            m_20256_(Vec3.f_82478_);
            if (++this.stuckTicks > STUCK_TICKS && !m_9236_().f_46443_) m_146870_();
            return;
        }

        if (!m_9236_().f_46443_) {
            // hit means an entity or a block
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_6532_(hit);
                // A handler that removed or lodged the blade has already placed it, so the tick
                // ends before the velocity step moves it on.
                if (m_213877_() || isStuck()) return;
            }
            if (this.f_19797_ > LIFETIME) { m_146870_(); return; }
        }

        Vec3 v = m_20184_();
        // Position advances by velocity with no drag or gravity. The client runs this too, keeping
        // its copy in step between server updates.
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // Steel targeting skips the base check entirely. The owner must be a Player and the target
        // living, allowed by canStrike and not a clone that spares that player; with any other
        // owner a steel blade hits nothing.
        if (isSteel()) {
            // steel only hits what the staff may strike, and no clone that spares its owner
            return m_19749_() instanceof Player shooter && e instanceof LivingEntity living
                    && RuyiJinguBangItem.canStrike(shooter, living)
                    && !(e instanceof HairCloneEntity clone && clone.isSparedBy(shooter));
        }
        // a stand-in's blades only hit its foes
        if (m_19749_() instanceof ErlangEntity owner && owner.isStandIn())
            return super.m_5603_(e) && e instanceof LivingEntity living && owner.isFoe(living);
        return super.m_5603_(e)
                && !(e instanceof Projectile)                         // not other projectiles
                && !ErlangEntity.isErlangsSide(e);                    // no hits on Erlang's own side
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);

        if (isSteel()) {
            // Damage lands only while the owner is still a Player, and the blade vanishes either
            // way.
            if (result.m_82443_() instanceof LivingEntity living && m_19749_() instanceof Player shooter) strike(shooter, living);
            vanish();
            return;
        }

        if (result.m_82443_() instanceof LivingEntity living) {
            // the damage is credited to Erlang's attacker, or to the living owner
            DamageSource src =
                    m_19749_() instanceof ErlangEntity owner ? m_269291_().m_269299_(this, owner.attacker())
                            : m_19749_() instanceof LivingEntity shooter ? m_269291_().m_269299_(this, shooter)
                            : m_269291_().m_269425_();
            living.m_6469_(src, WukongConfig.ERLANG_BLADE_DAMAGE.get().floatValue());
        }
        vanish();
    }

    /**
     * A steel blade's hit: damages the target regardless of its invulnerability
     * time and nudges it along the blade's direction.
     */
    private void strike(Player shooter, LivingEntity target) {
        // Velocity is read before the hurt call and later overwritten with that value plus the
        // shove, so any knockback set during the hurt call is replaced.
        Vec3 speed = target.m_20184_();
        target.f_19802_ = 0; // reset invulnerability so every blade lands
        // Only a hit the target accepted is recorded on the shooter.
        if (target.m_6469_(m_269291_().m_269299_(this, shooter), this.damage))
            shooter.m_21335_(target); // the shooter records the hit target

        // a small horizontal push along the blade
        Vec3 shove = getPointing().m_82542_(0.04D, 0, 0.04D);
        target.m_20256_(speed.m_82549_(shove));
        // Marks the velocity change so it is sent to clients.
        target.f_19864_ = true;

        // now and then a burst of light at the hit point
        if (m_9236_() instanceof ServerLevel level && f_19796_.m_188503_(3) == 0) {
            Vec3 at = m_20182_();
            DivineLightEntity.burst(level, at, getPointing().m_82490_(-1.0D),
                    1.2D + f_19796_.m_188500_() * 0.8D, 0xE4F0FF, 0.08F, 6);
            level.m_8767_(ParticleTypes.f_123747_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);

        if (sticks) {
            // sink itself into the block, the point along the direction it had
            Vec3 d = getPointing();
            // The origin is set 0.4 blocks back from the hit point, against the flight direction.
            // A blade flying straight down that hits at y 64 ends up with its origin at y 64.4.
            Vec3 at = result.m_82450_().m_82546_(d.m_82490_(0.4));
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            m_20256_(Vec3.f_82478_);
            // Setting the synced flag switches both sides to the stuck branch of the tick and
            // starts stuckFade.
            this.f_19804_.m_135381_(DATA_STUCK, true);

            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123797_, result.m_82450_().f_82479_, result.m_82450_().f_82480_ + 0.1, result.m_82450_().f_82481_, 2, 0.1, 0.05, 0.1, 0.1);
                // One block hit in four plays the sound; steel uses the player channel and other
                // blades the hostile one.
                if (f_19796_.m_188503_(4) == 0)
                    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12515_,
                            isSteel() ? SoundSource.PLAYERS : SoundSource.HOSTILE, 0.6f, 1.2f + f_19796_.m_188501_() * 0.4f);
            }
        } else {
            vanish();
        }
    }

    private void vanish() {
        // Removal happens only on the server; on a client this does nothing, and the entity leaves
        // when the server's removal arrives.
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 3, 0.1, 0.1, 0.1, 0.2);
            m_146870_();
        }
    }

    public Vec3 getPointing() { return new Vec3(this.f_19804_.m_135370_(DATA_DIRECTION)); }
    public boolean isRed() { return this.f_19804_.m_135370_(DATA_RED); }
    public boolean isStuck() { return this.f_19804_.m_135370_(DATA_STUCK); }
    public boolean isSteel() { return this.f_19804_.m_135370_(DATA_STEEL); }

    /** Fade progress once stuck, from 0 to 1 over STUCK_TICKS. */
    public float stuckFade(float partialTick) {
        // Example: 15 ticks stuck with a partial tick of 0 gives 0.5. The value caps at 1 and
        // stays 0 until the blade lodges.
        return isStuck() ? Math.min(1f, (this.stuckTicks + partialTick) / STUCK_TICKS) : 0f;
    }

    @Override protected void m_8097_() {
        // The default direction points down, matching the fallback in launch.
        this.f_19804_.m_135372_(DATA_DIRECTION, new Vector3f(0, -1, 0));
        this.f_19804_.m_135372_(DATA_RED, false);
        this.f_19804_.m_135372_(DATA_STUCK, false);
        this.f_19804_.m_135372_(DATA_STEEL, false);
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Not pickable, and drawn only within 96 blocks.
     */
    @Override public boolean m_6783_(double distSqr) { return distSqr < 96 * 96; }
}
