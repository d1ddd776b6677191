/*
 * Runs one ice eruption on a fixed timeline counted by a synced age. `erupt` sets the owner,
 * strike strength, a delay of at least 1, a size, a seed and a random yaw, enlists the column in
 * its chief's fight and adds it to the level. Each server tick raises the age. Frost gathers while
 * age is below the delay. At age == delay the column strikes and slows the owner's foes inside its
 * radius, at delay + STAND it shatters, and at delay + STAND + SHATTER it is removed. The client
 * only reads age and delay, to draw crystal smoke until the eruption. A missing or dead owner
 * removes the column at once.
 */
package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A column of ice erupting from the ground. It builds for {@link #delay()} ticks under frost
 * particles, then bursts: foes of its chief caught inside are struck and slowed (unless immune to
 * frost). The column then stands {@link #STAND} ticks and shatters over {@link #SHATTER} more.
 *
 * Immobile, no gravity, server-simulated, never saved. Gone as soon as its chief is.
 */
public class MacaqueChiefIceEntity extends Entity {

    /**
     * Timeline example with delay 4: eruption at age 4, shatter at age 30, removal at age 36.
     */
    public static final int STAND = 26; // ticks the burst column stands before shattering
    /**
     * Ticks between the shatter effects and removal.
     */
    public static final int SHATTER = 6;

    /**
     * Age is synced so the client's `erupted()` agrees with the server's eruption tick.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(MacaqueChiefIceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(MacaqueChiefIceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(MacaqueChiefIceEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.m_135353_(MacaqueChiefIceEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only in `erupt` and never synced or saved. Only the server branch of the tick uses it,
     * and it removes the column when the owner is null.
     */
    @Nullable
    private MacaqueChiefEntity owner;
    /**
     * Passed to `owner.effectStrike` for every foe caught in the eruption.
     */
    private float strength = 0.7F; // strength of the eruption's strike

    public MacaqueChiefIceEntity(EntityType<? extends MacaqueChiefIceEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    /** An eruption at {@code at} after {@code delay} ticks (at least one) of building. */
    @Nullable
    public static MacaqueChiefIceEntity erupt(ServerLevel level, MacaqueChiefEntity owner, Vec3 at,
                                              float size, float strength, int delay) {
        MacaqueChiefIceEntity e = MacaqueChiefRegistry.ICE.get().m_20615_(level);
        if (e == null) return null;
        e.owner = owner;
        e.strength = strength;
        // Clamped to at least 1 because the server raises age before comparing, so age is never 0.
        // A delay of 0 would never equal age, and the column would not erupt.
        e.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        e.f_19804_.m_135381_(DATA_SIZE, size);
        e.f_19804_.m_135381_(DATA_SEED, level.f_46441_.m_188502_());
        // Gives each column a random facing from 0 to 360 degrees.
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        // joins its chief's fight
        ChapterBossEntity.enlist(e, owner);
        level.m_7967_(e);
        return e;
    }

    public boolean ownedBy(MacaqueChiefEntity boss) {
        return owner == boss;
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    public int delay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public int seed() {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    /** True from the eruption tick on. */
    public boolean erupted() {
        // With delay 4 this is false for ages 0–3 and true from age 4 on, through the standing and
        // shattering ticks.
        return age() >= delay();
    }

    @Override
    protected void m_8097_() {
        // Fallbacks in case `erupt` does not overwrite them. Age always starts at 0.
        this.f_19804_.m_135372_(DATA_AGE, 0);
        this.f_19804_.m_135372_(DATA_DELAY, 4);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_SEED, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client branch: it only draws particles and never changes age or removes the entity.
        if (m_9236_().f_46443_) {
            // On about half the client ticks, only while still building.
            if (!erupted() && this.f_19796_.m_188503_(2) == 0) { // ice-crystal smoke under the building spike
                // Offsets fall within ±r around the column. With size 1, r is 0.9 and the smoke
                // spreads up to 0.9 blocks on x and z.
                double r = size() * 0.9;
                m_9236_().m_7106_(ParticleTypes.f_175821_,
                        m_20185_() + (this.f_19796_.m_188500_() - 0.5) * r * 2.0, m_20186_() + 0.1,
                        m_20189_() + (this.f_19796_.m_188500_() - 0.5) * r * 2.0, 0.0, 0.03, 0.0);
            }
        } else if (m_9236_() instanceof ServerLevel level) {
            // Checked before the age advances, so a column whose chief is dead never erupts, even
            // on its eruption tick.
            if (owner == null || !owner.m_6084_()) {
                m_146870_();
                return;
            }
            // Raised and synced before any check, so the first server tick sees age 1.
            int age = age() + 1;
            this.f_19804_.m_135381_(DATA_AGE, age);
            int delay = delay();
            float size = size();
            // Even ages below the delay only. With delay 4 that is age 2, and with delay 1 there
            // is none.
            if (age < delay && age % 2 == 0) { // frost gathering while it builds
                level.m_8767_(MacaqueChiefEntity.FROST, m_20185_(), m_20186_() + 0.1, m_20189_(),
                        3, size * 0.6, 0.0, size * 0.6, 0.0);
            }
            if (age == delay) { // ERUPT
                // The box pads the radius by 0.5 on x and z and runs from 0.5 below the base to
                // 2.4 × size above it, catching anyone who might touch the column. The exact test
                // follows below.
                double radius = 0.95 * size;
                AABB box = new AABB(m_20185_() - radius - 0.5, m_20186_() - 0.5, m_20189_() - radius - 0.5,
                        m_20185_() + radius + 0.5, m_20186_() + 2.4 * size, m_20189_() + radius + 0.5);
                // Only entities the owner's `isFoe` accepts are considered, so the chief's allies
                // are spared.
                for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, owner::isFoe)) {
                    // Horizontal distance from the column's axis, taken at the victim's own
                    // height, minus half the victim's width. Example at size 1 (radius 0.95): a
                    // victim 0.6 wide standing 1.2 away gives 1.2 − 0.3 = 0.9, which is a hit.
                    double d = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()))
                            - victim.m_20205_() * 0.5;
                    if (d <= radius) {
                        // The direction runs from the column to the victim, so the strike pushes
                        // outward.
                        owner.effectStrike(victim, victim.m_20182_().m_82546_(m_20182_()), strength, 0.3, 0.45);
                        // Frost-immune victims are still struck but get no effect. Others get the
                        // effect for 40 ticks at amplifier 1, credited to the owner.
                        if (!FormLogic.frostImmune(victim)) {
                            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), owner);
                        }
                    }
                }
                // The particle count scales with size: (int)(24 × 1.5) = 36 for a size-1.5 column.
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                        m_20185_(), m_20186_() + 0.8 * size, m_20189_(), (int) (24 * size),
                        0.5 * size, 0.6 * size, 0.5 * size, 0.1);
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                        12, 0.6 * size, 0.4, 0.6 * size, 0.06);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_11983_, owner.m_5720_(), 1.0F, 0.6F + this.f_19796_.m_188501_() * 0.3F);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_144050_, owner.m_5720_(), 1.4F, 0.6F);
            }
            // Runs on one tick only. Between eruption and this tick the column just stands with no
            // effects.
            if (age == delay + STAND) { // SHATTER
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                        m_20185_(), m_20186_() + 0.8 * size, m_20189_(), (int) (20 * size),
                        0.5 * size, 0.7 * size, 0.5 * size, 0.05);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_11983_, owner.m_5720_(), 0.6F, 1.2F);
            }
            // Uses >= so removal happens even if the age somehow passes the exact end tick.
            if (age >= delay + STAND + SHATTER) m_146870_();
        } else {
            // A level that is neither client-side nor a ServerLevel cannot run the timeline, so
            // the column is removed.
            m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is written or read, which matches the owner being unsaved: a reloaded column could
     * not know its chief.
     */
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

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // A squared distance, as the comparison with 128 squared shows. Columns are drawn farther
        // out than feather bursts (96).
        return distance < 128.0 * 128.0;
    }

    @Override
    public net.minecraft.world.entity.Entity.MovementEmission m_142319_() {
        return net.minecraft.world.entity.Entity.MovementEmission.NONE;
    }
}
