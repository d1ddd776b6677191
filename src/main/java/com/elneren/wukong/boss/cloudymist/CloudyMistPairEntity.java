package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base of the two Cloudy Mist bosses that fight as a pair: pairing, hiding, turn
 * timing, damage helpers and the shared death handling.
 */
public abstract class CloudyMistPairEntity extends ChapterBossEntity {
    /**
     * Action 0 is free; isReady() treats it like LURK.
     */
    public static final int INTRO = 1, ENTER = 2, VANISH = 3, LURK = 4;

    public static final int VANISH_TICKS = 16;
    public static final int LURK_TICKS = 100_000; // effectively infinite; called in instead
    /**
     * 400 ticks, i.e. 20 seconds.
     */
    public static final int LURK_PATIENCE = 20 * 20; // a lone brother waits this long before calling in

    /** Longest a ready turn lasts, in ticks, before the brother acts alone. */
    public static final int TURN_CAP = 20 * 45;
    public static final float DOUBLES_BELOW = 0.35F;
    /** Reasons passed to {@link #callIn}. */
    public static final int ENTER_NORMAL = 0, ENTER_BLINDED = 1, ENTER_RUSH = 2,
            ENTER_DOUBLES = 3, ENTER_ALONE = 4, ENTER_RETURN = 5;
    /** Requests passed to {@link #assist}. */
    public static final int ASSIST_COUNT_BEAMS = 10, ASSIST_FIRE = 11, ASSIST_DIVE = 12,
            ASSIST_SLAM = 13, ASSIST_THREE_BEAMS = 14, ASSIST_DOUBLES = 15;

    private static final EntityDataAccessor<Boolean> DATA_ALONE =
            SynchedEntityData.m_135353_(CloudyMistPairEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FADE_IN =
            SynchedEntityData.m_135353_(CloudyMistPairEntity.class, EntityDataSerializers.f_135035_);
    public static final int FADE_IN = 8;

    @Nullable protected UUID partnerId;
    protected boolean pairSet;
    /** Boss HP when the current ready turn began and the tick it began. */
    protected float turnStartHealth = Float.MAX_VALUE;
    protected int turnStartTick;
    protected boolean backToHiding;
    /**
     * 120 ticks, i.e. 6 seconds, before the first combo.
     */
    protected int comboCooldown = 120;
    protected int lastMove = -1;
    private int lineCooldown;
    private boolean loadedHidden;
    private boolean saidVictory;
    private boolean silentDeath;

    protected CloudyMistPairEntity(EntityType<? extends CloudyMistPairEntity> type, Level level,
                                   BossEvent.BossBarColor barColor) {
        super(type, level, barColor);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ALONE, false);
        this.f_19804_.m_135372_(DATA_FADE_IN, false);
    }

    // ---- actions / lifecycle ----

    @Override
    protected void start(int action, int duration) {
        super.start(action, duration);
        this.f_19804_.m_135381_(DATA_FADE_IN, false);
    }

    @Override
    protected void rest(int ticks) {
        super.rest(ticks);
        this.f_19804_.m_135381_(DATA_FADE_IN, false);
    }

    /** Leaves hiding and starts the action, flagged to fade in. */
    protected void startFromHiding(int action, int duration) {
        comeOut();
        start(action, duration);
        // Set after start(), because start() clears the fade flag.
        this.f_19804_.m_135381_(DATA_FADE_IN, true);
    }

    /** True when the current action should coalesce into a poised brother rather than a pop. */
    public boolean fadesIn() {
        return this.f_19804_.m_135370_(DATA_FADE_IN);
    }

    // ---- pairing ----

    @Nullable
    public CloudyMistPairEntity partner() {
        // Only a server level can resolve the partner, so on the client this always returns null
        // and partnerGone() reports true.
        if (this.partnerId != null
                && this.m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_8791_(this.partnerId) instanceof CloudyMistPairEntity pair
                && pair.m_6084_()
                && pair.f_20919_ == 0) {
            return pair;
        }
        return null;
    }

