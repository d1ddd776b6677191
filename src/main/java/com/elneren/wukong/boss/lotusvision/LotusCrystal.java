/*
 * A floating, non-colliding crystal that a LotusVisionEntity creates through spawn(), which stores
 * the caster in memory and randomises the first shot delay. The caster steers a beam by calling
 * aimWire, and stopWire or removal discards that beam. Every aim or random shot raises the synced
 * DATA_FIRING flag, and the tick counts it back down so the flag clears once firing stops. In the
 * caster's last phase the crystal also fires a horizontal LotusRay at a random point near the
 * caster's home on its own cooldown.
 */
package com.elneren.wukong.boss.lotusvision;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 莲花幻象召出的晶体：可作为天线射线的起点（见 {@link #aimWire}）；
 * 施法者处于最后阶段时，周期性朝场地内随机一点发射射线（见 {@link LotusRay}）。施法者不在或已死即移除。
 */
public class LotusCrystal extends Entity {

    /** 升起时长。 */
    public static final int RISE = 20;
    /** 天线起点相对晶体位置的高度。 */
    public static final double WIRE_HEIGHT = 0.45;
    /** 天线长度。 */
    public static final double WIRE_LENGTH = 17.0;

    /**
     * Synced so clients see whether the crystal is firing. The private firing counter decides when
     * it is cleared.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.m_135353_(LotusCrystal.class, EntityDataSerializers.f_135035_);

    @Nullable private LotusVisionEntity caster;

    /** 持续的天线射线，由 aimWire 刷新。 */
    @Nullable private LotusRay wire;

    /**
     * Ticks until the next random shot. It stays 60 only when the crystal is made without spawn(),
     * which sets it to 40 to 99.
     */
    private int randomCooldown = 60;
    /**
     * Ticks left before DATA_FIRING is cleared; 0 means no pending reset.
     */
    private int firing;

    public LotusCrystal(EntityType<? extends LotusCrystal> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static LotusCrystal spawn(LotusVisionEntity caster, Vec3 foot) {
        LotusCrystal c = new LotusCrystal(LotusVisionRegistry.CRYSTAL.get(), caster.m_9236_());
        c.caster = caster;
        c.m_7678_(foot.f_82479_, foot.f_82480_, foot.f_82481_, 0.0F, 0.0F);
        c.randomCooldown = 40 + c.f_19796_.m_188503_(60);
        caster.m_9236_().m_7967_(c);
        return c;
    }

    public boolean firing() {
        return this.f_19804_.m_135370_(DATA_FIRING);
    }

    @Nullable
    public LotusVisionEntity caster() {
        return caster;
    }

    /** 天线起点。 */
    public Vec3 wireStart() {
        return m_20182_().m_82520_(0, WIRE_HEIGHT, 0);
    }

    public void aimWire(Vec3 aim, boolean strong) {
        if (caster == null) return;
        // The end lies WIRE_LENGTH (17) blocks from wireStart along aim, whatever aim's length.
        Vec3 end = wireStart().m_82549_(aim.m_82541_().m_82490_(WIRE_LENGTH));
        // A new ray is spawned only when there is none or the last one was removed; otherwise the
        // same ray is reused.
        if (wire == null || wire.m_213877_()) {
            wire = LotusRay.spawn(caster, 3, wireStart(), end, 0.30F, 0, 40, 1.0F, 12);
        }
        // Start and end are reset on every call so the ray follows the crystal.
        wire.setStart(wireStart());
        wire.setEnd(end);
        wire.setDisarmed(!strong);
        wire.keepFor(6);
        this.f_19804_.m_135381_(DATA_FIRING, true);
        // Clears the flag four ticks after the last aimWire call.
        this.firing = 4;
    }

    public void stopWire() {
        if (wire != null) {
            wire.m_146870_();
            wire = null;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The caster is held in memory only, so this also removes a crystal that never got one.
        if (caster == null || !caster.m_6084_()) {
            this.stopWire();
            this.m_146870_();
            return;
        }
        if (this.f_19797_ < RISE && this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123789_,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
        }

        // A later aimWire resets the counter to 4, which can cut short the 26 ticks set by a
        // random shot.
        if (this.firing > 0) {
            this.firing--;
            if (this.firing == 0) this.f_19804_.m_135381_(DATA_FIRING, false);
        }

        // 最后阶段：周期性朝场地中心附近的随机点水平发射射线
        if (caster.lastPhase() && this.f_19797_ > RISE && --this.randomCooldown <= 0) {
            this.randomCooldown = 70 + this.f_19796_.m_188503_(60);
            Vec3 home = caster.home();
            // The target lies up to 7 blocks from home along x and z.
            Vec3 spot = home.m_82520_((this.f_19796_.m_188500_() - 0.5) * 14.0, 0,
                    (this.f_19796_.m_188500_() - 0.5) * 14.0);
            Vec3 mouth = m_20182_().m_82520_(0, 1.0, 0);
            Vec3 dir = new Vec3(spot.f_82479_ - mouth.f_82479_, 0, spot.f_82481_ - mouth.f_82481_);
            // A target straight above or below leaves no horizontal direction, so +x is used
            // instead of normalising a near-zero vector.
            if (dir.m_82556_() < 1.0E-4) dir = new Vec3(1, 0, 0);
            // The shot runs 22 blocks level from a point one block above the crystal.
            LotusRay.spawn(caster, 0, mouth, mouth.m_82549_(dir.m_82541_().m_82490_(22.0)), 0.40F, 16, 26, 0.9F, 100);
            this.f_19804_.m_135381_(DATA_FIRING, true);
            this.firing = 26;
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE,
                    1.6F, 1.4F);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_FIRING, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // 移除时一并收回天线
        this.stopWire();
        super.m_142687_(reason);
    }
}
