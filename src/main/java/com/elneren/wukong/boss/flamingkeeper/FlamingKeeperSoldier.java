/*
 * Drives a hostile soldier that comes in two body kinds, chosen by a synced kind value, and runs a
 * small act state machine of IDLE, EMERGE and ATTACK. raise() builds a soldier, sets its kind and
 * target and starts it in EMERGE before adding it to the level. From then on the single
 * SoldierGoal calls fight() each tick. fight() either advances the running act, firing hits at
 * fixed act ticks, or picks movement from distance and an optionally cached arena. Each act change
 * bumps a synced serial so the animator can restart its clock through actAge().
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/* A soldier raised by the Flaming Keeper.
 *
 * Two body types:
 *  - WHITE = a strongman that walks up to its target and sweeps with a blade, hitting twice per swing.
 *  - BLACK = an archer that keeps its distance and looses ink arrows, leading the target.
 *
 * While an arena is near, soldiers stay inside its border. Damage from the boss's side never hurts them. */
public class FlamingKeeperSoldier extends Monster {

    /**
     * Kind values stored in DATA_KIND; isArcher() tests only for BLACK, so any other value behaves
     * as a strongman.
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    /**
     * Picked by m_6972_ through isArcher(), so the box changes whenever the kind does.
     */
    public static final EntityDimensions STRONGMAN_SIZE = EntityDimensions.m_20395_(1.1F, 2.8F);
    public static final EntityDimensions ARCHER_SIZE = EntityDimensions.m_20395_(0.7F, 2.1F);

    /**
     * Checked against horizontal distance minus half the victim's width: a victim 0.6 wide whose
     * feet are 3.6 away measures 3.3 and is hit.
     */
    public static final double BLADE_REACH = 3.4;

    // Act states.
    public static final int IDLE = 0;
    public static final int EMERGE = 1;   // rising out of the ground (~1.1s)
    public static final int ATTACK = 2;

    /**
     * Act lengths count fight() calls, and the hit ticks are compared with actTime before it is
     * incremented. The first slash hit therefore lands on the 12th call of a 26-call act and the
     * second on the 20th.
     */
    public static final int EMERGE_TICKS = 22;
    public static final int SLASH_TICKS = 26;
    public static final int SLASH_HIT_1 = 11;
    public static final int SLASH_HIT_2 = 19;
    public static final int DRAW_TICKS = 26;
    // Draw tick at which the archer releases its arrow.
    public static final int LOOSE_AT = 19;

    /**
     * Both synced ints; DATA_ACT is read by act(), and the serial below is what actually moves the
     * animation clock.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(FlamingKeeperSoldier.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ACT = SynchedEntityData.m_135353_(FlamingKeeperSoldier.class, EntityDataSerializers.f_135028_);
    // Bumped on EVERY act change. Client animation times from THIS (not the act value),
    // so a repeated act with the same id still restarts its pose.
    private static final EntityDataAccessor<Integer> DATA_SERIAL = SynchedEntityData.m_135353_(FlamingKeeperSoldier.class, EntityDataSerializers.f_135028_);

    /**
     * Remaining calls before the running act ends; counted down in fight().
     */
    private int actTicks;
    /**
     * Calls already spent in the running act; its value before the increment is the t that hit
     * ticks are matched against.
     */
    private int actTime;
    /**
     * Calls left before another attack may start; set only when an ATTACK ends and decremented at
     * the top of every fight() call.
     */
    private int cooldown;
    /**
     * Countdown that limits how often a new path is requested.
     */
    private int repath;
    @Nullable
    private FlamingKeeperArena realm;
    /**
     * Countdown of realm() calls between arena searches while no arena is cached.
     */
    private int nextRealmSearch;
    /**
     * Either 1 or -1; chooses which way a cornered archer circles.
     */
    private int strafeSide = 1;
    // The tick the current act began, to animate past states.
    private int actStart;

    public FlamingKeeperSoldier(EntityType<? extends FlamingKeeperSoldier> type, Level level) {
        super(type, level);
        // Experience reward.
        this.f_21364_ = 5;
        this.m_21530_();
        this.m_274367_(1.0F);
    }

