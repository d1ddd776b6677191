/*
 * Drives the Yellow Wind Sage as a ChapterBossEntity whose behaviour is a chain of timed actions.
 * rise creates him facing a Fuban, drum and join switch him between drumming and fighting, and
 * leave schedules his exit. Each run of m_8119_ looks Fuban up again from the stored UUID, targets
 * it while it is alive, and otherwise starts the exit. The base class calls chooseMove,
 * whileActing and finishAction. These chain two blade swings, follow the rise with drumming or a
 * rest, and discard him when the leave action ends. Only the drum flag is synced entity data;
 * fighting, leaving and the countdowns are plain fields.
 */
package com.elneren.wukong.boss.fuban;

import com.elneren.wukong.boss.yellowwind.WindBladeEntity;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Yellow Wind Sage. He rises out of the sand near Fuban, may beat a drum, and once he joins
 * the fight he attacks Fuban with wind blades beside the players. He has no boss bar and leaves
 * once Fuban is gone.
 */
public class FubanSageEntity extends ChapterBossEntity {
    /** Beating the drum. */
    public static final int DRUM_BEAT = 60;
    /** Rising out of the sand. */
    public static final int RISE = 51;
    /** Sinking away once Fuban is gone. */
    public static final int LEAVE = 53;

    /**
     * Action ids for the two halves of one blade attack; finishAction always chains SWING1 into
     * SWING2.
     */
    public static final int SWING1 = 1;
    public static final int SWING2 = 2;

    /** Length of the rise. */
    public static final int RISE_TICKS = 16;
    /** Ticks between drum beats. */
    public static final int BEAT_EVERY = 14;

    /** Where the drum hangs, in front of him. */
    public static final double DRUM_AHEAD = 2.1;
    /**
     * Height of the drum centre, passed with DRUM_AHEAD to bodyPoint in drumCenter.
     */
    public static final double DRUM_UP = 1.7;

    /**
     * Synced flag for holding the drum. It is registered as false in m_8097_, set true by drum,
     * and cleared by join and by the leave countdown.
     */
    private static final EntityDataAccessor<Boolean> DATA_DRUM =
            SynchedEntityData.m_135353_(FubanSageEntity.class, EntityDataSerializers.f_135035_);

    /** The Fuban he faces. */
    @Nullable
    private UUID fubanId;
    /** Set once he joins the fight. */
    private boolean fighting;
    /**
     * Set only by leave and never cleared, so any later leave call returns at once.
     */
    private boolean leaving;
    /**
     * Countdown to the LEAVE action. It stays -1 until leave sets it to 40, and once it reaches 0
     * it no longer changes, so the action starts only once.
     */
    private int leaveIn = -1;
    /**
     * Starts at 60, so his first blade waits until tickCooldowns has run 60 times.
     */
    private int bladesCooldown = 60;
    /**
     * Drumming length. It stays 0 until drum sets it to 90, and it is read again when the rise
     * finishes.
     */
    private int drumFor;

    public FubanSageEntity(EntityType<? extends FubanSageEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        f_21364_ = 0;
        m_274367_(1.5F);
        setForm(1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_DRUM, false);
    }

