/*
 * Defines the Yellow Wind Sage's temporary copy, a mob that never chooses its own moves and
 * instead plays one of two fixed chains of numbered acts before discarding itself. rise builds the
 * copy on the server, links it to the sage by UUID, copies the sage's attack damage and starts act
 * 51. From there, whileActing drives each act step by step, and finishAction, when an act ends,
 * picks the next one from the spearsFirst flag and the leaps counter. On the server, the tick
 * discards the copy as soon as sage() finds no living sage or after 200 ticks, and blowSource
 * sends its hits through the sage while he lives.
 */
package com.elneren.wukong.boss.yellowwind;

import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.relic.Relic;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived copy of the Yellow Wind Sage, raised out of the sand during his fight. It runs a
 * fixed chain of acts (spears or leaps), then vanishes. It also goes away once the sage is gone
 * or after ten seconds.
 */
public class YellowWindCloneEntity extends ChapterBossEntity {
    /** The sage who raised him.*/
    @Nullable
    private UUID sageId;
    /** Whether he opens with his spears rather than with a leap.*/
    private boolean spearsFirst;
    /** Leaps spent so far in the leap chain.*/
    private int leaps;
    private Vec3 dash = Vec3.f_82478_;

    /**
     * Real setup (sage, target, opening act) only happens in rise; a copy made by this constructor
     * alone keeps a null sageId, so sage() returns null and the first server-side m_8119_ discards
     * it.
     */
    public YellowWindCloneEntity(EntityType<? extends YellowWindCloneEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        f_21364_ = 0;
        setForm(1);
    }