    public boolean isPartner(@Nullable Entity entity) {
        return entity != null && this.partnerId != null && this.partnerId.equals(entity.m_20148_());
    }

    public boolean isAlone() {
        return this.f_19804_.m_135370_(DATA_ALONE);
    }

    protected void setAlone(boolean alone) {
        this.f_19804_.m_135381_(DATA_ALONE, alone);
    }

    /**
     * Links both sides at once, so each brother knows the other's id and neither is alone.
     */
    public void pairWith(CloudyMistPairEntity other) {
        this.partnerId = other.m_20148_();
        this.pairSet = true;
        this.setAlone(false);
        other.partnerId = this.m_20148_();
        other.pairSet = true;
        other.setAlone(false);
    }

    /** Marks this brother as fighting without a partner. */
    public void skipPair() {
        // The partner id is left as it was.
        this.pairSet = true;
        this.setAlone(true);
    }

    /** True when the brother's help is unavailable - alone from the start, or the partner is
     *  dead or no longer found. */
    protected boolean partnerGone() {
        return isAlone() || partner() == null;
    }

    /** Called on the surviving brother when its partner has been struck down. */
    protected abstract void partnerFell(CloudyMistPairEntity fallen);

    /** Brings this brother into the fight for the given enter reason. */
    public abstract boolean callIn(int reason);

    /** Fetches this brother for the given assist request. */
    public abstract boolean assist(int type);

    /** The brother's final words, as a translation key. */
    protected abstract String lastWordsKey();

    // ---- hiding ----

    public boolean isHidden() {
        return getAction() == LURK;
    }

    /** Poised in the fight: not hidden and not mid-vanish. */
    public boolean isOnStage() {
        int action = getAction();
        return action != LURK && action != VANISH;
    }

    public boolean isReady() {
        int action = getAction();
        return action == 0 || action == LURK;
    }

    protected void vanish() {
        this.m_20242_(false);
        start(VANISH, VANISH_TICKS);
        this.m_5496_(SoundEvents.f_12052_, 1.6F, 0.8F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            mist(serverLevel, 1.0D);
        }
    }

    /** Sends this brother straight into hiding; for tests. */
    public void hideForTests() {
        lurk();
    }

    protected void lurk() {
        this.m_20242_(false);
        start(LURK, LURK_TICKS);
        this.m_6842_(true);
        this.backToHiding = false;
        moveToLurk();
    }

    /** True for a cameo that returns to hiding afterwards. */
    public boolean isCameo() {
        return this.backToHiding;
    }

    protected void comeOut() {
        this.m_6842_(false);
    }

    /** Hidden time: stay still and invisible, reposition every 60 ticks near the target. */
    protected void tickLurk(int elapsed) {
        still();
        this.m_6842_(true); // a hidden brother stays hidden
        // Moves every 60 ticks (3 seconds). It skips elapsed 0 because lurk() has just placed it.
        if (elapsed > 0 && elapsed % 60 == 0) {
            moveToLurk();
        }
        // Once patience runs out with no partner on stage, call itself in alone.
        if (elapsed >= LURK_PATIENCE) {
            CloudyMistPairEntity mate = partner();
            if (mate == null || !mate.isOnStage()) {
                // The alone flag is set only when no partner is found. A partner that exists but
                // is hidden does not mark this one alone.
                if (mate == null) this.setAlone(true);
                callIn(ENTER_ALONE);
            }
        }
    }

    protected void tickVanish(ServerLevel level, int elapsed) {
        still();
        // A smaller puff every third tick of the vanish.
        if (elapsed % 3 == 0) {
            mist(level, 0.6D);
        }
    }

