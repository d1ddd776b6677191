/*
 * Runs one boss of a two-member pair on the server. Each tick, whileActing plays the current
 * action by its elapsed tick t, and finishAction chains the next action, rests, or hides him and
 * calls the partner in. chooseMove, exitMove and regularMove pick attacks by weighted chance from
 * the gap to the foe, while callIn, assist, partnerFell and clubbedByPartner let the partner drive
 * him. Beams, wisps, spit, motes and the orb are separate entities: some are held in fields, and
 * all are found by owner in cleanUp. Many boolean flags are set when an action starts and read
 * when it ends, so each exit path must clear the ones it consumes.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The leader of the Cloudy Mist pair: light beams from points on his body, a
 * sweep, gathered wisps, a spit, staff blows and a blinding flash. He takes
 * turns with the Misty and, when one of them is low, charges a thrown orb
 * together with her.
 */
public class CloudyMistEntity extends CloudyMistPairEntity {

    public static final float WIDTH = 1.4f;
    public static final float HEIGHT = 3.3f;

    // --- actions ---
    public static final int APPEAR = 2;
    public static final int SWEEP_BEAM = 5;
    public static final int THREE_BEAMS = 6;
    public static final int COUNT_BEAMS = 7;
    public static final int SCATTER = 8;
    public static final int SPIT = 9;
    public static final int STAFF_COMBO = 10;
    public static final int HEAVY = 11;
    public static final int FLASH_PLANT = 12;
    public static final int FLASH = 13;
    public static final int HURL_CHARGE = 14;
    public static final int HURL_THROW = 15;
    public static final int POUNCE = 16;
    public static final int POUNCE_AIR = 17;
    public static final int POUNCE_LAND = 18;
    public static final int KNOCKED_DOWN = 19;
    public static final int TAUNT = 20;
    public static final int ACTION_COUNT = 21;

    /**
     * Ticks per action, indexed by action id. Ids that are never assigned, such as 0, stay at
     * zero; actions 1, 3 and 4 are set by number.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[1] = 60;
        LENGTH[APPEAR] = 16;
        LENGTH[3] = 16;
        // Action 4 runs tickLurk for up to 100 000 ticks. Once isHidden() holds, callIn starts
        // APPEAR over it, and assist starts its own action the same way.
        LENGTH[4] = 100_000;
        // sweep: up to three sweeps
        LENGTH[SWEEP_BEAM] = 16 + 42 + 18 + 24 + 18 + 24 + 4;
        LENGTH[THREE_BEAMS] = 60;
        LENGTH[COUNT_BEAMS] = 46;
        LENGTH[SCATTER] = 60;
        LENGTH[SPIT] = 40;
        LENGTH[STAFF_COMBO] = 56;
        LENGTH[HEAVY] = 40;
        LENGTH[FLASH_PLANT] = 44;
        LENGTH[FLASH] = 12;
        LENGTH[HURL_CHARGE] = 22;
        LENGTH[HURL_THROW] = 14;
        LENGTH[POUNCE] = 10;
        LENGTH[POUNCE_AIR] = 14;
        LENGTH[POUNCE_LAND] = 16;
        LENGTH[KNOCKED_DOWN] = 44;
        LENGTH[TAUNT] = 40;
    }

    public static final int[] MOVES = { SWEEP_BEAM, THREE_BEAMS, SCATTER, SPIT,
            STAFF_COMBO, HEAVY, FLASH_PLANT, POUNCE, COUNT_BEAMS };
    /**
     * Start tick of each pass: 18, 64 and 110. Each is 46 ticks (26 swinging plus 20 between)
     * after the one before.
     */
    public static final int[] SWEEP_ON = { 18, 18 + 26 + 20, 18 + 2 * (26 + 20) };
    public static final int SWEEP_TICKS = 26;
    /**
     * When there are two sweeps the action is cut at tick 98, nine ticks after the second pass
     * ends at 89.
     */
    public static final int SWEEP_END_TWO = 98;
    /**
     * Each pass swings from −55° to +55° about the aim direction, 110° in all.
     */
    public static final double SWEEP_HALF_ANGLE = 55.0;
    public static final int HUNCH_END = 16;
    public static final int LURCH = 20;
    /**
     * Aim lines appear THREE_LOCK ticks before each shot, at 17, 28 and 39. The beams burn for
     * THREE_BURN ticks, at 24–31, 35–42 and 46–53, all inside the 60-tick action.
     */
    public static final int[] THREE_FIRE = { 24, 35, 46 };
    public static final int THREE_LOCK = 7; // aim line before each beam...
    public static final int THREE_BURN = 8; // ...then the beam itself
    /**
     * Aim lines appear at 6, 16 and 26, and the beams burn at 12–19, 22–29 and 32–39, inside the
     * 46-tick action.
     */
    public static final int[] COUNT_FIRE = { 12, 22, 32 };
    public static final int COUNT_LOCK = 6;
    public static final int COUNT_BURN = 8;
    public static final int WISPS = 8;
    public static final int SCATTER_LAUNCH = 26;
    public static final int SPIT_AT = 16;
    public static final int STAFF_HIT_1 = 13;
    public static final int STAFF_HIT_2 = 30;
    /**
     * This matches STAFF_HIT_2, so the Misty is called on the backhand's tick, after the swing in
     * staffCombo's order.
     */
    public static final int MOUNTAIN_CALL = 30; // the Misty is called in
    public static final int HEAVY_HIT = 16;
    public static final int HEAVY_CALL = 18;
    public static final int MOTES = 4;
    public static final int MOTE_FLASH = 30;
    public static final int PLANT_AT = 10;
    /**
     * Used both as the half-size of the search box around the light and as the distance limit in
     * blindedBy.
     */
    public static final double FLASH_RANGE = 12.0;
    public static final double FLASH_CLOSE = 4.0; // inside this, the flash
                                                  // blinds whichever way you
                                                  // face
    public static final double FLASH_RADIUS = 7.0;
    /**
     * Ticks of blindness; FLASH_STUN gives 30 ticks of the second effect at amplifier 3.
     */
    public static final int FLASH_BLIND = 70;
    public static final int FLASH_STUN = 30;
    public static final int HURL_RELEASE = 4;
    /**
     * The doubles charge lasts 200 ticks, against LENGTH[HURL_CHARGE] of 22 for the charge that
     * follows a flash.
     */
    public static final int DOUBLES_CHARGE = 200;
    public static final int GET_UP = 30;
    /**
     * Sent through m_7605_ in flash and matched in m_7822_ on the client.
     */
    public static final byte FLASH_EVENT = 103;

    public static final int LIGHT = 0xDDEBFF;
    public static final int LIGHT_BLUE = 0x9CC8FF;
    public static final DustParticleOptions GHOST_FIRE =
            new DustParticleOptions(new Vector3f(0.86f, 0.93f, 1.0f), 1.3f);

    // fractions of his attack damage
    private static final float BEAM_SWEEP = 0.75f;
    private static final float BEAM_THREE = 0.70f;
    private static final float BEAM_COUNT = 0.60f;
    private static final float WISP = 0.40f;
    private static final float SPIT_HIT = 0.80f;
    private static final float STAFF_SWEEP = 0.90f;
    private static final float STAFF_BACKHAND = 1.00f;
    private static final float HEAVY_STRENGTH = 1.15f;
    private static final float POUNCE_STRENGTH = 0.90f;

    /** Time and place of the last flash seen on the client. */
    public static volatile long clientFlashTime = Long.MIN_VALUE / 2;
    /**
     * Set together with clientFlashTime in m_7822_. clientFlashTime starts at half of
     * Long.MIN_VALUE, so a current time minus it still fits in a long.
     */
    public static volatile Vec3 clientFlashAt = Vec3.f_82478_;

    /**
     * Set by flash() once the Misty has been called in; it is saved and loaded.
     */
    private boolean pairStarted;
    /**
     * Set just before the opening FLASH_PLANT. After that, checkPhases retries the flash on every
     * call until pairStarted is set.
     */
    private boolean flashDone;
    private boolean exitAfter;   // doing a flourish, then leaving
    private boolean mountain;    // the Misty joins the staff combo
    private boolean flowers;     // scatter first, then the heavy blow
    private boolean heavyAfter;  // scatter -> the heavy blow
    private boolean heavySlam;   // the heavy blow calls the Misty in
    private boolean fireChain;   // fire-foot chain with the Misty
    private boolean answering;   // the Misty called us for backup
    private boolean doublesCharging;
    private int doublesUsed;
    /**
     * 400 ticks before the first doubles; after each use it is set to 1200.
     */
    private int doublesCooldown = 400; // twenty seconds of earning it
    private int flashCooldown;
    /**
     * A move that chooseMove starts before anything else; −1 means none.
     */
    private int forcedMove = -1;
    /**
     * Makes the next checkPhases start TAUNT.
     */
    private boolean tauntPending;
    /**
     * Either 2 or 3, chosen in startMove or clamped in startSweeps, and read on every tick of
     * sweepBeam.
     */
    private int sweeps = 2;

