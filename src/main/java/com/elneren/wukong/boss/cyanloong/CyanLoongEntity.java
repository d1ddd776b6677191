/*
 * Runs a lightning-wielding chapter boss on top of ChapterBossEntity. On the server, chooseMove
 * picks a weighted move by distance band and facing angle, and startMove begins it with
 * start(action, ticks). whileActing then drives the move body each tick from its age t, and
 * finishAction either chains the next stage (wind-up to rush to landing, rise to hover to fall to
 * landing) or rests. A synced charged flag is set by the enchant plunge and cleared by
 * loseLightning; it gates the two lightning moves and boosts blows. Shock counts live in each
 * victim's persistent data, and the client eases a display copy of the charge for rendering.
 */
package com.elneren.wukong.boss.cyanloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Cyan Loong, a chapter boss that fights with sword, claw and lightning. While its sword is charged,
 * its blows carry lightning and its lightning moves become available.
 */
public class CyanLoongEntity extends ChapterBossEntity {
    
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 3.8F;

    // ---------- action ids ----------

    public static final int INTRO = 1;
    /**
     * Ids follow INTRO upwards; 0 is the idle value that startMove checks for, so no move may use
     * it.
     */
    public static final int SWEEP = 2;
    public static final int SWING_CLAW = 3;
    public static final int CHOP = 4;
    public static final int FLOW_WIND = 5;
    public static final int FLOW_RUSH = 6;
    /**
     * FLOW_RUSH, FLOW_LAND, DIVE_HOVER, DIVE_FALL, DIVE_LAND and TAIL_QUICK are entered only from
     * finishAction, beginFall, diveLand or startMove, never picked by chooseMove directly.
     */
    public static final int FLOW_LAND = 7;
    public static final int DIVE_RISE = 8;
    public static final int DIVE_HOVER = 9;
    public static final int DIVE_FALL = 10;
    public static final int DIVE_LAND = 11;
    public static final int BALL = 12;
    public static final int TAIL = 13;
    public static final int ENCHANT = 14;
    public static final int THUNDER = 15;
    public static final int ARC = 16;
    /** The quicker tail swipe used while charged. */
    public static final int TAIL_QUICK = 17;
    /**
     * One more than the highest id (TAIL_QUICK = 17), so it can size a table indexed by action id.
     */
    public static final int ACTION_COUNT = 18;

    /** The moves the scheduler may start on its own. */
    public static final int[] MOVES = {
            SWEEP, SWING_CLAW, CHOP, FLOW_WIND, DIVE_RISE, BALL, TAIL, THUNDER, ARC
    };

    // ---------- timing (ticks) ----------

    public static final int INTRO_TICKS = 64;
    /**
     * All timing values are ticks of move age t. INTRO_STAND is when the roar plays and the boss
     * starts facing its target. INTRO_SWORD is when lightning runs up the sword; clientEffects
     * stops the rising dust four ticks before it.
     */
    public static final int INTRO_STAND = 16;
    public static final int INTRO_SWORD = 26;

    /**
     * Out of 60 ticks: the hop launches at 8, the sweep lands at 18 and the follow-up chop at 38.
     */
    public static final int SWEEP_TICKS = 60;
    public static final int SWEEP_HOP = 8;
    public static final int SWEEP_HIT = 18;
    public static final int SWEEP_CHOP = 38;

    /**
     * handCharge builds lightning in the hand from CLAW_HIT - 12 (tick 32), full by 40, held to 44
     * and gone by 48.
     */
    public static final int SWING_CLAW_TICKS = 66;
    /** The two swings: the first right to left, the second back left to right. */
    public static final int[] SWING_HITS = {14, 26};
    public static final int CLAW_HIT = 44;

    /**
     * The boss faces the foe until tick 18, then steps forward from 18 to 22, when the chop lands.
     */
    public static final int CHOP_TICKS = 44;
    public static final int CHOP_HIT = 22;

    /**
     * The wind-up arc lasts 14 ticks, and followArcOrHover covers the remaining 4. The landing
     * swing lands 16 ticks into FLOW_LAND.
     */
    public static final int FLOW_WIND_TICKS = 18;
    public static final int FLOW_LAND_TICKS = 34;
    public static final int FLOW_LAND_HIT = 16;

    /**
     * DIVE_FALL has no fixed length; beginFall works it out from the drop.
     */
    public static final int DIVE_RISE_TICKS = 14;
    public static final int DIVE_HOVER_TICKS = 16;
    public static final int DIVE_LAND_TICKS = 28;

    /**
     * BALL_FLIGHT and BALL_AGAIN are handed straight to CyanLoongBolt.ball at the throw.
     */
    public static final int BALL_TICKS = 54;
    public static final int BALL_THROW = 26;
    public static final int BALL_FLIGHT = 8;
    public static final int BALL_AGAIN = 14;

    /**
     * Plain tail: 36 ticks with the hit at 14. The charged, quicker version takes 30 ticks with
     * the hit at 8.
     */
    public static final int TAIL_TICKS = 36;

    public static final int TAIL_HIT = 14;
    public static final int TAIL_QUICK_TICKS = 30;

    public static final int TAIL_QUICK_HIT = 8;

    /**
     * Enchant script: leap back over ticks 0 to 8, claw slam at 16, rub along the blade from 22 to
     * 46, plunge at 52, aftershocks at 60, 66 and 72, pull at 88, end at 100.
     */
    public static final int ENCHANT_TICKS = 100;

    public static final int ENCHANT_SLAM = 16;
    public static final int ENCHANT_RUB_FROM = 22;
    public static final int ENCHANT_RUB_TO = 46;

    public static final int ENCHANT_PLUNGE = 52;
    public static final int[] ENCHANT_AFTERSHOCKS = {60, 66, 72};

    public static final int ENCHANT_PULL = 88;

    /**
     * Thunder script: sparks through the fuse (0 to 14), then a dash, swings at 18 and 28, and a
     * ground mark at 44.
     */
    public static final int THUNDER_TICKS = 74;

    public static final int[] THUNDER_HITS = {18, 28};

    public static final int THUNDER_GROUND = 44;
    public static final int THUNDER_FUSE = 14;

    /**
     * Arc script: marks fall during the charge, the swing comes at 46 and it ends at 76.
     */
    public static final int ARC_TICKS = 76;
    public static final int ARC_SWING = 46;

    /** Damage multiplier for ordinary blows while the sword is charged. */
    public static final float CHARGED_BONUS = 1.35F;

    /** Damage multiplier against shocked foes. */
    public static final float SHOCK_BONUS = 1.25F;

    /**
     * RGB colours passed to DivineLightEntity. TRAIL is used for uncharged trails and
     * LIGHTNING_BLUE for charged trails and bursts.
     */
    public static final int LIGHTNING = 0xE8F2FF;
    public static final int LIGHTNING_BLUE = 0x9CC8FF;
    public static final int TRAIL = 0xDCE6EE;

    /** Whether the sword carries lightning. */
    private static final EntityDataAccessor<Boolean> DATA_CHARGED = SynchedEntityData.m_135353_(
            CyanLoongEntity.class, EntityDataSerializers.f_135035_);
    /**
     * -1 matches no move id, so the first pick excludes nothing.
     */
    private int lastMove = -1;
    /**
     * Raised by startMove and reset by breather once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Set in m_6518_ and used up by the first checkPhases call, which starts the intro.
     */
    private boolean introPending;
    /**
     * Where DIVE_FALL lands. diveHover rewrites it every tick, so the fall aims at the foe's last
     * position.
     */
    private Vec3 diveSpot = Vec3.f_82478_;
    /**
     * True only inside lightningBlow, so hurtFoe can tell a lightning strike from an ordinary
     * blow.
     */
    private boolean bolting;

