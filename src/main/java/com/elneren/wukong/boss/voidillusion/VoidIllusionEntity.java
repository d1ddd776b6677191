package com.elneren.wukong.boss.voidillusion;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Captain Void Illusion. It has no attacks and ignores almost all damage. A player who
 * interacts with it while it still holds its spirit starts the absorb sequence: the spirit
 * rises, drifts into the player's chest and the defeat is recorded in the journal. Without
 * its spirit the Illusion crumbles away after a configured delay.
 */
public class VoidIllusionEntity extends ChapterBossEntity {

    /**
     * The registry sizes the entity's hitbox with these.
     */
    public static final float WIDTH = 4.5f;
    public static final float HEIGHT = 1.8f;

    /** The spirit leaves the body and drifts to the taker ({@link #ABSORB_TICKS}). */
    public static final int ABSORB = 1;
    /** The Illusion crumbles away ({@link #CRUMBLE_TICKS}). */
    public static final int CRUMBLE = 2;

    /** Length of the absorb sequence. */
    public static final int ABSORB_TICKS = 40;
    /** Tick at which the spirit has finished rising. */
    public static final int RISE = 8;
    /** Tick at which the spirit reaches the taker. */
    public static final int ARRIVE = 30;
    /** Length of the crumble sequence. */
    public static final int CRUMBLE_TICKS = 50;

