package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sand pillar raised around the King of Flowing Sands. Hits chip it down until it breaks into a
 * short stump; once both of its owners are gone for a few seconds it sinks back into the ground.
 */
public class KingOfFlowingSandsPillarEntity extends Entity {

    /**
     * WIDTH and HEIGHT also size the registered entity type; HEIGHT is also the clearance
     * raiseRound asks of the ground and the offset top() adds to the base.
     */
    public static final float WIDTH = 1.2F;
    public static final float HEIGHT = 6.0F;
    /** Height of the stump left standing after it breaks. */
    public static final float STUMP = 1.9F;

    /**
     * All four values are synced to the client: health and max drive cracks(), the broken flag
     * switches the size, and a positive sink value starts the local sinking clock in the change
     * hook below.
     */
    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.m_135353_(KingOfFlowingSandsPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAX =
            SynchedEntityData.m_135353_(KingOfFlowingSandsPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_BROKEN =
            SynchedEntityData.m_135353_(KingOfFlowingSandsPillarEntity.class, EntityDataSerializers.f_135035_);
    /** Ticks of "sinking back into the sand" left before gone; 0 = not sinking. */
    private static final EntityDataAccessor<Integer> DATA_SINK =
            SynchedEntityData.m_135353_(KingOfFlowingSandsPillarEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks it takes a pillar to sink back in. */
    public static final int SINK_TICKS = 40;

    /**
     * Either owner being alive keeps the pillar up; with both null, every once-a-second check
     * counts as orphaned.
     */
    @Nullable private UUID ownerA;
    @Nullable private UUID ownerB;
    /** Tick count of the last accepted hit; hits less than 6 ticks apart are ignored. */
    private int lastChip = -10;
    /** Consecutive once-a-second checks with no living owner; three in a row sink the pillar. */
    private int orphaned;

    /** Tick count at which the break was seen on this side; MIN_VALUE until then. */
    public int brokenAt = Integer.MIN_VALUE;
    /** Tick count at which its sinking began on this side; MIN_VALUE until then. */
    public int sinkStart = Integer.MIN_VALUE;

    public KingOfFlowingSandsPillarEntity(EntityType<? extends KingOfFlowingSandsPillarEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    /**
     * Raises {@code count} pillars spread evenly around {@code center}, the first one 45 degrees
     * off {@code facing}.
     *
     * @param ownerB the second owner; may be null
     */
    public static void raiseRound(ServerLevel level, Vec3 center, Vec3 facing, int count,
                                  UUID ownerA, @Nullable UUID ownerB) {
        // Heading of facing in the XZ plane; atan2(z, x) pairs with the cos-for-x, sin-for-z
        // offsets below.
        double base = Math.atan2(facing.f_82481_, facing.f_82479_);
        for (int i = 0; i < count; i++) {
            // 6.2831855F is 2π as a float, so with count 4 the pillars sit at base plus 45, 135,
            // 225 and 315 degrees; a count of 0 or less raises nothing.
            double angle = base + Math.PI / 4 + i * 6.2831855F / count;
            // Try each ring distance in turn until one has room for a pillar.
            for (double ring : new double[]{8.0, 6.5, 9.5, 5.0}) {
                // Only x and z are offset; groundNear then searches up and down from the centre's
                // height.
                Vec3 at = center.m_82520_(Math.cos(angle) * ring, 0, Math.sin(angle) * ring);
                // The clearance box is 1.6 wide, wider than the 1.2 pillar.
                Vec3 ground = groundNear(level, at, 1.6F, HEIGHT);
                if (ground == null) continue;
                KingOfFlowingSandsPillarEntity pillar = KingOfFlowingSandsRegistry.PILLAR.get().m_20615_(level);
                // If the entity cannot be created, this angle is given up rather than tried at the
                // other rings.
                if (pillar == null) break;
                pillar.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_,
                        (float) Math.toDegrees(angle), 0);
                pillar.setOwners(ownerA, ownerB);
                // Both max and current health come from config and replace the defaults of 60, so
                // cracks() starts at 0.
                pillar.f_19804_.m_135381_(DATA_MAX, KingOfFlowingSandsConfig.pillarHealth());
                pillar.setHealth(KingOfFlowingSandsConfig.pillarHealth());
                level.m_7967_(pillar);
                BlockState sand = Blocks.f_50062_.m_49966_();
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, sand),
                        ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 40, 0.8, 0.2, 0.8, 0.1);
                level.m_8767_(ParticleTypes.f_123796_, ground.f_82479_, ground.f_82480_ + 0.3,
                        ground.f_82481_, 10, 0.8, 0.2, 0.8, 0.03);
                // Stops at the first ring with room; when no ring fits, that angle gets no pillar,
                // so fewer than count may rise.
                break;
            }
        }
    }

    /** Scans from 4 blocks above to 6 below {@code at} for a sturdy floor with a clear box of the
     *  given size on it; returns that spot, or null if there is none. */
    @Nullable
    public static Vec3 groundNear(ServerLevel level, Vec3 at, float width, float height) {
        // The scan runs from the top down, so the highest floor in range that fits wins.
        BlockPos start = BlockPos.m_274446_(at);
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos feet = start.m_6630_(dy);
            if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
            // x and z stay exact and only y snaps to the block, so the pillar stays on its
            // computed ring.
            Vec3 base = new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            // The box is centred on x and z, half the width each way: width 1.6 spans ±0.8.
            AABB column = new AABB(base.f_82479_ - width / 2, base.f_82480_, base.f_82481_ - width / 2,
                    base.f_82479_ + width / 2, base.f_82480_ + height, base.f_82481_ + width / 2);
            if (level.m_45772_(column)) return base;
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        // These defaults of 60 match the fallback used when save data has no MaxHealth.
        this.f_19804_.m_135372_(DATA_HEALTH, 60.0F);
        this.f_19804_.m_135372_(DATA_MAX, 60.0F);
        this.f_19804_.m_135372_(DATA_BROKEN, false);
        this.f_19804_.m_135372_(DATA_SINK, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_BROKEN.equals(key)) {
            // This runs when the flag arrives on the client too, so its box matches m_6972_, which
            // reads isBroken.
            this.m_6210_(); // 1.2 x 1.9 stump dimensions when broken
            if (this.isBroken()) {
                this.brokenAt = this.f_19797_;
            }
        }
        // Stamped only the first time sink turns positive, so later decrements do not restart the
        // clock.
        if (DATA_SINK.equals(key) && this.f_19804_.m_135370_(DATA_SINK) > 0 && this.sinkStart == Integer.MIN_VALUE) {
            this.sinkStart = this.f_19797_;
        }
    }

    public float getHealth() {
        return this.f_19804_.m_135370_(DATA_HEALTH);
    }

    private void setHealth(float health) {
        this.f_19804_.m_135381_(DATA_HEALTH, health);
    }

    /** 0 = unscathed, 1 = cracking, 2 = fissured, by the share of health left. */
    public int cracks() {
        // Max is floored at 1 to avoid dividing by zero. With 60 max: 45 left is 0.75 and gives 0,
        // 30 is 0.5 and gives 1, 20 is 0.33 and gives 2.
        float p = this.getHealth() / Math.max(1.0F, this.f_19804_.m_135370_(DATA_MAX));
        return p > 0.67F ? 0 : p > 0.34F ? 1 : 2;
    }

    public float getMaxHealth() {
        return this.f_19804_.m_135370_(DATA_MAX);
    }

    public boolean isBroken() {
        return this.f_19804_.m_135370_(DATA_BROKEN);
    }

    /** Alive, unbroken and not sinking. */
    public boolean isStanding() {
        // A sinking pillar is still alive for up to SINK_TICKS but no longer counts as standing.
        return this.m_6084_() && !this.isBroken() && this.f_19804_.m_135370_(DATA_SINK) == 0;
    }

    void setOwners(UUID a, @Nullable UUID b) {
        this.ownerA = a;
        this.ownerB = b;
    }

    /** True if the id is either owner. */
    public boolean belongsTo(@Nullable UUID owner) {
        // A null id never matches, even when an owner slot is null.
        return owner != null && (owner.equals(this.ownerA) || owner.equals(this.ownerB));
    }

    /** Top of the unbroken column. */
    public Vec3 top() {
        // Always the full height, even after it breaks into a stump.
        return new Vec3(this.m_20185_(), this.m_20186_() + HEIGHT, this.m_20189_());
    }

    /** A point 1.15 blocks out from the pillar's centre, on the side facing {@code from}. */
    public Vec3 footFacing(Vec3 from) {
        Vec3 out = new Vec3(from.f_82479_ - this.m_20185_(), 0, from.f_82481_ - this.m_20189_());
        // When from sits almost on the centre (squared length below 1e-4), +X is used instead of
        // normalising a near-zero vector.
        out = out.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : out.m_82541_();
        // 1.15 puts the point just outside the 0.6 half-width of the column.
        return this.m_20182_().m_82549_(out.m_82490_(1.15F));
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.isBroken() ? EntityDimensions.m_20398_(WIDTH, STUMP) : super.m_6972_(pose);
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_5829_() {
        return this.m_6084_();
    }

    /** Cannot be pushed. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Nothing is taken on the client or once broken.
        if (this.m_6673_(source) || this.isBroken() || !(this.m_9236_() instanceof ServerLevel level)) return false;
        // Only living attackers off the boss's side can chip it.
        Entity attacker = source.m_7639_();
        // Damage with no attacker, such as from the environment, never chips it.
        if (attacker == null || ChapterBossEntity.isBossSide(attacker)) return false;
        if (!(attacker instanceof LivingEntity)) return false;
        // lastChip starts at -10, so a hit at tick 0 already clears the 6-tick gap.
        if (this.f_19797_ - this.lastChip < 6) return false;
        this.lastChip = this.f_19797_;
        // Each accepted hit removes at least 4: with 60 max health, even tiny hits break it in 15.
        this.setHealth(this.getHealth() - Math.max(4, amount));
        // Effects follow the hit height plus 1, clamped to stay 0.5 inside the column's ends.
        Vec3 at = source.m_7270_() != null
                ? new Vec3(this.m_20185_(), Mth.m_14008_(source.m_7270_().f_82480_ + 1.0, this.m_20186_() + 0.5, this.m_20186_() + HEIGHT - 0.5), this.m_20189_())
                : this.m_20182_().m_82520_(0, 1.5, 0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.4, 0.4, 0.4, 0.1);
        level.m_6263_(null, this.m_20185_(), at.f_82480_, this.m_20189_(),
                SoundEvents.f_12446_, SoundSource.HOSTILE, 1.4F, 0.7F);
        // Health may go below zero here; shatter sets it back to 0.
        if (this.getHealth() <= 0) {
            this.shatter();
        }
        return true;
    }

    /** Taken down for good: the face breaks off into debris and a short stump stays standing. */
    public void shatter() {
        // Shatter runs only on the server and only once.
        if (this.isBroken() || !(this.m_9236_() instanceof ServerLevel level)) return;
        this.setHealth(0);
        // The flag is set before the size refresh because m_6972_ reads it.
        this.f_19804_.m_135381_(DATA_BROKEN, true);
        this.m_6210_();
        BlockState sand = Blocks.f_50062_.m_49966_();
        for (int i = 0; i < 6; i++) { // a band of debris up the column
            // Six bursts 0.7 apart cover 1.9 to 5.4, the part that broke off above the stump.
            double y = this.m_20186_() + STUMP + i * 0.7;
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, sand),
                    this.m_20185_(), y, this.m_20189_(), 24, 0.5, 0.35, 0.5, 0.15);
        }
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                30, 1.4, 0.3, 1.4, 0.06);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_(), 2, 0.4, 0.8, 0.4, 0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                SoundEvents.f_12442_, SoundSource.HOSTILE, 2.0F, 0.5F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 0.6F);
        // A living, unperched King above the stump's height is knocked off.
        for (KingOfFlowingSandsEntity king : level.m_45976_(KingOfFlowingSandsEntity.class,
                this.m_20191_().m_82377_(1.5, 8, 1.5))) {
            // Only kings that are alive, unperched and above the stump top inside the widened box
            // are knocked off.
            if (king.perch() == null && king.m_6084_()
                    && king.m_20186_() > this.m_20186_() + STUMP) {
                king.knockedOff();
            }
        }
    }

    /** Starts sinking it back into the sand, unless it already is. */
    public void crumbleAway() {
        // Calling this again while sinking does not restart the countdown.
        if (this.f_19804_.m_135370_(DATA_SINK) == 0) this.f_19804_.m_135381_(DATA_SINK, SINK_TICKS);
    }

    /** Sinking progress 0→1 for partial ticks — the column sinks with it. */
    public float sunk(float partialTick) {
        // Stays 0 on a side that never saw sink turn positive.
        if (this.sinkStart == Integer.MIN_VALUE) return 0;
        // For example, 20 ticks into a 40-tick sink gives 0.5.
        return Mth.m_14036_((this.f_19797_ - this.sinkStart + partialTick) / SINK_TICKS, 0, 1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        int sinkTicks = this.f_19804_.m_135370_(DATA_SINK);
        if (sinkTicks > 0) {
            // Removal happens when the value read was 1, so SINK_TICKS 40 lasts 40 ticks;
            // returning skips the orphan check while sinking.
            this.f_19804_.m_135381_(DATA_SINK, sinkTicks - 1);
            // One burst every fourth tick: 10 bursts over a 40-tick sink.
            if (sinkTicks % 4 == 0) { // a steady trickle of sand as it goes under
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.7, 0.1, 0.7, 0.05);
            }
            if (sinkTicks == 1) this.m_146870_();
            return;
        }
        // Once a second after the first 100 ticks, count how long both owners have been missing.
        if (this.f_19797_ % 20 == 0 && this.f_19797_ > 100) {
            boolean present = ownerAlive(level, this.ownerA) || ownerAlive(level, this.ownerB);
            // Any owner being present resets the streak.
            this.orphaned = present ? 0 : this.orphaned + 1;
            if (this.orphaned >= 3) this.crumbleAway();
        }
    }

    private static boolean ownerAlive(ServerLevel level, @Nullable UUID id) {
        // An id that resolves to nothing, to a non-living entity or to a dead one counts as gone.
        return id != null && level.m_8791_(id) instanceof LivingEntity owner && owner.m_6084_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing owner keys load as null.
        this.ownerA = tag.m_128403_("OwnerA") ? tag.m_128342_("OwnerA") : null;
        this.ownerB = tag.m_128403_("OwnerB") ? tag.m_128342_("OwnerB") : null;
        // Only owners, max, health and the broken flag are saved; a pillar that was sinking loads
        // as not sinking, and the hit gap and orphan streak reload at their defaults.
        this.f_19804_.m_135381_(DATA_MAX, tag.m_128441_("MaxHealth") ? tag.m_128457_("MaxHealth") : 60.0F);
        this.setHealth(tag.m_128457_("Health"));
        this.f_19804_.m_135381_(DATA_BROKEN, tag.m_128471_("Broken"));
        this.m_6210_(); // refresh dimensions for the restored broken state
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerA != null) tag.m_128362_("OwnerA", this.ownerA);
        if (this.ownerB != null) tag.m_128362_("OwnerB", this.ownerB);
        tag.m_128350_("MaxHealth", this.f_19804_.m_135370_(DATA_MAX));
        tag.m_128350_("Health", this.getHealth());
        tag.m_128379_("Broken", this.isBroken());
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance comes in squared, so this is a 128-block range.
        return distance < 128.0 * 128.0;
    }
}