    /**
     * Client-only eased charge between 0 and 1. chargeShownO keeps the previous tick's value so
     * swordCharge can interpolate between ticks.
     */
    private float chargeShown;
    private float chargeShownO;
    /**
     * Keys in each victim's persistent data: SHOCK holds the hit count, SHOCK_AT the game time of
     * the last lightning hit, and SHOCKED_UNTIL the game time the shock ends. The last one is
     * public so other code can read it.
     */
    private static final String SHOCK = "wukong.cyanLoongShock";
    private static final String SHOCK_AT = "wukong.cyanLoongShockAt";
    public static final String SHOCKED_UNTIL = "wukong.cyanLoongShocked";

    /** Yaw turn cap in degrees per tick. */
    private static final float TURN = 18F;

    public CyanLoongEntity(EntityType<? extends CyanLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.2F);
        this.f_21364_ = 320;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 680.0)
                .m_22268_(Attributes.f_22281_, 22.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 3.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22282_, 0.8);
    }

    @Override
    protected double configuredHealth() {
        return CyanLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return CyanLoongConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double walkSpeed() {
        return 1.0;
    }

    @Override
    protected double runSpeed() {
        return 1.3;
    }

    /**
     * super must run first so the base entity's synced values exist; the charged flag starts
     * false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CHARGED, false);
    }

    /** Whether the sword carries lightning. */
    public boolean isCharged() {
        return this.f_19804_.m_135370_(DATA_CHARGED);
    }

    /**
     * Runs on the server and reaches clients through synced data. It is called from the enchant
     * plunge, loseLightning, forceCharged and loading.
     */
    private void setCharged(boolean charged) {
        this.f_19804_.m_135381_(DATA_CHARGED, charged);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // play the intro once the boss first has a target
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * On the client the shown charge moves towards 0 or 1 by at most +0.08 or -0.05 per tick.
     * Going from 0 to 1 takes 13 ticks, and going from 1 to 0 takes 20, so the glow fades slower
     * than it lights.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            this.chargeShownO = this.chargeShown;
            float want = isCharged() ? 1.0F : 0.0F;
            this.chargeShown += Mth.m_14036_(want - this.chargeShown, -0.05F, 0.08F);
            clientEffects();
        }
    }

    /** Ticks elapsed in the current move, smooth on the client. */
    public float moveAge() {
        return m_9236_().f_46443_ ? actionAge(0) : stageTime;
    }

    /** A wider culling box, so the sword and effects around the boss keep rendering. */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(4.5, 2, 4.5);
    }

    /**
     * A trapezoidal activity window: eases in from {@code from} to {@code holdFrom}, holds until
     * {@code holdTo}, eases out by {@code to}, and is zero outside.
     */
    public static float window(float t, float from, float holdFrom, float holdTo, float to) {
        if (t <= from || t >= to) {
            return 0;
        }
        if (t < holdFrom) {
            return smooth((t - from) / (holdFrom - from));
        }
        if (t <= holdTo) {
            return 1;
        }
        // Example from the enchant call window(t, 22, 48, 200, 201) at t = 35: (35 - 22) / 26 =
        // 0.5, and smooth(0.5) = 0.5.
        return 1 - smooth((t - holdTo) / (to - holdTo));
    }

    /**
     * The input is clamped to 0..1, then shaped as 3f² - 2f³, which gives flat ends. For example,
     * smooth(0.25) = 0.15625.
     */
    public static float smooth(float f) {
        f = Mth.m_14036_(f, 0, 1);
        return f * f * (3 - 2 * f);
    }

    /**
     * How charged the sword looks right now, eased towards the synced state and raised during the
     * lightning moves.
     */
    public float swordCharge(float partialTick) {
        // The result can go above 1. During ARC it is at least 1 plus up to 0.6, so up to 1.6, and
        // THUNDER adds up to 0.3. Callers must accept values past 1.
        float t = actionAge(partialTick);
        float shown = Mth.m_14179_(partialTick, this.chargeShownO, this.chargeShown);
        int action = getAction();
        if (action == ENCHANT) {
            // The hold runs to 200, past ENCHANT_TICKS of 100, so the glow never eases out during
            // the enchant itself.
            shown = Math.max(shown, window(t, 22, 48, 200, 201));
        }
        if (action == ARC) {
            shown = Math.max(shown, 1.0F) + 0.6F * window(t, 4, 30, 46, 56);
        }
        if (action == THUNDER) {
            shown += 0.3F * window(t, 0, 8, 44, 52);
        }
        return shown;
    }

    /** How strongly lightning gathers in the hand at move age {@code t}. */
    public float handCharge(float t) {
        // Any action not listed gives 0, which keeps clientEffects quiet.
        return switch (getAction()) {
            case SWING_CLAW -> window(t, CLAW_HIT - 12, CLAW_HIT - 4, CLAW_HIT, CLAW_HIT + 4);
            case BALL -> window(t, 2, 18, BALL_THROW, BALL_THROW + 3);
            case ENCHANT -> Math.max(
                    window(t, ENCHANT_SLAM - 8, ENCHANT_SLAM - 2, ENCHANT_SLAM, ENCHANT_SLAM + 3),
                    window(t, ENCHANT_RUB_FROM - 2, 24, ENCHANT_RUB_TO, ENCHANT_RUB_TO + 4));
            default -> 0;
        };
    }

    /**
     * Runs on the client each tick. A hand spark appears only when hand charge is above 0.2, and
     * then with probability equal to the charge.
     */
    private void clientEffects() {
        float t = actionAge(0);
        float hand = handCharge(t);
        if (hand > 0.2F && this.f_19796_.m_188501_() < hand) {
            Vec3 at = bodyPoint(1.3 + this.f_19796_.m_188583_() * 0.2,
                    3.2 + this.f_19796_.m_188500_() * 0.6,
                    0.4 + this.f_19796_.m_188583_() * 0.2);
            this.m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                    this.f_19796_.m_188583_() * 0.08, 0.05, this.f_19796_.m_188583_() * 0.08);
        }
        // Three dust particles per tick at random points over the body, ending four ticks before
        // the sword lights at INTRO_SWORD.
        if (getAction() == INTRO && t < INTRO_SWORD - 4) {
            for (int i = 0; i < 3; i++) {
                Vec3 at = bodyPoint(this.f_19796_.m_188583_() * 0.6,
                        0.4 + this.f_19796_.m_188500_() * 2.6,
                        this.f_19796_.m_188583_() * 0.6);
                this.m_9236_().m_7106_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_, at.f_82481_,
                        this.f_19796_.m_188583_() * 0.04, -0.05, this.f_19796_.m_188583_() * 0.04);
            }
        }
    }

    // ======================================================================
    //  shock bookkeeping
    // ======================================================================

    /** Whether lightning has shocked this foe, which makes it take extra damage. */
    public boolean isShocked(LivingEntity victim) {
        return victim.getPersistentData().m_128454_(SHOCKED_UNTIL) > this.m_9236_().m_46467_();
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Whether this blow counts as lightning is captured before damage, so it depends only on
        // bolting or the charged flag.
        boolean lightning = this.bolting || isCharged();
        if (!this.bolting && isCharged()) {
            // Bonuses multiply. A charged ordinary blow of 22 becomes 29.7, and against a shocked
            // foe 29.7 × 1.25 = 37.125. A lightning blow skips the 1.35 but still gets the 1.25.
            damage *= CHARGED_BONUS;
        }
        if (isShocked(victim) && !FormLogic.thunderImmune(victim)) {
            damage *= SHOCK_BONUS;
        }
        boolean hit = super.hurtFoe(victim, damage, away, push, lift);
        // A shock is counted only when the base class reports that the blow landed.
        if (hit && lightning) {
            shock(victim);
        }
        return hit;
    }

    /**
     * Strike a foe with lightning: scaled from the attack damage, without the charged-sword bonus,
     * and always counting towards a shock.
     */
    public boolean lightningBlow(LivingEntity victim, float strength, Vec3 away,
                                 double push, double lift) {
        // Damage is the attack damage attribute times strength; with the attribute at 22, strength
        // 0.9 gives 19.8.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        this.bolting = true;
        try {
            return hurtFoe(victim, damage, away, push, lift);
        } finally {
            this.bolting = false;
        }
    }

    /** Lightning every foe standing within the radius of a point. Returns how many it struck. */
    public int zap(Vec3 center, double radius, float strength, double push, double lift) {
        int n = 0;
        // The box adds 0.5 and a 3.5 vertical reach. The filter then measures horizontal distance
        // only, because it uses the foe's own Y, against radius plus half the foe's width. With
        // radius 2.4 and a 0.6-wide foe, anything within 2.7 is hit.
        List<LivingEntity> near = m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.5, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_)
                        <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5));
        for (LivingEntity e : near) {
            // The push points from the centre to the foe, so each foe is thrown outwards.
            if (lightningBlow(e, strength, e.m_20182_().m_82546_(center), push, lift)) {
                n++;
            }
        }
        return n;
    }

    /** Lightning every foe standing in a cone ahead of the boss. */
    private int zapFront(double reach, double halfAngle, float strength, double push, double lift) {
        Vec3 facing = facing();
        int n = 0;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1, 2.5, reach + 1), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Foes are kept when their near edge is within reach and they stand from 2.5 below to
            // one above the boss's height.
            if (flat.m_82553_() - e.m_20205_() * 0.5 > reach
                    || to.f_82480_ > m_20206_() + 1 || to.f_82480_ < -2.5) {
                continue;
            }
            // Foes closer than about 0.71 blocks horizontally (squared 0.5) skip the cone test,
            // because their direction would be unreliable, and are always hit.
            if (flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1, 1))) > halfAngle) {
                continue;
            }
            if (lightningBlow(e, strength, flat, push, lift)) {
                n++;
            }
        }
        return n;
    }

    /** Strike every foe behind the boss, at least {@code fromAngle} degrees off its facing. */
    private int strikeBehind(double reach, double fromAngle, float strength,
                             double push, double lift) {
        Vec3 facing = facing();
        // It uses the ordinary hurtFoe, not lightningBlow, so the tail gets the charged bonus and
        // counts a shock only while the sword is charged.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        int n = 0;
        for (LivingEntity e : this.m_9236_().m_6443_(
                LivingEntity.class, this.m_20191_().m_82377_(reach + 1, 2, reach + 1), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82553_() - e.m_20205_() * 0.5 > reach || to.f_82480_ > 2.5 || to.f_82480_ < -2) {
                continue;
            }
            // The test is reversed from zapFront: foes less than fromAngle off the facing are
            // skipped. Foes within about 0.55 blocks (squared 0.3) are always hit.
            if (flat.m_82556_() > 0.3
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1, 1))) < fromAngle) {
                continue;
            }
            if (hurtFoe(e, damage, flat, push, lift)) {
                n++;
            }
        }
        return n;
    }

    private void shock(LivingEntity victim) {
        // Nothing is recorded while the config turns shock off or the victim is immune to thunder.
        if (!CyanLoongConfig.shock() || FormLogic.thunderImmune(victim)) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = this.m_9236_().m_46467_();
        // three lightning hits, each within 200 ticks of the last, shock the victim for 120 ticks
        int count = now - data.m_128454_(SHOCK_AT) > 200 ? 1 : data.m_128451_(SHOCK) + 1;
        // SHOCK_AT updates on every counted hit, so the 200-tick window runs from the latest hit,
        // not the first.
        data.m_128356_(SHOCK_AT, now);
        // Example: hits at ticks 0, 100 and 250 count 1, 2 and 3 (each gap is 200 or less). The
        // third hit shocks until tick 370, and the count is stored as 0, so a further hit starts
        // again at 1.
        if (count >= 3) {
            count = 0;
            data.m_128356_(SHOCKED_UNTIL, now + 120);
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_175830_,
                        victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 30, 0.4, 0.6, 0.4, 0.2);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.wukong.cyan_loong.shocked")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        }
        data.m_128405_(SHOCK, count);
    }

    // ======================================================================
    //  effects
    // ======================================================================

    /**
     * One thunder burst: bolts fanning out over the ground, a blue burst, a flash, sparks, smoke and
     * thunder, optionally with a bolt falling from the sky.
     */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts, boolean fromSky) {
        Vec3 up = new Vec3(0, 1, 0);
        if (fromSky) {
            DivineLightEntity.bolt(level, at.m_82520_(this.f_19796_.m_188583_() * 0.4,
                    7 + radius * 2, this.f_19796_.m_188583_() * 0.4), at, LIGHTNING, 0.45F, 8);
        }
        for (int i = fromSky ? 1 : 0; i < bolts; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            // Each ground bolt ends 40 to 100 percent of the radius out, at a random angle.
            double d = radius * (0.4 + this.f_19796_.m_188500_() * 0.6);
            Vec3 end = at.m_82520_(Math.cos(angle) * d, 0, Math.sin(angle) * d);
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.6 + this.f_19796_.m_188500_() * 0.8, 0),
                    end, LIGHTNING, 0.3F, 7);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), up, radius, LIGHTNING_BLUE, 0.6F, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        // Spark and smoke counts scale with radius and are truncated. Radius 2.4 gives 33 sparks
        // and 9 smoke.
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (14 * radius), radius * 0.5, 0.4, radius * 0.5, 0.3);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (4 * radius), radius * 0.4, 0.4, radius * 0.4, 0.12);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
                SoundSource.HOSTILE, 1.2F + (float) radius * 0.1F, 1.25F);
    }

    /** Dust, debris and, when charged, sparks where the sword hits the ground. */
    private void swordImpact(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size);
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (16 * size), size * 0.4, 0.5, size * 0.4, 0.35);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (10 * size), size * 0.4, 0.4, size * 0.4, 0.3);
        if (isCharged()) {
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                    (int) (12 * size), size * 0.4, 0.3, size * 0.4, 0.25);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.12, 0), new Vec3(0, 1, 0),
                    size * 1.2, LIGHTNING_BLUE, 0.4F, 8);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 0.5F + (float) size * 0.12F, 0.8F);
    }

    /**
     * A horizontal arc of light following a sword sweep, with small bolts along it when charged.
     */
    private void sweepTrail(ServerLevel level, boolean rightToLeft, double up, double radius, double span) {
        Vec3 start = bodyPoint(rightToLeft ? -1 : 1, 0, 0.35).m_82546_(m_20182_());
        int color = isCharged() ? LIGHTNING_BLUE : TRAIL;
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, up, 0), new Vec3(0, 1, 0),
                start, rightToLeft ? span : -span, radius, isCharged() ? 1.1F : 0.85F, color, 7);
        if (isCharged()) {
            // three small bolts along the arc
            for (int i = 0; i < 3; i++) {
                // For i = 0, 1, 2 the offset is 0.8, 0 and -0.8 radians (mirrored for left to
                // right). Each converts to about ±45.8 degrees around the body yaw, so the bolts
                // land at the start, middle and end of the arc.
                double a = (rightToLeft ? -1 : 1) * (0.8 - i * 0.8);
                Vec3 dir = Vec3.m_82498_(0, this.f_20883_ + (float) Math.toDegrees(a));
                Vec3 p = m_20182_().m_82520_(0, up, 0).m_82549_(dir.m_82490_(radius));
                DivineLightEntity.bolt(level, p, p.m_82549_(randomDirection(-0.6).m_82490_(1.4)), LIGHTNING, 0.2F, 4);
            }
        }
    }

    /** A vertical arc of light in front of the boss, for downward chops. */
    private void chopTrail(ServerLevel level, double radius) {
        // The arc's plane uses the sideways vector (yaw - 90), so it stands upright in front of
        // the boss. It starts from a direction tilted 0.3 backwards.
        Vec3 side = Vec3.m_82498_(0, this.f_20883_ - 90);
        int color = isCharged() ? LIGHTNING_BLUE : TRAIL;
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0).m_82549_(facing().m_82490_(0.4)),
                side, new Vec3(0, 1, 0).m_82549_(facing().m_82490_(-0.3)), 2.3, radius,
                isCharged() ? 1.0F : 0.8F, color, 7);
    }

    // ======================================================================
    //  phases
    // ======================================================================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority: the first call after spawning always starts it and returns
        // true, so no move is chosen that tick.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // Losing lightning returns false, so the scheduler may still pick a move on the same call.
        // The enchant returns true because it has started an action.
        if (crossed(0.33F, 2)) {
            this.phasesDone |= 1;
            loseLightning(level);
            return false;
        }
        if (crossed(0.75F, 1)) {
            beginEnchant();
            return true;
        }
        return false;
    }

    /** Starts the lightning enchant and tells nearby players. */
    public void beginEnchant() {
        this.m_20242_(false);
        start(ENCHANT, ENCHANT_TICKS);
        tellNearby("message.wukong.cyan_loong.enchant", ChatFormatting.AQUA);
    }

    /** The sword stops carrying lightning, and it lets you know. */
    private void loseLightning(ServerLevel level) {
        // The early return makes the effects and message happen only when the sword actually loses
        // its charge.
        if (!isCharged()) {
            return;
        }
        setCharged(false);
        Vec3 blade = bodyPoint(-1.4, 1.6, 1.6);
        level.m_8767_(ParticleTypes.f_175830_, blade.f_82479_, blade.f_82480_, blade.f_82481_,
                40, 0.8, 1.0, 0.8, 0.25);
        level.m_8767_(ParticleTypes.f_123762_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 20, 0.6, 0.8, 0.6, 0.02);
        this.m_5496_(SoundEvents.f_11738_, 1.6F, 1.2F);
        tellNearby("message.wukong.cyan_loong.lightning_gone", ChatFormatting.GRAY);
    }

    // ======================================================================
    //  scheduler — weighted picks by distance band
    // ======================================================================
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap is the distance between the two bodies' edges: centre distance minus half of each
        // width.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        double angle = angleTo(target);
        boolean charged = isCharged();

        List<int[]> options = new ArrayList<>();
        // A foe more than 120 degrees off the facing and under 5 blocks away gets only the tail.
        // If the last move was the tail, the list ends up empty and nothing starts.
        if (angle > 120 && gap < 5) {
            add(options, TAIL, 5); // foe close behind: tail swipe
        } else if (gap < 3.5) {
            add(options, SWEEP, 3);
            add(options, SWING_CLAW, 3);
            add(options, CHOP, 2);
            add(options, BALL, 1);
            if (charged) { // lightning moves only while charged
                add(options, THUNDER, 2);
                add(options, ARC, 1);
            }
        } else if (gap < 9) {
            add(options, SWEEP, 2);
            add(options, FLOW_WIND, 2);
            add(options, BALL, 3);
            add(options, CHOP, 1);
            if (charged) {
                add(options, THUNDER, 3);
                add(options, ARC, 2);
            }
            // sometimes keep closing in instead of attacking
            if (gap > 5 && this.f_19796_.m_188503_(4) == 0) {
                options.clear();
            }
        } else {
            add(options, FLOW_WIND, 3);
            add(options, DIVE_RISE, 3);
            add(options, BALL, 2);
            if (charged) {
                add(options, ARC, 2);
                add(options, THUNDER, 1);
            }
        }
        // never the same move twice running
        options.removeIf(option -> option[0] == this.lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Example, close and uncharged after a SWEEP: the weights left are claw 3, chop 2 and ball
        // 1, for a total of 6. A roll of 0 to 2 picks claw, 3 to 4 picks chop, and 5 picks ball.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Horizontal angle from 0 to 180 degrees between the facing and the foe. A foe directly on top
     * reads as 0, meaning ahead.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) {
            return 0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    // ======================================================================
    //  starting moves
    // ======================================================================

    public boolean startMove(int move) {
        // Only an idle boss on the server can start a move. Callers outside the scheduler get
        // false while an action is running.
        if (this.getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        // the lightning moves need a charged sword
        if ((move == THUNDER || move == ARC) && !isCharged()) {
            return false;
        }
        // Recorded before dispatch, so chooseMove's no-repeat rule and breather's count see this
        // move.
        this.lastMove = move;
        this.movesSinceBreather++;
        switch (move) {
            case SWEEP -> start(SWEEP, SWEEP_TICKS);
            case SWING_CLAW -> start(SWING_CLAW, SWING_CLAW_TICKS);
            case CHOP -> start(CHOP, CHOP_TICKS);
            case FLOW_WIND -> beginFlow();
            case DIVE_RISE -> start(DIVE_RISE, DIVE_RISE_TICKS);
            case BALL -> start(BALL, BALL_TICKS);
            // charged, the tail swipe comes quicker
            case TAIL -> start(isCharged() ? TAIL_QUICK : TAIL,
                    isCharged() ? TAIL_QUICK_TICKS : TAIL_TICKS);
            case THUNDER -> start(THUNDER, THUNDER_TICKS);
            case ARC -> start(ARC, ARC_TICKS);
            default -> {
                return false;
            }
        }
        return true;
    }

    public void forceCharged(boolean charged) {
        setCharged(charged);
    }

    /**
     * Raises moveCooldown to at least ticks and never shortens a longer wait already set.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Wait between moves; longer after a few moves back to back. */
    private void breather() {
        // The third move in a row gets a rest of 34 to 43 ticks and resets the count. Other moves
        // rest 14 to 23.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(34 + this.f_19796_.m_188503_(10));
        } else {
            rest(14 + this.f_19796_.m_188503_(10));
        }
    }

    /** Turn towards a point, at most {@link #TURN} degrees per tick. */
    @Override
    protected void faceTowards(Vec3 at) {
        // The distance uses the target's own Y, so only a horizontal overlap returns early.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60, 60);
        // The yaw to the point is atan2(dz, dx) in degrees minus 90. The difference is wrapped to
        // -180..180 and then clamped to TURN. From yaw 0 to a wanted 90, the boss turns 18 per
        // tick and gets there in 5 ticks.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90F;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -TURN, TURN);
        m_146922_(yaw);
        // Body and head yaw are set too, so the model and the facing used by strikes match at
        // once.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Snap to face a direction at once. */
    private void faceNow(Vec3 dir) {
        if (dir.m_82556_() < 1.0E-4) {
            return;
        }
        // The same formula as faceTowards but without the per-tick cap. It is used to lock the
        // facing along dashDirection.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90F;
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    // ======================================================================
    //  move bodies
    // ======================================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> intro(level, target, t);
            case SWEEP -> sweep(level, target, t);
            case SWING_CLAW -> swingClaw(level, target, t);
            case CHOP -> chop(level, target, t);
            case FLOW_WIND -> flowWind(level, target, t);
            case FLOW_RUSH -> flowRush(level, target, t);
            case FLOW_LAND -> flowLand(level, target, t);
            case DIVE_RISE -> diveRise(level, target, t);
            case DIVE_HOVER -> diveHover(level, target, t);
            case DIVE_FALL -> {
                // plunging down onto the chosen spot
                faceTowards(this.diveSpot);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                            2, 0.3, 0.6, 0.3, 0.02);
                }
                // beginFall allows two ticks beyond the arc, so landing normally happens here when
                // followArc reports the arc done. finishAction lands it if the stage times out
                // first.
                if (followArc(t)) {
                    diveLand(level);
                }
            }
            case DIVE_LAND -> still();
            case BALL -> ball(level, target, t);
            case TAIL, TAIL_QUICK -> tail(level, target, t, action == TAIL_QUICK ? TAIL_QUICK_HIT : TAIL_HIT);
            case ENCHANT -> enchant(level, target, t);
            case THUNDER -> thunder(level, target, t);
            case ARC -> arc(level, target, t);
            default -> {
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Single-stage moves and the two landings go to breather. INTRO and ENCHANT use fixed
        // rests that leave movesSinceBreather untouched.
        switch (action) {
            case INTRO -> rest(12);
            // after winding up, rush at the foe
            case FLOW_WIND -> beginRush(target);
            case FLOW_RUSH -> {
                m_20242_(false);
                start(FLOW_LAND, FLOW_LAND_TICKS);
            }
            case DIVE_RISE -> start(DIVE_HOVER, DIVE_HOVER_TICKS);
            case DIVE_HOVER -> beginFall();
            case DIVE_FALL -> diveLand(level);
            case ENCHANT -> rest(30);
            default -> breather();
        }
    }

    // ---------- intro ----------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss stays planted the whole intro and starts facing the target from the roar on.
        still();
        if (t >= INTRO_STAND) {
            faceFoe(target);
        }
        if (t == 2) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()),
                    m_20185_(), m_20186_() + 1.2, m_20189_(), 50, 0.7, 0.8, 0.7, 0.2);
            m_5496_(SoundEvents.f_12474_, 1.6F, 0.7F);
        }
        // the roar
        if (t == INTRO_STAND) {
            dustBurst(level, m_20182_(), 1.6);
            m_5496_(SoundEvents.f_12356_, 1.6F, 0.85F);
        }
        if (t == 22) {
            m_5496_(SoundEvents.f_11736_, 1.4F, 1.6F);
        }
        // lightning runs up the raised sword
        if (t == INTRO_SWORD) {
            Vec3 hand = bodyPoint(-0.9, 2.0, 0.6);
            Vec3 tip = bodyPoint(-0.9, 5.4, 2.0);
            DivineLightEntity.bolt(level, hand, tip, LIGHTNING, 0.35F, 8);
            DivineLightEntity.bolt(level, tip, tip.m_82520_(0, 5, 0), LIGHTNING, 0.3F, 6);
            DivineLightEntity.star(level, tip.m_165921_(hand, 0.5), facing(), 3.0, LIGHTNING, 10);
            level.m_8767_(ParticleTypes.f_123747_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_ - 1.5, tip.f_82481_,
                    30, 0.4, 1.4, 0.4, 0.2);
            m_5496_(SoundEvents.f_12090_, 1.0F, 1.5F);
        }
        // the sword comes down
        if (t == 40) {
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            swordImpact(level, onGround(bodyPoint(-1.4, 0, 2.4)), 0.9);
        }
        if (t == 46) {
            m_5496_(SoundEvents.f_11894_, 1.4F, 1.35F);
        }
    }

    // ---------- sweep — hop in, sweep, then chop ----------

    private void sweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss re-aims before the hop and again at ticks 27 to 33, just before the chop.
        if (t < SWEEP_HOP || (t > SWEEP_CHOP - 12 && t < SWEEP_CHOP - 4)) {
            faceFoe(target);
        }
        // Hop speed is (distance − 2.6) / 6, clamped to 0.15..0.55. A foe 5 blocks away gives 2.4
        // / 6 = 0.4 forward, plus 0.32 upward.
        if (t == SWEEP_HOP) {
            Vec3 f = facing();
            double gap = target == null ? 3 : Math.max(0, m_20270_(target) - 2.6);
            double speed = Mth.m_14008_(gap / 6.0, 0.15, 0.55);
            m_20334_(f.f_82479_ * speed, 0.32, f.f_82481_ * speed);
            this.f_19812_ = true;
            m_5496_(SoundEvents.f_12317_, 1.2F, 0.7F);
        } else if (t <= SWEEP_HOP || t >= SWEEP_HOP + 7) {
            if (t >= SWEEP_CHOP - 4 && t <= SWEEP_CHOP) {
                stepForward(0.2);
            } else {
                still();
            }
        }
        if (t == SWEEP_HOP + 5) {
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.55F);
        }
        if (t == SWEEP_HIT) {
            strike(4.8, 85, 0.95F, 1.0, 0.15);
            sweepTrail(level, true, 1.7, 4.4, 2.7);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
        }
        if (t == SWEEP_CHOP - 6) {
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
        }
        if (t == SWEEP_CHOP) {
            // the follow-up chop
            strike(4.6, 30, 1.1F, 0.6, 0.3);
            chopTrail(level, 4);
            swordImpact(level, onGround(bodyPoint(-0.2, 0, 3.6)), 1.1);
            if (isCharged()) {
                thunderFlash(level, onGround(bodyPoint(-0.2, 0, 3.6)), 1.6, 2, false);
            }
        }
    }

    // ---------- swing claw — two sword swings, then the lightning claw ----------

    private void swingClaw(ServerLevel level, @Nullable LivingEntity target, int t) {
        // next is the upcoming hit tick (14, 26, then 44). The boss tracks the foe until three
        // ticks before it; for example, at t = 30 it aims until tick 40.
        int next = t <= SWING_HITS[1] ? (t <= SWING_HITS[0] ? SWING_HITS[0] : SWING_HITS[1]) : CLAW_HIT;
        if (t < next - 3) {
            faceFoe(target);
        }
        // step in just before each hit
        boolean stepping = (t >= SWING_HITS[0] - 4 && t <= SWING_HITS[0])
                || (t >= SWING_HITS[1] - 4 && t <= SWING_HITS[1])
                || (t >= CLAW_HIT - 5 && t <= CLAW_HIT);
        if (stepping) {
            stepForward(0.16);
        } else {
            still();
        }

        for (int i = 0; i < SWING_HITS.length; i++) {
            if (t == SWING_HITS[i] - 5) {
                m_5496_(SoundEvents.f_12317_, 1.5F, 0.6F + i * 0.05F);
            }
            if (t == SWING_HITS[i]) {
                // the first swing goes right to left, the second back left to right
                boolean rightToLeft = i == 0;
                strike(4.6, 80, i == 0 ? 0.85F : 0.9F, 0.9, 0.12);
                sweepTrail(level, rightToLeft, 1.4 + i * 0.3, 4.2, 2.5);
                m_5496_(SoundEvents.f_12316_, 1.4F, 0.65F);
            }
        }

        // the claw drives lightning into the ground
        if (t == CLAW_HIT - 10) {
            m_5496_(SoundEvents.f_11739_, 1.2F, 1.7F);
        }
        if (t == CLAW_HIT) {
            Vec3 at = onGround(bodyPoint(0.6, 0, 2.8));
            // Strength 0.9 against an attack value of 22 deals 19.8 before bonuses, to foes within
            // 2.4 of the spot.
            zap(at, 2.4, 0.9F, 0.9, 0.35);
            thunderFlash(level, at, 2.4, 4, false);
            groundCrack(level, at, 1.2);
        }
        if (t == CLAW_HIT + 6) {
            // a weaker aftershock on the same spot
            Vec3 at = onGround(bodyPoint(0.6, 0, 2.8));
            zap(at, 1.6, 0.5F, 0.6, 0.2);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                    20, 1.0, 0.3, 1.0, 0.2);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
                    SoundSource.HOSTILE, 0.8F, 1.7F);
        }
    }

    // ---------- chop ----------

    private void chop(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < CHOP_HIT - 4) {
            faceFoe(target);
        }
        if (t >= CHOP_HIT - 4 && t <= CHOP_HIT) {
            stepForward(0.18);
        } else {
            still();
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11677_, 1.4F, 0.6F);
        }
        if (t == CHOP_HIT - 5) {
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.45F);
        }
        if (t == CHOP_HIT) {
            strike(4.8, 28, 1.25F, 0.5, 0.35);
            chopTrail(level, 4.3);
            for (int i = 0; i < 4; i++) {
                // Cracks run out at 2.6, 3.5, 4.4 and 5.3 blocks ahead along the blade line.
                Vec3 at = onGround(bodyPoint(-0.1, 0, 2.6 + i * 0.9));
                groundCrack(level, at, 0.7);
            }
            Vec3 at = onGround(bodyPoint(-0.1, 0, 3.8));
            swordImpact(level, at, 1.4);
            m_5496_(SoundEvents.f_12316_, 1.8F, 0.5F);
            if (isCharged()) {
                thunderFlash(level, at, 2.0, 3, false);
                zap(at, 1.6, 0.4F, 0.6, 0.3);
            }
        }
    }

    // ---------- flow — back off, rush through, land with a sweep ----------

    private void beginFlow() {
        // Both ends are raised one block for openTowards, then lowered again, so the path is
        // checked above floor level.
        Vec3 back = m_20182_().m_82546_(facing().m_82490_(1.6));
        back = openTowards(m_20182_().m_82520_(0, 1, 0), back.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        start(FLOW_WIND, FLOW_WIND_TICKS);
        // The arc lasts 14 of the stage's 18 ticks, and flowWind's followArcOrHover holds the boss
        // for the rest.
        beginArc(back.m_82520_(0, 0.6, 0), 0.6, 14);
    }

    private void flowWind(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        followArcOrHover(t);
        if (t == 2) {
            m_5496_(SoundEvents.f_12230_, 1.2F, 0.6F);
        }
        if (t == FLOW_WIND_TICKS - 6) {
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
        }
    }

    private void beginRush(@Nullable LivingEntity target) {
        aimDash(target);
        faceNow(this.dashDirection);
        Vec3 to = landingNear(target, 1.8);
        Vec3 flat = to.m_82546_(m_20182_());
        // at most 14 blocks across
        if (flat.m_165924_() > 14.0) {
            to = m_20182_().m_82549_(new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_().m_82490_(14))
                    .m_82520_(0, flat.f_82480_, 0);
        }
        to = openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        double distance = to.m_82546_(m_20182_()).m_165924_();
        // One tick per 1.1 blocks, clamped to 6..14. An 8.8-block rush takes 8 ticks, and a
        // 14-block rush takes 13.
        int ticks = Mth.m_14045_((int) Math.round(distance / 1.1), 6, 14);
        beginArc(to, 0.5, ticks);
        // The stage gets one tick more than the arc, so followArc can report done before
        // finishAction moves on to FLOW_LAND.
        start(FLOW_RUSH, ticks + 1);
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F);
    }

    private void flowRush(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceNow(this.dashDirection);
        Vec3 before = m_20182_();
        boolean done = followArc(t);
        // hit everything along the path just covered and a little ahead
        Vec3 ahead = before.m_82549_(m_20184_()).m_82549_(this.dashDirection.m_82490_(1.4));
        strikeLine(before.m_82520_(0, 1.2, 0), ahead.m_82520_(0, 1.2, 0), 1.8, 0.9F, 0.8);
        if (t % 3 == 0) {
            // Drawn every third tick, so the start angle advances 180 degrees each time and
            // successive arcs alternate sides.
            Vec3 start = Vec3.m_82498_(0, this.f_20883_ + t * 60);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.5, 0), new Vec3(0, 1, 0),
                    start, 3.4, 2.6, 0.6F, isCharged() ? LIGHTNING_BLUE : TRAIL, 5);
            m_5496_(SoundEvents.f_12317_, 1.0F,
                    0.9F + this.f_19796_.m_188501_() * 0.2F);
        }
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.4, m_20189_(), 2, 0.3, 0.1, 0.3, 0.01);
        if (done) {
            m_20242_(false);
        }
    }

    private void flowLand(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < FLOW_LAND_HIT - 4) {
            faceFoe(target);
        }
        if (t == FLOW_LAND_HIT - 4) {
            aimDash(target);
            faceNow(this.dashDirection);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.55F);
        }
        // close the remaining gap before the swing
        if (t >= FLOW_LAND_HIT - 4 && t <= FLOW_LAND_HIT) {
            // Step speed is (distance − 2.4) / 4, clamped to 0..0.55. A foe 4.4 blocks away gives
            // 0.5 per tick for ticks 12 to 16.
            double gap = target == null ? 1 : m_20270_(target) - 2.4;
            stepForward(Mth.m_14008_(gap / 4.0, 0, 0.55));
        } else {
            still();
        }
        if (t == 1) {
            dustBurst(level, m_20182_(), 1.0);
        }
        if (t == FLOW_LAND_HIT) {
            strike(4.4, 60, 1.0F, 0.9, 0.2);
            sweepTrail(level, false, 1.3, 4, 2.4);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
        }
    }

    // ---------- dive — rise, hover over the foe, fall on it ----------

    private void diveRise(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        if (t < 3) {
            still();
            return;
        }
        if (t == 3) {
            // leap upwards, nudged towards the foe
            Vec3 toward = target == null ? Vec3.f_82478_
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_()).m_82490_(0.3);
            Vec3 up = openTowards(m_20182_().m_82520_(0, 1, 0),
                    m_20182_().m_82549_(toward).m_82520_(0, 7, 0)).m_82492_(0, 1, 0);
            beginArc(up, 0.0, 10);
            dustBurst(level, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_12230_, 1.6F, 0.5F);
        }
        // Shifting by 3 makes arc time start at 0 on the launch tick.
        followArcOrHover(t - 3);
    }

    private void diveHover(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // drift towards a spot just short of the foe and mark it for the fall
        m_20242_(true);
        m_21573_().m_26573_();
        if (target != null) {
            // The hover point is 1.2 blocks short of the foe along the facing, so the landing chop
            // in front reaches it.
            Vec3 above = new Vec3(target.m_20185_(), m_20186_(), target.m_20189_()).m_82546_(facing().m_82490_(1.2));
            // The boss moves 12 percent of the remaining offset per tick, capped at 0.5 blocks.
            Vec3 drift = above.m_82546_(m_20182_()).m_82490_(0.12);
            if (drift.m_82553_() > 0.5) {
                drift = drift.m_82541_().m_82490_(0.5);
            }
            m_20334_(drift.f_82479_, 0, drift.f_82481_);
            this.f_19812_ = true;
            this.diveSpot = new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_())
                    .m_82546_(facing().m_82490_(1.2));
        } else {
            hover();
            // With no foe, the spot is the ground up to 16 blocks below. If nothing is found, it
            // falls back to 6 blocks down.
            this.diveSpot = new Vec3(m_20185_(),
                    groundY(level, m_20185_(), m_20189_(), m_20186_(), 16, m_20186_() - 6), m_20189_());
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12317_, 1.2F, 0.5F);
        }
    }

    private void beginFall() {
        // The drop is at least 1. The fall takes ceil(drop / 1.4) ticks, clamped to 3..10, so a
        // 7-block drop takes 5 ticks.
        double drop = Math.max(1, m_20182_().m_82554_(this.diveSpot));
        int ticks = Mth.m_14045_((int) Math.ceil(drop / 1.4), 3, 10);
        beginArc(this.diveSpot, 0.0, ticks);
        start(DIVE_FALL, ticks + 2);
        m_5496_(SoundEvents.f_12232_, 1.6F, 0.7F);
    }

    private void diveLand(ServerLevel level) {
        m_20242_(false);
        // Motion is zeroed so the boss does not slide through the landing.
        m_20256_(Vec3.f_82478_);
        start(DIVE_LAND, DIVE_LAND_TICKS);
        // hit all around, then the chop in front
        strikeAround(m_20182_(), 3, 1.2F, 1.0, 0.4);
        strike(4.5, 40, 1.2F, 0.9, 0.3);
        Vec3 at = onGround(bodyPoint(-0.2, 0, 2.4));
        swordImpact(level, at, 2.0);
        chopTrail(level, 3.6);
        m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        if (isCharged()) {
            thunderFlash(level, m_20182_(), 3.0, 4, false);
            zap(m_20182_(), 3.0, 0.4F, 0.8, 0.3);
        }
    }

    // ---------- ball — gather lightning in the hand and throw it ----------

    private void ball(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < BALL_THROW - 2) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11736_, 1.3F, 1.8F);
        }
        // lightning gathers in the hand
        Vec3 hand = bodyPoint(1.3, 3.7, 0.3);
        if (t >= 6 && t < BALL_THROW && t % 4 == 0) {
            for (int i = 0; i < 2; i++) {
                Vec3 dir = randomDirection(-1);
                DivineLightEntity.bolt(level, hand, hand.m_82549_(dir.m_82490_(0.6 + this.f_19796_.m_188500_() * 0.6)),
                        LIGHTNING, 0.15F, 3);
            }
            level.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.25, 0.25, 0.25, 0.1);
        }
        if (t == BALL_THROW) {
            Vec3 spot = target != null ? new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_())
                    : onGround(bodyPoint(0, 0, 6));
            Vec3 flat = spot.m_82546_(m_20182_());
            // at most 16 blocks away
            if (flat.m_165924_() > 16.0) {
                spot = m_20182_().m_82549_(new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_().m_82490_(16));
                spot = onGround(spot);
            }
            CyanLoongBolt.ball(this, hand, spot, BALL_FLIGHT, BALL_AGAIN, 2.2, 0.8F);
            // charged: four more marks around the target spot, each on its own delay
            if (isCharged()) {
                double base = this.f_19796_.m_188500_() * Math.PI * 2;
                for (int i = 0; i < 4; i++) {
                    // The four marks sit a quarter turn apart plus up to 0.5 radian of jitter, 2.6
                    // to 4.4 blocks out. Their delays are 14, 17, 20 and 23.
                    double a = base + i * Math.PI / 2 + this.f_19796_.m_188500_() * 0.5;
                    double d = 2.6 + this.f_19796_.m_188500_() * 1.8;
                    Vec3 at = onGround(spot.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
                    CyanLoongBolt.mark(this, at, 14 + i * 3, 1.8, 0.7F);
                }
            }
            m_5496_(SoundEvents.f_12520_, 1.4F, 0.6F);
            m_5496_(SoundEvents.f_12089_, 0.8F, 1.9F);
        }
    }

    // ---------- tail swipe ----------

    private void tail(ServerLevel level, @Nullable LivingEntity target, int t, int hit) {
        // The boss never turns during the tail, so whatever was behind it when the move began is
        // what strikeBehind checks.
        still();
        if (t == 2) {
            m_5496_(SoundEvents.f_12356_, 1.0F, 1.1F);
        }
        if (t == hit - 3) {
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.45F);
        }
        if (t == hit) {
            // hits only what is behind the boss
            strikeBehind(5.4, 95, 1, 1.2, 0.25);
            Vec3 start = bodyPoint(-1, 0, -0.4).m_82546_(m_20182_());
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 0.8, 0), new Vec3(0, 1, 0),
                    start, -3.0, 4.6, 0.7F, TRAIL, 6);
            dustBurst(level, bodyPoint(0, 0, -3.5), 1.2);
        }
    }

    // ---------- enchant — charge the sword with lightning ----------

    private void enchant(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 0) {
            // first leap back
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(3));
            back = openTowards(m_20182_().m_82520_(0, 1, 0), back.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            beginArc(back, 1.2, 8);
            m_5496_(SoundEvents.f_12230_, 1.4F, 0.6F);
        }
        // The first 8 ticks only follow the backwards leap, and everything below waits until the
        // boss is down.
        if (t < 8) {
            faceFoe(target);
            followArc(t);
            return;
        }
        if (t == 8) {
            m_20242_(false);
            dustBurst(level, m_20182_(), 1.0);
        }
        still();
        if (t < ENCHANT_SLAM - 2 || (t > ENCHANT_SLAM + 4 && t < ENCHANT_RUB_TO + 2)) {
            faceFoe(target);
        }
        if (t == ENCHANT_SLAM - 6) {
            m_5496_(SoundEvents.f_11739_, 1.4F, 1.5F);
        }
        // claw slam: a fan of bolts into the ground ahead
        if (t == ENCHANT_SLAM) {
            zapFront(6.0, 35, 0.8F, 1.0, 0.3);
            Vec3 hand = bodyPoint(1, 1, 1.4);
            for (int i = 0; i < 4; i++) {
                Vec3 dir = Vec3.m_82498_(0, this.f_20883_ + (i - 1.5F) * 14);
                Vec3 end = onGround(m_20182_().m_82549_(dir.m_82490_(3 + i * 0.9)));
                DivineLightEntity.bolt(level, hand, end, LIGHTNING, 0.3F, 7);
            }
            thunderFlash(level, onGround(bodyPoint(0.6, 0, 3.6)), 2.4, 3, false);
            m_5496_(SoundEvents.f_12089_, 1.6F, 1.2F);
        }
        if (t == ENCHANT_SLAM + 6) {
            m_5496_(SoundEvents.f_11736_, 1.8F, 0.8F);
        }
        // lightning is rubbed along the blade from hilt to tip
        if (t > ENCHANT_RUB_FROM && t < ENCHANT_RUB_TO && t % 3 == 0) {
            // f runs from 0 at the hilt to 1 at the tip. The rub fires on multiples of 3 from 24
            // to 45; at t = 34, f = 12 / 24 = 0.5, the blade's midpoint.
            float f = (t - ENCHANT_RUB_FROM) / (float) (ENCHANT_RUB_TO - ENCHANT_RUB_FROM);
            Vec3 hilt = bodyPoint(-0.4, 2.4, 0.9);
            Vec3 tip = bodyPoint(0.2, 5.6, 1.4);
            Vec3 at = hilt.m_165921_(tip, f);
            DivineLightEntity.bolt(level, at, at.m_82549_(randomDirection(-1).m_82490_(1)), LIGHTNING, 0.2F, 4);
            DivineLightEntity.bolt(level, hilt, at, LIGHTNING, 0.18F, 4);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.3, 0.3, 0.3, 0.15);
        }
        if (t == ENCHANT_RUB_TO) {
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.45F);
        }
        // the plunge: the sword takes the charge
        if (t == ENCHANT_PLUNGE) {
            // The plunge charges the sword only while bit 2 of phasesDone is clear. The effects
            // and damage below happen either way.
            if ((this.phasesDone & 2) == 0) {
                setCharged(true);
            }
            Vec3 at = onGround(bodyPoint(-0.2, 0, 1.4));
            zap(m_20182_(), 5, 1.2F, 1.4, 0.5);
            thunderFlash(level, at, 5, 7, true);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
                    6.5, LIGHTNING, 0.9F, 12);
            swordImpact(level, at, 2.0);
            m_5496_(SoundEvents.f_12090_, 2.0F, 1.0F);
            m_5496_(SoundEvents.f_11913_, 1.6F, 0.8F);
        }
        // aftershocks ripple outwards, wider each time
        for (int i = 0; i < ENCHANT_AFTERSHOCKS.length; i++) {
            if (t == ENCHANT_AFTERSHOCKS[i]) {
                // Aftershock i lands at distance 3 + 2.5i with 2i + 1 strikes fanned 16 degrees
                // apart. That gives 1 strike at 3 blocks, 3 at 5.5 and 5 at 8.
                double d = 3 + i * 2.5;
                for (int k = -i; k <= i; k++) {
                    Vec3 dir = Vec3.m_82498_(0, this.f_20883_ + k * 16);
                    Vec3 at = onGround(m_20182_().m_82549_(dir.m_82490_(d)));
                    zap(at, 2.2, 0.7F, 0.8, 0.3);
                    thunderFlash(level, at, 2, 2, false);
                }
            }
        }
        // the sword is pulled out
        if (t == ENCHANT_PULL) {
            m_5496_(SoundEvents.f_11677_, 1.4F, 0.6F);
            groundCrack(level, onGround(bodyPoint(-0.2, 0, 1.4)), 1.0);
        }
    }

    // ---------- thunder — dash in, two charged swings, then a ground strike ----------

    private void thunder(ServerLevel level, @Nullable LivingEntity target, int t) {
        // As in swingClaw, next is the upcoming hit tick (18, 28, then 44). Tracking pauses during
        // the dash and in the last three ticks before each hit.
        int next = t <= THUNDER_HITS[1] ? (t <= THUNDER_HITS[0] ? THUNDER_HITS[0] : THUNDER_HITS[1]) : THUNDER_GROUND;
        if (t < THUNDER_FUSE || (t > THUNDER_HITS[0] && t < next - 3)) {
            faceFoe(target);
        }
        if (t < THUNDER_FUSE && t % 4 == 0) {
            // Sparks and a rising whoosh fire at ticks 0, 4, 8 and 12, with pitch climbing from
            // 1.0 to 1.24.
            float pitch = 1 + t * 0.02F;
            m_5496_(SoundEvents.f_12317_, 1.0F, pitch);
            Vec3 hand = bodyPoint(-0.9, 1.6, 0.8);
            level.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                    8, 0.8, 0.8, 0.8, 0.15);
        }
        if (t == THUNDER_FUSE) {
            aimDash(target);
            faceNow(this.dashDirection);
        }
        if (t >= THUNDER_FUSE && t <= THUNDER_HITS[0]) {
            // Dash speed is (distance − 2.4) / 4, clamped to 0..0.7, so the boss stops short of a
            // foe already in reach.
            double gap = target == null ? 2 : m_20270_(target) - 2.4;
            stepForward(Mth.m_14008_(gap / 4.0, 0, 0.7));
        } else if (t >= THUNDER_HITS[1] - 4 && t <= THUNDER_HITS[1]) {
            stepForward(0.22);
        } else {
            still();
        }
        for (int i = 0; i < THUNDER_HITS.length; i++) {
            if (t == THUNDER_HITS[i]) {
                strike(4.4, 70, 0.9F, 0.9, 0.15);
                sweepTrail(level, i == 0, 1.5, 4.2, 2.5);
                m_5496_(SoundEvents.f_12316_, 1.5F, 0.65F);
            }
        }
        if (t == THUNDER_HITS[1] + 8) {
            m_5496_(SoundEvents.f_11739_, 1.4F, 1.3F);
        }
        if (t == THUNDER_GROUND) {
            Vec3 at = onGround(bodyPoint(-0.2, 0, 3.4));
            strike(4, 35, 0.8F, 0.6, 0.3);
            swordImpact(level, at, 1.2);
            CyanLoongBolt.mark(this, at, 14, 2.6, 1.3F);
            chopTrail(level, 3.8);
        }
    }

    // ---------- arc — charge the sword, then a wide swing that sends out a wave ----------

    private void arc(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ARC_SWING - 4) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11736_, 1.8F, 0.7F);
        }
        // the charge: lightning crackles at the sword tip and marks fall around the boss
        if (t >= 4 && t < ARC_SWING - 4) {
            // The tip crackle runs every third tick from 6 to 39.
            Vec3 tip = bodyPoint(-1.2, 5.0, -1.2);
            if (t % 3 == 0) {
                DivineLightEntity.bolt(level, tip,
                        tip.m_82549_(randomDirection(-0.3).m_82490_(1.5 + this.f_19796_.m_188500_())),
                        LIGHTNING, 0.22F, 4);
                level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, 0.5, 0.6, 0.5, 0.15);
            }
            // Marks fall every sixth tick from 6 to 36, six in all, 3 to 7 blocks from the boss in
            // random directions.
            if (t % 6 == 0 && t <= ARC_SWING - 10) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                double d = 3 + this.f_19796_.m_188500_() * 4;
                Vec3 at = onGround(m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
                CyanLoongBolt.mark(this, at, 10, 1.4, 0.6F);
            }
            if (t % 10 == 0) {
                m_5496_(SoundEvents.f_12089_, 0.7F, 1.8F);
            }
        }
        if (t == ARC_SWING - 6) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
        }
        // the swing, and the wave it sends out
        if (t == ARC_SWING) {
            strike(5.5, 100, 1.5F, 1.4, 0.35);
            sweepTrail(level, true, 1.4, 5.4, 3.0);
            // The wave starts 0.8 blocks ahead on the ground and travels along the body yaw.
            CyanLoongWave.spawn(this, onGround(bodyPoint(0, 0, 0.8)), this.f_20883_, 0.85, 17.0, 1.8F);
            thunderFlash(level, onGround(bodyPoint(0, 0, 2.4)), 2.5, 4, false);
            m_5496_(SoundEvents.f_12090_, 2.0F, 1.1F);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        }
    }

    /** The same point moved down (or up) onto the ground near the boss's height. */
    private Vec3 onGround(Vec3 at) {
        // The search starts two blocks above the boss, not above the point, and goes 8 blocks
        // down. If nothing solid is found, the point sits at the boss's own height.
        return new Vec3(at.f_82479_, groundY(m_9236_(), at.f_82479_, at.f_82481_, m_20186_() + 2, 8, m_20186_()), at.f_82481_);
    }

    /**
     * The top of the first block with a collision shape at or below {@code fromY}, searching
     * {@code depth} blocks down; {@code otherwise} if there is none.
     */
    public static double groundY(Level level, double x, double z, double fromY, int depth, double otherwise) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        // The loop includes top - depth, so depth + 1 blocks are checked.
        for (int y = top; y >= top - depth; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            // Air is skipped quickly. Other blocks count only if their collision shape has volume,
            // so non-colliding blocks are passed through.
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_()) {
                // The result is the top of the shape: a full block at y gives y + 1, and a lower
                // shape gives less.
                return y + shape.m_83297_(Direction.Axis.Y);
            }
        }
        return otherwise;
    }
    
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }
    
    @Override
    protected float m_6121_() {
        return 1.3F;
    }
    
    @Override
    public float m_6100_() {
        // Random spread of ±0.04 around 0.85.
        return 0.85F + (this.f_19796_.m_188501_() - 0.5F) * 0.08F;
    }
    
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }
    
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11894_;
    }
    
    /**
     * Left empty, so nothing runs for this hook.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }
    
    @Override
    public int m_8100_() {
        return 280;
    }
    
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The charged flag is saved so a reloaded boss keeps its sword state.
        tag.m_128379_("Charged", isCharged());
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An absent key reads as false, so an entity saved without it loads uncharged. setCharged
        // also updates the synced value.
        setCharged(tag.m_128471_("Charged"));
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Only bolts and waves whose owner is this boss, within 64 blocks of its box, are
        // discarded.
        AABB around = m_20191_().m_82400_(64);
        level.m_6443_(CyanLoongBolt.class, around, b -> b.owner() == this).forEach(Entity::m_146870_);
        level.m_6443_(CyanLoongWave.class, around, w -> w.owner() == this).forEach(Entity::m_146870_);
    }
}