    /**
     * The first two attributes set here are the ones setKind() later replaces with config values.
     * For soldiers made by raise(), these two base values therefore do not last.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 28.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 0.4D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22279_, 0.27D);
    }

    /** Raises a soldier at {@code at}, facing {@code target} and already hunting them. */
    public static FlamingKeeperSoldier raise(ServerLevel level, FlamingKeeperEntity keeper, int kind, Vec3 at, LivingEntity target) {
        // Kind is set before spawning so its size and config-based attributes are in place at
        // spawn.
        FlamingKeeperSoldier soldier = new FlamingKeeperSoldier(FlamingKeeperRegistry.SOLDIER.get(), level);
        soldier.setKind(kind);
        // Yaw comes from the horizontal offset between the spawn point and the target, converted
        // from radians to degrees and shifted by 90.
        float yaw = (float) (Mth.m_14136_(target.m_20189_() - at.f_82481_, target.m_20185_() - at.f_82479_) * (180D / Math.PI)) - 90.0F;
        soldier.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        soldier.m_5616_(yaw);
        soldier.m_5618_(yaw);
        ChapterBossEntity.enlist(soldier, keeper);
        soldier.m_6710_(target);
        // Starting in EMERGE makes the soldier refuse most damage during its first 22 fight()
        // calls, as m_6469_ shows, and also bumps the serial.
        soldier.setAct(EMERGE, EMERGE_TICKS);
        level.m_7967_(soldier);
        return soldier;
    }

    /**
     * Registers the three synced values with their defaults: strongman kind, idle act and serial
     * 0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_KIND, WHITE);
        this.f_19804_.m_135372_(DATA_ACT, IDLE);
        this.f_19804_.m_135372_(DATA_SERIAL, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Recording the current tick count here is what makes actAge() measure from the latest act
        // change.
        if (DATA_SERIAL.equals(key)) {
            this.actStart = this.f_19797_;
        }
        if (DATA_KIND.equals(key)) {
            this.m_6210_(); // bounding box must follow the body type for picking/aim
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Strongmen and archers use separate bounding boxes.
        return this.isArcher() ? ARCHER_SIZE : STRONGMAN_SIZE;
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public boolean isArcher() {
        return this.kind() == BLACK;
    }

    /**
     * The size refresh runs on both sides. The attribute writes run only when the level's f_46443_
     * flag is false, and they pick archer or soldier health by kind with damage shared by both.
     */
    public void setKind(int kind) {
        this.f_19804_.m_135381_(DATA_KIND, kind);
        this.m_6210_(); // archer and strongman have separate bounding boxes
        // Health and damage per body type come from the config.
        if (!this.m_9236_().f_46443_) {
            this.m_21051_(Attributes.f_22276_).m_22100_(kind == BLACK ? FlamingKeeperConfig.archerHealth() : FlamingKeeperConfig.soldierHealth());
            this.m_21051_(Attributes.f_22281_).m_22100_(FlamingKeeperConfig.soldierDamage());
            this.m_21153_(this.m_21233_());
        }
    }

    public int act() {
        return this.f_19804_.m_135370_(DATA_ACT);
    }

    /**
     * The serial is incremented even when the act value is unchanged, so going IDLE to IDLE or
     * ATTACK to ATTACK still restarts the pose. Counters reset so the next fight() call sees t =
     * 0.
     */
    private void setAct(int act, int ticks) {
        this.f_19804_.m_135381_(DATA_ACT, act);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actTicks = ticks;
        this.actTime = 0;
    }

    // In-act clock for the animator (ticks since the act began, plus partial).
    public float actAge(float partialTick) {
        // Clamped at zero so it never goes negative. For example, an act that began at tick 100,
        // read at tick 105 with partial 0.5, gives 5.5.
        return Math.max(0.0F, (this.f_19797_ - this.actStart) + partialTick);
    }