    /** Golden motes of the spirit. */
    public static final DustParticleOptions SPIRIT_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.86f, 0.42f), 1.1f);
    /** Frost motes for hits and the crumble. */
    public static final DustParticleOptions FROST_DUST =
            new DustParticleOptions(new Vector3f(0.90f, 0.93f, 0.97f), 1.3f);
    /** The crumble's stone-ash. */
    public static final DustParticleOptions ASH =
            new DustParticleOptions(new Vector3f(0.55f, 0.51f, 0.44f), 1.4f);

    /* Synced to the client: whether the spirit is still home, and the taker's entity id (-1 for none). */
    private static final EntityDataAccessor<Boolean> DATA_SPIRIT = SynchedEntityData.m_135353_(
            VoidIllusionEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_TAKER =
            SynchedEntityData.m_135353_(VoidIllusionEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks into the current absorb/crumble; reset by {@link #setAction}. */
    private int actionTime;
    /** Ticks without the spirit, counting toward the crumble. */
    private int emptyFor;
    /** Tick of the last hit effect, to throttle them. */
    private int lastThud = -100;
    /** Whether the hint has been shown (loaded entities skip it). */
    private boolean hinted;

    public VoidIllusionEntity(EntityType<? extends VoidIllusionEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.bossEvent.m_8321_(false);
        this.f_21364_ = 0; // no experience reward
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 340.0)
                .m_22268_(Attributes.f_22281_, 15.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override protected double configuredHealth() { return VoidIllusionConfig.health(); }
    @Override protected double configuredDamage() { return VoidIllusionConfig.damage(); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A new Illusion starts with its spirit and no taker.
        this.f_19804_.m_135372_(DATA_SPIRIT, true);
        this.f_19804_.m_135372_(DATA_TAKER, -1);
    }

    public boolean hasSpirit() { return this.f_19804_.m_135370_(DATA_SPIRIT); }

    /** The entity taking the spirit, or null. */
    @Nullable
    public Entity taker() {
        int id = this.f_19804_.m_135370_(DATA_TAKER);
        // Also null if the id no longer resolves to an entity in this level.
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    /** Where the spirit waits, above the body. */
    public Vec3 spiritHome() { return this.m_20182_().m_82520_(0, 1.75, 0); }

    /**
     * The spirit's position at a given age of the absorb sequence: it rises until RISE, then
     * drifts into the taker's chest, arriving at ARRIVE. Without a taker it just rises and hangs.
     */
    public Vec3 spiritAt(float age, @Nullable Entity taker) {
        Vec3 home = spiritHome();
        if (age <= RISE || taker == null) {
            // Linear rise of 0.6 over RISE ticks, so age 4 gives +0.3. Without a taker it clamps
            // at +0.6 and hangs there.
            return home.m_82520_(0, Mth.m_14036_(age / RISE, 0f, 1f) * 0.6, 0);
        }
        Vec3 from = home.m_82520_(0, 0.6, 0);
        // The target is 60% of the taker's height above its feet, the same chest point used in
        // collectedBy.
        Vec3 to = taker.m_20182_().m_82520_(0, taker.m_20206_() * 0.6, 0);
        // Drift phase example: age 19 gives f = (19 - 8) / 22 = 0.5 and eased = 0.5. The point is
        // halfway along and lifted by sin(π/2) × 1.4 = 1.4.
        float f = Mth.m_14036_((age - RISE) / (float) (ARRIVE - RISE), 0f, 1f);
        float eased = f * f * (3 - 2 * f); // smoothstep
        // A gentle upward arc along the way.
        return from.m_165921_(to, eased).m_82520_(0, Math.sin(eased * Math.PI) * 1.4, 0);
    }

    // ===== THE CALL =====

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main-hand call proceeds, so one click cannot start or message twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!hasSpirit()) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.wukong.captain_void_illusion.empty")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // A click on an empty Illusion still counts as handled on both sides. The message is
            // sent only from the server.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // A nonzero action means an absorb is running. Any second click is ignored until it ends
        // or aborts.
        if (this.getAction() != 0) {
            return InteractionResult.PASS; // mid-call, or the crumble is already running
        }
        if (!this.m_9236_().f_46443_) {
            this.beginAbsorb(player);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** Start the absorb sequence toward {@code player}; returns whether it started. */
    public boolean beginAbsorb(Player player) {
        // Rechecks every condition because this is public and may be called without the
        // interaction guard. It only ever starts on the server.
        if (this.hasSpirit() && this.getAction() == 0 && this.m_9236_() instanceof ServerLevel sl) {
            // The taker id is set before the action so the synced data names the taker from the
            // first absorb tick.
            this.f_19804_.m_135381_(DATA_TAKER, player.m_19879_());
            this.setAction(ABSORB); // resets actionTime
            Vec3 home = this.spiritHome();
            sl.m_6263_(null, home.f_82479_, home.f_82480_, home.f_82481_,
                    SoundEvents.f_12404_, SoundSource.NEUTRAL, 2.0f, 0.7f);
            sl.m_6263_(null, home.f_82479_, home.f_82480_, home.f_82481_,
                    SoundEvents.f_144050_, SoundSource.NEUTRAL, 1.2f, 0.6f);
            return true;
        }
        return false;
    }

    /** Server side of the absorb sequence: rise → light burst → drift → collected. */
    private void absorbing(ServerLevel sl, int t) {
        Entity taker = this.taker();
        // Abort when the taker is no longer a living player in this level, or is more than 32
        // blocks away (squared distance above 1024).
        if (!(taker instanceof Player player) || !player.m_6084_() || player.m_9236_() != sl
                || player.m_20280_(this) > 32.0 * 32.0) {
            // The spirit stays home, so a later interaction can start a fresh absorb.
            this.f_19804_.m_135381_(DATA_TAKER, -1); // taker died, left or vanished — abort
            this.setAction(0);
            return;
        }
        Vec3 at = this.spiritAt(t, player);
        if (t <= RISE) {
            sl.m_8767_(SPIRIT_DUST, at.f_82479_, at.f_82480_ - 0.3, at.f_82481_, 6, 0.6, 0.4, 0.6, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.3, 0.3, 0.3, 0.02);
            if (t == RISE) {
                DivineLightEntity.burst(sl, this.spiritHome(), new Vec3(0, 1, 0), 2.0,
                        0xFFEDB0, 0.12f, 10);
                sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_11736_, SoundSource.NEUTRAL, 1.0f, 1.6f);
            }
        } else if (t < ARRIVE) {
            sl.m_8767_(SPIRIT_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.12, 0.12, 0.12, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
        } else if (t == ARRIVE) {
            // Runs exactly once, because t advances by one per tick and is reset only through
            // setAction.
            this.collectedBy(sl, player);
        }
    }

    /** The spirit reaches the player: effects, messages, and the defeat recorded for nearby players. */
    private void collectedBy(ServerLevel sl, Player player) {
        // Once this is cleared, a second call cannot start. The empty countdown stays frozen while
        // the absorb action is still set, so it only counts after the sequence ends at t = 40.
        this.f_19804_.m_135381_(DATA_SPIRIT, false);
        this.emptyFor = 0; // start counting toward the crumble
        Vec3 chest = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        DivineLightEntity.burst(sl, chest, new Vec3(0, 1, 0), 1.6, 0xFFEDB0, 0.14f, 10);
        sl.m_8767_(SPIRIT_DUST, chest.f_82479_, chest.f_82480_, chest.f_82481_, 30, 0.4, 0.5, 0.4, 0.05);
        sl.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 14, 0.2, 0.3, 0.2, 0.12);
        sl.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 2.0f, 0.8f);
        sl.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 0.6f);
        player.m_5661_(Component.m_237115_("message.wukong.captain_void_illusion.collected")
                .m_130940_(ChatFormatting.GOLD), false);
        player.m_5661_(Component.m_237115_("message.wukong.captain_void_illusion.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
        for (ServerPlayer nearby : sl.m_6907_()) {
            // The taker always gets the entry. Other players count only within 16 blocks (squared
            // distance below 256), and the OR keeps the taker from being recorded twice.
            if (nearby == player || nearby.m_20280_(this) < 16.0 * 16.0) {
                BossJournal.recordDefeat(nearby, this.m_6095_());
            }
        }
    }

    /** Once the spirit is gone, skip the remaining wait so the crumble starts on the next tick. */
    public void crumbleNow() {
        if (!this.hasSpirit() && this.getAction() == 0) {
            // After the increment in the tick this becomes 1073741824, which is still below
            // Integer.MAX_VALUE and meets any configured crumble delay up to that size.
            this.emptyFor = 1073741823; // large, but leaves room for the next increment
        }
    }

    // ===== BEHAVIOR =====

    /** No goals: it never moves or targets anything. */
    @Override protected void m_8099_() {}

    @Override
    public void m_8119_() {
        // The yaw lock runs before the side split, so client and server hold the same orientation.
        super.m_8119_();
        // Keep body and head locked to the yaw.
        this.f_20883_ = this.m_146908_();
        this.f_20884_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        this.f_20886_ = this.m_146908_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            this.clientTick();
            return;
        }
        // Never moves horizontally.
        this.m_20334_(0, this.m_20184_().f_82480_, 0);

        // The hint is shown once, 30 ticks after spawn, and only if the spirit is still home.
        if (!this.hinted && this.f_19797_ >= 30) {
            this.hinted = true;
            if (this.hasSpirit()) {
                this.tellNearby("message.wukong.captain_void_illusion.hint", ChatFormatting.GRAY);
            }
        }

        // Sequences keep their own clock.
        int action = this.getAction();
        // Post-increment: the first tick after setAction sees t = 0. The absorb runs t = 0..40 (41
        // ticks) and the crumble runs t = 0..50, each ending on the tick where t reaches its
        // length.
        int t = this.actionTime++;
        if (action == ABSORB) {
            this.absorbing(sl, t);
            if (t >= ABSORB_TICKS) {
                this.f_19804_.m_135381_(DATA_TAKER, -1);
                this.setAction(0);
            }
        } else if (action == CRUMBLE) {
            this.crumbling(sl, t);
            if (t >= CRUMBLE_TICKS) {
                this.m_146870_();
            }
        } else if (!this.hasSpirit()) {
            // Without its spirit the Illusion crumbles after the configured delay.
            if (++this.emptyFor >= VoidIllusionConfig.crumbleAfterTicks()) {
                this.setAction(CRUMBLE);
                this.m_5496_(SoundEvents.f_144206_, 2.0f, 0.5f);
            }
        } else if (this.f_19797_ % 40 == 0 && this.f_19796_.m_188503_(3) == 0) {
            // The spirit hums now and then
            Vec3 home = this.spiritHome();
            sl.m_6263_(null, home.f_82479_, home.f_82480_, home.f_82481_,
                    SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.5f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
        }
    }

    @Override
    protected void setAction(int action) {
        super.setAction(action);
        // Reset after super so every new action starts at t = 0 on its next tick, including one
        // set from outside the tick by beginAbsorb.
        this.actionTime = 0;
    }

    /** Server side of the crumble: ash, frost and block chunks spreading wider over time. */
    private void crumbling(ServerLevel sl, int t) {
        Vec3 c = this.m_20182_();
        // Spread grows linearly from 4.0 at t = 0 to 6.0 at t = 50; t = 25 gives 5.0.
        double spread = 4.0 + (t / (double) CRUMBLE_TICKS) * 2.0;
        sl.m_8767_(ASH, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, 14, spread * 0.6, 0.4, spread * 0.4, 0.02);
        sl.m_8767_(FROST_DUST, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 8, spread * 0.6, 0.3, spread * 0.4, 0.02);
        // Block chunks breaking off.
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50046_.m_49966_()),
                c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 10, spread * 0.5, 0.3, spread * 0.35, 0.1);
        // Fires at t = 0, 6, …, 48, which is nine times per crumble.
        if (t % 6 == 0) {
            sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 10, spread * 0.5, 0.2, spread * 0.35, 0.02);
            this.m_5496_(SoundEvents.f_12630_, 1.2f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
        }
    }

    /** Client side: the spirit's motes while it is home, and ambient motes around the body. */
    private void clientTick() {
        if (!this.m_6084_()) {
            return;
        }
        int action = this.getAction();
        if (this.hasSpirit() && action == 0) {
            Vec3 home = this.spiritHome();
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(SPIRIT_DUST,
                        home.f_82479_ + this.f_19796_.m_188583_() * 0.3,
                        home.f_82480_ + this.f_19796_.m_188583_() * 0.25,
                        home.f_82481_ + this.f_19796_.m_188583_() * 0.3, 0, 0.02, 0);
            }
            if (this.f_19796_.m_188503_(14) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        home.f_82479_ + this.f_19796_.m_188583_() * 0.2, home.f_82480_,
                        home.f_82481_ + this.f_19796_.m_188583_() * 0.2, 0, 0.015, 0);
            }
        }
        if (this.f_19796_.m_188503_(8) == 0) { // motes drifting off the body
            this.m_9236_().m_7106_(ParticleTypes.f_175821_,
                    this.m_20185_() + this.f_19796_.m_188583_() * 2.0,
                    this.m_20186_() + 0.4 + this.f_19796_.m_188500_() * 1.2,
                    this.m_20189_() + this.f_19796_.m_188583_() * 1.2, 0, -0.01, 0);
        }
    }

    // ===== DAMAGE =====

    /**
     * Only damage of the tagged type goes through. Anything else is ignored and, at most every
     * few ticks, throws off frost on the side the blow came from.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage carrying this tag reaches normal handling. Every other source returns false
        // below.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        // The effect needs more than 6 ticks since the last one. Starting at -100 lets the first
        // hit always show.
        if (this.m_9236_() instanceof ServerLevel sl && this.f_19797_ - this.lastThud > 6) {
            this.lastThud = this.f_19797_;
            Vec3 at = this.m_20182_().m_82520_(0, 1.0, 0);
            Vec3 from = source.m_7270_();
            if (from != null) { // move the effect toward the blow's source
                Vec3 toward = new Vec3(from.f_82479_ - this.m_20185_(), 0, from.f_82481_ - this.m_20189_());
                // Skips normalizing a near-zero vector when the source sits on the Illusion's
                // vertical axis.
                if (toward.m_82556_() > 1.0e-4) {
                    // Moves the effect 1.4 blocks horizontally toward the source.
                    at = at.m_82549_(toward.m_82541_().m_82490_(1.4));
                }
            }
            sl.m_8767_(FROST_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.2, 0.3, 0.02);
            sl.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.2, 0.3, 0.02);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12634_, SoundSource.NEUTRAL, 1.2f, 0.6f);
        }
        return false;
    }

    // ===== IMMOVABLE =====

    /** Every action counts as untouchable. */
    @Override protected boolean isUntouchableAction(int action) { return true; }
    @Override public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) { return false; }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }

    /** No relic drop; the journal records the defeat. */
    @Override
    protected boolean dropsRelicNow() { return false; }

    /** Short death: one burst of ash, then removed. */
    @Override
    protected void m_6153_() {
        // The ash burst appears only on the first call, while the counter is still 0.
        if (this.m_9236_() instanceof ServerLevel sl && this.f_20919_ == 0) {
            sl.m_8767_(ASH, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 60, 3.0, 0.5, 2.0, 0.02);
        }
        // The counter reaches 2 on the second call, so removal follows one tick after the burst,
        // and only on the server.
        if (++this.f_20919_ >= 2 && !this.m_9236_().f_46443_) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // Cannot be pushed, leashed or knocked back.
    @Override public boolean m_6094_() { return false; }
    @Override public void m_7334_(Entity entity) {}
    @Override protected void m_7324_(Entity entity) {}
    public boolean m_6573_(Player player) { return false; }

    @Override public boolean m_6087_() { return this.m_6084_(); }
    @Override public void m_147240_(final double strength, final double x, final double z) {}
    @Override public boolean m_142066_() { return false; }

    /** Wide render bounds to fit the model. */
    @Override
    public AABB m_6921_() {
        // Inflates 5.5 on each horizontal side and 1.5 vertically, so the 4.5-wide box renders as
        // 15.5 wide.
        return this.m_20191_().m_82377_(5.5, 1.5, 5.5);
    }

    // ===== PERSISTENCE =====

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Spirit", this.hasSpirit());
        tag.m_128405_("EmptyFor", this.emptyFor);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Spirit" keeps the default, so the spirit counts as still home.
        if (tag.m_128441_("Spirit")) {
            this.f_19804_.m_135381_(DATA_SPIRIT, tag.m_128471_("Spirit"));
        }
        // A missing key reads as 0, which restarts the countdown.
        this.emptyFor = tag.m_128451_("EmptyFor");
        this.hinted = true; // loaded entities skip the hint
    }

    // ===== NO ATTACKS =====

    @Override
    protected void whileActing(ServerLevel sl, int action, @Nullable LivingEntity target, int actionTime) {
        // No-op — the sequences run in m_8119_.
    }

    @Override
    protected void finishAction(ServerLevel sl, int action, @Nullable LivingEntity target) {
        this.rest(0);
    }

    @Override
    protected boolean chooseMove(ServerLevel sl, LivingEntity target, double dist) {
        return false; // never picks a move
    }

    @Override public boolean isFoe(LivingEntity entity) { return false; }

    // ===== SOUND =====

    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Nullable @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {}
}