    /**
     * Shared by sweepBeam and threeBeams; discardBeams clears it at the end of every action.
     */
    @Nullable private CloudyMistBeamEntity beam;
    @Nullable private CloudyMistBeamEntity aimLine;
    /**
     * Held from CloudyMistOrbEntity.gather until release in hurlThrow, or removal at the end of
     * HURL_THROW.
     */
    @Nullable private CloudyMistOrbEntity orb;

    /**
     * Unit flat vector, fixed at the start of each sweep pass, that sweepEnd rotates.
     */
    private Vec3 sweepDir = Vec3.f_82478_;
    private double sweepReach = 12.0;
    /**
     * Where the current aim line points. A new lock can move it while an earlier beam still burns.
     */
    private Vec3 lockAt = Vec3.f_82478_;
    /**
     * Copied from lockAt at each shot, so a later lock does not shift a beam that is already
     * burning.
     */
    private Vec3 burnAt = Vec3.f_82478_;
    /**
     * The ground point picked at tick PLANT_AT of FLASH_PLANT. The FLASH particles and flash() use
     * it.
     */
    private Vec3 flashSpot = Vec3.f_82478_;
    private int soloLines;

    public final Vec3[] drawnPoints = new Vec3[4];
    public int drawnAt = -100;

    public CloudyMistEntity(EntityType<? extends CloudyMistEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 403.0)
                .m_22268_(Attributes.f_22281_, 19.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.24);
    }

    @Override protected double configuredHealth() { return CloudyMistConfig.health(); }
    @Override protected double configuredDamage() { return CloudyMistConfig.damage(); }

    @Override protected double keepDistance() { return 6.0; }
    @Override protected double walkSpeed() { return 0.9; }
    @Override protected double runSpeed() { return 1.25; }

    @Nullable
    public CloudyMistMistyEntity misty() {
        // Null when partner() is absent or is some other type, so every caller checks for null.
        return partner() instanceof CloudyMistMistyEntity m ? m : null;
    }

    public boolean pairStarted() {
        return pairStarted;
    }

    /**
     * Called from m_8119_ while pairSet is false.
     */
    public void setUpPair(ServerLevel level) {
        // Set first, so every exit path, including the alone ones, stops m_8119_ from calling this
        // again.
        this.pairSet = true;

        if (!CloudyMistConfig.withMisty()) {
            setAlone(true);
            return;
        }
        CloudyMistMistyEntity partner = CloudyMistRegistry.MISTY.get().m_20615_(level);
        // If the partner cannot be created he fights alone.
        if (partner == null) {
            setAlone(true);
            return;
        }
        // The partner's spot is bodyPoint(−2.8, 0, −0.6) dropped to the ground. If no ground is
        // found, or m_45756_ rejects the partner's box there, his own position is used instead.
        Vec3 where = bodyPoint(-2.8, 0.0, -0.6);
        Vec3 ground = groundAt(where, m_20186_());
        if (ground == null
                || !level.m_45756_(partner,
                partner.m_6095_().m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_))) {
            ground = m_20182_();
        }
        // The partner takes his yaw for its body and head fields too, so it faces the same way at
        // once.
        partner.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, m_146908_(), 0.0f);
        partner.f_20883_ = m_146908_();
        partner.f_20885_ = m_146908_();
        pairWith(partner);
        partner.m_6710_(m_5448_());
        level.m_7967_(partner);

        // Both intros run together. Action 1 lasts 60 ticks, and its finishAction then forces
        // SWEEP_BEAM.
        start(1, LENGTH[1]);
        partner.beginIntro();
    }

    /** Links a Misty that is already in the world (used when testing). */
    public void pairForTests(CloudyMistMistyEntity misty) {
        pairWith(misty);
    }

    /** Skips to the paired phase with the turn machinery running (for tests). */
    public void startPairForTests() {
        // Setting both flags keeps checkPhases from starting the opening flash.
        pairStarted = true;
        flashDone = true;
        beginTurn();
    }

    // ---------------------------------------------------------------- a call

    @Override
    public boolean callIn(int mode) {
        if (!m_6084_() || f_20919_ > 0) return false;
        // If he is already out and not in action 3, nothing new starts; the result is whether
        // isOnStage() holds.
        if (!isHidden() && getAction() != 3) {
            return isOnStage();
        }
        // Come out at a spot some distance from the foe, on our side of it.
        LivingEntity foe = m_5448_();
        if (foe != null) {
            Vec3 from = new Vec3(m_20185_() - foe.m_20185_(), 0.0, m_20189_() - foe.m_20189_());
            // This is the unit flat direction from the foe to him. If he stands within about 0.03
            // blocks of the foe (length squared under 0.001), a random flat direction is used
            // instead.
            Vec3 along = from.m_82556_() < 0.001 ? randomFlat() : from.m_82541_();
            Vec3 spot = standingSpotNear(foe.m_20182_(), along, 6.0, 8.0);
            // When standingSpotNear finds nothing he appears where he is, still turned toward the
            // foe.
            if (spot != null) m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            faceFoe(foe);
        }
        comeOut();
        start(APPEAR, LENGTH[APPEAR]);
        beginTurn();
        // Each pair flag from an earlier turn is cleared, so finishAction of the coming moves
        // cannot take a stale branch.
        exitAfter = false;
        backToHiding = false;
        answering = false;
        fireChain = false;
        mountain = false;
        flowers = false;
        heavyAfter = false;
        heavySlam = false;
        doublesCharging = false;
        // Makes the first move after appearing a sweep.
        forcedMove = SWEEP_BEAM;
        // Only mode 0 speaks a line; partnerFell uses mode 4, which stays silent.
        if (mode == 0) {
            say(f_19796_.m_188499_() ? "message.wukong.cloudy_mist.blind_eyes"
                    : "message.wukong.cloudy_mist.laugh_head_off");
        }
        m_5496_(SoundEvents.f_12054_, 1.4f, 0.9f);
        return true;
    }

    /** The Misty asks for backup; the request ids are hers. */
    @Override
    public boolean assist(int request) {
        if (!m_6084_() || f_20919_ > 0 || !isReady()) return false;
        // Request 15 is the doubles and also needs doublesReady(); other ids go on to the switch.
        if (request == 15 && !doublesReady()) return false;
        boolean wasHidden = isHidden();
        LivingEntity foe = m_5448_();
        // Only a hidden boss with a foe is moved: 8–10 out for the doubles, 6–8 for the rest. On
        // stage he stays where he is.
        if (wasHidden && foe != null) {
            // Join her near the foe, a little further out for the doubles.
            Vec3 spot = request == 15
                    ? spotBesidePartner(foe, 8.0, 10.0)
                    : spotBesidePartner(foe, 6.0, 8.0);
            if (spot != null) m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        }
        faceFoe(foe);
        switch (request) {
            // COUNT_BEAMS returns him to hiding only if he came from hiding.
            case 10 -> {
                begin(COUNT_BEAMS, wasHidden);
                backToHiding = wasHidden;
                return true;
            }
            // heavyAfter is cleared and begin bypasses startMove, so no heavy blow follows.
            // SCATTER then ends through the fireChain branch of finishAction.
            case 11 -> {
                fireChain = true;
                heavyAfter = false;
                begin(SCATTER, wasHidden);
                backToHiding = true;
                return true;
            }
            // At the end of THREE_BEAMS, answering makes finishAction hide him and call the Misty
            // back with mode 5.
            case 14 -> {
                answering = true;
                begin(THREE_BEAMS, wasHidden);
                backToHiding = true;
                return true;
            }
            // This does the same bookkeeping as startDoubles but does not call her in, because she
            // made the request.
            case 15 -> {
                say(f_19796_.m_188499_() ? "message.wukong.cloudy_mist.teamwork"
                        : "message.wukong.cloudy_mist.trick");
                doublesUsed++;
                doublesCooldown = 20 * 60;
                doublesCharging = true;
                if (wasHidden) {
                    startFromHiding(HURL_CHARGE, DOUBLES_CHARGE);
                } else {
                    start(HURL_CHARGE, DOUBLES_CHARGE);
                }
                backToHiding = wasHidden;
                return true;
            }
            // An unknown id is refused, though a hidden boss may already have been moved beside
            // her and turned.
            default -> {
                return false;
            }
        }
    }

    private void begin(int action, boolean fromHiding) {
        if (fromHiding) {
            startFromHiding(action, LENGTH[action]);
        } else {
            start(action, LENGTH[action]);
        }
    }

    // --------------------------------------------------------- reads the Misty

    @Override
    protected void partnerFell(CloudyMistPairEntity partner) {
        // Every pair flag is cleared, and tauntPending makes the next checkPhases start TAUNT.
        setAlone(true);
        backToHiding = false;
        exitAfter = false;
        mountain = false;
        flowers = false;
        heavySlam = false;
        fireChain = false;
        answering = false;
        tauntPending = true;
        // A charge in progress is cut short.
        if (getAction() == HURL_CHARGE) {
            // Lowers actionTicks to at most 2; for example, 150 becomes 2.
            actionTicks = Math.min(actionTicks, 2);
        }
        // A hidden boss calls himself in with the silent mode 4 to finish the fight on stage.
        if (isHidden() || getAction() == 3) {
            callIn(4);
        }
    }

    @Override
    protected String lastWordsKey() { return "message.wukong.cloudy_mist.miss_blind"; }

    @Override
    protected String victoryKey() { return "message.wukong.cloudy_mist.quiet"; }

    // --------------------------------------------------------- what the Misty felt

    /** One of our own attacks caught the Misty. */
    void hitPartner(CloudyMistMistyEntity misty, float fraction) {
        // Damage is the attack attribute times the fraction. With the builder's 19.0, a sweep beam
        // at 0.75 deals 14.25.
        misty.struckByPartner(this, (float) m_21133_(Attributes.f_22281_) * fraction);
    }

    /** The Misty's blow caught us; it knocks us down unless we are casting. */
    void clubbedByPartner(CloudyMistMistyEntity misty, float damage) {
        if (!isOnStage() || isUntouchableAction(getAction())) {
            return;
        }
        int action = getAction();
        // The four actions of the flash-and-orb chain count as casting.
        boolean casting = action == FLASH_PLANT || action == FLASH
                || action == HURL_CHARGE || action == HURL_THROW;
        // The blow goes through m_6469_ in every case past the guard. He drops into KNOCKED_DOWN
        // only when that call returns true, m_6084_ still holds and he is not casting.
        if (m_6469_(misty.blowSource(), damage) && m_6084_() && !casting) {
            // His beams are removed, m_20242_(false) is applied, and exitAfter is cleared, so
            // getting up does not hand the turn over.
            discardBeams();
            m_20242_(false);
            exitAfter = false;
            start(KNOCKED_DOWN, LENGTH[KNOCKED_DOWN]);
        }
    }

    /** The Misty finished her part of the doubles: cut the charge short. */
    void doublesComboDone() {
        // A charge that follows a flash is not cut here.
        if (getAction() == HURL_CHARGE && doublesCharging) {
            actionTicks = Math.min(actionTicks, 2);
        }
    }

    // --------------------------------------------------------------- the turn

    @Override
    protected void tickCooldowns() {
        super.tickCooldowns();
        // Both cooldowns drop by one per call and stop at zero.
        flashCooldown = Math.max(0, flashCooldown - 1);
        doublesCooldown = Math.max(0, doublesCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity foe) {
        // The taunt takes priority for one choice; the flag is cleared before the action starts.
        if (tauntPending) {
            tauntPending = false;
            faceFoe(foe);
            start(TAUNT, LENGTH[TAUNT]);
            return true;
        }
        CloudyMistMistyEntity partner = misty();
        // Before pairStarted, with the Misty present, the flash starts once crossed(0.75f, 1) is
        // true. Because flashDone then stays true, it is retried on every call until flash() sets
        // pairStarted.
        if (!pairStarted && partner != null && !isAlone()
                && (flashDone || crossed(0.75f, 1))) {
            flashDone = true;
            exitAfter = false;
            return startMove(FLASH_PLANT);
        }
        return false;
    }

    public boolean doublesReady() {
        CloudyMistMistyEntity partner = misty();
        // All conditions must hold, with at most two uses. The low-health test passes when either
        // boss is under 35% of its maximum; for a maximum of 403 that is below 141.05.
        return pairStarted && partner != null && !isAlone()
                && doublesUsed < 2 && doublesCooldown == 0
                && (m_21223_() < m_21233_() * 0.35f || partner.m_21223_() < partner.m_21233_() * 0.35f);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity foe, double gap) {
        // The forced move is taken once and cleared before startMove, so a refused start is not
        // retried.
        if (forcedMove >= 0) {
            int forced = forcedMove;
            forcedMove = -1;
            return startMove(forced);
        }
        CloudyMistMistyEntity partner = misty();
        boolean paired = partner != null && !isAlone();
        // The gap parameter is replaced by gapTo(foe).
        gap = gapTo(foe);
        boolean partnerReady = paired && partner.isHidden() && partner.isReady();

        // With the Misty hidden and free: the doubles when ready, otherwise a
        // closing move once the turn is over.
        if (partnerReady && pairStarted) {
            // The doubles come first. If startDoubles fails, for example because the Misty refuses
            // callIn(3), he falls through to the turn check.
            if (doublesReady() && startDoubles()) {
                return true;
            }
            if (turnOver()) {
                return exitMove(gap);
            }
        }

        // Now and then, a combo with the Misty.
        if (partnerReady && comboCooldown == 0 && f_19796_.m_188503_(3) == 0) {
            comboCooldown = 260;
            if (gap < 5.5 && f_19796_.m_188499_()) {
                mountain = true;
                return startMove(STAFF_COMBO);
            }
            if (gap > 2.5) {
                flowers = true;
                return startMove(SCATTER);
            }
        }
        // At most two lines, since soloLines++ == 0 picks the first line and later calls the
        // second.
        if (isAlone() && partnerId != null && soloLines < 2 && f_19796_.m_188503_(4) == 0) {
            say(soloLines++ == 0 ? "message.wukong.cloudy_mist.lost_in_fog"
                    : "message.wukong.cloudy_mist.hail_king");
        }
        return regularMove(gap);
    }

    /** The move that ends his turn; anything but the flash hands over to the Misty. */
    private boolean exitMove(double gap) {
        // Example with flashCooldown 0 and gap 10: FLASH_PLANT 3, THREE_BEAMS 2, SPIT 2, a total
        // of 7. There is no repeat filter here.
        List<int[]> option = new ArrayList<>();
        option(option, FLASH_PLANT, flashCooldown == 0 ? 3 : 0);
        option(option, THREE_BEAMS, 2);
        option(option, SPIT, gap < 14.0 ? 2 : 0);
        int move = pick(option, false);
        if (move < 0) {
            return regularMove(gap);
        }
        // Every exit except FLASH_PLANT sets exitAfter, so THREE_BEAMS and SPIT call leaveStage
        // when they end. The flash chain instead ends in HURL_THROW, which hides him while he is
        // paired.
        exitAfter = move != FLASH_PLANT;
        return startMove(move);
    }

    private boolean regularMove(double gap) {
        List<int[]> option = new ArrayList<>();
        // Three distance bands. At gap 10 the weights are SWEEP_BEAM 3, SCATTER 3, SPIT 3,
        // THREE_BEAMS 2 and POUNCE 2 (since 10 > 7), a total of 13, or 10 if the last move was one
        // of the threes.
        if (gap < 4.5) {
            option(option, STAFF_COMBO, 4);
            option(option, SPIT, 1);
            option(option, SCATTER, 1);
            option(option, SWEEP_BEAM, 1);
        } else if (gap < 13.0) {
            option(option, SWEEP_BEAM, 3);
            option(option, SCATTER, 3);
            option(option, SPIT, 3);
            option(option, THREE_BEAMS, 2);
            option(option, POUNCE, gap > 7.0 ? 2 : 0);
        } else {
            option(option, SCATTER, 2);
            option(option, SPIT, 1);
            option(option, SWEEP_BEAM, gap < 16.0 ? 1 : 0);
            option(option, POUNCE, gap < 18.0 ? 3 : 0);
        }
        // The flash is offered here only while he is alone, off cooldown, and either after the
        // opening flash or under 75% health.
        option(option, FLASH_PLANT, isAlone() && flashCooldown == 0
                && (flashDone || m_21223_() < m_21233_() * 0.75f) ? 1 : 0);
        int move = pick(option, true);
        return move >= 0 && startMove(move);
    }

    /**
     * Zero weights are kept here, and pick removes them.
     */
    private static void option(List<int[]> option, int action, int weight) {
        option.add(new int[]{action, weight});
    }

    /**
     * Weighted draw. For options {SWEEP 3, SCATTER 3, SPIT 3} and r = 4: 4−3 = 1 is not below
     * zero, then 1−3 = −2 is, so SCATTER is picked.
     */
    private int pick(List<int[]> option, boolean avoidRepeat) {
        if (avoidRepeat) option.removeIf(o -> o[0] == lastMove);
        option.removeIf(o -> o[1] <= 0);
        int total = 0;
        for (int[] o : option) total += o[1];
        // Returns −2 when nothing is left; callers test for a negative value.
        if (total == 0) return -2;
        int r = f_19796_.m_188503_(total);
        for (int[] o : option) {
            if ((r -= o[1]) < 0) return o[0];
        }
        return -2;
    }

    public boolean startMove(int id) {
        // Refused while another action runs or off the server level; nothing is changed in that
        // case.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity foe = m_5448_();
        // lastMove feeds pick's repeat filter.
        lastMove = id;
        faceFoe(foe);
        // The pass count is randomly 2 or 3; startSweeps overrides it afterwards.
        if (id == SWEEP_BEAM) sweeps = f_19796_.m_188499_() ? 3 : 2;
        if (id == SCATTER) {
            // While fireChain is set, the heavy-blow flags are left as they are.
            if (!fireChain) {
                heavySlam = flowers;
                // The heavy blow always follows a flowers combo. Otherwise it follows with a
                // three-in-five chance when the foe is within 9.
                heavyAfter = flowers || (foe != null && gapTo(foe) < 9.0
                        && f_19796_.m_188503_(5) < 3);
            }
        }
        start(id, LENGTH[id]);
        return true;
    }

    public boolean startExit(int id) {
        if (startMove(id)) {
            // startMove leaves exitAfter untouched, so it is written here for every id: true only
            // for THREE_BEAMS and SPIT.
            exitAfter = id == THREE_BEAMS || id == SPIT;
            return true;
        }
        return false;
    }

    public boolean startCombo(boolean viaMountain) {
        if (getAction() != 0) return false;
        mountain = viaMountain;
        flowers = !viaMountain;
        return startMove(viaMountain ? STAFF_COMBO : SCATTER);
    }

    public boolean startSweeps(int count) {
        if (startMove(SWEEP_BEAM)) {
            // The count is clamped to 2..3 over startMove's random choice; for example, 5 becomes
            // 3.
            sweeps = Mth.m_14045_(count, 2, 3);
            return true;
        }
        return false;
    }

    /** Calls the Misty in for the doubles and starts the long charge. */
    public boolean startDoubles() {
        CloudyMistMistyEntity partner = misty();
        // Every check must pass. The line below is spoken before the Misty's callIn(3) is asked.
        if (getAction() != 0 || partner == null || isAlone()
                || !partner.isHidden() || !partner.isReady()) {
            return false;
        }
        say(f_19796_.m_188499_() ? "message.wukong.cloudy_mist.teamwork"
                : "message.wukong.cloudy_mist.trick");
        if (!partner.callIn(3)) {
            return false;
        }
        // doublesUsed counts toward the limit of two in doublesReady, and the cooldown becomes
        // 1200 ticks.
        doublesUsed++;
        doublesCooldown = 20 * 60;
        doublesCharging = true;
        faceFoe(m_5448_());
        // DOUBLES_CHARGE is 200 ticks. doublesComboDone, or losing the Misty in hurlCharge, cuts
        // it short.
        start(HURL_CHARGE, DOUBLES_CHARGE);
        return true;
    }

    public boolean flashDone() {
        return flashDone;
    }

    public void doublesCooldownForTests(int ticks) {
        this.doublesCooldown = ticks;
    }

    private void breather() {
        exitAfter = false;
        // Rests 18 to 29 ticks, since m_188503_(12) gives 0 to 11.
        rest(18 + f_19796_.m_188503_(12));
    }

    // ------------------------------------------------------------------ moves

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity foe, int t) {
        switch (action) {
            case 1 -> {
                still();
                faceFoe(foe);
                // Action 1 speaks at tick 4 and puts out mist every fifth tick.
                if (t == 4) {
                    say("message.wukong.cloudy_mist.halt");
                    m_5496_(SoundEvents.f_11861_, 1.6f, 0.6f);
                }
                if (t % 5 == 0) mist(level, 0.3);
            }
            case APPEAR -> {
                still();
                faceFoe(foe);
                if (t % 2 == 0) {
                    // Particles come from half his height on even ticks while he appears.
                    Vec3 chest = m_20182_().m_82520_(0.0, m_20206_() * 0.5, 0.0);
                    level.m_8767_(ParticleTypes.f_123796_, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                            4, 0.9, 1.0, 0.9, -0.03);
                }
            }
            case 3 -> tickVanish(level, t);
            case 4 -> tickLurk(t);

            case SWEEP_BEAM -> sweepBeam(level, foe, t);
            case THREE_BEAMS -> {
                // The line is spoken only when answering the Misty or when this is his exit move.
                if (t == 2 && (answering || exitAfter)) {
                    say("message.wukong.cloudy_mist.eye_on_you");
                }
                // Light gathering at the two lower points before the volley.
                if (t < 16 && t % 2 == 0) {
                    for (int i : new int[]{1, 2}) {
                        Vec3 p = facePoint(i);
                        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
                                2, 0.25, 0.25, 0.25, -0.02);
                    }
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_11737_, 2.0f, 1.6f);
                }
                if (t == 18) {
                    m_5496_(SoundEvents.f_11862_, 1.4f, 1.3f);
                }
                // THREE_BEAMS and COUNT_BEAMS share threeBeams and differ only in timing and
                // strength.
                threeBeams(level, foe, t, THREE_FIRE, THREE_LOCK, THREE_BURN, BEAM_THREE);
            }
            case COUNT_BEAMS -> {
                if (t == 2) {
                    say("message.wukong.cloudy_mist.three_four_five");
                    m_5496_(SoundEvents.f_12549_, 1.4f, 0.7f);
                }
                threeBeams(level, foe, t, COUNT_FIRE, COUNT_LOCK, COUNT_BURN, BEAM_COUNT);
            }
            case SCATTER -> scatter(level, foe, t);
            case SPIT -> spit(level, foe, t);
            case STAFF_COMBO -> staffCombo(level, foe, t);
            case HEAVY -> heavy(level, foe, t);
            case FLASH_PLANT -> flashPlant(level, foe, t);
            case FLASH -> {
                still();
                if (t % 2 == 0) {
                    // Spread is 0.4 of FLASH_RADIUS, 2.8 blocks each way, around 1 block above the
                    // spot.
                    level.m_8767_(ParticleTypes.f_123810_, flashSpot.f_82479_, flashSpot.f_82480_ + 1.0,
                            flashSpot.f_82481_, 12, FLASH_RADIUS * 0.4, 1.0, FLASH_RADIUS * 0.4, 0.05);
                }
            }
            case HURL_CHARGE -> hurlCharge(level, foe, t);
            case HURL_THROW -> hurlThrow(level, foe, t);
            case POUNCE -> {
                still();
                faceFoe(foe);
                if (t == 3) m_5496_(SoundEvents.f_12232_, 1.4f, 0.7f);
            }
            case POUNCE_AIR -> {
                followArc(t);
                if (t % 2 == 0) mist(level, 0.3);
            }
            case POUNCE_LAND -> {
                still();
            }
            case KNOCKED_DOWN -> {
                still();
                if (t == 6) {
                    dustBurst(level, m_20182_(), 1.2);
                    m_5496_(SoundEvents.f_12599_, 1.0f, 0.6f);
                }
                // The line is spoken at tick 32 of the 44-tick knock-down.
                if (t == LENGTH[KNOCKED_DOWN] - 12) {
                    say("message.wukong.cloudy_mist.my_luck");
                }
            }
            case TAUNT -> {
                still();
                faceFoe(foe);
                if (t == 2) {
                    say("message.wukong.cloudy_mist.alone_suits");
                }
                // The laugh sound plays at ticks 8 and 20.
                if (t == 8 || t == 20) {
                    m_5496_(SoundEvents.f_12549_, 1.6f, 0.65f);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity foe) {
        // Runs first, so no beam or aim line outlives its action, whichever branch follows.
        discardBeams();
        switch (action) {
            // Action 1's end forces a sweep as the next choice.
            case 1 -> { forcedMove = SWEEP_BEAM; rest(4); }
            case APPEAR -> rest(2);
            case 3, 4 -> lurk();
            case THREE_BEAMS -> {
                // Answering hides him and gives the turn back with mode 5. Otherwise he hands over
                // through leaveStage or takes a breather.
                if (answering) {
                    answering = false;
                    vanish();
                    CloudyMistMistyEntity partner = misty();
                    if (partner != null && !isAlone()) partner.callIn(5);
                } else if (exitAfter) {
                    leaveStage();
                } else {
                    breather();
                }
            }
            case COUNT_BEAMS -> {
                CloudyMistMistyEntity partner = misty();
                // The Misty is told whenever she exists, even if he fights alone.
                if (partner != null) partner.countBeamsDone();
                if (backToHiding) {
                    vanish();
                } else {
                    rest(12);
                }
            }
            case SCATTER -> {
                // Branches are tested in order. In the fire chain the Misty was already called at
                // launch (tick 26), so he only hides.
                if (fireChain) {
                    fireChain = false;
                    vanish();
                } else if (backToHiding) {
                    vanish();
                } else if (heavyAfter) {
                    heavyAfter = false;
                    faceFoe(foe);
                    // HEAVY starts directly, not through startMove, so lastMove stays SCATTER and
                    // heavySlam carries into heavy.
                    start(HEAVY, LENGTH[HEAVY]);
                } else {
                    flowers = false;
                    breather();
                }
            }
            case SPIT -> {
                if (exitAfter) leaveStage();
                else breather();
            }
            case STAFF_COMBO -> {
                mountain = false;
                breather();
            }
            case HEAVY -> {
                flowers = false;
                heavySlam = false;
                breather();
            }
            case FLASH_PLANT -> {
                // The flash's effects fire on the tick FLASH starts, after start() has run.
                start(FLASH, LENGTH[FLASH]);
                flash(level);
            }
            case FLASH -> {
                // Right into his throw.
                faceFoe(foe);
                // The ordinary 22-tick charge; doublesCharging stays false on this path.
                start(HURL_CHARGE, LENGTH[HURL_CHARGE]);
            }
            case HURL_CHARGE -> start(HURL_THROW, LENGTH[HURL_THROW]);
            case HURL_THROW -> {
                // An orb still held at the end is removed, so no charged orb is left behind.
                if (orb != null && orb.held()) orb.m_146870_(); // never thrown
                orb = null;
                if (doublesCharging) {
                    doublesCharging = false;
                    if (backToHiding) {
                        vanish();
                    } else {
                        breather();
                    }
                } else if (pairStarted && misty() != null && !isAlone()) {
                    vanish();
                } else {
                    breather();
                }
            }
            case POUNCE -> {
                // He lands within 1.5 of the foe. The peak is 1 block above his position toward
                // the landing spot, cut by openTowards and lowered again, and the arc gets 13
                // ticks.
                Vec3 spot = landingNear(foe, 1.5);
                start(POUNCE_AIR, LENGTH[POUNCE_AIR]);
                Vec3 peak = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), spot.m_82520_(0.0, 1.0, 0.0))
                        .m_82492_(0.0, 1.0, 0.0);
                beginArc(peak, 1.6, LENGTH[POUNCE_AIR] - 1);
                mist(level, 0.8);
                m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
            }
            case POUNCE_AIR -> {
                // Snaps to the arc's last tick before the landing blast.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 at = groundOr(bodyPoint(0.0, 0.0, 0.9));
                // Blast of radius 2.2 on the ground 0.9 ahead of him.
                blastHit(at, 2.2, POUNCE_STRENGTH, 0.8, 0.3, 0);
                dustBurst(level, at, 1.6);
                m_5496_(SoundEvents.f_12599_, 1.2f, 0.6f);
                m_5496_(SoundEvents.f_11668_, 0.6f, 0.6f);
                start(POUNCE_LAND, LENGTH[POUNCE_LAND]);
            }
            case KNOCKED_DOWN -> {
                // After a knock-down he goes back to hiding if he came from it, otherwise rests 14
                // ticks.
                if (backToHiding) vanish();
                else rest(14);
            }
            case TAUNT -> rest(10);
            default -> breather();
        }
    }

    private void leaveStage() {
        exitAfter = false;
        CloudyMistMistyEntity partner = misty();
        // While paired he hides and calls her with mode 0; alone, he only takes a breather.
        if (partner != null && !isAlone()) {
            vanish();
            partner.callIn(0);
        } else {
            breather();
        }
    }

    /**
     * Two or three sweeps of a beam across the ground in front of him, each
     * coming from the other side than the last.
     */
    private void sweepBeam(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        boolean swinging = false;
        // Only the first sweeps entries of SWEEP_ON are scheduled, so a two-sweep run never
        // reaches tick 110.
        for (int n = 0; n < sweeps; n++) {
            int at = SWEEP_ON[n];
            int down = at + SWEEP_TICKS;
            if (t == at) {
                // The direction to the foe is flat. facing() is used when there is no foe, or when
                // the foe is within about 0.03 blocks horizontally.
                Vec3 toFoe = foe == null ? facing()
                        : new Vec3(foe.m_20185_() - m_20185_(), 0.0, foe.m_20189_() - m_20189_());
                sweepDir = toFoe.m_82556_() < 1.0e-3 ? facing() : toFoe.m_82541_();
                // A little past the foe, within limits.
                sweepReach = Mth.m_14008_((foe == null ? 8.0 : Math.sqrt(toFoe.m_82556_())) + 4.0,
                        9.0, 18.0);
                // Cleared per pass, so each target can be hit once in every pass.
                struck.clear();
                Vec3 start = facePoint(0);
                discardBeams();
                // The beam lives 28 ticks, two more than the pass, but it is discarded at t ==
                // down anyway.
                beam = CloudyMistBeamEntity.cast(level, this, 0, start,
                        sweepEnd(start, n % 2 == 0 ? -1 : 1), 0, 0.55f, SWEEP_TICKS + 2);
                m_5496_(SoundEvents.f_11736_, 1.6f, 1.7f);
                m_5496_(SoundEvents.f_12049_, 1.4f, 1.2f);
            }
            if (t >= at && t < down) {
                swinging = true;
                // Each pass runs from one side to the other, alternating.
                double f = (t - at) / (double) (SWEEP_TICKS - 1);
                double side = n % 2 == 0 ? -1.0 + 2.0 * f : 1.0 - 2.0 * f;
                Vec3 head = facePoint(0);
                Vec3 floor = sweepEnd(head, side);
                // He turns toward the beam's floor point while swinging and toward the foe between
                // passes.
                faceTowards(floor);
                if (beam != null) beam.aim(head, floor);
                beamHits(level, head, floor, 0.3, BEAM_SWEEP);
                glowAt(level, floor);
            }
            if (t == down) discardBeams();
            // Gathering before each sweep.
            if (t > at - 14 && t < at && t % 2 == 0) {
                Vec3 head = facePoint(0);
                level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_,
                        2, 0.2, 0.2, 0.2, 0.02);
            }
            if (t == at - 12) {
                m_5496_(SoundEvents.f_276532_, 1.6f, 1.2f);
            }
        }
        if (!swinging) faceFoe(foe);
        if (t == 2) {
            m_5496_(SoundEvents.f_11867_, 1.4f, 0.8f);
        }
        // Two sweeps end the action early.
        if (sweeps == 2 && t >= SWEEP_END_TWO) actionTicks = 1;
    }

    /**
     * One sweep's end point for a given side of the arc: on the ground at the
     * sweep's reach, cut where the line from the head meets the world.
     */
    private Vec3 sweepEnd(Vec3 head, double side) {
        // Rotates sweepDir about the vertical by side × 55°: x' = x cos − z sin, z' = x sin + z
        // cos.
        double angle = Math.toRadians(side * SWEEP_HALF_ANGLE);
        Vec3 direction = new Vec3(
                sweepDir.f_82479_ * Math.cos(angle) - sweepDir.f_82481_ * Math.sin(angle),
                0.0,
                sweepDir.f_82479_ * Math.sin(angle) + sweepDir.f_82481_ * Math.cos(angle));
        // The ground point at sweepReach along that direction, raised 0.05, is then cut where the
        // line from the head first meets the world.
        Vec3 shot = groundOr(m_20182_().m_82549_(direction.m_82490_(sweepReach))).m_82520_(0.0, 0.05, 0.0);
        return openTowards(head, shot);
    }

    /**
     * Three beams, one from each point: a thin aim line locks onto the foe,
     * then the beam fires at the locked spot and burns for a while.
     */
    private void threeBeams(ServerLevel level, @Nullable LivingEntity foe, int t,
                            int[] launch, int lockTicks, int burnTicks, float beamStrength) {
        still();
        boolean gathered = false;
        for (int n = 0; n < 3; n++) {
            // n is both the emitter point index and the index into the launch table.
            int i = n;
            Vec3 head = facePoint(i);
            if (t == launch[i] - lockTicks) {
                // At the foe's body, or ahead and downward without one.
                lockAt = foe == null
                        ? head.m_82549_(facing().m_82490_(12.0)).m_82492_(0.0, 2.0, 0.0)
                        : foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.45, 0.0);
                // With THREE timing the second lock comes at tick 28, while the first beam burns
                // from 24 to 31. The aim line is replaced, but burnAt keeps the first beam where
                // it is.
                if (aimLine != null) aimLine.m_146870_();
                aimLine = CloudyMistBeamEntity.cast(level, this, i, head,
                        rayEnd(head, lockAt), 1, 0.08f, lockTicks + 1);
                m_5496_(SoundEvents.f_276532_, 1.4f, 1.3f + i * 0.15f);
            }
            if (t > launch[i] - lockTicks && t < launch[i] && aimLine != null) {
                aimLine.aim(head, rayEnd(head, lockAt));
                level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
            if (t == launch[i]) {
                if (aimLine != null) {
                    aimLine.m_146870_();
                    aimLine = null;
                }
                if (beam != null) beam.m_146870_();
                burnAt = lockAt;
                // Cleared per beam, so each beam can hit a target once.
                struck.clear();
                beam = CloudyMistBeamEntity.cast(level, this, i, head,
                        rayEnd(head, burnAt), 0, 0.6f, burnTicks + 2);
                DivineLightEntity.star(level, head, this.facing(), 2.0, LIGHT, 8);
                m_5496_(SoundEvents.f_11736_, 1.6f, 1.9f);
                m_5496_(SoundEvents.f_12049_, 1.4f, 1.4f);
            }
            if (t >= launch[i] && t < launch[i] + burnTicks) {
                gathered = true;
                Vec3 floor = rayEnd(head, burnAt);
                if (beam != null) beam.aim(head, floor);
                beamHits(level, head, floor, 0.32, beamStrength);
                glowAt(level, floor);
            }
            if (t == launch[i] + burnTicks) {
                if (beam != null) {
                    beam.m_146870_();
                    beam = null;
                }
            }
        }
        // He faces the foe only while no beam is burning.
        if (!gathered && foe != null) faceFoe(foe);
    }

    /** The ray from a point through an aim point, cut where it meets the world. */
    private Vec3 rayEnd(Vec3 from, Vec3 through) {
        // The beam is a fixed 24-block ray through the aim point, cut by openTowards. A near-zero
        // direction falls back to facing().
        Vec3 dir = through.m_82546_(from);
        if (dir.m_82556_() < 1.0e-4) dir = facing();
        return openTowards(from, from.m_82549_(dir.m_82541_().m_82490_(24.0)));
    }

    /**
     * The scatter: eight wisps gather around him and fly at the foe. In the
     * fire chain it calls the Misty in as they launch.
     */
    private void scatter(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        if (t < SCATTER_LAUNCH) faceFoe(foe);
        if (t == 2) {
            if (fireChain) {
                say("message.wukong.cloudy_mist.fire_foot");
            } else if (flowers) {
                say("message.wukong.cloudy_mist.flowers");
            } else if (f_19796_.m_188503_(3) == 0) {
                chatter("message.wukong.cloudy_mist.play", 300);
            }
            m_5496_(SoundEvents.f_11868_, 1.4f, 0.9f);
        }
        // Runs at ticks 4, 6, …, 18, giving steps 0 to 7, eight calls for eight wisps. The ticks
        // left before launch go from 22 down to 8.
        if (t >= 4 && t <= 18 && (t - 4) % 2 == 0) {
            int step = (t - 4) / 2;
            CloudyMistWispEntity.gather(level, this, foe, step, WISPS,
                    SCATTER_LAUNCH - t, WISP);
            m_5496_(SoundEvents.f_12404_, 0.8f, 1.3f + step * 0.05f);
        }
        if (t == SCATTER_LAUNCH) {
            m_5496_(SoundEvents.f_11932_, 1.6f, 0.8f);
            m_5496_(SoundEvents.f_11862_, 1.4f, 1.1f);
            // In the fire chain the Misty is called in with mode 2 as the wisps launch.
            if (fireChain) {
                CloudyMistMistyEntity partner = misty();
                if (partner != null && !isAlone()) partner.callIn(2);
            }
        }
    }

    /** The spit: gathered in the mouth and fired at where the foe is headed. */
    private void spit(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        // He stops turning at tick 15, one tick before the release.
        if (t < SPIT_AT - 1) faceFoe(foe);
        if (t == 3) {
            say(exitAfter ? "message.wukong.cloudy_mist.phlegm"
                    : "message.wukong.cloudy_mist.guests");
            m_5496_(SoundEvents.f_12548_, 1.6f, 0.6f);
        }
        if (t > 6 && t < SPIT_AT && t % 2 == 0) {
            Vec3 mouth = facePoint(0);
            level.m_8767_(GHOST_FIRE, mouth.f_82479_, mouth.f_82480_ - 0.2, mouth.f_82481_,
                    2, 0.1, 0.1, 0.1, 0.01);
        }
        if (t == SPIT_AT) {
            Vec3 mouth = facePoint(0).m_82549_(facing().m_82490_(0.4));
            // Leads the foe by four times its horizontal motion; the vertical part is multiplied
            // by 0.
            Vec3 aim = foe == null ? m_20182_().m_82549_(facing().m_82490_(8.0))
                    : foe.m_20182_().m_82549_(foe.m_20184_().m_82542_(4.0, 0.0, 4.0));
            // One tick per 0.75 blocks, clamped to 8..24. A distance of 9 gives 12, 3 gives 8, and
            // 30 gives 24.
            int flight = Mth.m_14045_((int) (mouth.m_82554_(aim) / 0.75), 8, 24);
            CloudyMistSpitEntity.spit(level, this, mouth, aim, flight, SPIT_HIT);
            m_5496_(SoundEvents.f_12098_, 2.0f, 0.5f);
            m_5496_(SoundEvents.f_11705_, 1.2f, 0.7f);
        }
        if (exitAfter && t == 24) {
            m_5496_(SoundEvents.f_12549_, 1.8f, 0.65f);
        }
    }

    /**
     * Two staff blows, a sweep and a backhand. In the mountain variant the
     * Misty is spared and called in after the second blow.
     */
    private void staffCombo(ServerLevel level, @Nullable LivingEntity foe, int t) {
        // He faces the foe on ticks 0–9 and 17–25 and steps forward 0.14 on ticks 10–13 and 26–29,
        // just before the hits at 13 and 30.
        if (t < 10 || (t > 16 && t < 26)) faceFoe(foe);
        if ((t >= 10 && t < 14) || (t >= 26 && t < 30)) stepForward(0.14);
        else still();
        if (t == 2 && mountain) {
            say("message.wukong.cloudy_mist.mountain");
        }
        if (t == 4) m_5496_(SoundEvents.f_11861_, 1.2f, 0.7f);
        if (t == STAFF_HIT_1 || t == STAFF_HIT_2) {
            boolean backhand = t == STAFF_HIT_2;
            // partnerInSwing gets the same 5-block range and 75° limit, which it checks on either
            // side of facing.
            swingHit(5.0, 75.0, backhand ? STAFF_BACKHAND : STAFF_SWEEP, 0.8, 0.1, 0);
            if (!mountain) partnerInSwing(5.0, 75.0, backhand ? STAFF_BACKHAND : STAFF_SWEEP);
            // The first blow's arc comes from the right, the backhand's from the left.
            lightArc(level, !backhand, 75.0, 4.4, 1.6);
            m_5496_(SoundEvents.f_12317_, 1.8f, backhand ? 0.7f : 0.6f);
        }
        if (t == MOUNTAIN_CALL && mountain) {
            CloudyMistMistyEntity partner = misty();
            if (partner != null && !isAlone()) partner.assist(12);
        }
    }

    /** One wide heavy blow, a ring of light where it lands, and four motes around the foe. */
    private void heavy(ServerLevel level, @Nullable LivingEntity foe, int t) {
        // He faces the foe until tick 12 and steps on ticks 13–15 into the hit at 16.
        if (t < HEAVY_HIT - 3) faceFoe(foe);
        if (t >= HEAVY_HIT - 3 && t < HEAVY_HIT) stepForward(0.16);
        else still();
        if (t == 2) {
            m_5496_(SoundEvents.f_11867_, 1.6f, 0.7f);
        }
        if (t < HEAVY_HIT && t % 3 == 0) {
            Vec3 mouth = facePoint(3);
            level.m_8767_(ParticleTypes.f_123810_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    2, 0.3, 0.3, 0.3, 0.02);
        }
        if (t == HEAVY_HIT) {
            swingHit(5.4, 90.0, HEAVY_STRENGTH, 0.9, 0.2, 0);
            partnerInSwing(5.4, 90.0, HEAVY_STRENGTH);
            lightArc(level, true, 90.0, 4.8, 1.2);
            // The ring lands on the ground 3.8 ahead of him.
            Vec3 spot = groundOr(bodyPoint(0.0, 0.0, 3.8));
            DivineLightEntity.burst(level,
                    spot.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 3.2, LIGHT, 0.45f, 10);
            dustBurst(level, spot, 1.0);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
            m_5496_(SoundEvents.f_11668_, 0.7f, 0.6f);
            m_5496_(SoundEvents.f_144050_, 1.6f, 0.8f);
            // Four motes in a ring above the foe, each flashing a little later.
            Vec3 aim = foe == null ? m_20182_().m_82549_(facing().m_82490_(5.0)) : foe.m_20182_();
            // A random turn of up to 2π. Four motes sit 90° apart, radius 3.2, 2.6 to 3.5 above
            // the foe, and flash after 30, 32, 34 and 36 ticks.
            double turn = f_19796_.m_188500_() * 6.2831855f;
            for (int n = 0; n < MOTES; n++) {
                double a = turn + n * 6.2831855f / 4.0f;
                Vec3 mote = aim.m_82520_(Math.cos(a) * 3.2, 2.6 + f_19796_.m_188500_() * 0.9, Math.sin(a) * 3.2);
                CloudyMistMoteEntity.conjure(level, this, foe, mote, MOTE_FLASH + n * 2);
            }
        }
        // In the flowers combo the Misty is called with request 13 two ticks after the hit.
        if (t == HEAVY_CALL && heavySlam) {
            CloudyMistMistyEntity partner = misty();
            if (partner != null && !isAlone()) partner.assist(13);
        }
    }

    /** The staff is planted and light gathers above the spot before the flash. */
    private void flashPlant(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        if (t < PLANT_AT) faceFoe(foe);
        if (t == 2) {
            say("message.wukong.cloudy_mist.shine");
            m_5496_(SoundEvents.f_11869_, 1.6f, 0.8f);
        }
        if (t == PLANT_AT) {
            // Fixed once at tick 10; the FLASH particles and flash() use it.
            flashSpot = groundOr(bodyPoint(0.55, 0.0, 1.2));
            dustBurst(level, flashSpot, 0.8);
            m_5496_(SoundEvents.f_11668_, 0.7f, 0.5f);
        }
        if (t > PLANT_AT) {
            // Streams of light drawn in toward a point above the planted spot.
            Vec3 face = flashSpot.m_82520_(0.0, 4.3, 0.0);
            for (int i = 0; i < 2; i++) {
                double a = f_19796_.m_188500_() * 6.2831855f;
                Vec3 from = flashSpot.m_82520_(Math.cos(a) * 2.6, 0.2, Math.sin(a) * 2.6);
                Vec3 flow = face.m_82546_(from).m_82541_();
                // A count of 0 makes the three offsets a direction, with 0.22 as the speed, so
                // each stream moves toward the point.
                level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_,
                        0, flow.f_82479_, flow.f_82480_, flow.f_82481_, 0.22);
            }
            if (t % 3 == 0) {
                // The particle count grows with time: tick 18 gives 3 and tick 42 gives 6.
                level.m_8767_(ParticleTypes.f_123810_, face.f_82479_, face.f_82480_, face.f_82481_,
                        2 + (t - PLANT_AT) / 8, 0.3, 0.3, 0.3, 0.03);
            }
        }
        if (t == 26) {
            m_5496_(SoundEvents.f_11736_, 2.0f, 1.2f);
        }
    }

    /**
     * The flash itself: light over the planted spot, blindness and slowness
     * for every foe who sees it, and the Misty is called in the first time.
     */
    private void flash(ServerLevel level) {
        Vec3 center = flashSpot;
        Vec3 eyes = center.m_82520_(0.0, 4.3, 0.0);
        DivineLightEntity.dome(level, center, FLASH_RADIUS, LIGHT, 14);
        DivineLightEntity.burst(level, center.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0),
                8.5, LIGHT, 0.6f, 12);
        DivineLightEntity.star(level, eyes, facing(), 4.0, LIGHT, 12);
        level.m_8767_(ParticleTypes.f_123747_, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 3, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_, 90,
                FLASH_RADIUS * 0.4, 1.4, FLASH_RADIUS * 0.4, 0.2);
        m_5496_(SoundEvents.f_11913_, 1.6f, 1.7f);
        m_5496_(SoundEvents.f_11739_, 2.0f, 0.8f);
        // Lets the clients show the flash.
        level.m_7605_(this, FLASH_EVENT);
        // A 24-block cube around the light, filtered by isFoe, then tested one by one in
        // blindedBy.
        for (LivingEntity seen : level.m_6443_(LivingEntity.class,
                new AABB(eyes, eyes).m_82400_(FLASH_RANGE), this::isFoe)) {
            if (blindedBy(seen, eyes)) {
                // 70 ticks at amplifier 0, then 30 ticks of the second effect at amplifier 3.
                seen.m_147207_(new MobEffectInstance(MobEffects.f_19610_, FLASH_BLIND, 0), this);
                seen.m_147207_(new MobEffectInstance(MobEffects.f_19597_, FLASH_STUN, 3), this);
                level.m_8767_(ParticleTypes.f_123810_, seen.m_20185_(), seen.m_20188_(), seen.m_20189_(),
                        10, 0.3, 0.2, 0.3, 0.05);
            }
        }
        // 900 ticks before another flash.
        flashCooldown = 20 * 45;
        CloudyMistMistyEntity partner = misty();
        // While paired, every flash sets pairStarted and calls the Misty with mode 1.
        if (partner != null && !isAlone()) {
            pairStarted = true;
            partner.callIn(1);
        }
    }

    /**
     * Whether a foe sees the flash: in range, not walled off from it, and
     * either close or looking roughly toward it.
     */
    public boolean blindedBy(LivingEntity seen, Vec3 eyes) {
        Vec3 target = seen.m_146892_();
        double d = target.m_82554_(eyes);
        if (d > FLASH_RANGE) return false;
        // Clips from seen's m_146892_ point toward the light, using seen as the context entity.
        HitResult wall = m_9236_().m_45547_(new ClipContext(target, eyes, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, seen));
        // A hit within 0.8 of the light does not count as a wall.
        if (wall.m_6662_() != HitResult.Type.MISS
                && wall.m_82450_().m_82554_(eyes) > 0.8) {
            return false;
        }
        Vec3 toLight = eyes.m_82546_(target).m_82541_();
        // Within 4 blocks any facing is blinded. Otherwise the dot of m_20252_(1.0f) with the
        // light direction must exceed 0.3, about 72.5° off the line of sight.
        return d <= FLASH_CLOSE || seen.m_20252_(1.0f).m_82526_(toLight) > 0.3;
    }

    /** Gathers the orb in his hand and charges it, much longer for the doubles. */
    private void hurlCharge(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        faceFoe(foe);
        // A new orb is gathered at tick 0, or whenever the old one is missing or m_213877_ holds.
        if (t == 0 || orb == null || orb.m_213877_()) {
            orb = CloudyMistOrbEntity.gather(level, this);
            m_5496_(SoundEvents.f_11868_, 1.6f, 0.6f);
        }
        if (orb != null) {
            // Charge rises by 1/18 per tick, full at tick 17. For the doubles it rises by 1/40,
            // full at tick 39 of the 200.
            orb.charge(Math.min(1.0f, (t + 1) / (doublesCharging ? 40.0f : 18.0f)));
        }
        if (doublesCharging) {
            // The line is tried at ticks 10, 40, 70 and so on.
            if (t % 30 == 10) {
                chatter("message.wukong.cloudy_mist.spotlight", 400);
            }
            CloudyMistMistyEntity partner = misty();
            // Losing the Misty during the doubles cuts the charge to at most 2 ticks.
            if (partner == null || isAlone()) {
                actionTicks = Math.min(actionTicks, 2);
            }
        }
        if (t % 4 == 0) {
            Vec3 hand = castingHand();
            level.m_8767_(GHOST_FIRE, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** Throws the held orb at where the foe is headed. */
    private void hurlThrow(ServerLevel level, @Nullable LivingEntity foe, int t) {
        still();
        if (t < HURL_RELEASE) faceFoe(foe);
        // Released at tick 4 only if the orb is still held. The field is nulled, so the end of
        // HURL_THROW does not remove it.
        if (t == HURL_RELEASE && orb != null && orb.held()) {
            // Aims at 40% of the foe's height, led by three times its horizontal motion; with no
            // foe, 10 ahead of him.
            Vec3 aim = foe == null ? m_20182_().m_82549_(facing().m_82490_(10.0))
                    : foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.4, 0.0)
                            .m_82549_(foe.m_20184_().m_82542_(3.0, 0.0, 3.0));
            orb.release(aim);
            orb = null;
            m_5496_(SoundEvents.f_12549_, 1.4f, 0.6f);
        }
    }

    // ------------------------------------------------------------- hit tests

    private void beamHits(ServerLevel level, Vec3 from, Vec3 to, double radius, float strength) {
        // Foes and the Misty share the struck set, so each is hit at most once per beam.
        lightHits(level, from, to, radius, strength, struck);
        CloudyMistMistyEntity partner = misty();
        // The Misty is tested only while canBeStruckByPartner holds and she is not yet in struck,
        // against her box grown by the beam radius.
        if (partner != null && partner.canBeStruckByPartner() && !struck.contains(partner.m_20148_())
                && partner.m_20191_().m_82400_(radius).m_82371_(from, to).isPresent()) {
            struck.add(partner.m_20148_());
            hitPartner(partner, strength);
        }
    }

    void lightHits(ServerLevel level, Vec3 from, Vec3 to, double radius,
                   float strength, Set<UUID> already) {
        // A broad query over the segment's box grown by radius + 1, then an exact clip against
        // each box grown by radius.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(radius + 1.0), this::isFoe)) {
            if (already.contains(foe.m_20148_())
                    || !foe.m_20191_().m_82400_(radius).m_82371_(from, to).isPresent()) {
                continue;
            }
            // The id is recorded before the damage, so later ticks of the same beam skip this
            // target.
            already.add(foe.m_20148_());
            // Passes the beam's direction, from start to end, to effectHit.
            effectHit(foe, strength, 0, to.m_82546_(from), 0.5);
            level.m_8767_(ParticleTypes.f_123810_, foe.m_20185_(), foe.m_20227_(0.5), foe.m_20189_(),
                    10, 0.3, 0.4, 0.3, 0.1);
        }
    }

    void orbBurst(ServerLevel level, Vec3 at, double radius, float fraction) {
        blastHit(at, radius, fraction, 1.0, 0.35, 0);
        CloudyMistMistyEntity partner = misty();
        // Measured at the Misty's own height, so only horizontal distance counts. With a radius of
        // 2 she is hit within 2.9 blocks, that is, within 8.41 squared.
        if (partner != null && partner.canBeStruckByPartner()
                && partner.m_20275_(at.f_82479_, partner.m_20186_(), at.f_82481_)
                        <= (radius + 0.9) * (radius + 0.9)) {
            hitPartner(partner, fraction);
        }
    }

    private void partnerInSwing(double range, double degrees, float fraction) {
        CloudyMistMistyEntity partner = misty();
        if (partner == null || !partner.canBeStruckByPartner()) return;
        Vec3 d = new Vec3(partner.m_20185_() - m_20185_(), 0.0, partner.m_20189_() - m_20189_());
        // Range is measured to her near edge: the distance minus half her width.
        if (d.m_82553_() - partner.m_20205_() * 0.5 > range) return;
        // The angle test is skipped within about 0.71 blocks, where the direction to her says
        // little.
        if (d.m_82556_() > 0.5) {
            // The dot product is clamped to −1..1 so rounding cannot push acos out of its domain.
            double off = Math.acos(Mth.m_14008_(facing().m_82526_(d.m_82541_()), -1.0, 1.0));
            if (Math.toDegrees(off) > degrees) return;
        }
        hitPartner(partner, fraction);
    }

    private void lightArc(ServerLevel level, boolean fromRight, double degrees, double range, double height) {
        Vec3 fwd = facing();
        Vec3 left = new Vec3(fwd.f_82481_, 0.0, -fwd.f_82479_);
        double half = Math.toRadians(degrees);
        // The start direction is facing rotated by half of the degrees (75° for the staff) to one
        // side; the arc then spans twice that.
        Vec3 from = fwd.m_82490_(Math.cos(half))
                .m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(half)));
        DivineLightEntity.arc(level,
                m_20182_().m_82520_(0.0, height, 0.0),
                new Vec3(0.0, fromRight ? 1.0 : -1.0, 0.0),
                from, 2.0 * half, range,
                0.45f, LIGHT, 8);
    }

    private void glowAt(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 3, 0.2, 0.05, 0.2, 0.06);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 2, 0.2, 0.05, 0.2, 0.15);
        // The third particle kind shows with a one-in-three chance per call.
        if (f_19796_.m_188503_(3) == 0) {
            level.m_8767_(ParticleTypes.f_123790_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 4, 0.3, 0.1, 0.3, 0.02);
        }
    }

    // ------------------------------------------------------------ positions

    /** The points on his body that beams, the spit and the flash come from. */
    public Vec3 facePoint(int which) {
        // Any index other than 1, 2 and 3 gives point 0, which the sweep and spit use.
        return switch (which) {
            case 1 -> bodyPoint(0.09, 1.94, 1.00);
            case 2 -> bodyPoint(-0.06, 1.40, 0.57);
            case 3 -> bodyPoint(-0.45, 4.70, 1.25);
            default -> bodyPoint(0.0, 2.66, 1.24);
        };
    }

    public Vec3 castingHand() {
        return bodyPoint(0.60, 2.70, 1.10);
    }

    /**
     * Exposes openTowards to the rest of the package.
     */
    Vec3 openFrom(Vec3 from, Vec3 to) {
        return openTowards(from, to);
    }

    private void discardBeams() {
        if (beam != null) {
            beam.m_146870_();
            beam = null;
        }
        if (aimLine != null) {
            aimLine.m_146870_();
            aimLine = null;
        }
    }

    // -------------------------------------------------------------- sensing

    @Override
    protected boolean isUntouchableAction(int action) {
        // He is also untouchable during APPEAR and, when fadesIn() holds, for the first 8 stage
        // ticks.
        return super.isUntouchableAction(action)
                || action == APPEAR
                || (fadesIn() && stageTime < 8);
    }

    @Override
    public float visibility(float partialTick) {
        int a = getAction();
        float t = actionAge(partialTick);
        return switch (a) {
            // The input is 0 at tick 2 and 1 at tick 14 of the 16-tick appearance.
            case APPEAR -> smooth((t - 2.0F) / (LENGTH[APPEAR] - 4.0F));
            // Action 3 fades over 16 ticks.
            case 3 -> 1.0F - smooth(t / 16.0F);
            case 4 -> 0.0F;
            default -> fadesIn() ? smooth((t - 2.0F) / 8.0F) : 1.0F;
        };
    }

    @Override
    public float ghostliness(float partialTick) {
        int a = getAction();
        float t = actionAge(partialTick);
        return switch (a) {
            // The input is 0 at tick 4 and 1 at tick 16, so ghostliness falls late in the
            // appearance.
            case APPEAR -> 1.0F - smooth((t - 4.0F) / (LENGTH[APPEAR] - 4.0F));
            // Action 3 goes fully ghostly within its first 5 ticks.
            case 3 -> Mth.m_14036_(t / 5.0F, 0.0F, 1.0F);
            case 4 -> 1.0F;
            case POUNCE_AIR -> 0.25F;
            default -> fadesIn() ? 1.0F - smooth((t - 2.0F) / 8.0F) : 0.0F;
        };
    }

    @Override
    public void m_7822_(byte id) {
        if (id == FLASH_EVENT) {
            clientFlashTime = m_9236_().m_46467_();
            // flashSpot is assigned only in flashPlant, which runs with a ServerLevel. Here the
            // same body point, raised 4.3, stands in for the light.
            clientFlashAt = bodyPoint(0.55, 4.3, 1.2);
            return;
        }
        super.m_7822_(id);
    }

    // ----------------------------------------------------------------- misc

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs on the server only.
        if (m_9236_().f_46443_) return;
        // Pair setup runs once, from the second tick on, unless m_21525_ holds.
        if (!pairSet && f_19797_ >= 2 && !m_21525_() && m_9236_() instanceof ServerLevel sl) {
            setUpPair(sl);
        }
        // Outside POUNCE_AIR and action 3, a set m_20068_ is cleared through m_20242_(false).
        if (getAction() != POUNCE_AIR && getAction() != 3 && m_20068_()) {
            m_20242_(false);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Beams are removed before the inherited death handling runs.
        discardBeams();
        super.m_6667_(source);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // When unloading() holds, nothing is removed.
        if (unloading()) {
            return;
        }
        discardBeams();
        // Every owned beam, wisp, spit, flame, mote and orb within 64 blocks is removed.
        AABB around = m_20191_().m_82400_(64.0);
        level.m_6443_(CloudyMistBeamEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistWispEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistSpitEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistFlameEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistMoteEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistOrbEntity.class, around, e -> e.ownedBy(this)).forEach(Entity::m_146870_);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these three fields are saved. After a reload, the other flags and cooldowns start
        // from their field values; for example, doublesCooldown starts at 400.
        tag.m_128379_("FlashDone", flashDone);
        tag.m_128379_("PairStarted", pairStarted);
        tag.m_128405_("Doubles", doublesUsed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        flashDone = tag.m_128471_("FlashDone");
        pairStarted = tag.m_128471_("PairStarted");
        doublesUsed = tag.m_128451_("Doubles");
    }

    protected SoundEvent m_7515_() {
        // No ambient sound while hidden.
        return isHidden() ? null : SoundEvents.f_12548_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11866_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11864_;
    }

    @Override
    public float m_6100_() {
        // Pitch between 0.65 and 0.75.
        return 0.65f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        return 260;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // The step sound is skipped while m_20145_ holds.
        if (!m_20145_()) {
            m_5496_(SoundEvents.f_12591_, 0.4f, 0.7f);
        }
    }
}