    /** Whether {@code entity} is a legitimate hostile for this soldier to strike. */
    public boolean isFoe(LivingEntity entity) {
        // Filter for slash(): rejects the soldier itself, anything for which isBossSide is true,
        // anything m_7307_ accepts, armor stands, and players for whom either m_7500_ or m_5833_
        // holds.
        return entity != this && entity.m_6084_() && entity.m_5789_()
                && !ChapterBossEntity.isBossSide(entity) && !this.m_7307_(entity) && !(entity instanceof ArmorStand)
                && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    /**
     * SoldierGoal at priority 1 does all movement and attacking. Targets come first from whoever
     * hurt the soldier, then from the nearest player.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoldierGoal());
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /**
     * Claims move, look and jump so no other movement goal runs alongside fight().
     */
    private class SoldierGoal extends Goal {

        SoldierGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        public boolean m_8036_() {
            LivingEntity target = FlamingKeeperSoldier.this.m_5448_();
            // Stays usable while any act runs even with no target, so a started emerge or swing
            // plays out to its end.
            return FlamingKeeperSoldier.this.act() != IDLE || (target != null && target.m_6084_());
        }

        public boolean m_183429_() {
            return true;
        }

        /**
         * Only ATTACK is cancelled on stop. An interrupted EMERGE keeps its act, and because
         * m_8036_ stays true for any non-idle act, it resumes when the goal restarts.
         */
        public void m_8041_() {
            FlamingKeeperSoldier.this.m_21573_().m_26573_();
            if (FlamingKeeperSoldier.this.act() == ATTACK) {
                FlamingKeeperSoldier.this.setAct(IDLE, 0);
            }
        }

        public void m_8037_() {
            FlamingKeeperSoldier.this.fight();
        }
    }

    /**
     * While an act runs, fight() only advances it and returns. Otherwise it steers by distance
     * band: archers back off under 7, close in beyond 15 and shoot between. Strongmen chase beyond
     * 2.8 and swing inside it.
     */
    private void fight() {
        LivingEntity target = this.m_5448_();
        this.cooldown = Math.max(0, this.cooldown - 1);

        int act = this.act();
        if (act != IDLE) {
            // Post-increment: t is 0 on the first call after setAct().
            int t = this.actTime++;
            if (target != null && act == ATTACK) {
                this.m_21563_().m_24960_(target, 40.0F, 40.0F);
                this.faceTowards(target.m_20182_());
            }
            if (act == EMERGE) {
                this.m_21573_().m_26573_();
                // Erupt: a ground splash plus ink (archer) or milk (strongman).
                if (t == 2 && this.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(FlamingKeeperEffect.SPLASH, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 30, 0.4, 0.1, 0.4, 0.25);
                    level.m_8767_(this.isArcher() ? FlamingKeeperEffect.INK : FlamingKeeperEffect.MILK, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 24, 0.35, 0.9, 0.35, 0.0);
                }
            } else if (act == ATTACK) {
                this.m_21573_().m_26573_();
                if (this.isArcher()) {
                    if (t == LOOSE_AT && target != null) {
                        this.loose(target);
                    }
                } else if (t == SLASH_HIT_1 || t == SLASH_HIT_2) {
                    this.slash();
                }
            }
            // The act ends after exactly its tick count in calls: EMERGE_TICKS 22 means 22 calls.
            // Only an ending ATTACK sets a cooldown, archers from a base of 30 and strongmen from
            // 18, each plus a random extra.
            if (--this.actTicks <= 0) {
                this.setAct(IDLE, 0);
                if (act == ATTACK) {
                    this.cooldown = this.isArcher() ? 30 + this.f_19796_.m_188503_(24) : 18 + this.f_19796_.m_188503_(14);
                }
            }
            // No movement decisions while an act runs; navigation was already stopped above for
            // EMERGE and ATTACK.
            return;
        }

        if (target == null || !target.m_6084_()) {
            return;
        }

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = this.m_20270_(target);
        FlamingKeeperArena realm = this.realm();

        // Arena border: soldiers outside it walk back to the inside margin before doing
        // anything else.
        if (realm != null && !realm.contains(this.m_20182_(), -0.5)) {
            if (--this.repath <= 0 || this.m_21573_().m_26571_()) {
                this.repath = 10;
                Vec3 back = realm.clampInside(this.m_20182_(), 3.0);
                this.m_21573_().m_26519_(back.f_82479_, back.f_82480_, back.f_82481_, 1.2);
            }
            return;
        }

        if (this.isArcher()) {
            if (distance < 7.0) {
                // Too close: back off away from the target.
                Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                if (away.m_82556_() < 1.0e-4) {
                    away = new Vec3(1.0, 0.0, 0.0);
                }
                // Retreat point lies 5 blocks straight away from the target.
                Vec3 to = this.m_20182_().m_82549_(away.m_82541_().m_82490_(5.0));
                if (realm != null) {
                    to = realm.clampInside(to, 1.5);
                    // Cornered against the border: shoot if ready, otherwise circle-strafe.
                    if (to.m_82557_(this.m_20182_()) < 4.0) {
                        if (this.cooldown == 0 && this.m_142582_(target)) {
                            this.m_21573_().m_26573_();
                            this.setAct(ATTACK, DRAW_TICKS);
                            this.m_5496_(SoundEvents.f_11842_, 0.8F, 0.6F);
                            return;
                        }
                        // Radial is measured from the arena entity's own position, with the same
                        // zero-length fallback as above.
                        Vec3 radial = new Vec3(this.m_20185_() - realm.m_20185_(), 0.0, this.m_20189_() - realm.m_20189_());
                        if (radial.m_82556_() < 1.0e-4) {
                            radial = new Vec3(1.0, 0.0, 0.0);
                        }
                        radial = radial.m_82541_();
                        // A 1-in-60 chance per call flips the circling direction so the strafe
                        // does not run one way forever.
                        if (this.f_19796_.m_188503_(60) == 0) {
                            this.strafeSide = -this.strafeSide;
                        }
                        // Steps 4 along the tangent (-z, x) and 1 inward. A soldier at arena
                        // offset (10, 0) with side 1 heads for offset (9, 4) before clamping.
                        to = realm.clampInside(this.m_20182_().m_82549_(new Vec3(-radial.f_82481_, 0.0, radial.f_82479_).m_82490_(4.0 * this.strafeSide)).m_82546_(radial.m_82490_(1.0)), 1.5);
                    }
                }
                if (--this.repath <= 0 || this.m_21573_().m_26571_()) {
                    this.repath = 10;
                    this.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.15);
                }
            } else if (distance > 15.0) {
                // Too far to loose an arrow: close in.
                if (--this.repath <= 0 || this.m_21573_().m_26571_()) {
                    this.repath = 10;
                    this.m_21573_().m_5624_(target, 1.0);
                }
            } else {
                // In range: hold position and draw once the target is in sight.
                this.m_21573_().m_26573_();
                // Line of sight is checked here and in the cornered branch before drawing; the
                // arrow itself fires later at LOOSE_AT.
                if (this.cooldown == 0 && this.m_142582_(target)) {
                    this.setAct(ATTACK, DRAW_TICKS);
                    this.m_5496_(SoundEvents.f_11842_, 0.8F, 0.6F);
                }
            }
        } else if (distance > 2.8) {
            if (--this.repath <= 0 || this.m_21573_().m_26571_()) {
                this.repath = 8;
                this.m_21573_().m_5624_(target, distance > 6.0 ? 1.25 : 1.0);
            }
        } else {
            this.m_21573_().m_26573_();
            if (this.cooldown == 0) {
                this.setAct(ATTACK, SLASH_TICKS);
            }
        }
    }