    protected void mist(ServerLevel level, double intensity) {
        Vec3 at = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        // Counts are truncated: intensity 1.0 gives 14 and 6 particles, and 0.6 gives 8 and 3.
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                (int) (14.0D * intensity), this.m_20205_() * 0.6D, this.m_20206_() * 0.35D,
                this.m_20205_() * 0.6D, 0.02D);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_,
                (int) (6.0D * intensity), this.m_20205_() * 0.5D, this.m_20206_() * 0.3D,
                this.m_20205_() * 0.5D, 0.03D);
    }

    protected void moveToLurk() {
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        CloudyMistPairEntity partner = partner();
        // Points from the partner through the target, so the hidden brother waits on the far side
        // of the target from its partner.
        Vec3 away = partner == null
                ? randomFlat()
                : new Vec3(target.m_20185_() - partner.m_20185_(), 0.0D, target.m_20189_() - partner.m_20189_());
        // A near-zero vector cannot be normalised, so a random flat direction is used instead.
        if (away.m_82556_() < 1.0E-3D) away = randomFlat();
        Vec3 spot = standingSpotNear(target.m_20182_(), away.m_82541_(), 7.0D, 9.0D);
        // When no spot is found, the brother stays where it is.
        if (spot != null) this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
    }

    /** A collision- and liquid-free standing point around {@code center}: tried first along
     *  {@code preferred}, then fanned ever wider, each candidate grounded via {@link #groundAt};
     *  {@code null} after 16 failed tries. */
    @Nullable
    protected Vec3 standingSpotNear(Vec3 center, Vec3 preferred, double minDistance, double maxDistance) {
        double base = Math.atan2(preferred.f_82481_, preferred.f_82479_);
        for (int attempt = 0; attempt < 16; attempt++) {
            // The first try goes exactly along the preferred direction. Later tries spread over a
            // window of π·(0.4 + 0.12·attempt): about 0.52π on try 1, reaching the 2π cap, a full
            // circle, from try 14.
            double angle = base + (attempt == 0 ? 0.0D
                    : (this.f_19796_.m_188500_() - 0.5D) * Math.PI * Math.min(2.0D, 0.4D + attempt * 0.12D));
            double radius = minDistance + this.f_19796_.m_188500_() * (maxDistance - minDistance);
            Vec3 column = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            Vec3 at = groundAt(column, center.f_82480_);
            if (at != null
                    && this.m_9236_().m_45756_(this, this.m_6095_().m_20585_(at.f_82479_, at.f_82480_, at.f_82481_))
                    && !this.m_9236_().m_46855_(this.m_6095_().m_20585_(at.f_82479_, at.f_82480_, at.f_82481_))) {
                return at;
            }
        }
        return null;
    }

    /** Drops a column to its topmost sturdy floor within reach of {@code nearY}, or
     *  {@code null} when no such floor exists. */
    @Nullable
    protected Vec3 groundAt(Vec3 column, double nearY) {
        BlockPos base = BlockPos.m_274561_(column.f_82479_, nearY, column.f_82481_);
        // Scans from 3 blocks above nearY down to 5 below, top first, so the highest floor in
        // reach wins.
        for (int drop = 3; drop >= -5; drop--) {
            BlockPos head = base.m_6630_(drop);
            BlockState below = this.m_9236_().m_8055_(head.m_7495_());
            if (below.m_60783_(this.m_9236_(), head.m_7495_(), Direction.UP)
                    && this.m_9236_().m_8055_(head).m_60812_(this.m_9236_(), head).m_83281_()) {
                // The y is the empty block's own y, so the feet rest on top of the floor block.
                return new Vec3(column.f_82479_, head.m_123342_(), column.f_82481_);
            }
        }
        return null;
    }

    /** Standable position in the column at {@code at}, or {@code at} itself when none is found. */
    protected Vec3 groundOr(Vec3 at) {
        Vec3 ground = groundAt(at, this.m_20186_());
        return ground == null ? at : ground;
    }

    // ---- shared tactics ----

    protected double gapTo(LivingEntity target) {
        // Distance between the two bodies' edges. At a centre distance of 3 with widths 1 and 0.6,
        // the gap is 2.2.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    /** Starts a fresh ready turn: records the health and tick it began at. Past
     *  {@link #TURN_CAP}, or after losing a third of max HP in the turn, {@link #turnOver}
     *  reports the turn as over. */
    protected void beginTurn() {
        this.turnStartHealth = this.m_21223_();
        this.turnStartTick = this.f_19797_;
    }

    protected boolean turnOver() {
        // Float.MAX_VALUE marks "no turn yet", so the first check seeds the clock and never ends a
        // turn on the spot.
        if (this.turnStartHealth == Float.MAX_VALUE) {
            beginTurn(); // first entry of an encounter: seed the clock
            return false;
        }
        // A turn ends after losing a third of max HP or after TURN_CAP ticks. With 300 max HP and
        // a turn begun at 250, it ends at 150 HP or below.
        return this.turnStartHealth - this.m_21223_() >= this.m_21233_() / 3.0F
                || this.f_19797_ - this.turnStartTick >= TURN_CAP;
    }

    /** Health at the start of the current ready turn. */
    public float turnStartHealth() {
        return this.turnStartHealth;
    }

    /** Hold new move choices for at least this many ticks. */
    public void holdMoves(int ticks) {
        // Takes the larger value, so a shorter hold never cuts an existing one.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    @Override
    protected void tickCooldowns() {
        this.comboCooldown = Math.max(0, this.comboCooldown - 1);
        this.lineCooldown = Math.max(0, this.lineCooldown - 1);
    }

    /** A standing point to the side of the target, angled away from the partner, so the pair
     *  circles one target together instead of stacking. */
    @Nullable
    protected Vec3 spotBesidePartner(LivingEntity target, double minDistance, double maxDistance) {
        CloudyMistPairEntity partner = partner();
        Vec3 toPartner = partner == null
                ? randomFlat()
                : new Vec3(partner.m_20185_() - target.m_20185_(), 0.0D, partner.m_20189_() - target.m_20189_());
        if (toPartner.m_82556_() < 1.0E-3D) toPartner = randomFlat();
        toPartner = toPartner.m_82541_();
        // A random perpendicular to the partner direction, with 0.35 of that direction subtracted
        // so the spot leans away from the partner. For a partner direction of (1,0,0), the result
        // is (-0.35,0,1) before normalising.
        Vec3 side = this.f_19796_.m_188499_()
                ? new Vec3(-toPartner.f_82481_, 0.0D, toPartner.f_82479_)
                : new Vec3(toPartner.f_82481_, 0.0D, -toPartner.f_82479_);
        return standingSpotNear(target.m_20182_(), side.m_82546_(toPartner.m_82490_(0.35D)).m_82541_(),
                minDistance, maxDistance);
    }

    /** Rate-limited lines, so quips never spam. */
    protected void chatter(String key, int cooldownTicks) {
        // The cooldown restarts only when a line is actually spoken.
        if (this.lineCooldown == 0) {
            say(key);
            this.lineCooldown = cooldownTicks;
        }
    }

    // ---- damage helpers ----

    /** Direct effect damage against a foe, optionally setting it on fire. */
    public boolean effectHit(LivingEntity victim, float ratio, int fireSeconds, Vec3 away, double gain) {
        if (!isFoe(victim)) return false;
        float amount = (float) this.m_21133_(Attributes.f_22281_) * ratio;
        // Lift is added only when the hit also pushes the victim away.
        if (!hurtFoe(victim, amount, away, gain, gain > 0.0D ? 0.1D : 0.0D)) return false;
        if (fireSeconds > 0) victim.m_20254_(fireSeconds);
        return true;
    }

    /** Hits foes in a forward cone; returns how many were hit. */
    protected int swingHit(double reach, double maxAngleDegrees, float ratio,
                           double gain, double lift, int fireSeconds) {
        Vec3 forward = facing();
        int hits = 0;
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 offset = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
            // Reach is measured to the victim's near edge (centre distance minus half its width).
            // Only victims from 2.5 below to 1.5 above this body's height count.
            if (flat.m_82553_() - victim.m_20205_() * 0.5D > reach
                    || offset.f_82480_ > this.m_20206_() + 1.5D || offset.f_82480_ < -2.5D) {
                continue;
            }
            // Victims within about 0.71 blocks horizontally (squared length 0.5) skip the cone
            // test, since their direction is unreliable. maxAngleDegrees is the half-angle of the
            // cone.
            if (maxAngleDegrees < 180.0D && flat.m_82556_() > 0.5D) {
                double angle = Math.toDegrees(Math.acos(
                        Mth.m_14008_(forward.m_82526_(flat.m_82541_()), -1.0D, 1.0D)));
                if (angle > maxAngleDegrees) continue;
            }
            float amount = (float) this.m_21133_(Attributes.f_22281_) * ratio;
            if (hurtFoe(victim, amount, flat, gain, lift)) {
                if (fireSeconds > 0) victim.m_20254_(fireSeconds);
                hits++;
            }
        }
        return hits;
    }

    /** Hits foes within a radius of {@code center}; returns how many were hit. */
    protected int blastHit(Vec3 center, double reach, float ratio,
                           double gain, double lift, int fireSeconds) {
        int hits = 0;
        AABB box = new AABB(center, center).m_82377_(reach + 0.5D, 3.0D, reach + 0.5D);
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, box, this::isFoe)) {
            double cutoff = reach + victim.m_20205_() * 0.5D;
            // Only horizontal distance counts: the check uses the victim's own y, and the box
            // limits height to 3 either way.
            if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) > cutoff * cutoff) continue;
            float amount = (float) this.m_21133_(Attributes.f_22281_) * ratio;
            // Knockback points from the blast centre to the victim.
            if (hurtFoe(victim, amount, victim.m_20182_().m_82546_(center), gain, lift)) {
                if (fireSeconds > 0) victim.m_20254_(fireSeconds);
                hits++;
            }
        }
        return hits;
    }

    // ---- chapter-rule plumbing ----

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 away, double gain, double lift) {
        // A hit from either brother must not be swallowed by the invulnerability left over
        // from the other brother's previous hit.
        if (victim.f_19802_ > 10
                && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() instanceof CloudyMistPairEntity) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, amount, away, gain, lift);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO || action == VANISH || action == LURK;
    }

    // ---- hiding takes them out of play, not just out of sight ----

    @Override
    public boolean m_6087_() {
        return !isHidden() && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        return !isHidden() && super.m_6094_();
    }

    @Override
    public boolean m_7307_(Entity entity) {
        return isPartner(entity) || super.m_7307_(entity);
    }

    // ---- the brothers never target each other ----

    @Override
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof CloudyMistPairEntity) && super.m_6779_(target);
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (target instanceof CloudyMistPairEntity) {
            return;
        }
        super.m_6710_(target);
    }

    // ---- client visuals: a hidden brother breathes mist the players can learn to read ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // About one tick in 14 puffs mist while hidden.
            if (this.m_20145_() && this.m_6084_() && this.f_19796_.m_188503_(14) == 0) {
                Vec3 at = this.m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.5D,
                        0.4D + this.f_19796_.m_188500_() * this.m_20206_() * 0.7D,
                        this.f_19796_.m_188583_() * 0.5D);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 0.0D, 0.01D, 0.0D);
            }
            return;
        }
        // Hiding is restored on the first server tick after loading rather than in the load
        // itself, and only once.
        if (this.loadedHidden) {
            this.loadedHidden = false;
            lurk();
        }
        // A brother that is not hiding must not stay invisible.
        if (!this.isHidden() && this.m_20145_()) {
            this.m_6842_(false);
        }
        LivingEntity target = this.m_5448_();
        // Spoken once per defeated player target within 40 blocks (1600 = 40 × 40 as a squared
        // distance). A living target rearms it.
        if (target instanceof Player player && !player.m_6084_()
                && !this.saidVictory && isOnStage() && this.m_20280_(player) < 1600.0D) {
            this.saidVictory = true;
            say(victoryKey());
        } else if (target != null && target.m_6084_()) {
            this.saidVictory = false;
        }
    }

    /** The victory line, keyed so each boss speaks its own words. */
    protected abstract String victoryKey();

    // ---- death: only the last of the pair drops the relic ----

    @Override
    protected boolean dropsRelicNow() {
        return !this.silentDeath && partnerGone();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Read before the base death handling runs, so the hand-over decision uses the pair state
        // at the killing blow.
        boolean last = partnerGone();
        CloudyMistPairEntity partner = partner();
        // While the base death handling runs, dropsRelicNow reports false; the flag is cleared
        // right after so later checks see the pair state again.
        this.silentDeath = true;
        super.m_6667_(source);
        this.silentDeath = false;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        // The fight is handed over only when a partner is still found and this brother was not
        // already alone; otherwise this death ends the pair.
        if (partner != null && !last) {
            partner.partnerFell(this); // hand the fight over; the relic waits for the true end
            return;
        }
        // Last of the pair: a brother that outlived its partner says its final words.
        if (isAlone() && this.partnerId != null) say(lastWordsKey());
        cleanUp(serverLevel);
        Component loss = Component.m_237115_("message.wukong.cloudy_mist.pair_defeated")
                .m_130940_(ChatFormatting.GOLD);
        serverLevel.m_8767_(ParticleTypes.f_123810_,
                this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 60, 0.5D, 1.0D, 0.5D, 0.15D);
        for (ServerPlayer player : serverLevel.m_6907_()) {
            // 4096 = 64 × 64 as a squared distance: players within 64 blocks get the message and
            // the journal entry.
            if (player.m_20280_(this) < 4096.0D) {
                player.m_5661_(loss, false);
                BossJournal.recordDefeat(player, CloudyMistRegistry.BOSS.get());
            }
        }
    }

    private boolean unloading;

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Remember whether this removal only unloads the entity rather than destroying it.
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    protected boolean unloading() {
        return this.unloading;
    }

    /** How present this body is as the world sees it: 1.0 in the fight, 0.0 melted into the mists. */
    public abstract float visibility(float partialTick);

    /** How loosely this body holds the world, for rendering (0 solid, 1 shade). */
    public abstract float ghostliness(float partialTick);

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // An update that only repeats the current position while a lerp is running keeps
        // heading for the lerp target instead of restarting from here.
        if (this.f_20903_ > 0 && x == this.m_20185_() && y == this.m_20186_() && z == this.m_20189_()) {
            x = this.f_20904_;
            y = this.f_20905_;
            z = this.f_20906_;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.partnerId != null) tag.m_128362_("Partner", this.partnerId);
        tag.m_128379_("PairSet", this.pairSet);
        tag.m_128379_("Alone", isAlone());
        // A brother caught mid-vanish is saved as hidden, so it loads straight into hiding.
        tag.m_128379_("Hidden", this.getAction() == LURK || this.getAction() == VANISH);
        tag.m_128350_("TurnHealth", this.turnStartHealth);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.partnerId = tag.m_128403_("Partner") ? tag.m_128342_("Partner") : null;
        this.pairSet = tag.m_128471_("PairSet");
        this.setAlone(tag.m_128471_("Alone"));
        this.loadedHidden = tag.m_128471_("Hidden");
        // A missing value falls back to current health instead of the sentinel, so the first check
        // after loading does not reseed the turn.
        this.turnStartHealth = tag.m_128441_("TurnHealth") ? tag.m_128457_("TurnHealth") : this.m_21223_();
        // The start tick is not saved. After loading, the cap counts against tick 0, not the saved
        // turn start.
        this.turnStartTick = 0;
    }

    // ---- arena ----

    public AABB fightBox() {
        return this.m_20191_().m_82377_(24.0D, 12.0D, 24.0D);
    }

    // ---- animation helper ----

    /** Smooth rise/fall curve over [0..1]. */
    protected static float smooth(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep. 0.25 gives 0.15625 and 0.5 gives 0.5. Inputs outside [0, 1] clamp to 0 or 1
        // first.
        return t * t * (3.0F - 2.0F * t);
    }
}
