/*
 * Runs a two-form boss whose moves are scripted as timelines of logical ticks. chooseMove weighs
 * moves by distance, angle and form; startMove and begin start one with a world-tick length scaled
 * by the synced pace, and whileActing and finishAction feed each logical tick to act, which hands
 * it to one routine per action number. Hits resolve through swing (a cone), dashStrike (a segment)
 * and wrenchOut (a radius). When the belly config is on, the tick keeps a belly entity at a home
 * point and sends 八戒's lines to nearby players. Crossing the health line starts action 6, which
 * ends in becomeBlood and its faster pace.
 */
package com.elneren.wukong.boss.emeraldmantis;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Emerald mantis boss: a green form that shifts into a faster blood form below a configured
 * health line, with an optional belly entity anchored at its spawn point and lines from 八戒.
 */
public class EmeraldMantisEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.6f;
    public static final float HEIGHT = 3.6f;

    // ---- form ----
    public static final int FORM_GREEN = 0;
    public static final int FORM_BLOOD = 1;      // entered below the configured HP line

    /**
     * Arc colours for the two forms, picked by isBloodForm in spinBlow and slashTrail.
     */
    public static final int JADE_TRAIL = 0xD8FFE0;
    public static final int BLOOD_RED = 0xE01E24;
    /**
     * Used by splash, the planted-blade puffs and the transform; BLOOD_DUST below feeds the
     * blood-form traces, the transform bursts and the dash trail.
     */
    public static final DustParticleOptions STOMACH_SPLASH =
            new DustParticleOptions(new Vector3f(0.86f, 0.50f, 0.18f), 1.2f);
    public static final DustParticleOptions BLOOD_DUST =
            new DustParticleOptions(new Vector3f(0.90f, 0.08f, 0.10f), 1.3f);

    /**
     * Synced move-speed multiplier. It is 1.0 by default and set from
     * EmeraldMantisConfig.bloodPace() in becomeBlood. begin, actionAge, whileActing and the dash
     * step divide or multiply by it, so it must stay above zero.
     */
    private static final EntityDataAccessor<Float> DATA_PACE =
            SynchedEntityData.m_135353_(EmeraldMantisEntity.class, EntityDataSerializers.f_135029_);
    /** Number of slashes in the current combo. */
    private static final EntityDataAccessor<Integer> DATA_SLASHES =
            SynchedEntityData.m_135353_(EmeraldMantisEntity.class, EntityDataSerializers.f_135028_);

    // ---- per-move runtime ----
    private int done;
    /** The move's full length in ticks at unscaled pace. */
    private int logicalLength = 1;

    /**
     * Set by chooseMove before its first startMove(1) and by every accepted startMove. It is saved
     * as Opened, so a reloaded boss does not repeat the opening.
     */
    private boolean opened;
    /**
     * The last action startMove accepted, or -1 before any. chooseMove zeroes its weight and skips
     * the back sting when it is 5.
     */
    private int lastMove = -1;

    /** Until the jump lands */
    private boolean leaping;
    /**
     * Dash path for swordQi. dashEnd is fixed at logical tick 38. dashFrom moves to the current
     * position after each dash tick, so each dashStrike sweeps only the newest stretch.
     */
    private Vec3 dashFrom = Vec3.f_82478_, dashEnd = Vec3.f_82478_;
    /**
     * Holds the UUIDs already hurt in the current dash. It is cleared at tick 38, so one dash
     * hurts each foe at most once.
     */
    private final Set<UUID> dashHit = new HashSet<>();

    /** The belly entity; reopened every 10 ticks while missing. */
    @Nullable private UUID bellyId;
    /**
     * Where the belly is kept. It stays null when the belly config was off at spawn, and then the
     * tick skips both belly upkeep and drift. It is saved as BellyX, BellyY and BellyZ.
     */
    @Nullable private Vec3 bellyHome;
    /**
     * Countdown to 八戒's opening line, counted down by the tick. The default -1 never fires.
     */
    private int bajieLine = -1;
    /**
     * Set after the belly complaint so that it is sent at most once.
     */
    private boolean bajieComplained;
    /** Consecutive ticks spent more than 16.5 blocks from the belly home. */
    private int drift;

    /**
     * Hands the superclass a green boss bar; becomeBlood and transform later switch it to red.
     */
    public EmeraldMantisEntity(EntityType<? extends EmeraldMantisEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        this.f_21364_ = 180;
        this.m_274367_(1.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 710.0D)
                .m_22268_(Attributes.f_22281_, 23.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.32D);
    }

    @Override
    protected double configuredHealth() { return EmeraldMantisConfig.health(); }
    @Override
    protected double configuredDamage() { return EmeraldMantisConfig.damage(); }

    /**
     * Registers both synced values after the superclass entries, with defaults of pace 1.0 and
     * four slashes.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PACE, 1.0f);
        this.f_19804_.m_135372_(DATA_SLASHES, 4);
    }

    public float pace() { return this.f_19804_.m_135370_(DATA_PACE); }
    public int comboSlashes() { return this.f_19804_.m_135370_(DATA_SLASHES); }
    public boolean isBloodForm() { return getForm() == FORM_BLOOD; }

    /**
     * Scales the elapsed action time by pace, so the value follows the logical timeline rather
     * than world ticks. Action 0 returns the plain age.
     */
    @Override
    public float actionAge(float partialTick) {
        return super.actionAge(partialTick) * (getAction() == 0 ? 1f : pace());
    }

    /** Starts a move; its world-tick length is the logical length divided by pace, plus one. */
    private void begin(int action, int logical) {
        // A logical length of zero or less becomes 1. Example: 50 logical ticks at pace 1.5 give
        // ceil(33.3) + 1 = 35 world ticks, and at pace 1.0 they give 51. The extra tick leaves
        // room for rounding before finishAction flushes any logical ticks still unrun.
        this.logicalLength = Math.max(1, logical);
        // Resetting done and leaping here also lets finishAction chain action 8 into 10 cleanly.
        this.done = 0;
        this.leaping = false;
        start(action, (int) Math.ceil(logicalLength / pace()) + 1);
    }

    /**
     * Applies the whole blood state at once: the form, the config pace, the red bar and bit 1 of
     * phasesDone. It is called at the end of the transform and again on load, so it must stay safe
     * to repeat.
     */
    public void becomeBlood() {
        setForm(FORM_BLOOD);
        this.f_19804_.m_135381_(DATA_PACE, (float) EmeraldMantisConfig.bloodPace());
        this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        this.phasesDone |= 1;
    }

    // ---- the belly ----
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Records the spawn position as the belly home and starts the 30-tick line countdown only
        // when EmeraldMantisConfig.belly() is on. Otherwise both stay unset and no belly is ever
        // opened.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        if (EmeraldMantisConfig.belly()) {
            this.bellyHome = m_20182_();
            this.bajieLine = 30; // 八戒's opening line comes 30 ticks in
        }
        return result;
    }

    @Nullable
    public EmeraldMantisBellyEntity belly() {
        // Gives the tracked belly only on the server, and only when bellyId resolves to an
        // EmeraldMantisBellyEntity for which m_6084_ is true. Otherwise it returns null, which the
        // tick treats as missing and reopens.
        if (this.bellyId == null || !(m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(this.bellyId) instanceof EmeraldMantisBellyEntity belly && belly.m_6084_()
                ? belly : null;
    }

    /**
     * After the superclass step, this handles belly upkeep, drift homing and the opening-line
     * countdown. All three run only on the server level and only while m_6084_ holds.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) return;

        // The check runs when f_19797_ % 10 is 1, one count in ten. If open returns null, bellyId
        // stays null and the next check retries.
        if (this.bellyHome != null && this.f_19797_ % 10 == 1 && belly() == null) {
            EmeraldMantisBellyEntity belly = EmeraldMantisBellyEntity.open(level, this, bellyHome);
            this.bellyId = belly == null ? null : belly.m_20148_();
        }

        // After more than 60 ticks far from the belly while idle, move the belly home to the boss.
        if (this.bellyHome != null) {
            // Distance is measured at the boss's own height, so only horizontal offset counts.
            // drift drops back to 0 as soon as the boss returns within 16.5 blocks.
            double away = Math.sqrt(m_20275_(this.bellyHome.f_82479_, m_20186_(), this.bellyHome.f_82481_));
            this.drift = away > 16.5 ? this.drift + 1 : 0;
            // The rehome waits for idle. While a move runs, drift keeps climbing past 60, and the
            // home moves on the first idle tick.
            if (this.drift > 60 && getAction() == 0) {
                this.drift = 0;
                this.bellyHome = m_20182_();
                EmeraldMantisBellyEntity belly = belly();
                if (belly != null) belly.m_146870_();
                this.bellyId = null; // reopened at the new home by the check above
            }
        }

        // The guard and the pre-decrement fire the line exactly once: 30 counts down to 0 and then
        // stays at 0.
        if (this.bajieLine > 0 && --this.bajieLine == 0) {
            bajieSays("message.wukong.emerald_armed_mantis.bajie.start");
        }
    }

    /** 八戒 speaks a line (gold, italic) to players within 48 blocks. */
    private void bajieSays(String key) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // The given key goes in as an argument to the shared 八戒 wrapper message, styled gold and
        // italic.
        Component line = Component
                .m_237110_("message.wukong.emerald_armed_mantis.bajie", Component.m_237115_(key))
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
        // 2304 is 48 squared, compared against m_20280_ for the 48-block radius.
        level.m_6907_().stream().filter(p -> p.m_20280_(this) < 2304.0)
                .forEach(p -> p.m_5661_(line, false));
    }

    // ---- brain ----
    @Override
    protected double keepDistance() { return 2.6; }

    @Override
    protected double runSpeed() { return 1.35; }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Only the green form can trigger this. begin is called directly because startMove refuses
        // action 6, and the method returns true only when it started the transformation here.
        if (getForm() == FORM_GREEN && crossed((float) EmeraldMantisConfig.bloodFormAt(), 1)) {
            begin(6, EmeraldMantisActions.LENGTH[6]);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == 6; // untouchable while transforming
    }

    /**
     * Returns the unsigned horizontal angle in degrees, 0 to 180, between facing() and the target.
     * A target almost straight above or below gives 0, and the clamp keeps acos defined when
     * rounding pushes the dot product past ±1.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0e-4) return 0.0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The first call always tries the claw slam, and it marks the opening done even if
        // startMove refuses.
        if (!opened) {
            this.opened = true;
            return startMove(1);
        }
        boolean blood = isBloodForm();
        double angle = angleTo(target);

        // Target close and behind: sting backwards.
        if (angle > 115.0 && distance < 4.5 && this.lastMove != 5) {
            return startMove(5);
        }

        // Weights indexed by action number. Actions 0, 6 and 10 never get weight here, and
        // startMove would refuse them anyway.
        int[] w = new int[11];
        // Combo weight: 3 when green, 2 in blood, where the blood-only moves share the table as
        // well.
        int old = blood ? 2 : 3;
        // Example: green, distance 3, angle 30, lastMove 1 gives w[2]=3, w[3]=1 and w[5]=1, with
        // w[1] zeroed, for a total of 5. A roll of 0 to 2 picks 2, a roll of 3 picks 3 and a roll
        // of 4 picks 5.
        if (distance < 4.0) {
            w[2] = old;
            w[1] = blood ? 1 : 2;
            w[3] = 1;
            if (angle < 60.0) w[5] = 1;
            if (blood) {
                w[7] = 3;
                w[8] = 3;
            }
        } else if (distance < 9.0) {
            w[1] = old;
            w[3] = 3;
            if (blood) {
                w[4] = 3;
                w[9] = 3;
                w[7] = 2;
            }
        } else if (distance < 16.0) {
            w[1] = 2;
            if (blood) w[9] = 4;
        }

        int total = 0;
        for (int i = 0; i < w.length; i++) {
            if (i == this.lastMove) w[i] = 0; // never repeat the last move
            total += w[i];
        }
        if (total <= 0 || (distance > 9.0 && this.f_19796_.m_188503_(3) == 0)) {
            return false; // nothing to pick, or at range skip one time in three
        }
        // Subtracting each weight until the roll drops below zero picks index i with chance
        // w[i]/total.
        int roll = this.f_19796_.m_188503_(total);
        for (int i = 0; i < w.length; i++) {
            roll -= w[i];
            if (roll < 0) return startMove(i);
        }
        return false;
    }

    /** Starts a regular move. Refuses blood-only moves before the blood form. */
    public boolean startMove(int action) {
        // Refuses while another action runs. It also refuses 0, 6 and 10, which only checkPhases,
        // startTransform or the action 8 chain start.
        if (getAction() != 0 || action == 0 || action == 6 || action == 10) {
            return false;
        }
        boolean bloodOnly = action == 7
                || action == 8
                || action == 9
                || action == 4;
        if (bloodOnly && !isBloodForm()) return false;
        // lastMove and opened are set only after both checks pass.
        this.lastMove = action;
        this.opened = true;
        // comboLength reads the slash count back, so DATA_SLASHES must be written first.
        if (action == 2) {
            this.f_19804_.m_135381_(DATA_SLASHES, isBloodForm() ? 5 : 4);
            begin(action, EmeraldMantisActions.comboLength(comboSlashes()));
        } else if (action == 3 && isBloodForm()) {
            // The blood leap slash gets 50 logical ticks so that its follow-up slash at tick 32
            // fits.
            begin(action, 50);
        } else {
            begin(action, EmeraldMantisActions.LENGTH[action]);
        }
        return true;
    }

    /** Starts the blood transformation directly. */
    public boolean startTransform() {
        if (getAction() != 0 || isBloodForm()) return false;
        // Marks phase bit 1 up front, as becomeBlood does again when the move ends.
        this.phasesDone |= 1;
        begin(6, EmeraldMantisActions.LENGTH[6]);
        return true;
    }

    // ---- the timeline ----
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Runs every logical tick up to the paced position, so none are skipped when pace exceeds 1.
        int to = Math.min(this.logicalLength, (int) Math.floor((t + 1) * pace()));
        while (this.done < to) act(level, action, target, this.done++);
    }

    /**
     * Runs any logical ticks whileActing had not reached, so every timeline event up to
     * logicalLength happens. Example: at pace 1.5, world ticks 0, 1 and 2 run logical ticks up to
     * 1, 3 and 4. The switch then picks the rest or the next move.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        while (this.done < this.logicalLength) act(level, action, target, this.done++);
        m_20242_(false);
        boolean blood = isBloodForm();
        // Action 8 chains into 10 through begin, bypassing startMove, so the rest comes only when
        // 10 ends. The default rest is 8 to 14 ticks in blood and 14 to 22 when green.
        switch (action) {
            case 1, 4 -> rest(blood ? 8 : 12);
            case 6 -> {
                // becomeBlood applies the raised pace here. Tick 40 of the transform already
                // switched the form and the bar, but pace keeps its old value until this point.
                becomeBlood();
                rest(10);
            }
            case 8 -> begin(10, EmeraldMantisActions.LENGTH[10]);
            case 10 -> rest(blood ? 8 : 14);
            default -> rest(blood ? 8 + this.f_19796_.m_188503_(7) : 14 + this.f_19796_.m_188503_(9));
        }
    }

    /**
     * Handles one logical tick; t counts logical ticks, not world ticks.
     */
    private void act(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case 1 -> clawSlam(level, target, t);
            case 2 -> slashCombo(level, target, t);
            case 3 -> leapSlash(level, target, t);
            case 4 -> feintPlant(level, target, t);
            case 5 -> stinger(level, target, t);
            case 6 -> transform(level, t);
            case 7 -> spinLeap(level, target, t);
            case 8 -> spinFour(level, target, t);
            case 9 -> swordQi(level, target, t);
            // The action 10 recovery stands still and puffs particles from bodyPoint(0, 3.3, 0.3)
            // every 6 logical ticks.
            case 10 -> {
                still();
                if (t % 6 == 0) {
                    Vec3 head = bodyPoint(0.0, 3.3, 0.3);
                    level.m_8767_(ParticleTypes.f_123797_, head.f_82479_, head.f_82480_, head.f_82481_,
                            4, 0.3, 0.1, 0.3, 0.05);
                }
            }
            default -> still();
        }
    }

    /** Slam both blades into the ground (leaping in when the target is far), then wrench them out. */
    private void clawSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 7 wind up facing the foe. The leap decision at 8 sets leaping, which decides
        // whether ticks 9 to 17 follow the arc (offsets 1 to 9) or walk in at 0.08 while the foe
        // is beyond 3 blocks.
        if (t < 8) {
            still();
            faceFoe(target);
        } else if (t == 8) {
            faceFoe(target);
            // Leap in when the target is too far for the slam.
            if (target != null && m_20270_(target) > 4.5) {
                this.leaping = true;
                beginArc(landingNear(target, 2.6), 2.0, 10);
                m_5496_(SoundEvents.f_12230_, 1.4f, 1.3f);
            }
        } else if (t < 18) {
            if (this.leaping) followArc(t - 8);
            else if (target != null && m_20270_(target) > 3.0) stepForward(0.08);
            else still();
        } else {
            still();
        }

        if (t == 15) {
            m_5496_(SoundEvents.f_12317_, 1.4f, 0.7f);
        }
        // Impact uses reach 3.6, a 55-degree half angle and 1.2 times damage. leaping is cleared
        // even when there was no leap.
        if (t == 18) { // impact
            this.leaping = false;
            m_20242_(false);
            swing(facing(), 3.6, 55.0, 1.2f, 0.7, 0.25);
            plantBlades(level);
        }
        // The blade puffs come at 24, 30, 36 and 42, and wrenchOut at 46 gives the last hit.
        if (t > 18 && t < 44 && t % 6 == 0) { // blades stuck in the ground
            for (Vec3 blade : bladeTips()) {
                level.m_8767_(STOMACH_SPLASH, blade.f_82479_, blade.f_82480_ + 0.2, blade.f_82481_,
                        3, 0.2, 0.1, 0.2, 0.0);
            }
            m_5496_(SoundEvents.f_11968_, 0.8f, 0.6f);
        }
        if (t == 46) wrenchOut(level);
    }

    /** Ground smashes, then a chain of alternating slashes with short steps in between. */
    private void slashCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The wind-up holds until two ticks before the first smash.
        if (t < EmeraldMantisActions.COMBO_SMASH[0] - 2) {
            still();
            faceFoe(target);
        }
        // Each smash hits a 45-degree half-angle cone at reach 3.2 and splashes 2 along
        // bodyPoint's third axis.
        for (int v : EmeraldMantisActions.COMBO_SMASH) {
            if (t == v) {
                swing(facing(), 3.2, 45.0, 0.7f, 0.4, 0.1);
                Vec3 at = bodyPoint(0.0, 0.0, 2.0);
                splash(level, at, 1.2);
                m_5496_(SoundEvents.f_12599_, 0.9f, 1.3f);
            }
        }
        // Needs DATA_SLASHES between 1 and COMBO_SLASH's length; startMove sets 4 or 5 just before
        // this move starts.
        int slashes = comboSlashes();
        for (int i = 0; i < slashes; i++) {
            int at = EmeraldMantisActions.COMBO_SLASH[i];
            // In the six ticks before each slash the boss turns to the foe and closes in at 0.14
            // while it is beyond 2.4 blocks.
            if (t >= at - 6 && t < at) {
                faceFoe(target);
                if (target != null && m_20270_(target) > 2.4) stepForward(0.14);
                else still();
            }
            if (t == at - 3) m_5496_(SoundEvents.f_12317_, 1.2f, 1.1f + i * 0.05f);
            if (t == at) { // alternating sides
                still();
                swing(facing(), 3.4, 70.0, 0.6f, 0.5, 0.1);
                slashTrail(level, i % 2 == 0, 2.6);
            }
        }
        if (t > EmeraldMantisActions.COMBO_SLASH[slashes - 1]) still();
    }

    /** Hop back, crouch, leap onto the target and slash; the blood form adds a follow-up slash. */
    private void leapSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8) {           // hop back
            faceFoe(target);
            // Moves 0.3 backward along facing and keeps the current vertical velocity.
            Vec3 back = facing().m_82490_(-0.3);
            m_20334_(back.f_82479_, m_20184_().f_82480_, back.f_82481_);
            this.f_19812_ = true;
        } else if (t < 14) {     // the crouch
            still();
            faceFoe(target);
        } else if (t == 14) {    // the launch, arc aimed at the target
            faceFoe(target);
            // The leap lands 1.6 from the target, and the flight offset t − 14 runs from 1 to 11.
            beginArc(landingNear(target, 1.6), 2.6, 12);
            this.leaping = true;
            m_5496_(SoundEvents.f_12230_, 1.6f, 1.2f);
        } else if (t < 26) {
            followArc(t - 14);
        } else if (isBloodForm() && t > 27 && t < 32) { // close in for the follow-up
            faceFoe(target);
            if (target != null && m_20270_(target) > 2.4) stepForward(0.2);
            else still();
        } else still();
        // The landing at 26 ends the leap with reach 3.2, a 65-degree half angle and 1.3 times
        // damage.
        if (t == 26) {
            this.leaping = false;
            m_20242_(false);
            swing(facing(), 3.2, 65.0, 1.3f, 0.8, 0.3);
            slashTrail(level, true, 2.8);
            splash(level, bodyPoint(0.0, 0.0, 1.8), 1.6);
            m_5496_(SoundEvents.f_12316_, 1.4f, 0.8f);
        }
        // The blood-form whoosh comes three ticks before the follow-up.
        if (isBloodForm() && t == 29)
            m_5496_(SoundEvents.f_12317_, 1.4f, 1.3f);
        if (isBloodForm() && t == 32) { // follow-up slash
            swing(facing(), 3.2, 70.0, 0.9f, 0.6, 0.15);
            slashTrail(level, false, 2.8);
            m_5496_(SoundEvents.f_12316_, 1.2f, 1.1f);
        }
    }

    /** Hop back, strafe side to side, leap at the target, slash, then plant the blades and wrench them out. */
    private void feintPlant(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8) { // hop back
            faceFoe(target);
            Vec3 back = facing().m_82490_(-0.25);
            m_20334_(back.f_82479_, m_20184_().f_82480_, back.f_82481_);
            this.f_19812_ = true;
        } else if (t < 30) { // strafe, switching side every 8 ticks
            faceFoe(target);
            // Phase 0 (t 8 to 15) strafes toward yaw − 90, phase 1 (16 to 23) toward + 90 and
            // phase 2 (24 to 29) back to − 90. The sound plays at 8, 16 and 24.
            int phase = (t - 8) / 8;
            Vec3 side = Vec3.m_82498_(0.0f,
                    m_146908_() + (phase % 2 == 0 ? -90.0f : 90.0f)).m_82490_(0.18);
            m_20334_(side.f_82479_, m_20184_().f_82480_, side.f_82481_);
            this.f_19812_ = true;
            if ((t - 8) % 8 == 0) {
                m_5496_(SoundEvents.f_12435_, 1.0f, 1.4f);
            }
        } else if (t < 32) { // the crouch
            still();
            faceFoe(target);
        } else if (t == 32) { // the launch
            faceFoe(target);
            // This leap lands 2.4 from the target, and offsets 1 to 9 are followed up to tick 41.
            beginArc(landingNear(target, 2.4), 2.2, 10);
            this.leaping = true;
            m_5496_(SoundEvents.f_12230_, 1.6f, 1.2f);
        } else if (t < 42) {
            followArc(t - 32);
        } else {
            still();
            if (t < 50) faceFoe(target);
        }
        if (t == 42) {
            this.leaping = false;
            m_20242_(false);
        }
        // Only the first FEINT_SWING entry trails from the right.
        for (int i = 0; i < EmeraldMantisActions.FEINT_SWING.length; i++) {
            if (t == EmeraldMantisActions.FEINT_SWING[i]) {
                swing(facing(), 3.2, 60.0, 0.8f, 0.4, 0.1);
                slashTrail(level, i == 0, 2.6);
                m_5496_(SoundEvents.f_12317_, 1.3f, 1.2f);
            }
        }
        if (t == 54) { // the blades plant
            swing(facing(), 3.6, 50.0, 1.1f, 0.6, 0.2);
            plantBlades(level);
        }
        // Blade puffs at 60, 66 and 72, with no ground sound here.
        if (t > 54 && t < 76 && t % 6 == 0) {
            for (Vec3 blade : bladeTips()) {
                level.m_8767_(STOMACH_SPLASH, blade.f_82479_, blade.f_82480_ + 0.2, blade.f_82481_,
                        3, 0.2, 0.1, 0.2, 0.0);
            }
        }
        if (t == 78) {
            wrenchOut(level);
        }
    }

    /** Turns its back to the target and strikes backwards with the stinger. */
    private void stinger(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss holds still for the whole move.
        still();
        if (t < 14 && target != null) { // face away from the target
            // 2·pos − target is the target mirrored through the boss, so the boss turns its back.
            // With faceTowards' 16-degree cap, the 14 calls at ticks 0 to 13 allow up to 224
            // degrees, enough for a full about-face.
            faceTowards(m_20182_().m_82490_(2.0).m_82546_(target.m_20182_()));
        }
        if (t == 4) m_5496_(SoundEvents.f_11690_, 1.2f, 0.8f);
        if (t < 14 && t % 3 == 0) {
            Vec3 tip = bodyPoint(0.0, 1.7, -1.2);
            level.m_8767_(ParticleTypes.f_123771_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    2, 0.2, 0.2, 0.2, 0.0);
        }
        if (t == 14) {
            swing(facing().m_82490_(-1.0), 3.6, 45.0, 1.0f, 1.0, 0.2); // BACK
            Vec3 tip = bodyPoint(0.0, 0.7, -2.2);
            level.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    10, 0.3, 0.3, 0.3, 0.2);
            m_5496_(SoundEvents.f_11692_, 1.6f, 0.6f);
            m_5496_(SoundEvents.f_12514_, 1.0f, 1.4f);
        }
    }

    /** The shift into the blood form; the form switches at tick 40. */
    private void transform(ServerLevel level, int t) {
        // Blades plant at 10. Double dust comes at 12, 15, 18 and 21, the burst at 22, the
        // announcement at 26 and body dust on even ticks 28 to 38.
        still();
        if (t == 2) {
            m_5496_(SoundEvents.f_12230_, 1.6f, 0.8f);
        }
        if (t == 10) plantBlades(level);
        if (t > 10 && t < 22 && t % 3 == 0) {
            for (Vec3 blade : bladeTips()) {
                level.m_8767_(STOMACH_SPLASH, blade.f_82479_, blade.f_82480_ + 0.2, blade.f_82481_,
                        3, 0.2, 0.1, 0.2, 0.0);
                level.m_8767_(BLOOD_DUST, blade.f_82479_, blade.f_82480_ + 0.4, blade.f_82481_,
                        5, 0.25, 0.3, 0.25, 0.0);
            }
            if (t % 6 == 0) m_5496_(SoundEvents.f_11968_, 0.9f, 0.5f);
        }
        if (t == 22) {
            for (Vec3 blade : bladeTips()) {
                splash(level, blade, 1.0);
                level.m_8767_(BLOOD_DUST, blade.f_82479_, blade.f_82480_ + 0.8, blade.f_82481_,
                        20, 0.3, 0.8, 0.3, 0.0);
            }
            m_5496_(SoundEvents.f_215708_, 1.6f, 0.6f);
        }
        if (t == 26) {
            m_5496_(SoundEvents.f_12363_, 1.4f, 1.5f);
            m_5496_(SoundEvents.f_12432_, 2.0f, 0.5f);
            tellNearby("message.wukong.emerald_armed_mantis.blood_form", ChatFormatting.RED);
        }
        if (t > 26 && t < 40 && t % 2 == 0) {
            level.m_8767_(BLOOD_DUST, m_20185_(), m_20186_() + 1.8, m_20189_(),
                    8, 0.7, 1.0, 0.7, 0.0);
        }
        if (t == 40) {
            setForm(FORM_BLOOD);
            this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
            Vec3 chest = m_20182_().m_82520_(0.0, 1.8, 0.0);
            DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 4.0, 0xFF1E2E, 0.4f, 14);
            DivineLightEntity.dome(level, m_20182_(), 3.0, 0xFF1E2E, 12);
            level.m_8767_(BLOOD_DUST, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                    60, 1.0, 1.2, 1.0, 0.0);
            m_5496_(SoundEvents.f_215771_, 0.8f, 1.6f);
        }
    }

    /** Spinning approach, rise above the target, drop down with a slash and a light burst, one more spin. */
    private void spinLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 19 close in at 0.16 while the foe is beyond 2.4 blocks, with spins at the
        // SPIN_LEAP_SPINS ticks.
        if (t < 20) {
            faceFoe(target);
            if (target != null && m_20270_(target) > 2.4) stepForward(0.16);
            else still();
        }
        for (int v : EmeraldMantisActions.SPIN_LEAP_SPINS) {
            if (t == v) spinBlow(level, 3.2, 0.6f);
        }
        if (t == 20) { // rise to a point above the target
            faceFoe(target);
            // The arc ends 3 blocks above a point 1 block from the target.
            Vec3 above = landingNear(target, 1.0).m_82520_(0.0, 3.0, 0.0);
            beginArc(above, 1.5, 10);
            this.leaping = true;
            m_5496_(SoundEvents.f_12230_, 1.6f, 1.0f);
        } else if (t > 20 && t < 36) {
            // The offset t − 20 runs from 1 to 15, and the boss turns to the foe from tick 30.
            followArcOrHover(t - 20);
            if (t >= 30) faceFoe(target);
        } else if (t >= 36 && t < 38) {
            m_20242_(false);
            m_20334_(0.0, -1.6, 0.0); // drop straight down
            this.f_19812_ = true;
        } else if (t >= 38) {
            still();
        }
        // The landing slash uses reach 3.2, a 70-degree half angle and 1.2 times damage, plus a
        // light burst 0.2 above the feet.
        if (t == 38) {
            this.leaping = false;
            m_20242_(false);
            swing(facing(), 3.2, 70.0, 1.2f, 0.7, 0.3);
            slashTrail(level, true, 2.8);
            splash(level, bodyPoint(0.0, 0.0, 1.6), 1.8);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.2, 0.0), new Vec3(0, 1, 0), 3.2,
                    0xFF1E2E, 0.3f, 10);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.7f);
        }
        if (t > 38 && t < 48) {
            faceFoe(target);
        }
        if (t == 50) spinBlow(level, 3.2, 0.6f);
    }

    /** Close in with a series of spins, then a closing slash. */
    private void spinFour(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Steps at 0.2 until four ticks before the third FOUR_SPINS entry, then at 0.12, only
        // while the foe is beyond 2.2 blocks; it stands from tick 42. FOUR_SPINS needs at least
        // three entries.
        if (t < 42) {
            faceFoe(target);
            if (target != null && m_20270_(target) > 2.2) stepForward(t < EmeraldMantisActions.FOUR_SPINS[2] - 4 ? 0.2 : 0.12);
            else still();
        } else still();
        for (int v : EmeraldMantisActions.FOUR_SPINS) {
            if (t == v) spinBlow(level, 3.4, 0.55f);
        }
        if (t == 46) {  // the closing slash
            swing(facing(), 3.6, 70.0, 1.1f, 0.8, 0.2);
            slashTrail(level, false, 3.0);
            m_5496_(SoundEvents.f_12316_, 1.4f, 0.9f);
        }
    }

    /** Jump back into the air, land, dash through the target; sword qi are thrown at the QI_THROWS ticks. */
    private void swordQi(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 0) { // jump up and back
            faceFoe(target);
            // The arc target lies 3.5 blocks back along facing and 2.4 up.
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(3.5));
            beginArc(back.m_82520_(0.0, 2.4, 0.0), 1.2, 12);
            this.leaping = true;
            m_5496_(SoundEvents.f_12230_, 1.6f, 1.1f);
        } else if (t < 27) {
            // t itself is the arc offset, 1 to 26, since the arc began at tick 0.
            followArcOrHover(t);
            faceFoe(target);
        } else if (t < 30) { // fall
            m_20242_(false);
            m_20334_(0.0, -0.9, 0.0);
            this.f_19812_ = true;
        } else if (t == 30) { // landing
            this.leaping = false;
            m_20242_(false);
            still();
            splash(level, m_20182_(), 1.2);
        } else if (t < 38) {
            still();
            faceFoe(target);
        } else if (t == 38) { // the dash begins
            faceFoe(target);
            aimDash(target);
            this.dashFrom = m_20182_();
            // The dash length is the horizontal distance to the target plus 1.5, so it ends past
            // the target. With no target it is 6 blocks along the dashDirection that aimDash
            // leaves.
            double gap = target != null
                    ? Math.sqrt(this.m_20275_(target.m_20185_(), m_20186_(), target.m_20189_())) + 1.5 : 6.0;
            this.dashEnd = m_20182_().m_82549_(this.dashDirection.m_82490_(gap));
            this.dashHit.clear();
            m_5496_(SoundEvents.f_12317_, 1.6f, 1.4f);
        } else if (t < 44) { // the dash
            // Cover the remaining distance over the remaining world ticks, at most 3 blocks per tick.
            Vec3 left = new Vec3(this.dashEnd.f_82479_ - m_20185_(), 0.0, this.dashEnd.f_82481_ - m_20189_());
            // Example: at pace 1, tick 39 with 8 blocks left gives realLeft 4 and a 2-block step.
            // At tick 43 realLeft clamps to 1, so the step covers whatever remains, capped at 3.
            int realLeft = Math.max(1, (int) Math.ceil((43 - t) / pace()));
            Vec3 step = left.m_82556_() < 1.0e-4 ? Vec3.f_82478_
                    : left.m_82541_().m_82490_(Math.min(3.0, left.m_82553_() / realLeft));
            m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
            this.f_19812_ = true;
            // The swept segment runs from the previous position to the predicted next one plus one
            // block ahead, at height 1.2, so a long step still tests foes along its whole length.
            dashStrike(dashFrom.m_82520_(0.0, 1.2, 0.0),
                    m_20182_().m_82549_(step).m_82549_(this.dashDirection.m_82490_(1.0)).m_82520_(0.0, 1.2, 0.0));
            this.dashFrom = m_20182_();
            level.m_8767_(BLOOD_DUST, m_20185_(), m_20186_() + 1.2, m_20189_(), 6, 0.4, 0.4, 0.4, 0.0);
        } else {
            still();
        }
        // Throws spread 14 degrees apart around the aim.
        for (int i = 0; i < EmeraldMantisActions.QI_THROWS.length; i++) {
            // i − 1 gives the first three throws spreads of −14, 0 and +14 degrees.
            if (t == EmeraldMantisActions.QI_THROWS[i]) throwQi(level, target, (i - 1) * 14.0f);
        }
        if (t == 44) slashTrail(level, true, 3.0);
    }

    private void throwQi(ServerLevel level, @Nullable LivingEntity target, float spread) {
        // Aims horizontally at the target, or along facing() when there is no target or it stands
        // right on top of the boss.
        Vec3 aim = target != null
                ? new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_()) : facing();
        aim = aim.m_82556_() < 1.0e-4 ? facing() : aim.m_82541_();
        aim = aim.m_82524_((float) Math.toRadians(spread));
        // The qi spawns at the ground found by groundBelow, one block along the aim, dealing 0.7
        // times the attribute that swing also scales.
        Vec3 ground = groundBelow(level, m_20182_());
        EmeraldMantisSwordQiEntity.cast(level, this, ground.m_82549_(aim.m_82490_(1.0)), aim,
                (float) m_21133_(Attributes.f_22281_) * 0.7f);
        // The trail side follows the spread's sign: negative spreads trail from the right.
        slashTrail(level, spread < 0.0f, 2.4);
        m_5496_(SoundEvents.f_12317_, 1.4f, 0.8f);
    }

    // ---- combat math ----
    private void swing(Vec3 toward, double reach, double halfAngleDeg,
                       float damageScale, double knockback, double liftVelocity) {
        // Damage is the attribute value times damageScale. dir falls back to facing() when toward
        // has no horizontal part.
        float damage = (float) m_21133_(Attributes.f_22281_) * damageScale;
        Vec3 dir = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
        dir = dir.m_82556_() < 1.0e-4 ? facing() : dir.m_82541_();
        // Candidates come from the boss box grown by reach + 1 horizontally and 2.5 vertically,
        // filtered by isFoe.
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 flat = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
            // Half the victim's width is subtracted, so a wide foe is hit while its edge is in
            // reach.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach) continue;
            if (victim.m_20186_() > m_20186_() + m_20206_() + 0.5) continue; // too high
            if (victim.m_20186_() < m_20186_() - 2.0) continue; // too low
            // Outside the swing's cone.
            if (halfAngleDeg < 180.0 && flat.m_82556_() > 0.3 && Math.toDegrees(Math.acos(
                    Mth.m_14008_(dir.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngleDeg) continue;
            victim.f_19802_ = 0;
            hurtFoe(victim, damage, flat, knockback, liftVelocity);
        }
    }

    /** Hits everything along the dash segment, once per victim via dashHit. */
    private void dashStrike(Vec3 from, Vec3 to) {
        // 1.2 times damage, with knockback along the segment's direction.
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.2f;
        Vec3 path = to.m_82546_(from);
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(2.0), this::isFoe)) {
            // A foe counts when its box, grown by 0.8, is crossed by the segment or contains
            // either end.
            AABB box = victim.m_20191_().m_82400_(0.8);
            if (this.dashHit.contains(victim.m_20148_())
                    || !(box.m_82371_(from, to).isPresent() || box.m_82390_(to) || box.m_82390_(from))) {
                continue;
            }
            victim.f_19802_ = 0;
            // A foe is recorded only when hurtFoe reports a landed hit, so a refused hit can still
            // land on a later dash tick.
            if (hurtFoe(victim, damage, path, 0.8, 0.15)) dashHit.add(victim.m_20148_());
        }
    }

    /** A full-circle swing with light arcs around the body. */
    private void spinBlow(ServerLevel level, double reach, float scale) {
        // A 180-degree half angle turns off swing's cone check, hitting all around within reach.
        swing(facing(), reach, 180.0, scale, 0.6, 0.15);
        int color = isBloodForm() ? BLOOD_RED : JADE_TRAIL;
        Vec3 at = m_20182_().m_82520_(0.0, 1.4, 0.0);
        Vec3 up = new Vec3(0, 1, 0);
        DivineLightEntity.arc(level, at, up, facing(), Math.PI * 2, reach * 0.85, 1.0f, color, 9);
        DivineLightEntity.arc(level, at.m_82520_(0, 0.1, 0), up, facing(), Math.PI * 2, reach * 0.8, 1.0f, color, 9);
        DivineLightEntity.arc(level, at.m_82520_(0, 0.6, 0), up, facing().m_82490_(-1.0), Math.PI * 1.6,
                reach * 0.7, 0.8f, color, 9);
        if (isBloodForm()) trace(level, at, up, facing(), Math.PI * 2, reach * 0.75, 28);
        m_5496_(SoundEvents.f_12317_, 1.4f, 0.9f + this.f_19796_.m_188501_() * 0.3f);
    }

    /** A tilted crescent of light for a single slash; the blood form adds a second arc and a dust trace. */
    private void slashTrail(ServerLevel level, boolean fromRight, double radius) {
        int color = isBloodForm() ? BLOOD_RED : JADE_TRAIL;
        Vec3 ahead = facing();
        Vec3 side = Vec3.m_82498_(0.0f, m_146908_() + (fromRight ? -90.0f : 90.0f));
        Vec3 center = m_20182_().m_82520_(0.0, 1.5, 0.0);
        // The normal is ahead × up, a horizontal perpendicular of facing. It is flipped for the
        // left side and raised 0.6 in Y to tilt the arc plane, and the arcs start from the side
        // vector lifted 0.5.
        Vec3 normal = ahead.m_82537_(new Vec3(0, 1, 0)).m_82541_().m_82490_(fromRight ? 1.0 : -1.0)
                .m_82520_(0.0, 0.6, 0.0); // tilted arcs
        DivineLightEntity.arc(level, center, normal, side.m_82520_(0.0, 0.5, 0.0),
                Math.PI * 0.9, radius, 0.9f, color, 8);
        if (isBloodForm()) {
            DivineLightEntity.arc(level, center, normal, side.m_82520_(0.0, 0.5, 0.0),
                    Math.PI * 0.9, radius * 0.92, 0.9f, color, 8);
            trace(level, center, normal, side.m_82520_(0.0, 0.5, 0.0),
                    Math.PI * 0.9, radius * 0.85, 14);
        }
    }

    /** Blood dust along an arc around center in the plane given by normal. */
    private void trace(ServerLevel level, Vec3 center, Vec3 normal, Vec3 start, double span,
                       double radius, int points) {
        // Builds a frame in the plane: s is start with its part along n removed, and across is n ×
        // s. A start parallel to the normal gives no dust.
        Vec3 n = normal.m_82541_();
        Vec3 s = start.m_82546_(n.m_82490_(start.m_82526_(n)));
        if (s.m_82556_() < 1e-6) return;
        s = s.m_82541_();
        Vec3 across = n.m_82537_(s).m_82541_();
        // Places points + 1 puffs from angle 0 through span inclusive; 14 points over 0.9π put one
        // every 0.9π/14.
        for (int i = 0; i <= points; i++) {
            double a = span * i / points;
            Vec3 p = center.m_82549_(s.m_82490_(Math.cos(a) * radius))
                    .m_82549_(across.m_82490_(Math.sin(a) * radius));
            level.m_8767_(BLOOD_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
        }
    }

    /** Both blades striking the ground: splash + crack. */
    private void plantBlades(ServerLevel level) {
        for (Vec3 blade : bladeTips()) {
            splash(level, blade, 1.2);
            groundCrack(level, blade, 0.8);
        }
        m_5496_(SoundEvents.f_12515_, 1.6f, 0.6f);
        m_5496_(SoundEvents.f_12599_, 1.0f, 0.6f);
    }

    /** Pulling the blades out of the ground, hurting foes within 2.4 blocks of the point ahead. */
    private void wrenchOut(ServerLevel level) {
        // The hit centre sits 2 along bodyPoint's third axis. The box query is 2.8 wide and 2.5
        // tall, and 5.76 (2.4 squared) is then tested on horizontal distance only, using each
        // victim's own Y.
        Vec3 at = bodyPoint(0.0, 0.0, 2.0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(2.8, 2.5, 2.8), this::isFoe)) {
            if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) < 5.76) {
                victim.f_19802_ = 0;
                // 0.55 times damage, with knockback pointing from the centre out to each victim.
                hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.55f,
                        victim.m_20182_().m_82546_(at), 0.5, 0.3);
            }
        }
        splash(level, at, 1.6);
        m_5496_(SoundEvents.f_215708_, 1.6f, 0.7f);
    }

    /**
     * Two tips mirrored in bodyPoint's first argument at 1.9 along its third, built into a fresh
     * list on every call.
     */
    private List<Vec3> bladeTips() {
        List<Vec3> tips = new ArrayList<>();
        tips.add(bodyPoint(0.53, 0.0, 1.9));
        tips.add(bodyPoint(-0.53, 0.0, 1.9));
        return tips;
    }

    /**
     * Particle counts scale with size and truncate: size 1.2 gives 16, 7 and 12 particles.
     */
    private void splash(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(STOMACH_SPLASH, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (14 * size), size * 0.5, 0.4 * size, size * 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123780_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                (int) (6 * size), size * 0.5, 0.3, size * 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * size), size * 0.5, 0.2, size * 0.5, 0.1);
    }

    /** First solid ground within 6 blocks below a point; the point itself if none. */
    private Vec3 groundBelow(ServerLevel level, Vec3 at) {
        // Checks seven positions, dy 0 to −6. The result keeps X and Z and takes the integer Y of
        // the first position whose block underneath has a non-empty shape.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 0; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = level.m_8055_(feet.m_7495_());
            if (!below.m_60812_(level, feet.m_7495_()).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    @Override
    protected void faceTowards(Vec3 at) {
        // Ignores points within 0.01 blocks horizontally, where no heading can be formed.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0e-4) return;
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 40.0f, 40.0f);
        // atan2 gives the heading in degrees, shifted by 90 to the yaw used here.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90.0f;
        // The turn is wrapped and capped at 16 degrees per call, so from yaw 0 toward 100 one call
        // reaches 16. The body and head fields take the same yaw.
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -16.0f, 16.0f);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The first matching branch wins: those two damage types are halved, and otherwise the two
        // tags add 10 percent. The scaled amount goes to the superclass.
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) {
            amount *= 0.5f;
        } else if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 1.1f;
        }
        boolean hurt = super.m_6469_(source, amount);
        // 八戒 complains once, on the first player hit while the belly exists.
        if (hurt && !this.m_9236_().f_46443_ && !this.bajieComplained && belly() != null
                && source.m_7639_() instanceof Player) {
            this.bajieComplained = true;
            bajieSays("message.wukong.emerald_armed_mantis.bajie.belly");
        }
        return hurt;
    }

    // ---- lifecycle ----
    @Override
    protected void cleanUp(ServerLevel level) {
        // Sword qi owned by this boss inside a 48-block box are always removed. Bellies are
        // removed only when m_21224_ is false or f_20919_ has reached 19.
        AABB around = m_20191_().m_82400_(48.0);
        if (!m_21224_() || this.f_20919_ >= 19) {
            EmeraldMantisBellyEntity belly = belly();
            if (belly != null) belly.m_146870_();
            // Also removes bellies that report isOwnedBy(this), which catches any that bellyId no
            // longer tracks.
            for (EmeraldMantisBellyEntity other : level.m_6443_(EmeraldMantisBellyEntity.class,
                    around, b -> b.isOwnedBy(this))) {
                other.m_146870_();
            }
        }
        // Remove this boss's sword qi.
        for (EmeraldMantisSwordQiEntity qi : level.m_6443_(EmeraldMantisSwordQiEntity.class,
                around, q -> q.m_19749_() == this)) {
            qi.m_146870_();
        }
    }

    /**
     * Only Opened and the belly home are written here. bellyId, lastMove, drift, bajieLine and
     * bajieComplained are not, so after loading belly() returns null until the tick opens one at
     * bellyHome.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Opened", this.opened);
        // A null home writes no keys, and load then leaves bellyHome null because BellyX is
        // absent.
        if (this.bellyHome != null) {
            tag.m_128347_("BellyX", this.bellyHome.f_82479_);
            tag.m_128347_("BellyY", this.bellyHome.f_82480_);
            tag.m_128347_("BellyZ", this.bellyHome.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.opened = tag.m_128471_("Opened");
        if (tag.m_128441_("BellyX")) {
            this.bellyHome = new Vec3(tag.m_128459_("BellyX"), tag.m_128459_("BellyY"), tag.m_128459_("BellyZ"));
        }
        // Reapplies pace, bar colour and the phase bit for a saved blood form.
        if (getForm() == FORM_BLOOD) becomeBlood();
        setAction(0); // never resume mid-move
    }

    // ---- sounds ----
    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12419_; }
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12434_; }
    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12433_; }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12435_, 0.6f, 1.3f);
    }
    @Override
    public float m_6100_() { return 0.6f + this.f_19796_.m_188501_() * 0.1f; }

    @Override
    public int m_8100_() { return 160; }

    /**
     * Package-private check, true for any EmeraldMantisEntity including subclasses and false for
     * null.
     */
    static boolean isMantis(@Nullable Entity entity) {
        return entity instanceof EmeraldMantisEntity;
    }
}
