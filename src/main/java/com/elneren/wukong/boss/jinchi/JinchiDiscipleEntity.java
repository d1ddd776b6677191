/*
 * Runs a server-side state machine for a minion bound to an ElderJinchiEntity. raise() spawns it
 * in RISING along with the mode it should take afterwards. On each server tick it looks up its
 * master again, and it removes itself after a short grace period if no living master is found.
 * Otherwise it runs the branch for its current mode: digging out, fighting the master's target
 * through the melee goal, charging and exploding, walking under the master, or streaming into him.
 * The mode lives in synced entity data, so the client can animate from modeAge() and emit its own
 * particles. Damage from the boss's side is refused, and a player who kills one is healed.
 */
package com.elneren.wukong.boss.jinchi;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One of Elder Jinchi's disciples, the corpse monks.
 *
 * <p>They exist only while their master stands. They rise out of the ground
 * ({@link #RISING}), fight his foes beside him ({@link #SHAMBLE}), can be sent
 * to run at a foe and blow up ({@link #DETONATE}), and walk to him to be taken
 * into him ({@link #PILGRIM}, {@link #ABSORBED}). A player who kills one heals.
 */
public class JinchiDiscipleEntity extends Monster {

    /**
     * These mode ids are stored in synced data and compared in the tick, the goals and the client
     * effects, so they must stay distinct.
     */
    public static final int RISING = 0;
    public static final int SHAMBLE = 1;
    /** Running at a foe, glowing, then going off once, like a bomb. */
    public static final int DETONATE = 2;
    /** Walking back to Jinchi to be absorbed. */
    public static final int PILGRIM = 3;
    /** In Jinchi, becoming him. */
    public static final int ABSORBED = 4;

    /**
     * RISE_TICKS is how long RISING lasts before afterRising takes over. ABSORB_TICKS is how long
     * an ABSORBED disciple streams particles before it is removed.
     */
    public static final int RISE_TICKS = 20;
    public static final int ABSORB_TICKS = 16;
    /** How close to its foe a detonating disciple goes off. */
    private static final double BLAST_REACH = 1.8;
    /**
     * Server ticks a DETONATE disciple runs before it goes off with or without reaching a foe. The
     * check is modeTicks > 140, so the blast comes on tick 141 at the latest.
     */
    private static final int FUSE = 140;
    /** Reach of the blast; also how close to Jinchi a pilgrim must get to be absorbed. */
    public static final double BLAST_RADIUS = 2.4;

    /**
     * SOUL marks absorption, fading out and deaths; GOLD marks a detonating disciple and its
     * blast.
     */
    private static final DustParticleOptions SOUL =
            new DustParticleOptions(new Vector3f(0.65f, 1.0f, 0.6f), 1.2f);
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.3f), 1.3f);

    /**
     * Synced so that clientEffects() and rendering on the client see the mode the server sets.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(JinchiDiscipleEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The UUID outlives the direct reference, which lets master() find him again in the level. The
     * cached reference is dropped once he is removed.
     */
    @Nullable
    private UUID masterId;
    @Nullable
    private ElderJinchiEntity master;
    /**
     * Reset to 0 by every setMode(), so each tick branch measures time spent in its own mode only.
     */
    private int modeTicks;
    /** Mode to take once risen. */
    private int afterRising = SHAMBLE;
    /**
     * Counts consecutive server ticks without a living master; reset whenever one is found.
     */
    private int orphanTicks;

    public JinchiDiscipleEntity(EntityType<? extends JinchiDiscipleEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 1;
    }

    /**
     * Starts from the monster base attributes and overrides four of them. The attributes are
     * registered for the DISCIPLE type in JinchiRegistry.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    /** Raises one for the master at the given spot; it takes mode {@code then} once risen. */
    @Nullable
    public static JinchiDiscipleEntity raise(ServerLevel level, ElderJinchiEntity master,
                                             Vec3 at, int then) {
        // Returns null if the type cannot create an entity, so callers must handle a missing
        // disciple.
        JinchiDiscipleEntity disciple =
                JinchiRegistry.DISCIPLE.get().m_20615_(level);
        if (disciple == null) return null;
        disciple.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                master.m_217043_().m_188501_() * 360f, 0f);
        // Copies the random yaw into two more rotation fields so they start aligned with it.
        disciple.f_20883_ = disciple.m_146908_();
        disciple.f_20885_ = disciple.m_146908_();
        // Master, follow-up mode and RISING are all set before the entity is added to the level,
        // so its first tick already sees them.
        disciple.setMaster(master);
        disciple.afterRising = then;
        disciple.setMode(RISING);
        level.m_7967_(disciple);

        // Samples the block half a block below the spot, and bursts its own block particles unless
        // it is air.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 18, 0.35, 0.1, 0.35, 0.1);
        }
        level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6,
                0.3, 0.1, 0.3, 0.01);
        return disciple;
    }

    /**
     * Keeps both the reference and the UUID, and enlists the disciple with the master through
     * ChapterBossEntity.enlist.
     */
    public void setMaster(ElderJinchiEntity master) {
        this.master = master;
        this.masterId = master.m_20148_();
        ChapterBossEntity.enlist(this, master);
    }

    /** Whether this disciple serves that very abbot. */
    public boolean servesMaster(ElderJinchiEntity boss) {
        // Compares UUIDs, so it still matches after the cached reference has been cleared.
        return boss.m_20148_().equals(masterId);
    }

    @Nullable
    public ElderJinchiEntity master() {
        // Drops a reference to a removed master, then tries to resolve masterId again, on the
        // server only. Returns null on the client, or when no loaded ElderJinchiEntity has that
        // UUID.
        if (master != null && master.m_213877_()) master = null;
        if (master == null && masterId != null
                && m_9236_() instanceof ServerLevel level
                && level.m_8791_(masterId) instanceof ElderJinchiEntity boss) {
            master = boss;
        }
        return master;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts as SHAMBLE; raise() switches it to RISING right after creating it.
        f_19804_.m_135372_(DATA_MODE, SHAMBLE);
    }

    /**
     * The tick count at which DATA_MODE last changed, set by the sync callback below.
     */
    private int modeStart;

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Fires when the mode value changes, so modeStart follows the latest mode.
        if (DATA_MODE.equals(key)) modeStart = f_19797_;
    }

    /** Ticks since the current mode began, for animating into it. */
    public float modeAge(float partialTick) {
        // Clamped at 0 so it never goes negative. For example, 5 ticks after a change with
        // partialTick 0.5, it returns 5.5.
        return Math.max(0, f_19797_ - modeStart + partialTick);
    }

    public int getMode() {
        return f_19804_.m_135370_(DATA_MODE);
    }

    /**
     * Every mode change also zeroes modeTicks and stops the current path, so any branch that moves
     * must issue its own path.
     */
    public void setMode(int mode) {
        f_19804_.m_135381_(DATA_MODE, mode);
        modeTicks = 0;
        m_21573_().m_26573_();
    }

    /** In its ordinary fighting mode. */
    public boolean isIdleDisciple() {
        return getMode() == SHAMBLE;
    }

    /**
     * Also true for a disciple still RISING whose afterRising is already PILGRIM.
     */
    public boolean isPilgrim() {
        return getMode() == PILGRIM
                || getMode() == RISING && afterRising == PILGRIM;
    }

    /** Sends it to walk to its master to be absorbed; one still rising goes once risen. */
    public void callToMaster() {
        // Only RISING and SHAMBLE respond. A disciple that is detonating, already walking, or
        // absorbed is left as it is.
        if (getMode() == RISING) afterRising = PILGRIM;
        else if (getMode() == SHAMBLE) setMode(PILGRIM);
    }

    /**
     * A null foe still switches it to DETONATE. The tick then falls back on the boss's target.
     */
    public void sendAt(@Nullable LivingEntity foe) {
        if (foe != null) m_6710_(foe);
        setMode(DETONATE);
        m_5496_(SoundEvents.f_12616_, 0.8f, 1.6f);
    }

    @Override
    protected void m_8099_() {
        // The melee and stroll goals run only in SHAMBLE, so in other modes the tick's own
        // navigation calls steer it.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 0.85, false) {
            @Override
            public boolean m_8036_() {
                // Both starting and continuing are gated, so leaving SHAMBLE also ends an attack
                // already in progress.
                return getMode() == SHAMBLE && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return getMode() == SHAMBLE && super.m_8045_();
            }
        });
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean m_8036_() {
                return getMode() == SHAMBLE && super.m_8036_();
            }
        });
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only makes particles; all mode logic runs on the server.
        if (m_9236_().f_46443_) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        modeTicks++;
        ElderJinchiEntity boss = master();
        // With no living master for more than 60 ticks in a row, it is removed. The 61st such tick
        // discards it.
        if (boss == null || !boss.m_6084_()) {
            // without a living master they vanish after a while
            if (++orphanTicks > 60) m_146870_();
            return;
        }
        orphanTicks = 0;

        switch (getMode()) {
            case RISING -> {
                // Holds it in place: navigation stops, and upward and sideways motion are zeroed
                // each tick. Downward speed is kept, so it can still fall.
                m_21573_().m_26573_();
                m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
                if (modeTicks % 4 == 0) {
                    BlockState ground = level.m_8055_(BlockPos.m_274561_(
                            m_20185_(), m_20186_() - 0.5, m_20189_()));
                    if (!ground.m_60795_()) {
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                                m_20185_(), m_20186_() + 0.1, m_20189_(), 4, 0.3, 0.05, 0.3, 0.05);
                    }
                }
                // After 20 ticks it switches to afterRising, which is SHAMBLE unless raise() or
                // callToMaster() set another mode.
                if (modeTicks >= RISE_TICKS) setMode(afterRising);
            }
            case SHAMBLE -> {
                // go for the boss's target while it is a foe and within 9 blocks
                LivingEntity foe = boss.m_5448_();
                // 81 is 9 squared, compared against the squared distance. A boss target that is
                // dead, is not a foe, or is 9 or more blocks away clears the disciple's own
                // target.
                if (foe == null || !foe.m_6084_() || !boss.isFoe(foe)
                        || m_20280_(foe) >= 81.0) {
                    if (m_5448_() != null) m_6710_(null);
                } else if (m_5448_() != foe) {
                    m_6710_(foe);
                }
            }
            case DETONATE -> {
                LivingEntity foe = m_5448_();
                // Falls back on the boss's target once its own is gone. That may also be null,
                // leaving it to wait out the fuse.
                if (foe == null || !foe.m_6084_()) {
                    foe = boss.m_5448_();
                    m_6710_(foe);
                }
                if (foe != null) {
                    // Re-paths every 5 ticks, starting on the first tick of the mode, when
                    // modeTicks is 1.
                    if (modeTicks % 5 == 1) {
                        m_21573_().m_5624_(foe, 1.65);
                    }
                    m_21563_().m_24960_(foe, 30f, 30f);
                }
                if (modeTicks % 3 == 0) {
                    level.m_8767_(GOLD, m_20185_(), m_20186_() + 1.0, m_20189_(), 2,
                            0.25, 0.45, 0.25, 0f);
                }
                // Goes off within BLAST_REACH plus half the foe's width, for example 1.8 + 0.3 =
                // 2.1 blocks for a foe 0.6 wide, or once the fuse runs out.
                if ((foe != null && m_20270_(foe) < BLAST_REACH + foe.m_20205_() * 0.5)
                        || modeTicks > FUSE) {
                    blowUp(level, boss);
                }
            }
            case PILGRIM -> {
                // walk under him; close enough, be absorbed
                Vec3 under = new Vec3(boss.m_20185_(), m_20186_(), boss.m_20189_());
                double flat = under.m_82554_(m_20182_());
                // Re-paths every 10 ticks from the first tick, so it keeps following a boss who
                // moves.
                if (modeTicks % 10 == 1) {
                    m_21573_().m_26519_(under.f_82479_, under.f_82480_, under.f_82481_, 1.0);
                }
                m_21563_().m_24946_(boss.m_20185_(), boss.m_20188_(), boss.m_20189_());
                // Within 2.4 blocks, the mode becomes ABSORBED before the boss is told through
                // absorb(). Otherwise, after more than 400 ticks of walking, it is removed without
                // being absorbed.
                if (flat < BLAST_RADIUS) {
                    setMode(ABSORBED);
                    boss.absorb(this);
                } else if (modeTicks > 400) {
                    // gives up and fades away
                    level.m_8767_(SOUL, m_20185_(), m_20186_() + 1.0, m_20189_(), 10,
                            0.3, 0.5, 0.3, 0f);
                    m_146870_();
                }
            }
            case ABSORBED -> {
                // drift up and stream into him, then vanish
                m_21573_().m_26573_();
                m_20242_(true);
                m_20334_(0, 0.03, 0);
                Vec3 from = m_20182_().m_82520_(0, 1.0, 0);
                Vec3 to = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.5, 0);
                // Places six particles per tick at random points on the line to the boss's middle,
                // lifted by sin(f·π)·1.5 into an arc. At f = 0.5 the lift peaks at 1.5 blocks; at
                // either end it is 0.
                for (int i = 0; i < 6; i++) {
                    double f = f_19796_.m_188500_();
                    Vec3 p = from.m_165921_(to, f).m_82520_(0, Math.sin(f * Math.PI) * 1.5, 0);
                    level.m_8767_(SOUL, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08, 0.08, 0.08, 0f);
                }
                level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_,
                        1, 0.2, 0.3, 0.2, 0.02);
                // Removed after 16 ticks in this mode.
                if (modeTicks >= ABSORB_TICKS) m_146870_();
            }
            default -> { }
        }
    }

    private void clientEffects() {
        // Sparks on about half of the client ticks while detonating; only the synced mode tells
        // the client it is detonating.
        if (getMode() == DETONATE && f_19796_.m_188503_(2) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_175828_,
                    m_20185_() + f_19796_.m_188583_() * 0.3, m_20186_() + 0.3 + f_19796_.m_188500_() * 1.4,
                    m_20189_() + f_19796_.m_188583_() * 0.3, 0, 0.02, 0);
        }
    }

    /**
     * Collects foes of the boss inside the box grown by 2.9, then keeps only those within
     * BLAST_RADIUS plus half their own width. That second check is what decides who is hit.
     */
    private void blowUp(ServerLevel level, ElderJinchiEntity boss) {
        Vec3 at = m_20182_().m_82520_(0, 0.9, 0);
        float damage = JinchiConfig.blastDamage();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(2.9), boss::isFoe)) {
            if (victim.m_20270_(this) > BLAST_RADIUS + victim.m_20205_() * 0.5) continue;
            victim.f_19802_ = 0;
            // Knockback follows only damage that went through. The direction is flattened and
            // skipped when the victim is almost level with the blast centre, where it has no
            // usable length. Passing the negated components pushes the victim away.
            if (victim.m_6469_(m_269291_().m_269333_(this), damage)) {
                Vec3 away = victim.m_20182_().m_82546_(m_20182_());
                Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
                if (flat.m_82556_() > 1.0e-4) {
                    flat = flat.m_82541_();
                    victim.m_147240_(0.6, -flat.f_82479_, -flat.f_82481_);
                }
            }
        }
        DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), 3.0, 0xFFC23D, 0.5f, 9);
        DivineLightEntity.star(level, at, new Vec3(1, 0, 0), 2.6, 0xFFEDB0, 6);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_,
                2, 0.3, 0.3, 0.3, 0f);
        level.m_8767_(GOLD, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.8, 0.8, 0.8, 0f);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.5, 0.5, 0.5, 0.06);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                m_5720_(), 1.2f, 1.3f);
        // Removed right after the blast, so a disciple goes off once.
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        // While ABSORBED it refuses all damage. In other modes it also refuses damage whose
        // attacker is on the boss's side, but damage with no attacker still applies.
        if (getMode() != ABSORBED
                && (attacker == null || !ChapterBossEntity.isBossSide(attacker))) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // super runs on both sides; the healing happens only on the server.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // the player who killed it heals
        if (source.m_7639_() instanceof Player player && player.m_6084_()) {
            player.m_5634_(JinchiConfig.discipleHealsPlayer());
            level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 6, 0.3, 0.5, 0.3, 0f);
            level.m_8767_(SOUL, m_20185_(), m_20186_() + 1.0, m_20189_(), 12, 0.3, 0.5, 0.3, 0f);
        }
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return getMode() != RISING && getMode() != ABSORBED;
    }

    @Override
    public boolean m_6087_() {
        return getMode() != ABSORBED && super.m_6087_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    // ---- sound

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12043_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12046_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12045_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12047_, 0.4f, 1.0f);
    }

    @Override
    public float m_6100_() {
        // Gives a random pitch from 0.7 up to just under 0.9.
        return 0.7f + f_19796_.m_188501_() * 0.2f;
    }

    @Override
    public int m_8100_() {
        return 240;
    }
}
