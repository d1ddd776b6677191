/*
 * A boss fight built as a set of numbered actions, each a fixed run of ticks. chooseMove weighs
 * moves by the gap to the foe and whether the foe is behind her, and begin starts the chosen one.
 * whileActing runs each tick of the current action by its id and its tick t, while finishAction
 * either steps into the next stage (crouch to air to landing, grab to swallow to spit) or hands
 * over to breather, which pops queued chain moves or rests. The static timeline functions take an
 * action and age, and the tongue ones also drive the server's hit tests. The chain queue, the
 * swallowed foe, the pending ice and the victim sets are shared state, and interrupt clears all of
 * them when poise or binding breaks her move.
 */
package com.elneren.wukong.boss.langliguhhlang;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LangLiGuhhLangEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.80f;
    public static final float HEIGHT = 3.40f;

    /* ---------- Action IDs ---------- */

    public static final int LEAP_CROUCH = 1;
    public static final int LEAP_AIR = 2;
    public static final int WAIL = 3;
    public static final int PUNCH_R = 4;
    public static final int PUNCH_L = 5;
    public static final int COMBO = 6;
    public static final int KICK_HOP = 7;
    public static final int KICK = 8;
    public static final int KICK_RISE = 9;
    public static final int TRAIL = 10;
    public static final int STOMP_CROUCH = 11;
    public static final int STOMP_AIR = 12;
    public static final int STOMP_LAND = 13;
    public static final int TUMMY_RISE = 14;
    public static final int TUMMY_SLIDE = 15;
    public static final int TUMMY_SPRAWL = 16;
    public static final int STAB = 17;
    public static final int SWEEP = 18;
    public static final int GRAB = 19;
    public static final int SWALLOW = 20;
    public static final int SPIT = 21;
    public static final int VAPOR = 22;
    public static final int BREATH = 23;
    public static final int ICY_WAIL = 24;
    public static final int STAGGER = 25;
    /**
     * One past the highest id, 25. Ids begin at 1 because 0 is read as idle by startMove,
     * canStagger and m_6094_.
     */
    public static final int ACTION_COUNT = 26;

    /** Every move that can be started on its own. */
    public static final int[] MOVES = {
            LEAP_CROUCH, PUNCH_R, PUNCH_L, COMBO, KICK, TRAIL, STOMP_CROUCH,
            TUMMY_RISE, STAB, SWEEP, GRAB, VAPOR, BREATH, ICY_WAIL
    };

    /* ---------- Timelines ---------- */

    public static final int LEAP_CROUCH_TICKS = 14;

    public static final int LEAP_AIR_TICKS = 18;

    public static final int WAIL_TICKS = 46;

    public static final int PUNCH_TICKS = 34;

    public static final int COMBO_TICKS = 74;

    public static final int KICK_HOP_TICKS = 12;

    public static final int KICK_TICKS = 28;

    public static final int KICK_RISE_TICKS = 24;

    public static final int TRAIL_TICKS = 44;

    public static final int STOMP_CROUCH_TICKS = 14;

    public static final int STOMP_AIR_TICKS = 22;

    public static final int STOMP_LAND_TICKS = 34;

    public static final int TUMMY_RISE_TICKS = 22;

    public static final int TUMMY_SLIDE_TICKS = 16;

    public static final int TUMMY_SPRAWL_TICKS = 30;

    public static final int STAB_TICKS = 34;

    public static final int SWEEP_TICKS = 52;

    public static final int GRAB_TICKS = 34;

    public static final int SWALLOW_TICKS = 50;

    public static final int SPIT_TICKS = 26;

    public static final int VAPOR_TICKS = 70;

    public static final int BREATH_TICKS = 64;

    public static final int ICY_WAIL_TICKS = 72;

    public static final int STAGGER_TICKS = 22;

    /**
     * WAIL_AT and PUNCH_AT also time the tongue stab in tongue(). The stab's tongue is out from 14
     * to 30 and at full length from 16, so changing either constant reshapes the stab as well.
     */
    public static final int WAIL_AT = 14;

    public static final int PUNCH_AT = 16;

    public static final int COMBO_SLAP_1 = 12;
    public static final int COMBO_SLAP_2 = 22;
    public static final int COMBO_JUMP = 28;
    public static final int COMBO_SLAM = 40;
    /**
     * Passed as growTicks to spikeRing when the combo slam lands at COMBO_SLAM.
     */
    public static final int RING_DELAY = 6;
    public static final double RING_RADIUS = 4.6;

    public static final int KICK_AT = 12;

    /**
     * TRAIL_HOP also sets the length of the KICK_HOP arc and the tick at which that hop lands.
     */
    public static final int TRAIL_HOP = 8;
    public static final int TRAIL_SLAP = 16;
    /**
     * One spike per tick from TRAIL_SLAP, so rows 0 to 9 appear on ticks 16 to 25. Rows are 1.3
     * apart, which puts the last one 11.7 blocks past the first.
     */
    public static final int TRAIL_SPIKES = 10;

    /**
     * The rock is carried from tick 22 to 33 (rockHeld) and thrown on tick 34. The sweep's tongue
     * can hit only on ticks 13 to 26.
     */
    public static final int SWEEP_THROW = 34;

    /**
     * Ticks of SWALLOW on which the held foe is bitten. Each bite deals half the attack attribute,
     * three times in the 50-tick swallow.
     */
    public static final int[] CHEWS = {12, 24, 36};

    public static final int SPIT_AT = 6;

    /**
     * The cloud is drawn from tick 10, two ticks before VAPOR_START, and adds frost from 12
     * through 62. vaporRadius fades it out by 68.
     */
    public static final int VAPOR_START = 12;
    public static final int VAPOR_END = 62;

    public static final int BREATH_START = 16;
    public static final int BREATH_END = 46;

    public static final int ICY_WAIL_AT = 20;

    public static final double STAB_REACH = 11.0;
    /**
     * Used only by chooseMove: the grab is offered at mid range while the gap is under this value.
     */
    public static final double SWEEP_REACH = 7.5;
    public static final double GRAB_REACH = 8.5;
    public static final double BREATH_REACH = 8.5;
    public static final double BREATH_HALF_ANGLE = 20.0;
    /**
     * Radius passed to the stomp's ice wave. Plus 2, it is also the search radius for foes that
     * get spikes in the Icy Wail.
     */
    public static final float WAVE_RADIUS = 14.0F;

    /**
     * Set each time ICY_WAIL begins, so at 360 ticks she waits at least that long between wails
     * picked by chooseMove. It is the only cooldown written to save data.
     */
    public static final int WAIL_COOLDOWN = 360;

    private static final int FROST_WHITE = 15267583;
    private static final int ICE_BLUE = 11066623;

    /* ---------- State ---------- */

    @Nullable
    private LivingEntity swallowed;
    /**
     * Start and end yaw of the KICK_HOP and KICK_RISE turns. They are eased with the wrapped
     * difference, so she always turns the short way round.
     */
    private float turnFrom;
    private float turnTo;
    /**
     * Reset to false whenever a KICK stage starts, and set on KICK_AT to whether kickBack struck
     * at least one foe.
     */
    private boolean kickLanded;
    /**
     * Starts at -1, so nothing is excluded on the first pick. After that chooseMove drops this id,
     * and it never picks the same move twice in a row. Chains and sweep repeats get round this
     * because they call begin directly.
     */
    private int lastMove = -1;
    /**
     * Counts begin calls since the last long rest. breather gives the 34-tick rest once it reaches
     * 3, and a chain step resets it.
     */
    private int movesSinceBreather;
    /**
     * Damage taken adds to this, and tickCooldowns drains 0.4 per call. At 48, while she is idle,
     * wailing or punching, she staggers. A full 48 drains in 120 calls.
     */
    private float poise;

    /** Set on spawn so the fight opens with her leap. */
    private boolean introPending;

    /** Consecutive tongue sweeps in the current chain. */
    private int sweeps;

    /**
     * Tick counters that count down to 0 in tickCooldowns. chooseMove offers the wail, vapor or
     * breath only once its counter is 0.
     */
    private int wailCooldown;
    private int vaporCooldown;
    private int breathCooldown;
    /**
     * True only for the Icy Wail started by checkPhases. It keeps the icy wail chat line from
     * being sent on top of the phase message.
     */
    private boolean turningWail;

    /**
     * Direction of the trail's spike line. It is fixed on TRAIL_SLAP, so every row follows the
     * line chosen then even if the foe moves.
     */
    private Vec3 trailWay = Vec3.f_82478_;

    /** Moves queued to follow the current one without a rest. */
    private final ArrayDeque<Integer> chain = new ArrayDeque<>();

    /** Spikes summoned for the current Icy Wail; removed if she is staggered. */
    private final List<LangLiGuhhLangIceEntity> pendingIce = new ArrayList<>();

    /** Foes already hit by the current line of trail spikes. */
    private Set<UUID> trailStruck = new HashSet<>();

    /** One victim set per wave of the current Icy Wail. */
    private final Set<UUID>[] wailStruck = newSets(3);

    /**
     * Java cannot create a generic array directly, so a raw Set[] is filled with HashSets and
     * returned unchecked. The count must match the wave indices 0 to 2 that pend uses.
     */
    @SuppressWarnings("unchecked")
    private static Set<UUID>[] newSets(int count) {
        Set<UUID>[] sets = new Set[count];
        for (int i = 0; i < count; i++) {
            sets[i] = new HashSet<>();
        }
        return sets;
    }

    public LangLiGuhhLangEntity(EntityType<? extends LangLiGuhhLangEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.2f);
        this.f_21364_ = 140;
    }

    /**
     * The attack attribute set here is what m_21133_(Attributes.f_22281_) returns. Every hit in
     * this class multiplies it by a power factor, so changing it scales all of her blows at once.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 340.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22284_, 7.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 0.90D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /* ---------- Fight shape ---------- */

    @Override
    protected double configuredHealth() {
        return LangLiGuhhLangConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return LangLiGuhhLangConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.2;
    }

    @Override
    protected double runSpeed() {
        return 1.4;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                  DifficultyInstance difficulty,
                                  MobSpawnType reason,
                                  @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Set before the super call. checkPhases reads and clears it on its first call, so only
        // the first decision after spawning is forced into LEAP_CROUCH.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** True after her first phase change. */
    public boolean inSecondPhase() {
        // Reads bit 0 of phasesDone. It is true for phasesDone of 1 or 3 and false for 0 or 2.
        return (this.phasesDone & 1) != 0;
    }

    /**
     * Where her tongue is, as {yaw offset, elevation, length} in degrees and
     * blocks, or null while it is not out.
     */
    @Nullable
    public static float[] tongue(int action, float age) {
        // For STAB the tongue is null outside ages 14 to 30. It extends over two ticks (age 15
        // gives smooth(0.5) = 0.5, so 5.5 of 11 blocks), holds at 11 from 16 to 21, then over
        // eight ticks withdraws while its elevation rises from -6 to -2.
        switch (action) {
            case STAB -> {
                float len = 11.0F;
                if (age < WAIL_AT || age > WAIL_AT + 16) {
                    return null;
                } else if (age < PUNCH_AT) {
                    return new float[]{0.0F, -6.0F, len * smooth((age - WAIL_AT) / 2.0F)};
                } else if (age < PUNCH_AT + 6) {
                    return new float[]{0.0F, -6.0F, len};
                } else {
                    return new float[]{0.0F, -6.0F + 4.0F * smooth((age - PUNCH_AT - 6) / 8.0F),
                            len * (1.0F - smooth((age - PUNCH_AT - 6) / 8.0F))};
                }
            }
            // For SWEEP the tongue extends over ages 10 to 12 at yaw +85. It scoops across to -85
            // by age 26, then rises to elevation 62 while shortening to 0.7 of 7.5 (5.25) by age
            // 34, and falls back to zero length at 44.
            case SWEEP -> {
                float len = 7.5F;
                if (age < 10 || age > 44) {
                    return null;
                } else if (age < 13) {
                    return new float[]{85.0F, -22.0F, len * smooth((age - 10) / 3.0F)};
                } else if (age < 26) {
                    // A scoop from one side to the other
                    return new float[]{85.0F - 170.0F * smooth((age - 13) / 13.0F), -22.0F, len};
                } else if (age < SWEEP_THROW) {
                    // Raising the rock before the throw
                    float t = smooth((age - 26) / 8.0F);
                    return new float[]{-85.0F * (1.0F - t), -22.0F + 84.0F * t,
                            Mth.m_14179_(t, len, len * 0.7F)};
                } else {
                    float t = smooth((age - SWEEP_THROW) / 10.0F);
                    return new float[]{0.0F, 62.0F - 50.0F * t, len * 0.7F * (1.0F - t)};
                }
            }
            // For GRAB the tongue shoots out over ages 10 to 11, holds at 8.5 blocks until 16,
            // then withdraws over six ticks. It is null after 22.
            case GRAB -> {
                float len = 8.5F;
                if (age < 10 || age > 10 + 12) {
                    return null;
                } else if (age < 12) {
                    return new float[]{0.0F, -8.0F, len * smooth((age - 10) / 2.0F)};
                } else if (age < 16) {
                    return new float[]{0.0F, -8.0F, len};
                } else {
                    return new float[]{0.0F, -8.0F,
                            len * (1.0F - smooth((age - 16) / 6.0F))};
                }
            }
            default -> {
                return null;
            }
        }
    }

    /** True while the tongue can hit. */
    public static boolean tongueStrikes(int action, float age) {
        // Hit windows, inclusive: stab ages 15 to 22, sweep 13 to 26, grab 10 to 16. At stab age
        // 15 the tongue is only half out, and the test still checks its real length.
        return switch (action) {
            case STAB -> age >= PUNCH_AT - 1 && age <= PUNCH_AT + 6;
            case SWEEP -> age >= 13 && age <= SWEEP_THROW - 8;
            case GRAB -> age >= 10 && age <= 16;
            default -> false;
        };
    }

    /** True while she is carrying her rock in her sweep. */
    public static boolean rockHeld(int action, float age) {
        // True on ages 22 to 33, the span in which tongue() is raising the tip before the throw at
        // SWEEP_THROW.
        return action == SWEEP && age >= SWEEP_THROW - 12 && age < SWEEP_THROW;
    }

    /* ---------- Frost ---------- */

    /** Strength of her breath effect at this tick, from 0 to 1. */
    public static float breath(int action, float age) {
        // The breath rises linearly from age 16 to 19 and fades between 43 and 48. For example,
        // age 17.5 gives (17.5 - 16) / 3 = 0.5, and age 46 gives 1 - 3/5 = 0.4.
        if (action == BREATH) {
            if (age < BREATH_START) {
                return 0.0F;
            }
            return ramp(age, BREATH_START, BREATH_START + 3)
                    * (1.0F - ramp(age, BREATH_END - 3, BREATH_END + 2));
        }
        // The spit shows a short puff as well
        if (action == SPIT) {
            // The spit puff rises from age 5 to 7 and fades from 12 to 18. At age 15 it is 1 - 0.5
            // = 0.5.
            return ramp(age, SPIT_AT - 1, SPIT_AT + 1)
                    * (1.0F - ramp(age, 12, 18));
        }
        return 0.0F;
    }

    /** How far the vapor cloud has spread at this tick, in blocks. */
    public static float vaporRadius(int action, float age) {
        if (action != VAPOR || age < VAPOR_START - 2) {
            return 0.0F;
        }
        // Radius 2.0 at age 10, smoothed up to 5.5 by age 34. Age 22 gives smooth(12/24) = 0.5, so
        // 2 + 1.75 = 3.75. A fade factor then brings it to 0 between ages 58 and 68.
        float r = 2.0F + 3.5F * smooth((age - VAPOR_START + 2) / 24.0F);
        return r * (1.0F - ramp(age, VAPOR_END - 4, VAPOR_END + 6));
    }

    /** Frost glow while casting, rising into the release. */
    public static float frostGlow(int action, float age) {
        // Each case rises linearly through the wind-up and falls after the release. TRAIL peaks at
        // only 0.6, at TRAIL_SLAP, and is 0 again by age 30.
        return switch (action) {
            case ICY_WAIL -> age < ICY_WAIL_AT ? ramp(age, 0, ICY_WAIL_AT) : 1.0F - ramp(age, 30, 50);
            case BREATH -> age < BREATH_START ? ramp(age, 0, BREATH_START)
                    : 1.0F - ramp(age, 42, 54);
            case VAPOR -> age < VAPOR_START ? ramp(age, 0, VAPOR_START) : 1.0F - ramp(age, VAPOR_END - 6, VAPOR_END + 4);
            case SPIT -> 1.0F - ramp(age, 10, 22);
            case TRAIL -> age < TRAIL_SLAP ? ramp(age, 4, TRAIL_SLAP) * 0.6F
                    : 0.6F - ramp(age, TRAIL_SLAP, 30) * 0.6F;
            default -> 0.0F;
        };
    }

    /**
     * Linear position of age between from and to, clamped to 0..1. ramp(44, 43, 48) = 0.2. Every
     * caller passes to greater than from, so the division is never by zero.
     */
    private static float ramp(float age, float from, float to) {
        return Mth.m_14036_((age - from) / (to - from), 0.0F, 1.0F);
    }

    /**
     * Smoothstep 3t² - 2t³ on the clamped input. It gives 0 and 1 at the ends, 0.5 at 0.5 and
     * 0.15625 at 0.25, and its slope peaks at 1.5 in the middle.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /* ---------- Motion ---------- */

    /** Her mouth, in world space. */
    public Vec3 mouth() {
        return bodyPoint(0.0, 2.25, 2.6);
    }

    /** Where a tongue ends up, as a world point from its mouth. */
    private Vec3 tongueTip(Vec3 mouth, float[] tongue) {
        // m_82498_ is given the negated elevation and f_20883_ plus the yaw offset. The resulting
        // direction is scaled by the length and added to the mouth, so a length of 0 leaves the
        // tip at the mouth.
        Vec3 dir = Vec3.m_82498_(-tongue[1], this.f_20883_ + tongue[0]);
        return mouth.m_82549_(dir.m_82490_(tongue[2]));
    }

    /* ---------- Brain ---------- */

    @Override
    protected void tickCooldowns() {
        // Runs once per tick. Each value is floored at 0, so none of them goes negative.
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        this.wailCooldown = Math.max(0, this.wailCooldown - 1);
        this.vaporCooldown = Math.max(0, this.vaporCooldown - 1);
        this.breathCooldown = Math.max(0, this.breathCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The opening leap comes before the phase check. Returning true after begin makes this the
        // action for that decision.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            begin(LEAP_CROUCH);
            return true;
        }
        // The queued chain is cleared so none of it runs after the phase wail. turningWail tells
        // icyWail not to send its own chat line.
        if (crossed(0.5F, 1)) {
            this.chain.clear();
            faceFoe(target);
            this.turningWail = true;
            begin(ICY_WAIL);
            tellNearby("message.wukong.lang_li_guhh_lang.phase", ChatFormatting.AQUA);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The centre distance less half the sum of both m_20205_ values. With a distance of 6.0
        // and values 2.8 and 0.6 the gap is 4.3, which falls in the mid-range band below, not the
        // close one.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // More than 115° off her facing counts as behind. The same threshold decides in begin
        // whether a kick needs its hop-around first.
        boolean behind = angleTo(target) > 115.0;
        boolean second = inSecondPhase();
        // In the second phase the trail and combo weights go up by two, making both more likely.
        int spikes = second ? 3 : 1;
        List<int[]> opts = new ArrayList<>();
        if (gap < 3.4 && behind) {
            // From behind: the back kick, or the vapor cloud
            add(opts, KICK, 6);
            add(opts, VAPOR, this.vaporCooldown == 0 ? 1 : 0);
        } else if (gap < 3.4) {
            add(opts, this.f_19796_.m_188499_() ? PUNCH_R : PUNCH_L, 3);
            add(opts, COMBO, 2 + spikes);
            add(opts, KICK, 1);
            add(opts, GRAB, 2);
            add(opts, VAPOR, this.vaporCooldown == 0 ? 1 : 0);
            add(opts, TRAIL, spikes);
        } else if (gap < 9.0) {
            // Mid range: mostly tongue moves
            add(opts, STAB, 3);
            add(opts, SWEEP, 2);
            add(opts, GRAB, gap < SWEEP_REACH ? 2 : 0);
            add(opts, TUMMY_RISE, 2);
            add(opts, BREATH, this.breathCooldown == 0 ? 2 : 0);
            add(opts, STOMP_CROUCH, 1);
            add(opts, LEAP_CROUCH, 1);
            add(opts, TRAIL, gap < 6.5 ? spikes + 1 : spikes);
            add(opts, VAPOR, gap < 5.0 && this.vaporCooldown == 0 ? 1 : 0);
            // Past 5.5 blocks, a draw of 0 from four possible values clears every mid-range
            // option, so she declines to act. The Icy Wail is added after this, so it can still be
            // picked.
            if (gap > 5.5 && this.f_19796_.m_188503_(4) == 0) {
                opts.clear();
            }
        } else {
            // So far off that only something launched gets there
            add(opts, LEAP_CROUCH, 3);
            add(opts, STOMP_CROUCH, gap < 16.0 ? 2 : 0);
            add(opts, TUMMY_RISE, gap < 12.0 ? 2 : 0);
            add(opts, BREATH, gap < 11.0 && this.breathCooldown == 0 ? 1 : 0);
            add(opts, STAB, gap < 10.0 ? 1 : 0);
        }
        if (second && this.wailCooldown == 0) {
            add(opts, ICY_WAIL, 3);
        }
        // Drops the move used last and any option given weight 0. A move on cooldown or out of
        // range is therefore never picked.
        opts.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : opts) {
            total += o[1];
        }
        // If nothing is left, for example when the only option was the last move, no move starts
        // and false is returned.
        if (total == 0) {
            return false;
        }
        // A weighted pick. With STAB 3 and SWEEP 2 the total is 5: a draw of 0 to 2 stays
        // non-negative until the first subtraction takes it below 0 and picks STAB, while a draw
        // of 3 or 4 picks SWEEP.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : opts) {
            roll -= o[1];
            if (roll < 0) {
                int move = o[0];
                // In her second phase a trail sometimes leads a chain of moves
                if (move == TRAIL && second && this.f_19796_.m_188503_(10) < 3) {
                    this.chain.clear();
                    this.chain.add(COMBO);
                    this.chain.add(TRAIL);
                    this.chain.add(LEAP_CROUCH);
                }
                return startMove(move);
            }
        }
        return false;
    }

    private static void add(List<int[]> opts, int move, int weight) {
        opts.add(new int[]{move, weight});
    }

    /**
     * Angle in degrees, 0 to 180, between her facing and the flat direction to the target. A
     * target almost on top of her (squared flat distance under 1.0E-4) counts as straight ahead.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) {
            return 0.0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    /**
     * Starts a move only from idle and on the server. The internal chain steps call begin directly
     * and skip this check.
     */
    public boolean startMove(int move) {
        if (getAction() == 0 && m_9236_() instanceof ServerLevel) {
            return begin(move);
        }
        return false;
    }

    /** Starts a move, with facing and the shared rules around it. */
    private boolean begin(int move) {
        // lastMove and movesSinceBreather change before the switch, for every move including one
        // the switch rejects.
        LivingEntity target = m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        switch (move) {
            case LEAP_CROUCH -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            case PUNCH_R -> start(PUNCH_R, PUNCH_TICKS);
            case PUNCH_L -> start(PUNCH_L, PUNCH_TICKS);
            case COMBO -> start(COMBO, COMBO_TICKS);
            case KICK -> {
                // Facing the foe, she first hops round to put her back to it
                boolean backRange = target != null && angleTo(target) < 115.0;
                // A foe in front, or with no target, means no hop. With a target in front she
                // first hops in place and turns 180° away from it, and finishAction then moves on
                // to KICK.
                if (backRange) {
                    start(KICK_HOP, KICK_HOP_TICKS);
                    this.turnFrom = m_146908_();
                    this.turnTo = yawTo(target.m_20182_()) + 180.0F;
                    // An arc that lands where she stands, with a 1.2 peak over TRAIL_HOP ticks.
                    // The KICK_HOP case in whileActing follows it for those ticks.
                    beginArc(m_20182_(), 1.2, TRAIL_HOP);
                } else {
                    start(KICK, KICK_TICKS);
                    this.kickLanded = false;
                }
            }
            case TRAIL -> {
                start(TRAIL, TRAIL_TICKS);
                faceFoe(target);
                // Hops to one side first
                double side = this.f_19796_.m_188499_() ? 1.5707963267948966 : -1.5707963267948966;
                Vec3 want = m_20182_().m_82549_(facing().m_82524_((float) side).m_82490_(2.5));
                Vec3 dest = openTowards(m_20182_().m_82520_(0, 1, 0), want.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                beginArc(dest, 0.9, TRAIL_HOP);
            }
            case STOMP_CROUCH -> start(STOMP_CROUCH, STOMP_CROUCH_TICKS);
            case TUMMY_RISE -> start(TUMMY_RISE, TUMMY_RISE_TICKS);
            case STAB -> start(STAB, STAB_TICKS);
            case SWEEP -> {
                start(SWEEP, SWEEP_TICKS);
                // lastMove was already set to SWEEP above, so this keeps the count whenever it is
                // positive. That is how a repeat started from finishAction carries it on, while
                // every other path leaves it at 0.
                this.sweeps = (this.lastMove == SWEEP && this.sweeps > 0) ? this.sweeps : 0;
            }
            case GRAB -> start(GRAB, GRAB_TICKS);
            case VAPOR -> {
                start(VAPOR, VAPOR_TICKS);
                this.vaporCooldown = 200;
            }
            case BREATH -> {
                start(BREATH, BREATH_TICKS);
                this.breathCooldown = 200;
            }
            case ICY_WAIL -> {
                start(ICY_WAIL, ICY_WAIL_TICKS);
                this.wailCooldown = WAIL_COOLDOWN;
                // Every Icy Wail starts with an empty spike list and empty wave sets. Spikes from
                // an earlier wail are no longer tracked, and an earlier wail's victims are not
                // remembered.
                this.pendingIce.clear();
                for (Set<UUID> wave : this.wailStruck) {
                    wave.clear();
                }
            }
            default -> {
                return false;
            }
        }
        // KICK and TRAIL set their own facing: the kick turns her back to the foe and the trail
        // faces it during its hop.
        if (move != KICK && move != TRAIL) {
            faceFoe(target);
        }
        return true;
    }

    /* ---------- Presentation hooks ---------- */

    /** At least the given number of ticks before she may choose again. */
    public void holdMoves(int ticks) {
        // Takes the larger value, so this can lengthen the wait before her next pick but never
        // shorten it.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Ends every cooldown on her skills. */
    public void readySpells() {
        this.wailCooldown = 0;
        this.vaporCooldown = 0;
        this.breathCooldown = 0;
    }

    /** Between moves: runs the next queued move, or rests, longer after every third move. */
    private void breather() {
        // A queued step runs only while a target exists and is alive. setAction(0) ends the old
        // action first, and the counter is reset so the chain is not cut short by the long rest.
        if (!this.chain.isEmpty() && m_5448_() != null && m_5448_().m_6084_()) {
            int next = this.chain.poll();
            m_20242_(false);
            setAction(0);
            this.movesSinceBreather = 0;
            begin(next);
            return;
        }
        // With no live target the rest of the chain is thrown away. The third move since the last
        // long rest earns 34 ticks; otherwise the rest is 12 plus a draw m_188503_(10), giving 12
        // to 21 ticks.
        this.chain.clear();
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(34);
        } else {
            rest(12 + this.f_19796_.m_188503_(10));
        }
    }

    /** Yaw that faces the given point. */
    private float yawTo(Vec3 at) {
        // The angle comes from the z and x offsets to the point, converted to degrees and shifted
        // by -90. Adding 180 to it, as backTo and the kick hop do, points her away from the point.
        return (float) Math.toDegrees(Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_())) - 90.0F;
    }

    private void setYawAll(float yaw) {
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Turns her back to the target. */
    private void backTo(@Nullable LivingEntity target) {
        if (target != null) {
            setYawAll(yawTo(target.m_20182_()) + 180.0F);
        }
    }

    /* ---------- Action flow ---------- */

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action, starting at 0 for each stage, so the same
        // tick numbers in different stages do not interfere.
        switch (action) {
            case LEAP_CROUCH, STOMP_CROUCH -> {
                still();
                faceFoe(target);
                if (t == 2) {
                    m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
                }
                if (action == STOMP_CROUCH && t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.3, m_20189_(), 4,
                            1.2, 0.1, 1.2, 0.02);
                }
            }
            case LEAP_AIR, STOMP_AIR -> {
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.5, m_20189_(), 3,
                            0.6, 0.3, 0.6, 0.0);
                }
            }
            case WAIL -> wail(level, target, t);
            case PUNCH_R, PUNCH_L -> punch(level, action, target, t);
            case COMBO -> combo(level, target, t);
            case KICK_HOP -> {
                // She follows the hop arc for ticks 0 to 7 and stands for ticks 8 to 11. The turn
                // eases over eight ticks: from 170 to 10 the wrapped difference is -160, so at t =
                // 4 (smooth 0.5) her yaw is 90.
                if (t < TRAIL_HOP) {
                    followArc(t);
                } else {
                    still();
                }
                float f = smooth(t / 8.0F);
                setYawAll(this.turnFrom + Mth.m_14177_(this.turnTo - this.turnFrom) * f);
                // At the hop's landing tick, m_20242_(false) is called and snow bursts at her
                // feet.
                if (t == TRAIL_HOP) {
                    m_20242_(false);
                    snowBurst(level, m_20182_(), 1.2);
                }
            }
            case KICK -> kick(level, target, t);
            case KICK_RISE -> {
                still();
                // The turn back toward the foe runs only over ticks 6 to 20 of the 24. From tick
                // 20 her yaw stays at turnTo.
                if (t >= 6 && t <= 20) {
                    float f = smooth((t - 6) / 14.0F);
                    setYawAll(this.turnFrom + Mth.m_14177_(this.turnTo - this.turnFrom) * f);
                }
            }
            case TRAIL -> trail(level, target, t);
            case STOMP_LAND, TUMMY_SPRAWL, STAGGER -> {
                // A stagger backs her off 0.08 for its first five ticks, then leaves her still.
                if (action == STAGGER && t < 5) {
                    stepForward(-0.08);
                } else {
                    still();
                }
            }
            case TUMMY_RISE -> {
                still();
                // She tracks the foe until tick 16 of 22. After that her heading is fixed before
                // aimDash takes it for the slide.
                if (t < 16) {
                    faceFoe(target);
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_215690_, 3.0F, 0.32F);
                }
                if (t == 14) {
                    m_5496_(SoundEvents.f_12291_, 2.0F, 0.5F);
                }
            }
            case TUMMY_SLIDE -> tummySlide(level, t);
            case STAB, SWEEP, GRAB -> tongueMove(level, action, target, t);
            case SWALLOW -> swallow(level, t);
            case SPIT -> spit(level, t);
            case VAPOR -> vapor(level, target, t);
            case BREATH -> frostBreath(level, target, t);
            case ICY_WAIL -> icyWail(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Stages that continue call start directly rather than breather. A multi-stage move
        // therefore runs as one unit, and only its last stage gives a rest or the next chain step.
        switch (action) {
            case LEAP_CROUCH -> {
                takeOff(level);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                // LEAP_AIR_TICKS - 1 arc ticks means the arc ends on the air stage's last tick.
                // land then snaps her to the arc's end.
                arcTo(landingNear(target, 2.6), 4.5, LEAP_AIR_TICKS - 1);
            }
            case LEAP_AIR -> {
                land(level);
                // The landing slam is centred 0.8 ahead of her, and the WAIL starts at once, so
                // leap, slam and wail always come together.
                slam(level, m_20182_().m_82549_(facing().m_82490_(0.8)), 2.6, 0.8F, 0.30);
                // The wail follows the landing
                start(WAIL, WAIL_TICKS);
            }
            case COMBO -> {
                // Sometimes follows up with a grab while the foe is still close
                m_20242_(false);
                // The follow-up grab never pre-empts a queued chain. It needs the target's
                // distance, less half of her own m_20205_, below 4.6, and a draw from f_19796_.
                if (this.chain.isEmpty() && target != null
                        && m_20270_(target) - m_20205_() * 0.5 < 4.6
                        && this.f_19796_.m_188499_()) {
                    setAction(0);
                    begin(GRAB);
                } else {
                    breather();
                }
            }
            case KICK_HOP -> {
                m_20242_(false);
                start(KICK, KICK_TICKS);
                this.kickLanded = false;
            }
            case KICK -> {
                this.turnFrom = m_146908_();
                // The rise turns her to face the target again. Without a target it turns her a
                // flat 180 from where she stands.
                this.turnTo = target == null ? this.turnFrom + 180.0F : yawTo(target.m_20182_());
                start(KICK_RISE, KICK_RISE_TICKS);
            }
            case STOMP_CROUCH -> {
                takeOff(level);
                start(STOMP_AIR, STOMP_AIR_TICKS);
                arcTo(landingNear(target, 3.0), 7.0, STOMP_AIR_TICKS - 1);
            }
            case STOMP_AIR -> {
                land(level);
                stomp(level);
                start(STOMP_LAND, STOMP_LAND_TICKS);
            }
            case TUMMY_RISE -> {
                // aimDash fixes the slide direction that tummySlide reads from dashDirection.
                aimDash(target);
                start(TUMMY_SLIDE, TUMMY_SLIDE_TICKS);
                m_5496_(SoundEvents.f_12278_, 2.0F, 0.6F);
            }
            case TUMMY_SLIDE -> start(TUMMY_SPRAWL, TUMMY_SPRAWL_TICKS);
            case SWEEP -> {
                // The chance of another sweep is 55 after the first, 45 after the second, 35 after
                // the third and 0 after the fourth, so four sweeps in a row is the most. All four
                // happen with odds of 0.55 × 0.45 × 0.35, about 8.7 percent.
                this.sweeps++;
                // Each further sweep is less likely to repeat
                int more = this.sweeps == 1 ? 55 : this.sweeps == 2 ? 45 : this.sweeps == 3 ? 35 : 0;
                if (this.chain.isEmpty() && target != null && target.m_6084_()
                        && this.f_19796_.m_188503_(100) < more) {
                    setAction(0);
                    this.lastMove = SWEEP;
                    begin(SWEEP);
                } else {
                    this.sweeps = 0;
                    breather();
                }
            }
            case GRAB -> {
                // Reached only when the grab caught no one, since a catch switches the action to
                // SWALLOW.
                m_20242_(false);
                breather();
            }
            // After chewing, the spit always follows, whether or not the foe is still held.
            case SWALLOW -> start(SPIT, SPIT_TICKS);
            case SPIT -> {
                // release(false) covers the case where the foe was gone before tick SPIT_AT.
                // Otherwise swallowed is already null and it returns at once.
                release(false);
                breather();
            }
            case ICY_WAIL -> {
                // The spike list is emptied here, so spikes from a finished wail are no longer
                // removed if she is later staggered.
                this.turningWail = false;
                this.pendingIce.clear();
                breather();
            }
            default -> breather();
        }
    }

    /** Flies to a known landing spot instead of where the arc wandered to. */
    private void arcTo(Vec3 target, double peak, int ticks) {
        // The start and end points are raised one block for openTowards, then the result is
        // lowered back, as in the trail hop.
        beginArc(
                openTowards(m_20182_().m_82520_(0, 1, 0), target.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), peak, ticks);
    }

    private void takeOff(ServerLevel level) {
        m_5496_(SoundEvents.f_215695_, 3.0F, 0.4F);
        snowBurst(level, m_20182_(), 1.6);
    }

    private void land(ServerLevel level) {
        // Snaps her to the arc's last tick, so she ends exactly at the landing spot however many
        // ticks the air stage ran.
        followArc(arcTicks() - 1);
        this.m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.5F, 0.55F);
    }

    /* ---------- Wail ---------- */

    private void wail(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She faces the foe until tick 10, four ticks before the shout, so the shout's aim is
        // settled first.
        still();
        if (t < WAIL_AT - 4) {
            faceFoe(target);
        }
        if (t == WAIL_AT - 4) {
            m_5496_(SoundEvents.f_215690_, 3.0F, 0.5F);
        }
        if (t == WAIL_AT) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 1.4F);
            m_5496_(SoundEvents.f_215693_, 3.0F, 0.35F);
            m_5496_(SoundEvents.f_144205_, 2.0F, 0.5F);
            tellNearby("message.wukong.lang_li_guhh_lang.wail", ChatFormatting.AQUA);
            Vec3 point = m_20182_();
            // Foes come from a box 6 by 3 by 6 around her. Only those within 6 plus their own
            // m_20205_ take 0.8 damage and 20 frost, pushed away from where she stands.
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(6.0, 3.0, 6.0),
                    this::isFoe)) {
                if (foe.m_20270_(this) <= 6.0 + foe.m_20205_()) {
                    iceHit(foe, 0.8F, 20.0F, foe.m_20182_().m_82546_(point), 1.1, 0.25);
                }
            }
        }
        // Frost rings spread from her throat and across the ground
        if (t >= WAIL_AT && t <= WAIL_AT + 12 && (t - WAIL_AT) % 4 == 0) {
            Vec3 inThroat = bodyPoint(0, 2.6, 1.4);
            double grow = 1.2 + (t - WAIL_AT) * 0.35;
            DivineLightEntity.ring(level, inThroat, facing(), grow, FROST_WHITE, 0.18F, 8);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3, 0),
                    new Vec3(0, 1, 0), 2.0 + (t - WAIL_AT) * 0.45,
                    ICE_BLUE, 0.2F, 7);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.3, m_20189_(), 40,
                    2.5, 0.1, 2.5, 0.12);
        }
    }

    /* ---------- Punch ---------- */

    private void punch(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // She faces the foe until tick 13, lunges 0.18 per tick on ticks 13 to 16, and strikes on
        // 16.
        if (t < PUNCH_AT - 3) {
            faceFoe(target);
        }
        if (t >= PUNCH_AT - 3 && t <= PUNCH_AT) {
            stepForward(0.18);
        } else {
            still();
        }
        if (t == PUNCH_AT - 12) {
            m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
        }
        if (t == PUNCH_AT) {
            // Both punches call strike the same way. side only shifts where the snow, crack and
            // effect particles appear: -0.9 for PUNCH_R and 0.9 for PUNCH_L.
            double side = action == PUNCH_R ? -0.9 : 0.9;
            strike(4.4, 50.0, 1.1F, 0.9, 0.2);
            Vec3 fist = groundOr(bodyPoint(side, 0.0, 2.8));
            snowBurst(level, fist, 1.1);
            groundCrack(level, fist, 1.2);
            level.m_8767_(ParticleTypes.f_123766_, fist.f_82479_, fist.f_82480_ + 1.0, fist.f_82481_, 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11913_, 0.8F, 0.8F);
        }
    }

    /* ---------- Combo: slap, slap, hop, slam ---------- */

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She faces the foe before tick 8, on ticks 16 to 19 and on 24 to 27. Around each slap and
        // during the hop her heading stays put.
        if (t < COMBO_SLAP_1 - 4 || (t >= COMBO_SLAP_1 + 4 && t < COMBO_SLAP_2 - 2) || (t >= COMBO_SLAP_2 + 2 && t < COMBO_JUMP)) {
            faceFoe(target);
        }
        // Hop toward the foe, at most three blocks
        if (t == COMBO_JUMP) {
            // If the spot near the target is more than 3.0 away by m_165924_, the hop is cut to 3
            // blocks along that direction, with the vertical part dropped. A spot 5 blocks off
            // becomes one 3 blocks off along the same line.
            Vec3 chasm = landingNear(target, 1.4);
            Vec3 out = chasm.m_82546_(m_20182_());
            if (out.m_165924_() > 3.0) {
                chasm = m_20182_().m_82549_(out.m_82542_(1, 0, 1).m_82541_().m_82490_(3.0));
            }
            // The arc lasts 12 ticks, exactly COMBO_JUMP to COMBO_SLAM, so followArc runs on ticks
            // 0 to 11 of it.
            arcTo(chasm, 2.4, 12);
            m_5496_(SoundEvents.f_215695_, 2.5F, 0.45F);
        }
        if (t >= COMBO_JUMP && t < COMBO_SLAM) {
            followArc(t - COMBO_JUMP);
        } else if ((t >= COMBO_SLAP_1 - 3 && t <= COMBO_SLAP_1 + 1) || (t >= COMBO_SLAP_2 - 3 && t <= COMBO_SLAP_2 + 1)) {
            stepForward(0.14);
        } else {
            still();
        }
        if (t == COMBO_SLAP_1) {
            swipe(level, 4.4, 75.0, 0.7F, true);
        } else if (t == COMBO_SLAP_2) {
            swipe(level, 4.4, 75.0, 0.7F, false);
        } else if (t == COMBO_SLAM) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            slam(level, bodyPoint(0, 0, 1.8), 3.0, 1.2F, 0.45);
            // Twelve spikes on a 4.6-block ring round where she landed.
            spikeRing(level, m_20182_(), RING_RADIUS, 12, RING_DELAY);
        }
    }

    /** Ice up through the whole ring at once. */
    private void spikeRing(ServerLevel level, Vec3 center, double radius, int count,
                           int growTicks) {
        // A random starting angle, then steps of 2π / count. With 12 spikes they sit 30° apart.
        // Every spike of one ring is given the same new set, and a spike that failed to spawn
        // (null) is skipped.
        double offset = this.f_19796_.m_188500_() * 6.2831855F;
        Set<UUID> group = new HashSet<>();
        for (int i = 0; i < count; i++) {
            double a = offset + i * 6.2831855F / count;
            Vec3 spot = center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            LangLiGuhhLangIceEntity spike = LangLiGuhhLangIceEntity.spike(level, this, spot, growTicks,
                    1.05F + this.f_19796_.m_188501_() * 0.25F, 0.9F, 35.0F);
            if (spike != null) {
                spike.inGroup(group);
            }
        }
        m_5496_(SoundEvents.f_144205_, 2.0F, 0.6F);
    }

    /* ---------- Kick: the back kick ---------- */

    private void kick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Her back stays turned to the foe until tick 6. On ticks 12 to 17 she lunges backward at
        // 0.32 down to 0.12, losing 0.04 per tick.
        if (t < KICK_AT - 6) {
            backTo(target);
        }
        if (t == KICK_AT - 8) {
            m_5496_(SoundEvents.f_215690_, 2.0F, 0.5F);
        }
        if (t >= KICK_AT && t <= KICK_AT + 5) {
            stepForward(0.32 - (t - KICK_AT) * 0.04);
        } else {
            still();
        }
        if (t == KICK_AT) {
            this.kickLanded = kickBack(level, 4.8, 65.0, 1.3F) > 0;
        }
        if (t == KICK_AT + 5) {
            snowBurst(level, bodyPoint(0, 0, 1.4), 1.6);
            m_5496_(SoundEvents.f_12037_, 1.8F, 0.6F);
        }
    }

    /** A kick into the cone behind her; returns how many foes it hit. */
    private int kickBack(ServerLevel level, double reach, double halfAngle, float power) {
        // A foe is hit if it is within reach after subtracting half its m_20205_, between 2.0
        // below and 2.5 above her, and within halfAngle of straight behind. A foe within about
        // 0.71 blocks (squared flat distance 0.5) skips the angle test.
        Vec3 back = facing().m_82548_();
        float dmg = (float) m_21133_(Attributes.f_22281_) * power;
        int struck = 0;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.0, reach + 1.0),
                this::isFoe)) {
            Vec3 to = foe.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            if (flat.m_82553_() - foe.m_20205_() * 0.5 > reach) {
                continue;
            }
            // Only foes at about her height
            if (to.f_82480_ > 2.5 || to.f_82480_ < -2.0) {
                continue;
            }
            if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(back.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle) {
                continue;
            }
            if (hurtFoe(foe, dmg, flat, 1.5, 0.4)) {
                struck++;
            }
        }
        // The impact effects always play at the foot point, whether or not anyone was hit.
        Vec3 foot = bodyPoint(0, 0.9, -2.2);
        level.m_8767_(ParticleTypes.f_123766_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_175821_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 30,
                0.8, 0.4, 0.8, 0.15);
        DivineLightEntity.burst(level, foot, back, 1.6, FROST_WHITE, 0.25F, 6);
        m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.5F, 0.9F);
        return struck;
    }

    /* ---------- Trail: hop, slap, then a line of spikes ---------- */

    private void trail(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 7 follow the side hop; 8 to 13 face the foe, pushing forward from tick 10;
        // after that she stands. Facing on every early tick keeps the slap aimed at the foe after
        // the sideways hop.
        if (t < TRAIL_HOP) {
            followArc(t);
            faceFoe(target);
        } else if (t < TRAIL_HOP + 6) {
            this.m_20242_(false);
            faceFoe(target);
            stepForward(t >= TRAIL_HOP + 2 ? 0.24 : 0.0);
        } else {
            still();
        }
        if (t == TRAIL_HOP) {
            snowBurst(level, m_20182_(), 1.0);
            m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);
        }
        if (t == TRAIL_SLAP) {
            swipe(level, 3.6, 60.0, 0.8F, true);
            Vec3 out = target == null ? facing()
                    : new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            // Points at the target's flat position, or her facing when there is no target or the
            // target is on top of her. This keeps normalizing a zero vector out of the line.
            this.trailWay = out.m_82556_() < 1.0E-4 ? facing() : out.m_82541_();
            // Each trail gets a new set, so its spikes share one group that is separate from any
            // earlier trail's.
            this.trailStruck = new HashSet<>();
            m_5496_(SoundEvents.f_144205_, 2.0F, 0.5F);
        }
        int row = t - TRAIL_SLAP;
        if (row >= 0 && row < TRAIL_SPIKES) {
            // The line starts just beyond her half m_20205_ plus 0.9. Each row is 1.3 further out,
            // shifted sideways by up to 0.25 either way, and grows over 4 ticks with scale rising
            // 0.05 per row from 0.9 to 1.35.
            Vec3 base = m_20182_().m_82549_(this.trailWay.m_82490_(m_20205_() * 0.5 + 0.9));
            Vec3 spot = base.m_82549_(this.trailWay.m_82490_(row * 1.3)).m_82549_(this.trailWay.m_82524_(1.5707964F).m_82490_((this.f_19796_.m_188500_() - 0.5) * 0.5));
            LangLiGuhhLangIceEntity spike = LangLiGuhhLangIceEntity.spike(level, this, spot,
                    4, 0.9F + row * 0.05F, 1.0F, 35.0F);
            if (spike != null) {
                spike.inGroup(this.trailStruck);
            }
        }
    }

    /* ---------- Stomp and belly slide ---------- */

    private void stomp(ServerLevel level) {
        // The landing slam, the 14-block ice wave and both effects all centre on her own position.
        slam(level, m_20182_(), 2.8, 1.0F, 0.4);
        LangLiGuhhLangIceEntity.wave(level, this, m_20182_(), WAVE_RADIUS, 0.8F, 30.0F);
        DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.2, 0),
                new Vec3(0, 1, 0), 3.5, ICE_BLUE, 0.35F, 8);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0),
                new Vec3(0, 1, 0), 4.0, FROST_WHITE, 0.35F, 8);
        m_5496_(SoundEvents.f_144205_, 2.5F, 0.4F);
        m_5496_(SoundEvents.f_11983_, 2.0F, 0.5F);
    }

    private void tummySlide(ServerLevel level, int t) {
        Vec3 dir = this.dashDirection.m_82556_() < 1.0E-4 ? facing() : this.dashDirection;
        faceTowards(m_20182_().m_82549_(dir));
        // The speed is 0.4, 0.55, 0.7 on ticks 0 to 2, then 0.85 at tick 3, losing 0.05 per tick
        // but never below 0.15. Tick 15 gives 0.25. When f_19862_ is set after tick 3 she stops
        // dead.
        double speed = t < 3 ? 0.4 + t * 0.15 : Math.max(0.15, 0.85 - (t - 3) * 0.05);
        if (this.f_19862_ && t > 3) {
            speed = 0.0;
        }
        if (t == 2) {
            snowBurst(level, bodyPoint(0, 0, 1.6), 2.0);
            m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
        }
        Vec3 before = m_20182_();
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        this.f_19812_ = true;
        // Plowing up snow in her wake
        if (t >= 2) {
            // The damage line runs from where she stood to speed plus 1.4 ahead, 0.7 up. It
            // reaches past her own step so a foe just in front is caught before she arrives.
            Vec3 ahead = before.m_82549_(dir.m_82490_(speed + 1.4));
            strikeLine(before.m_82520_(0, 0.7, 0), ahead.m_82520_(0, 0.7, 0), 2.6, 1.3F, 1.5);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.2, m_20189_(), 12,
                    1.2, 0.1, 1.2, 0.10);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2,
                    0.8, 0.1, 0.8, 0.02);
            groundCrack(level, m_20182_(), 1.0);
        }
    }

    /* ---------- Moves of the long tongue ---------- */

    private void tongueMove(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // The stab backs off a little while winding up; the grab steps in
        if (action == STAB && t < 10) {
            // During the stab's wind-up she backs off on ticks 0 to 2 and 5 to 7. During the
            // grab's wind-up she steps in on ticks 4 to 9.
            stepForward(t % 5 < 3 ? -0.08 : 0.0);
        } else if (action == GRAB && t >= 4 && t < 10) {
            stepForward(0.12);
        } else {
            still();
        }
        float[] tongue = tongue(action, t);
        // She follows the foe while the tongue is in. Once it is out her heading stays fixed, so a
        // foe can sidestep a stab or sweep.
        if (tongue == null || action == GRAB && t < 10) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);
        }
        // The tick the tongue appears: 14 for the stab, 10 for the sweep and 10 for the grab.
        // These match the first non-null ages in tongue().
        int out = action == STAB ? PUNCH_AT - 2 : action == SWEEP ? SWEEP_THROW - 24 : 10;
        if (t == out) {
            m_5496_(SoundEvents.f_215697_, 3.0F, 0.4F);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        }
        if (action == SWEEP) {
            // She scoops up a rock
            if (t == SWEEP_THROW - 12) {
                // On tick 22 the scoop leaves debris at the tongue tip's ground position, the same
                // tick rockHeld turns true.
                Vec3 tip = tongueTip(mouth(), tongue(SWEEP, t));
                level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), tip.f_82479_, m_20186_() + 0.3, tip.f_82481_,
                        20, 0.4, 0.2, 0.4, 0.15);
                level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()), tip.f_82479_, m_20186_() + 0.3, tip.f_82481_,
                        20, 0.4, 0.2, 0.4, 0.15);
                m_5496_(SoundEvents.f_12442_, 1.5F, 0.6F);
            }
            if (t == SWEEP_THROW) {
                hurl(level, target);
            }
        }
        // Nothing is hit outside tongueStrikes or while the tongue is in. The order matters: the
        // rock lines above still run on a sweep's non-striking ticks.
        if (!tongueStrikes(action, t) || tongue == null) {
            return;
        }
        Vec3 mouth = mouth();
        // The path since last tick is checked at 1/3, 2/3 and all of the way, so a fast swing does
        // not pass over a foe. A sweep turns up to about 19.6° in a tick, roughly 2.6 blocks at
        // 7.5 out. If last tick had no tongue, all three checks use this tick's position.
        float[] was = tongue(action, t - 1);
        float strength = action == GRAB ? 0.5F : action == SWEEP ? 0.8F : 1.1F;
        // Checks the path swept since last tick in three slices
        for (int slice = 1; slice <= 3; slice++) {
            float f = slice / 3.0F;
            float[] seg = was == null ? tongue : new float[]{
                    Mth.m_14179_(f, was[0], tongue[0]),
                    Mth.m_14179_(f, was[1], tongue[1]),
                    Mth.m_14179_(f, was[2], tongue[2])};
            Vec3 tip = tongueTip(mouth, seg);
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    new AABB(mouth, tip).m_82400_(2.3), this::isFoe)) {
                // A foe is caught if the line from mouth to tip crosses its box grown by 0.65, or
                // if the box holds either end. A foe already in struck is skipped, so each foe is
                // hit at most once while that set holds it.
                AABB box = foe.m_20191_().m_82400_(0.65);
                boolean caught = box.m_82371_(mouth, tip).isPresent() || box.m_82390_(tip) || box.m_82390_(mouth);
                if (!caught || !this.struck.add(foe.m_20148_())) {
                    continue;
                }
                boolean hit = hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * strength,
                        tip.m_82546_(mouth), action == GRAB ? 0.0 : 0.8, 0.15);
                // Only a grab that actually landed swallows, and only while nobody is held and the
                // action is still GRAB. The return stops the slices from checking after the action
                // has become SWALLOW.
                if (hit && action == GRAB && this.swallowed == null && getAction() == GRAB
                        && !FormLogic.grabImmune(foe)) {
                    gulp(level, foe);
                    return;
                }
            }
        }
        // Snow where the tongue scrapes the ground
        Vec3 tip = tongueTip(mouth, tongue);
        // Scrape snow appears only while the tip is below 1.2 above her feet. During a sweep it
        // also cracks the ground every other tick.
        if (tip.f_82480_ < m_20186_() + 1.2) {
            level.m_8767_(ParticleTypes.f_175821_, tip.f_82479_, m_20186_() + 0.2,
                    tip.f_82481_, 6, 0.4, 0.1, 0.4, 0.08);
            if (action == SWEEP && t % 2 == 0) {
                groundCrack(level, new Vec3(tip.f_82479_, m_20186_(), tip.f_82481_), 0.6);
            }
        }
    }

    /** Throws the rock from the tongue's tip. */
    private void hurl(ServerLevel level, @Nullable LivingEntity target) {
        // Samples the last instant of the raise, where the tip sits at about elevation 62 and
        // length 5.25, so the rock starts where it was last held.
        float[] at = tongue(SWEEP, SWEEP_THROW - 0.01F);
        Vec3 rock = tongueTip(mouth(), at);
        // Leads the target by its current motion
        Vec3 landing = target != null
                ? target.m_20182_().m_82549_(target.m_20184_().m_82542_(6, 0, 6))
                : m_20182_().m_82549_(facing().m_82490_(9.0));
        // Flight time is 0.9 of the distance, clamped to 7 to 16 ticks. 12 blocks gives 10, 4
        // blocks gives 7 and 20 blocks gives 16.
        int flight = Mth.m_14045_((int) (rock.m_82554_(landing) * 0.9), 7, 16);
        LangLiGuhhLangIceEntity.rock(level, this, rock, landing, flight, 1.0F, 15.0F);
        m_5496_(SoundEvents.f_215697_, 3.0F, 0.35F);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
    }

    /* ---------- Swallow ---------- */

    private void gulp(ServerLevel level, LivingEntity foe) {
        // swallowed is set before the action changes so that hold, swallow and release all see the
        // foe from this tick on. Only players get the 60-tick effect.
        this.swallowed = foe;
        start(SWALLOW, SWALLOW_TICKS);
        m_5496_(SoundEvents.f_11912_, 3.0F, 0.4F);
        m_5496_(SoundEvents.f_215692_, 3.0F, 0.45F);
        if (foe instanceof Player) {
            foe.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false), this);
        }
        tellNearby("message.wukong.lang_li_guhh_lang.swallowed", ChatFormatting.AQUA);
        hold(foe);
    }

    /** Keeps the swallowed foe pinned inside her mouth. */
    private void hold(LivingEntity foe) {
        // Places the foe's middle 1.9 up and 2.0 out on her body, and zeroes its motion and
        // f_19789_ on every call, so it cannot drift or build anything up while held.
        Vec3 at = bodyPoint(0, 1.9 - foe.m_20206_() * 0.5, 2.0);
        foe.m_20256_(Vec3.f_82478_);
        foe.f_19789_ = 0.0F;
        if (foe instanceof ServerPlayer player) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            foe.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
    }

    private void swallow(ServerLevel level, int t) {
        still();
        // If the foe is dead, removed or missing, she moves straight to SPIT. Its release then
        // finds nothing and returns.
        if (this.swallowed == null || !this.swallowed.m_6084_() || this.swallowed.m_213877_()) {
            this.swallowed = null;
            start(SPIT, SPIT_TICKS);
            return;
        }
        hold(this.swallowed);
        for (int chew : CHEWS) {
            if (t == chew) {
                // f_19802_ is zeroed before each bite, as hurtFoe does when it is above 10, so
                // bites 12 ticks apart all land.
                this.swallowed.f_19802_ = 0;
                hurtFoe(this.swallowed, (float) m_21133_(Attributes.f_22281_) * 0.5F, facing(), 0, 0);
                // Pin again after the hit
                hold(this.swallowed);
                m_5496_(SoundEvents.f_11912_, 2.5F, 0.45F);
                Vec3 inside = mouth();
                level.m_8767_(ParticleTypes.f_175821_, inside.f_82479_, inside.f_82480_, inside.f_82481_, 12,
                        0.6, 0.4, 0.6, 0.05);
            }
        }
    }

    /** Spits the swallowed foe back out. */
    private void spit(ServerLevel level, int t) {
        still();
        if (t < SPIT_AT && this.swallowed != null) {
            hold(this.swallowed);
        }
        if (t == SPIT_AT) {
            release(true);
        }
        if (t >= SPIT_AT && t <= SPIT_AT + 8) {
            breathParticles(level, 5.0, 2);
        }
    }

    private void release(boolean spitting) {
        // swallowed is cleared first, so nothing later reads a foe that has already been let go. A
        // dead foe is dropped without being moved.
        LivingEntity foe = this.swallowed;
        this.swallowed = null;
        if (foe == null || !foe.m_6084_()) {
            return;
        }
        // The foe is placed 1.2 beyond half her m_20205_ in front of her and 0.4 up. Only the
        // spit, not a stagger or cleanup, adds 0.8 damage, freezeNow and the effects.
        Vec3 out = m_20182_().m_82549_(facing().m_82490_(m_20205_() * 0.5 + 1.2)).m_82520_(0, 0.4, 0);
        if (foe instanceof ServerPlayer player) {
            player.m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
        } else {
            foe.m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
        }
        foe.m_21195_(MobEffects.f_19610_);
        if (spitting && m_9236_() instanceof ServerLevel level) {
            foe.f_19802_ = 0;
            hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * 0.8F, facing(), 0.9, 0.2);
            LangLiGuhhLangFrost.freezeNow(this, foe);
            m_5496_(SoundEvents.f_215697_, 3.0F, 0.3F);
            m_5496_(SoundEvents.f_144205_, 2.5F, 0.5F);
            level.m_8767_(ParticleTypes.f_175821_, out.f_82479_, out.f_82480_ + 0.5, out.f_82481_, 40,
                    0.6, 0.5, 0.6, 0.1);
        }
    }

    @Nullable
    public LivingEntity swallowed() {
        return this.swallowed;
    }

    /* ---------- Vapor cloud ---------- */

    private void vapor(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She faces the foe only until the cloud starts. r is 0 before tick 10, and after the
        // fade, so all drawing and frost stop then.
        still();
        if (t < VAPOR_START) {
            faceFoe(target);
        }
        if (t == VAPOR_START - 10) {
            m_5496_(SoundEvents.f_215690_, 2.5F, 0.35F);
        }
        if (t == VAPOR_START) {
            m_5496_(SoundEvents.f_144205_, 2.5F, 0.4F);
            m_5496_(SoundEvents.f_12479_, 2.0F, 0.4F);
        }
        float r = vaporRadius(VAPOR, t);
        if (r <= 0.0F) {
            return;
        }
        // A cloud that reads as drifting, not as a flat white sheet
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.4, m_20189_(), 6,
                r * 0.45, 0.15, r * 0.45, 0.02);
        level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.8, m_20189_(), 8,
                r * 0.5, 0.5, r * 0.5, 0.03);
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123790_, m_20185_(), m_20186_() + 1.2, m_20189_(), 12,
                    r * 0.5, 0.8, r * 0.5, 0);
        }
        if (t % 10 == 0) {
            m_5496_(SoundEvents.f_144204_, 1.5F, 0.5F);
        }
        // Frost builds on every foe inside the cloud
        if (t >= VAPOR_START && t <= VAPOR_END) {
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(r, 1.5, r), this::isFoe)) {
                // The foe's own y is used as the centre's height, so only horizontal distance
                // counts. At r = 3.75 with her m_20205_ at 2.8 the limit is 5.15. Frost is 4 per
                // tick, so a foe inside from 12 to 62 gets 204.
                if (foe.m_20275_(m_20185_(), foe.m_20186_(), m_20189_()) <= (r + m_20205_() * 0.5) * (r + m_20205_() * 0.5)) {
                    LangLiGuhhLangFrost.add(this, foe, 4.0F);
                }
            }
        }
    }

    /* ---------- Frost Breath ---------- */

    private void frostBreath(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 15 aim and gather. From 16 to 46 she breathes, and after 46 she does nothing
        // but stand.
        still();
        if (t < BREATH_START) {
            faceFoe(target);
            if (t == BREATH_START - 13) {
                m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
            }
            // Frost gathers at her mouth
            if (t % 3 == 0) {
                Vec3 inside = mouth();
                level.m_8767_(ParticleTypes.f_175821_, inside.f_82479_, inside.f_82480_, inside.f_82481_,
                        4, 0.4, 0.3, 0.4, 0.02);
            }
            return;
        }
        if (t > BREATH_END) {
            return;
        }
        // Turns slowly toward the target
        if (target != null) {
            float want = yawTo(target.m_20182_());
            // She turns at most 4° per tick toward the target, so a 30° gap takes eight ticks. A
            // target moving across her fast can outrun the cone.
            float swing = Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -4.0F, 4.0F);
            float to = m_146908_() + swing;
            setYawAll(to);
        }
        if (t == BREATH_START) {
            m_5496_(SoundEvents.f_144205_, 2.5F, 0.45F);
        }
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12479_, 1.6F, 0.35F);
        }
        breathParticles(level, BREATH_REACH, 3);
        Vec3 mouth = mouth();
        Vec3 dir = facing();
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(BREATH_REACH + 1.0, 2.0, BREATH_REACH + 1.0),
                this::isFoe)) {
            // A foe is hit when its middle is within 8.5 blocks of the mouth plus half its
            // m_20205_, between 3.5 below and 2.0 above the mouth, and within 20° of her facing. A
            // foe under about 0.55 blocks flat skips the angle test. Each tick adds 5 frost, up to
            // 155 over 31 ticks.
            Vec3 to = foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0).m_82546_(mouth);
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            if (flat.m_82553_() > BREATH_REACH + foe.m_20205_() * 0.5) {
                continue;
            }
            if (to.f_82480_ > 2.0 || to.f_82480_ < -3.5) {
                continue;
            }
            if (flat.m_82556_() > 0.3 && Math.toDegrees(Math.acos(Mth.m_14008_(dir.m_82526_(flat.m_82541_()), -1.0, 1.0))) > BREATH_HALF_ANGLE) {
                continue;
            }
            LangLiGuhhLangFrost.add(this, foe, 5.0F);
        }
        // Patches appearing where the wind blew, not necessarily under anyone
        if ((t - BREATH_START) % 6 == 0) {
            double reach = 4.5 + this.f_19796_.m_188500_() * 2.5;
            Vec3 spot = m_20182_().m_82549_(dir.m_82490_(m_20205_() * 0.5 + reach));
            LangLiGuhhLangIceEntity.patch(level, this, spot, 1.9F, 160, 1.5F);
        }
    }

    /** Frost particles streaming from her mouth, angled slightly down. */
    private void breathParticles(ServerLevel level, double reach, int density) {
        Vec3 mouth = mouth();
        // Every particle uses one base direction from a fixed 18 and her f_20883_. The jitter
        // grows with distance along it, and no particle is placed lower than 0.1 above her feet.
        Vec3 base = Vec3.m_82498_(18.0F, this.f_20883_);
        int count = density * 3;
        for (int i = 0; i < count; i++) {
            double s = this.f_19796_.m_188500_() * reach;
            Vec3 jitter = new Vec3(this.f_19796_.m_188500_() - 0.5, this.f_19796_.m_188500_() - 0.5, this.f_19796_.m_188500_() - 0.5)
                    .m_82490_(0.25 + s * 0.25);
            Vec3 spot = mouth.m_82549_(base.m_82490_(s)).m_82549_(jitter);
            if (spot.f_82480_ < m_20186_() + 0.1) {
                spot = new Vec3(spot.f_82479_, m_20186_() + 0.1, spot.f_82481_);
            }
            level.m_8767_(ParticleTypes.f_175821_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 1, 0, 0, 0, 0);
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        1, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    /* ---------- Icy Wail ---------- */

    private void icyWail(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She stops facing the foe at tick 16, four before the shout.
        still();
        if (t < ICY_WAIL_AT - 4) {
            faceFoe(target);
        }
        if (t == ICY_WAIL_AT - 17) {
            m_5496_(SoundEvents.f_215690_, 3.0F, 0.35F);
        }
        if (t == 8) {
            // A spike under each foe, timed to erupt just after the wail
            for (LivingEntity foe : foesAround(WAVE_RADIUS + 2.0, 6)) {
                pend(LangLiGuhhLangIceEntity.spike(level, this, foe.m_20182_(), ICY_WAIL_AT + 4 - t,
                        1.35F, 1.1F, 40.0F), 0);
            }
        }
        // Scattered spikes around her
        if (t >= 12 && t <= 30 && t % 2 == 0) {
            for (int i = 0; i < 2; i++) {
                double a = this.f_19796_.m_188500_() * 6.2831855F;
                double r = 3.0 + this.f_19796_.m_188500_() * 9.5;
                Vec3 spot = m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                pend(LangLiGuhhLangIceEntity.spike(level, this, spot, Math.max(6, ICY_WAIL_AT + 6 - t + this.f_19796_.m_188503_(10)),
                        1.0F + this.f_19796_.m_188501_() * 0.7F, 1.1F, 40.0F), 1);
            }
        }
        if (t == 30) {
            for (LivingEntity foe : foesAround(WAVE_RADIUS + 2.0, 6)) {
                // A second spike under each foe, growing over 8 ticks, in wave 2, for foes who
                // dodged the first.
                pend(LangLiGuhhLangIceEntity.spike(level, this, foe.m_20182_(), 8, 1.3F, 1.1F, 40.0F), 2);
            }
        }
        if (t == ICY_WAIL_AT) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 1.2F);
            m_5496_(SoundEvents.f_215693_, 3.0F, 0.3F);
            m_5496_(SoundEvents.f_144205_, 3.0F, 0.4F);
            if (!this.turningWail) {
                tellNearby("message.wukong.lang_li_guhh_lang.icy_wail", ChatFormatting.AQUA);
            }
            // Foes within 5 plus their m_20205_ take 0.3 damage, pushed hard away. This calls
            // hurtFoe, not iceHit, so the shout itself adds no frost.
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.0, 3.0, 5.0),
                    this::isFoe)) {
                if (foe.m_20270_(this) <= 5.0 + foe.m_20205_()) {
                    hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * 0.3F,
                            foe.m_20182_().m_82546_(m_20182_()), 1.6, 0.35);
                }
            }
        }
        // Five rings on ticks 20 to 36. The throat ring tilts half a unit toward her facing, and
        // the ground ring grows from 2.5 to 12.1.
        if (t >= ICY_WAIL_AT && t <= ICY_WAIL_AT + 16 && (t - ICY_WAIL_AT) % 4 == 0) {
            Vec3 inThroat = bodyPoint(0, 3.2, 1.0);
            DivineLightEntity.ring(level, inThroat, new Vec3(0, 1, 0).m_82549_(facing().m_82490_(0.5)).m_82541_(),
                    1.0 + (t - ICY_WAIL_AT) * 0.30, FROST_WHITE, 0.18F, 8);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3, 0),
                    new Vec3(0, 1, 0), 2.5 + (t - ICY_WAIL_AT) * 0.6,
                    ICE_BLUE, 0.22F, 8);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 2.5, m_20189_(), 50,
                    3.0, 1.5, 3.0, 0.15);
        }
    }

    /** Remembers a summoned spike so a stagger can remove it before it erupts. */
    private void pend(@Nullable LangLiGuhhLangIceEntity spike, int wave) {
        // wave must be 0 to 2 to index wailStruck. A spike that failed to spawn is ignored and is
        // not tracked.
        if (spike != null) {
            spike.inGroup(this.wailStruck[wave]);
            this.pendingIce.add(spike);
        }
    }

    /** Her target first, then other foes fighting her, up to the given count. */
    private List<LivingEntity> foesAround(double radius, int max) {
        // The live target comes first and counts toward max. Other foes are added only if they are
        // players, if m_21214_ is her, or if they are mobs targeting her, so bystanders do not get
        // spikes.
        List<LivingEntity> list = new ArrayList<>();
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_() && isFoe(target)) {
            list.add(target);
        }
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(radius, 4.0, radius),
                this::isFoe)) {
            // Checked before each add, so the list ends with at most max foes.
            if (list.size() >= max) {
                break;
            }
            if (list.contains(foe)) {
                continue;
            }
            if (!(foe instanceof Player) && foe.m_21214_() != this && !(foe instanceof Mob mob && mob.m_5448_() == this)) {
                continue;
            }
            list.add(foe);
        }
        return list;
    }

    /** Strikes one foe for an ice attack, adding frost if it lands. */
    public boolean iceHit(LivingEntity foe, float damageScale, float frost,
                          Vec3 away, double push, double lift) {
        // Frost is added only when the hit lands and frost is positive, so a blocked or ignored
        // hit leaves none.
        boolean hit = hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * damageScale, away, push, lift);
        if (hit && frost > 0.0F) {
            LangLiGuhhLangFrost.add(this, foe, frost);
        }
        return hit;
    }

    /* ---------- Shared impacts ---------- */

    /** A wide claw arc, with a snow burst and a smack sound. */
    private void swipe(ServerLevel level, double reach, double halfAngle, float power, boolean fromRight) {
        // The damage comes from strike. The rest is the shape: a frost arc starting halfAngle to
        // the right or left of her facing and turning through twice halfAngle the other way. For
        // halfAngle 75 the three snow spots sit at -45°, 0 and +45°.
        strike(reach, halfAngle, power, 0.4, 0.1);
        // A wide white arc in the air, showing the shape of the blow
        Vec3 fwd = facing();
        Vec3 lf = new Vec3(fwd.f_82481_, 0.0, -fwd.f_82479_);
        Vec3 rt = lf.m_82548_();
        double half = Math.toRadians(halfAngle);
        Vec3 at = m_20182_().m_82520_(0, 1.1, 0).m_82549_(fwd.m_82490_(0.4));
        Vec3 start = fwd.m_82490_(Math.cos(half))
                .m_82549_((fromRight ? rt : lf).m_82490_(Math.sin(half)));
        Vec3 axis = new Vec3(0, fromRight ? 1 : -1, 0);
        DivineLightEntity.arc(level, at, axis, start, 2.0 * half, reach * 0.85, 0.5F, FROST_WHITE, 8);
        // A drift of snow blown off her paws
        for (int i = 0; i < 3; i++) {
            Vec3 d = fwd.m_82524_((float) ((i - 1) * half * 0.6));
            Vec3 spot = at.m_82549_(d.m_82490_(reach * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_175821_, spot.f_82479_, m_20186_() + 0.3, spot.f_82481_, 8,
                    0.5, 0.1, 0.5, 0.08);
        }
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.2F, 0.9F);
    }

    /** Slams a point on the ground: area damage, knockback and a snow burst. */
    private void slam(ServerLevel level, Vec3 target, double radius,
                      float power, double up) {
        // The slam lands on ground found below the point at her height, or at the point itself if
        // none is found. Damage and effects both use that spot.
        Vec3 spot = groundOr(target);
        strikeAround(spot, radius, power, 0.7, up);
        snowBurst(level, spot, radius);
        groundCrack(level, spot, radius);
        m_5496_(SoundEvents.f_11913_, 1.3F, 0.6F);
        m_5496_(SoundEvents.f_11983_, 1.2F, 0.5F);
    }

    private void snowBurst(ServerLevel level, Vec3 at, double size) {
        // Particle counts scale with size and are truncated to whole numbers. Size 1.6 gives 48,
        // 16 and 22.
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (30 * size), size * 0.6, 0.4, size * 0.6, 0.12);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * size), size * 0.5, 0.2, size * 0.5, 0.04);
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (14 * size),
                size * 0.5, 0.3, size * 0.5, 0.15);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), size * 1.2, FROST_WHITE, 0.30F, 7);
        groundCrack(level, at, size * 0.6);
    }

    private Vec3 groundOr(Vec3 at) {
        // Probes from her own y, not the point's, so a point raised above her is brought back to
        // ground level.
        Vec3 found = LangLiGuhhLangIceEntity.groundAt(m_9236_(), new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        return found == null ? at : found;
    }

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 away,
                              double push, double lift) {
        // Her quick follow-up blows ignore most of the hurt cooldown her own hit left
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0;
        }
        // Every caller here reads the boolean result as whether the hit landed, to count kick
        // hits, add frost or start a swallow.
        return super.hurtFoe(foe, damage, away, push, lift);
    }

    /* ---------- Defense ---------- */

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // One tag makes her ignore the damage entirely. Two others raise it by a quarter.
        if (source.m_269533_(DamageTypeTags.f_268419_)) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268725_)) {
            amount *= 1.25f;
        }
        Vec3 from = source.m_7270_();
        // Only damage with both a source position and an m_7639_ entity, and without the third
        // tag, checks the angle. A blow within 55° of her facing is multiplied by the config
        // value: 10 with the 1.25 raise and a value of 0.5 becomes 6.25.
        if (from != null && source.m_7639_() != null && !source.m_269533_(DamageTypeTags.f_268490_)) {
            Vec3 to = new Vec3(from.f_82479_ - m_20185_(), 0.0, from.f_82481_ - m_20189_());
            if (to.m_82556_() > 1.0E-4) {
                double off = Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
                if (off < 55.0) {
                    // Blows from the front are scaled by the config
                    amount *= (float) LangLiGuhhLangConfig.headFromFront();
                }
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise is kept even when the current action cannot be staggered. After a long move ends,
        // the first blow that meets an idle, punch or wail stage with 48 or more still stored
        // staggers her at once.
        this.poise += amount;
        if (this.poise >= 48.0F && canStagger(getAction())) {
            this.poise = 0.0F;
            m_5496_(SoundEvents.f_215693_, 2.5F, 0.4F);
            interrupt();
        }
    }

    private static boolean canStagger(int action) {
        // Only idle, the wail and the punches can be broken by damage
        return switch (action) {
            case 0, PUNCH_R, PUNCH_L, WAIL -> true;
            default -> false;
        };
    }

    /** Lets go of anyone she holds, removes pending spikes and staggers. */
    private void interrupt() {
        // release(false) lets a held foe go without the spit damage. Spikes that have already
        // erupted are left in place.
        release(false);
        // Spikes that have not erupted yet vanish
        for (LangLiGuhhLangIceEntity ice : this.pendingIce) {
            if (!ice.erupted()) {
                ice.m_146870_();
            }
        }
        this.pendingIce.clear();
        this.chain.clear();
        this.sweeps = 0;
        this.turningWail = false;
        m_20242_(false);
        start(STAGGER, STAGGER_TICKS);
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // A stagger happens only if the effect was accepted. The bind must be IMMOBILIZED and
        // arrive inside the stopsWhenBound window for the current action and stageTime.
        boolean accepted = super.m_147207_(effect, source);
        if (accepted && effect.m_19544_() == ModEffects.IMMOBILIZED.get() && stopsWhenBound(getAction(), this.stageTime)) {
            m_5496_(SoundEvents.f_215693_, 2.5F, 0.45F);
            interrupt();
        }
        return accepted;
    }

    /** Whether being immobilized at tick t cuts this action short. */
    public static boolean stopsWhenBound(int action, int t) {
        // Each window covers a wind-up. Trail before its slap, stab on 12 to 22, sweep from 8
        // until the throw, grab on 6 to 16, and vapor, breath and wail before their release can
        // all be broken.
        return switch (action) {
            case TRAIL -> t < TRAIL_SLAP;
            case STAB -> t >= 12 && t <= 22;
            case SWEEP -> t >= 8 && t < SWEEP_THROW;
            case GRAB -> t >= 6 && t <= 16;
            case VAPOR -> t < VAPOR_START;
            case BREATH -> t < BREATH_START;
            case ICY_WAIL -> t < ICY_WAIL_AT;
            default -> false;
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Lets a held foe go, removes every ice entity of hers within 48 blocks, and thaws all
        // frost through LangLiGuhhLangFrost.
        release(false);
        for (LangLiGuhhLangIceEntity ice : level.m_6443_(LangLiGuhhLangIceEntity.class,
                m_20191_().m_82400_(48.0), owned -> owned.ownedBy(this))) {
            ice.m_146870_();
        }
        LangLiGuhhLangFrost.thawAll();
    }

    /* ---------- Saving the fight ---------- */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the wail cooldown is stored. Vapor, breath and poise start at 0 when the entity is
        // loaded again.
        tag.m_128405_("WailCooldown", this.wailCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.wailCooldown = tag.m_128451_("WailCooldown");
    }

    /* ---------- Feedback ---------- */

    protected SoundEvent m_7515_() {
        return SoundEvents.f_215690_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_215693_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_215691_;
    }

    @Override
    public float m_6100_() {
        // Pitch between 0.4 and 0.5, set by a draw from f_19796_.
        return 0.4F + this.f_19796_.m_188501_() * 0.1F;
    }

    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_215696_, 1.6F, 0.45F);
        // One step in three, by a draw, also plays the second sound.
        if (this.f_19796_.m_188503_(3) == 0) {
            m_5496_(SoundEvents.f_144204_, 0.8F, 0.7F);
        }
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    public boolean m_6063_() {
        return false;
    }

    /** Can only be pushed while not acting. */
    @Override
    public boolean m_6094_() {
        // She can be pushed only while idle, so pushes cannot move her off an attack's path.
        return getAction() == 0 && super.m_6094_();
    }

    /** Does not shove players. */
    @Override
    protected void m_7324_(Entity entity) {
        // Players are left out of the collision push, while other entities are handled as usual.
        if (!(entity instanceof Player)) {
            super.m_7324_(entity);
        }
    }
}