    /** Base attributes of a copy. */
    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Monster base set and overrides five attributes; the attack damage set
        // here is only a default, since rise replaces its base value with the sage's.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        builder.m_22268_(Attributes.f_22276_, 100.0D);
        builder.m_22268_(Attributes.f_22281_, 17.0D);
        builder.m_22268_(Attributes.f_22278_, 1.0D);
        builder.m_22268_(Attributes.f_22277_, 32.0D);
        builder.m_22268_(Attributes.f_22279_, 0.30D);
        return builder;
    }

    /**
     * Raise a copy at {@code at}, facing {@code target}. {@code spearsFirst} decides whether it
     * opens with its spears or with a leap.
     */
    @Nullable
    public static YellowWindCloneEntity rise(ServerLevel level, YellowWindSageEntity sage, Vec3 at,
            LivingEntity target, boolean spearsFirst) {
        // Creation can fail and return null; then nothing is spawned and the caller gets null.
        YellowWindCloneEntity clone = YellowWindRegistry.CLONE.get().m_20615_(level);
        if (clone == null) {
            return null;
        }
        // Yaw 0 faces +z, hence the 90 subtracted from atan2(dz, dx); a target straight along +x
        // gives atan2(0, 1) = 0°, minus 90, so yaw −90, while one along +z gives 90 − 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(target.m_20189_() - at.f_82481_, target.m_20185_() - at.f_82479_)) - 90.0F;
        clone.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        clone.m_5616_(yaw);
        clone.m_5618_(yaw);
        // Kept as a UUID, so sage() finds the sage again on each call and notices when he is gone.
        clone.sageId = sage.m_20148_();
        clone.spearsFirst = spearsFirst;
        // The copy hits as hard as the sage.
        clone.m_21051_(Attributes.f_22281_).m_22100_(
                sage.m_21133_(Attributes.f_22281_));
        // The foe is passed in here; m_8099_ removes every target-selector goal, so none of those
        // goals supplies one.
        clone.m_6710_(target);
        enlist(clone, sage);
        level.m_7967_(clone);
        // Act 51 opens both chains; finishAction decides where it leads.
        clone.start(51, 16);
        // A particle burst centred 1.5 above the spawn point and a low-pitched sound mark the
        // rise.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 1.5, at.f_82481_, 40, 0.6, 1.2, 0.6, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12331_, SoundSource.HOSTILE, 2.0F, 0.6F);
        return clone;
    }

    /** The sage who raised him, if he is still alive. */
    @Nullable
    private YellowWindSageEntity sage() {
        // Returns null on the client, before sageId is set, or when the entity found by that UUID
        // is missing, is not a sage, or no longer passes m_6084_.
        if (sageId != null && m_9236_() instanceof ServerLevel server
                && server.m_8791_(sageId) instanceof YellowWindSageEntity sage && sage.m_6084_()) {
            return sage;
        }
        return null;
    }

    @Override
    public Relic relic() {
        return Relic.FUMING_EARS;
    }

    @Override
    protected double configuredHealth() {
        return 100.0D;
    }

    @Override
    protected double configuredDamage() {
        return YellowWindConfig.damage();
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    /**
     * Drops all targeting goals and keeps only the goals defined inside {@link ChapterBossEntity}.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21346_.m_262460_(goal -> true);
        // super.m_8099_ runs first so that these filters act on the goals it has just added.
        this.f_21345_.m_262460_(goal -> goal.getClass().getEnclosingClass() != ChapterBossEntity.class);
    }

    /** His blows count as the sage's while the sage lives. */
    @Override
    public DamageSource blowSource() {
        YellowWindSageEntity sage = sage();
        return sage != null ? sage.m_269291_().m_269333_(sage) : super.blowSource();
    }

    @Override
    public void m_6457_(ServerPlayer player) {
    }

    /** Allied with the sage and with other copies. */
    @Override
    public boolean m_7307_(Entity other) {
        return other instanceof YellowWindSageEntity || other instanceof YellowWindCloneEntity
                || super.m_7307_(other);
    }

    /** Only damage that bypasses invulnerability can hurt a copy. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any other damage is refused with false and never reaches the base handling.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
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
    public boolean m_142391_() {
        return false;
    }

    /** The copy never picks moves itself; its acts are chained in {@link #finishAction}. */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only draws trailing particles, on about half the ticks by the random check,
        // and returns before any server logic.
        if (m_9236_().f_46443_) {
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(
                        new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                        m_20208_(0.6), m_20187_(), m_20262_(0.6), 0.0, 0.0, 0.0);
            }
            return;
        }
        // Either condition discards the copy at once, even mid-act, so a chain is not sure to
        // reach its end.
        if (sage() == null || f_19797_ > 200) {
            m_146870_();
            return;
        }
        // An idle copy fades out.
        if (getAction() == 0) {
            // Act 53 is the fade; when it finishes, finishAction discards the copy.
            start(53, 14);
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Each case keys its steps off t; any act not listed just stands still.
        switch (action) {
            case 17 -> {
                // At t 1 an arc is set toward a point four blocks back along facing(), with both
                // ends raised 0.5 for openTowards and the result lowered 0.5 again; t 1 to 11 feed
                // followArc steps 0 to 10.
                if (t == 1) {
                    beginArc(openTowards(m_20182_().m_82520_(0.0, 0.5, 0.0),
                            m_20182_().m_82546_(facing().m_82490_(4.0)).m_82520_(0.0, 0.5, 0.0)).m_82492_(0.0, 0.5, 0.0),
                            2.0, 10);
                }
                if (t >= 1 && t <= 11) {
                    followArc(t - 1);
                } else {
                    still();
                }
                faceFoe(target);
            }
            case 52 -> {
                still();
                // Aiming stops after t 5, so the spear line at t 8 goes along the direction set by
                // then.
                if (t < 6) {
                    faceFoe(target);
                    aimDash(target);
                }
                if (t == 8) {
                    // Each spear carries 0.8 of the copy's attack damage, which rise took from the
                    // sage; a sage at 17 gives 13.6.
                    SandTridentEntity.line(level, this, bodyPoint(0.0, 0.0, 2.0), dashDirection,
                            8, 1.5, 2, 1, (float) m_21133_(Attributes.f_22281_) * 0.8F);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            SoundEvents.f_12331_, SoundSource.HOSTILE, 2.0F, 0.6F);
                }
                if (t == 17) {
                    faceFoe(target);
                }
                if (t == 20) {
                    strike(4.5, 90.0, 0.8F, 0.5, 0.0);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6F, 0.6F);
                }
            }
            case 27 -> {
                // The leap starts at t=3 and lands by t=14.
                if (t < 3) {
                    still();
                    faceFoe(target);
                }
                if (t == 3) {
                    // Ticks 4 to 14 map to followArc steps 0 to 10, eleven steps to match the 11
                    // passed here; the strike, dust and sound fire on the step where followArc
                    // returns true.
                    beginArc(landingNear(target, 1.6), 4.0, 11);
                }
                if (t > 3 && t <= 14) {
                    faceFoe(target);
                    if (followArc(t - 4)) {
                        strike(4.5, 70.0, 0.8F, 0.8, 0.3);
                        dustBurst(level, bodyPoint(0.0, 0.0, 2.0), 1.1);
                        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                                SoundEvents.f_12515_, SoundSource.HOSTILE, 1.6F, 0.7F);
                    }
                } else if (t > 14) {
                    still();
                }
            }
            case 51 -> {
                still();
                faceFoe(target);
            }
            case 53 -> {
                still();
                // Dust on every even t while fading.
                if (t % 2 == 0) {
                    level.m_8767_(
                            new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                            m_20185_(), m_20186_() + 1.6, m_20189_(), 16, 0.6, 1.0, 0.6, 0.0);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        m_20242_(false);
        // With spearsFirst the chain is 51, 52, 53, then discard; otherwise 51 sets leaps to 1 and
        // starts leap 27, which sees 1, sets 2 and runs 17, which leaps again with 27, which now
        // sees 2 and fades with 53.
        switch (action) {
            case 17 -> start(27, 22);
            case 27 -> {
                if (leaps == 1) {
                    leaps = 2;
                    start(17, 14);
                } else {
                    start(53, 14);
                }
            }
            case 51 -> {
                if (spearsFirst) {
                    start(52, 30);
                } else {
                    leaps = 1;
                    start(27, 22);
                }
            }
            case 52 -> start(53, 14);
            case 53 -> m_146870_();
            default -> m_146870_();
        }
    }

    @Override
    public boolean isFoe(LivingEntity entity) {
        // Copies never count each other as foes.
        return super.isFoe(entity) && !(entity instanceof YellowWindCloneEntity);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
    }

    @Override
    public boolean m_142066_() {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }
}