    /**
     * Summons him out of a cloud of sand at the given spot, facing Fuban.
     */
    public static FubanSageEntity rise(ServerLevel level, FubanEntity fuban, Vec3 drumAt) {
        FubanSageEntity sage = FubanRegistry.SAGE.get().m_20615_(level);
        // atan2 of the z and x offsets gives the heading from the drum spot to Fuban in degrees;
        // subtracting 90 turns it into Minecraft yaw. Example: with Fuban 5 blocks toward +z,
        // atan2(5, 0) = 90°, so yaw = 0, which faces +z.
        float yaw = (float) Math.toDegrees(Math.atan2(fuban.m_20189_() - drumAt.f_82481_, fuban.m_20185_() - drumAt.f_82479_)) - 90.0F;
        sage.m_7678_(drumAt.f_82479_, drumAt.f_82480_, drumAt.f_82481_, yaw, 0.0F);
        sage.m_5616_(yaw);
        sage.m_5618_(yaw);
        // Only the UUID is kept; fuban() resolves it again each time it is needed.
        sage.fubanId = fuban.m_20148_();
        sage.m_6710_(fuban);
        level.m_7967_(sage);
        // When RISE ends, finishAction sends him into drumming if drum was called in the meantime,
        // and otherwise into rest(10).
        sage.start(RISE, RISE_TICKS);

        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                drumAt.f_82479_, drumAt.f_82480_ + 1.5, drumAt.f_82481_, 60, 0.8, 1.4, 0.8, 0.0);
        level.m_6263_(null, drumAt.f_82479_, drumAt.f_82480_, drumAt.f_82481_, SoundEvents.f_12331_, SoundSource.HOSTILE, 2.5F, 0.6F);
        return sage;
    }

    @Nullable
    public FubanEntity fuban() {
        // Returns null when no UUID is stored, when the level is not a ServerLevel, or when the
        // UUID finds no entity or one that is not a Fuban.
        if (fubanId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(fubanId) instanceof FubanEntity fuban) {
            return fuban;
        }
        return null;
    }

    public boolean hasDrum() {
        return f_19804_.m_135370_(DATA_DRUM);
    }

    public boolean isFighting() {
        return fighting;
    }

    /** Takes up the drum for Fuban and starts beating it. */
    public void drum(FubanEntity fuban) {
        this.fubanId = fuban.m_20148_();
        f_19804_.m_135381_(DATA_DRUM, true);
        // Every call resets the length to 90, whether drumming starts here or after the rise.
        drumFor = 90;
        // While another action such as the rise is running, drumming is not started here; RISE's
        // finishAction starts it with drumFor.
        if (getAction() == 0) {
            start(DRUM_BEAT, drumFor);
        }
    }

    /** Stops drumming and joins the fight. */
    public void join() {
        fighting = true;
        if (hasDrum() && m_9236_() instanceof ServerLevel level) {
            // Sand bursts from the drum as it is put away.
            Vec3 drum = drumCenter();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    drum.f_82479_, drum.f_82480_, drum.f_82481_, 50, 0.9, 0.9, 0.9, 0.0);
        }
        // Cleared only after the hasDrum check above, so the burst still sees the drum being held.
        f_19804_.m_135381_(DATA_DRUM, false);
        // Only a running drum beat is cut short; a rise or swing in progress continues.
        if (getAction() == DRUM_BEAT) {
            rest(10);
        }
    }

    /** Starts leaving after a short delay. */
    public void leave() {
        if (leaving) {
            return;
        }
        leaving = true;
        // The LEAVE action starts on the 40th run of m_8119_ after this.
        leaveIn = 40;
    }

    /** Where the drum hangs, out in front of him. */
    public Vec3 drumCenter() {
        return bodyPoint(0.0, DRUM_UP, DRUM_AHEAD);
    }

    @Override
    protected double configuredHealth() {
        // Fixed at 100 and not read from FubanConfig, matching the health set in createAttributes.
        return 100.0;
    }

    @Override
    protected double configuredDamage() {
        // The same configured value that blade passes to each wind blade it fires.
        return FubanConfig.sageDamage();
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // No target goals; of the other goals only the base class's own inner goals stay.
        f_21346_.m_262460_(goal -> true);
        // Top-level goal classes have no enclosing class, so they are removed as well.
        f_21345_.m_262460_((Goal goal) -> goal.getClass().getEnclosingClass() != ChapterBossEntity.class);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // No boss bar for him.
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // He ignores all damage but one kind.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            // Any other source returns false before reaching the base class, so none of its damage
            // handling runs.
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

    @Override
    public boolean m_142066_() {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }

    @Override
    public boolean isFoe(LivingEntity entity) {
        // Only a living Fuban is his foe.
        return entity instanceof FubanEntity && entity.m_6084_();
    }

    @Override
    public boolean m_7307_(Entity other) {
        // Every Player counts as allied with him, in addition to whatever the base class treats as
        // allied.
        return other instanceof Player || super.m_7307_(other);
    }

    @Override
    protected double keepDistance() {
        return 7.0;
    }

    @Override
    protected void tickCooldowns() {
        // Lowers bladesCooldown by one per call, stopping at zero.
        bladesCooldown = Math.max(0, bladesCooldown - 1);
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        // Until he joins the fight, or while leaving, he holds still and faces his foe.
        if (!fighting || leaving) {
            still();
            faceFoe(target);
            return;
        }
        super.approach(target, distance);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Returns before the lookups below. fuban() gives null on a level that is not a
        // ServerLevel, which would otherwise start leave and discard him.
        if (m_9236_().f_46443_) {
            return;
        }

        FubanEntity fuban = fuban();
        // Fuban is targeted again on every run while it lives, so a different target set in
        // between does not persist.
        if (fuban != null && fuban.m_6084_()) {
            m_6710_(fuban);
        } else if (!leaving) {
            // Fuban is gone: leave.
            leave();
        }

        // The pre-decrement fires exactly once, on the run where leaveIn goes from 1 to 0.
        // Example: leave sets 40, so LEAVE starts 40 runs later.
        if (leaving && leaveIn > 0 && --leaveIn == 0) {
            f_19804_.m_135381_(DATA_DRUM, false);
            // LEAVE lasts BEAT_EVERY (14) ticks, and when it ends finishAction discards him.
            start(LEAVE, BEAT_EVERY);
        }

        // Despawn after 24000 ticks, or when there is no Fuban and he is not leaving.
        if (f_19797_ > 24000 || (fuban == null && !leaving)) {
            m_146870_();
        }
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // No blade before he joins, while he is leaving, while the cooldown runs, or when the
        // target is not a Fuban. Returning false means this method started no move.
        if (!fighting || leaving || bladesCooldown > 0 || !(target instanceof FubanEntity fuban)) {
            return false;
        }
        // The cooldown is left unchanged in these cases, so he checks again on the next call.
        if (fuban.depthNow() > 0.5F || distance > 16.0) {
            return false;
        }
        // Resets the cooldown to 140 plus a random part drawn with bound 50.
        bladesCooldown = 140 + f_19796_.m_188503_(50);
        faceFoe(target);
        // SWING1 lasts BEAT_EVERY (14) ticks and chains into SWING2 for 12 more, so one chosen
        // move fires two blades.
        start(SWING1, BEAT_EVERY);
        return true;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case SWING1: {
                still();
                // He turns with the foe for t 0 to 7 and then holds still until the blade at t ==
                // 9.
                if (t < 8) {
                    faceFoe(target);
                }
                if (t == 2 && f_19796_.m_188503_(3) == 0) {
                    say("message.wukong.fuban.sage.wind");
                }
                if (t == 9) {
                    // blade aims at the target's position when it fires, not along his facing.
                    blade(level, target);
                }
                return;
            }
            case SWING2: {
                still();
                if (t < 4) {
                    faceFoe(target);
                }
                // SWING2 is shorter: he turns until t 3 and fires at t 6, inside its 12 ticks.
                if (t == 6) {
                    blade(level, target);
                }
                return;
            }
            case RISE: {
                still();
                faceFoe(target);
                if (t % 2 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                            m_20185_(), m_20186_() + 1.0, m_20189_(), 12, 0.6, 0.8, 0.6, 0.0);
                }
                return;
            }
            case LEAVE: {
                still();
                if (t % 2 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                            m_20185_(), m_20186_() + 1.6, m_20189_(), 16, 0.6, 1.0, 0.6, 0.0);
                }
                return;
            }
            case DRUM_BEAT: {
                still();
                FubanEntity fuban = fuban();
                if (fuban != null) {
                    faceTowards(fuban.m_20182_());
                }
                // With BEAT_EVERY at 14, beats fall on t = 4, 18, 32 and so on, every 14 ticks of
                // the drumming.
                if (t % BEAT_EVERY == 4) {
                    beat(level);
                }
                return;
            }
            default:
                // Any other action id just holds him still.
                still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case SWING1:
                start(SWING2, 12);
                return;
            case RISE:
                // drumFor is set only by drum. Together with hasDrum, this means the drum was
                // taken up and not put away again by join.
                if (hasDrum() && drumFor > 0) {
                    // Holding the drum: go straight into drumming.
                    start(DRUM_BEAT, drumFor);
                } else {
                    rest(10);
                }
                return;
            case LEAVE:
                // Ending LEAVE removes him with the same call used for the 24000-tick timeout.
                m_146870_();
                return;
            default:
                // Any other finished action, including SWING2 and DRUM_BEAT, is followed by
                // rest(20).
                rest(20);
        }
    }

    /**
     * One beat of the drum: sounds, two bursts of light and a puff of sand.
     */
    private void beat(ServerLevel level) {
        Vec3 drum = drumCenter();
        m_5496_(SoundEvents.f_12208_.m_203334_(), 4.0F, 0.5F);
        m_5496_(SoundEvents.f_215762_, 4.0F, 0.6F);
        m_5496_(SoundEvents.f_12208_.m_203334_(), 3.0F, 0.75F);
        // The first burst is aimed along facing() from the drum centre; the second is aimed
        // straight up along +y from 0.15 above his position.
        DivineLightEntity.burst(level, drum, facing(), 2.6, 0xFFC23D, 0.3F, 12);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 9.0,
                0xFFEDB0, 0.35F, 18);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                drum.f_82479_, drum.f_82480_, drum.f_82481_, 12, 0.8, 0.8, 0.8, 0.0);
    }

    private void blade(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null) {
            return;
        }
        // Blades start from a point on his body, not from the drum.
        Vec3 from = bodyPoint(0.0, 0.3, 1.4);
        // The vertical offset is dropped, so the blade's direction lies in x and z only, toward
        // where the target stands when it fires.
        Vec3 dir = new Vec3(target.m_20185_() - from.f_82479_, 0.0, target.m_20189_() - from.f_82481_);
        // Damage is read from config each time a blade fires, so a config change applies to the
        // next blade.
        WindBladeEntity.fire(level, this, from, dir, false, (float) FubanConfig.sageDamage());
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12230_, 1.5F, 0.8F);
    }
}