    @Nullable
    private FlamingKeeperArena realm() {
        // A cached arena is dropped once either check fails. A new one is looked up only every 40
        // calls of this method, which fight() makes only while idle with a live target.
        if (this.realm != null && (!this.realm.m_6084_() || !this.realm.isLive())) {
            this.realm = null;
        }
        if (this.realm == null && --this.nextRealmSearch <= 0) {
            this.nextRealmSearch = 40;
            this.realm = FlamingKeeperArena.near(this.m_9236_(), this.m_20182_());
        }
        return this.realm;
    }

    /**
     * Writes the same yaw to three rotation fields so none lags behind the target during an
     * attack.
     */
    private void faceTowards(Vec3 at) {
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * (180D / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Blade sweep: hits foes in a frontal arc within reach, with milk particles toward the blade. */
    private void slash() {
        Vec3 facing = Vec3.m_82498_(0.0F, this.m_146908_());
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        DamageSource source = this.m_269291_().m_269333_(this);
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(3.9, 1.0, 3.9), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            // Arc test: the dot product with facing must be at least 0.35, roughly 69 degrees
            // either side of forward. Victims closer than about 0.55 horizontally skip the arc
            // test and are hit from any side.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > BLADE_REACH || (flat.m_82556_() > 0.3 && facing.m_82526_(flat.m_82541_()) < 0.35)) {
                continue;
            }
            // Let the second hit of the same swing land through the victim's hurt cooldown.
            if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
                victim.f_19802_ = 0;
            }
            // Knockback and the arena build call run only if the damage call reports success.
            if (victim.m_6469_(source, damage)) {
                victim.m_147240_(0.3, -flat.m_82541_().f_82479_, -flat.m_82541_().f_82481_);
                FlamingKeeperArena.build(this.m_9236_(), victim, 2, 40.0F);
            }
        }
        if (this.m_9236_() instanceof ServerLevel level) {
            // Effects are placed 2 blocks ahead of the facing and 1 up, near where the blade
            // sweeps.
            Vec3 at = this.m_20182_().m_82549_(facing.m_82490_(2.0)).m_82520_(0.0, 1.0, 0.0);
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(FlamingKeeperEffect.MILK, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.9, 0.3, 0.9, 0.0);
            level.m_8767_(FlamingKeeperEffect.SPLASH, at.f_82479_, this.m_20186_() + 0.1, at.f_82481_, 10, 0.6, 0.05, 0.6, 0.25);
        }
        this.m_5496_(SoundEvents.f_12317_, 1.1F, 0.6F + this.f_19796_.m_188501_() * 0.15F);
    }

    /** Looses an ink arrow aimed at the target's lead point, lifted to make up for drop. */
    private void loose(LivingEntity target) {
        // Released 1.45 up and 0.6 forward along the yaw, aiming at 60% of the target's height.
        Vec3 from = this.m_20182_().m_82520_(0.0, 1.45, 0.0).m_82549_(Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(0.6));
        Vec3 at = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0);
        double speed = 1.5;
        // Estimated flight time in ticks, used to lead the target and to lift the aim.
        double ticks = at.m_82554_(from) / speed;
        // Leads by only 0.6 of the estimated flight time, using horizontal velocity alone: 8 ticks
        // shifts the aim by 4.8 times the target's velocity.
        Vec3 lead = target.m_20184_().m_82542_(1.0, 0.0, 1.0).m_82490_(ticks * 0.6);
        Vec3 aim = at.m_82549_(lead).m_82546_(from);
        // Lift grows with the square of flight time: 8 ticks adds 0.384 upward before the aim is
        // normalised to speed.
        aim = aim.m_82520_(0.0, 0.006 * ticks * ticks, 0.0);
        // Arrow damage is 0.9 of the soldier's current damage attribute.
        FlamingKeeperShot.inkArrow(this.m_9236_(), this, from, aim.m_82541_().m_82490_(speed), (float) this.m_21133_(Attributes.f_22281_) * 0.9F);
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 0.7F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268612_)) {
            return false;
        }
        if (this.act() == EMERGE && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false; // while emerging, only damage that bypasses invulnerability lands
        }
        // Nothing on the boss's side can hurt a soldier.
        if (ChapterBossEntity.isBossSide(source.m_7639_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_6153_() {
        this.f_20919_++;
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
            if (this.f_20919_ % 2 == 0) {
                level.m_8767_(this.isArcher() ? FlamingKeeperEffect.INK : FlamingKeeperEffect.MILK, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 10, 0.3, 0.6, 0.3, 0.0);
                level.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20227_(0.4), this.m_20189_(), 3, 0.25, 0.4, 0.25, 0.02);
            }
        }
        if (this.f_20919_ >= 14 && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // No fall damage.
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    // No ambient sound.
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12381_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12441_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Kind", this.kind());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Writes the kind directly instead of calling setKind(), so the config-based health and
        // damage assignment in setKind() is not rerun here.
        this.f_19804_.m_135381_(DATA_KIND, tag.m_128451_("Kind"));
    }
}
