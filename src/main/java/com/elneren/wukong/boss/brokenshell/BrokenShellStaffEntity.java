/*
 * Runs the boss's thrown staff, built only by boomerang() or flying(), which set owner, damage and
 * the synced mode, then spawn it. The client side only emits gold sparks for a flying, unstuck
 * staff. On the server each update first removes the staff if its owner is missing or gone or
 * f_19797_ passes 120, then dispatches on the mode. Nothing is written to NBT and owner is a plain
 * field, so a reloaded staff has a null owner and is removed at its first server update.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The shell's staff, flung. Its mode synced over the entity data picks the behavior:
 * a BOOMERANG (out to a target point, then back to the owner's hand, with a sound every
 * few ticks) or a FLYING throw (straight on until it strikes a foe and vanishes, or hits
 * a wall and sticks for a moment). Server-ticked, with a hard lifetime.
 */
public class BrokenShellStaffEntity extends Entity {
    /**
     * Any mode value other than BOOMERANG falls through to flyingTick.
     */
    public static final int BOOMERANG = 0;
    public static final int FLYING = 1;

    /**
     * Speeds are blocks moved per update; the return leg is faster than the outward one.
     */
    private static final double OUT_SPEED = 1.15;
    private static final double BACK_SPEED = 1.35;
    private static final double FLY_SPEED = 1.5;
    /**
     * Synced so the client, which never sees owner or velocity, can tell whether to emit sparks.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(BrokenShellStaffEntity.class, EntityDataSerializers.f_135028_);
    // Set when a flying staff hits a wall: it hangs there briefly, then despawns.
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(BrokenShellStaffEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private BrokenShellEntity owner;
    /** Boomerang only: where it flies out to before turning. */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * FLYING only: fixed at length FLY_SPEED when thrown and never changed afterwards.
     */
    private Vec3 velocity = Vec3.f_82478_;
    /**
     * Boomerang only: false on the way out, true once it has turned for the owner.
     */
    private boolean returning;
    private float damage;
    private int stuckFor;
    /**
     * The boomerang clears it when it turns, so a foe can be hit once going out and once coming
     * back.
     */
    private final Set<UUID> struck = new HashSet<>(); // max one hit per victim per leg of the flight

    public BrokenShellStaffEntity(EntityType<? extends BrokenShellStaffEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Boomerang out to {@code out}, then back to the owner's hand. */
    public static BrokenShellStaffEntity boomerang(ServerLevel level, BrokenShellEntity owner,
                                                   Vec3 from, Vec3 out, float damage) {
        // The staff starts at from, facing the owner's yaw, with returning false and an empty
        // struck set.
        BrokenShellStaffEntity bang = new BrokenShellStaffEntity(BrokenShellRegistry.STAFF.get(), level);
        bang.owner = owner;
        bang.aim = out;
        bang.damage = damage;
        bang.f_19804_.m_135381_(DATA_MODE, BOOMERANG);
        bang.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, owner.m_146908_(), 0);
        level.m_7967_(bang);
        return bang;
    }

    /** Flung once in a straight line toward {@code predictedBreakout}. */
    public static BrokenShellStaffEntity flying(ServerLevel level, BrokenShellEntity owner,
                                                Vec3 from, Vec3 predictedBreakout, float damage) {
        BrokenShellStaffEntity bang = new BrokenShellStaffEntity(BrokenShellRegistry.STAFF.get(), level);
        bang.owner = owner;
        bang.damage = damage;
        Vec3 dir = predictedBreakout.m_82546_(from);
        // When from and the target are under 0.01 blocks apart the direction can't be normalized,
        // so the owner's facing is used. Example: from (0,0,0) to (3,0,4) normalizes to
        // (0.6,0,0.8), giving velocity (0.9,0,1.2).
        bang.velocity = (dir.m_82556_() < 1.0E-4 ? owner.facing() : dir.m_82541_()).m_82490_(FLY_SPEED);
        bang.f_19804_.m_135381_(DATA_MODE, FLYING);
        bang.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        // Set before spawning so the first frame already points along the flight.
        bang.faceAlong(bang.velocity);
        bang.m_20256_(bang.velocity);
        level.m_7967_(bang);
        return bang;
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(DATA_STUCK);
    }

    /**
     * Yaw comes from the x and z parts, pitch from y against the horizontal length, both converted
     * from radians to degrees; copying them into f_19859_ and f_19860_ keeps the previous values
     * equal to the current ones.
     */
    private void faceAlong(Vec3 dir) {
        double flat = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        this.m_146922_((float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180F / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(dir.f_82480_, flat) * (180F / Math.PI)));
        this.f_19859_ = m_146908_();
        this.f_19860_ = m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client spawns a spark on every even age and returns before any server logic.
        if (m_9236_().f_46443_) {
            if (!isStuck() && getMode() != BOOMERANG && f_19797_ % 2 == 0) {
                m_9236_().m_7106_(ChapterBossEntity.GOLD_SPARK, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        // Also catches a staff loaded from disk, whose owner is null.
        if (owner == null || owner.m_213877_() || f_19797_ > 120) {
            // hard TTL: a staff can't be stranded
            m_146870_();
            return;
        }
        if (getMode() == BOOMERANG) {
            boomerangTick(level);
        } else {
            flyingTick(level);
        }
    }

    private void boomerangTick(ServerLevel level) {
        Vec3 step;
        if (!returning) {
            Vec3 to = aim.m_82546_(m_20182_());
            // The turn comes on arrival within 0.8 blocks or after age 28, whichever is first, so
            // an aim point it can't reach still sends it back. The turning update moves it
            // nothing.
            if (to.m_82553_() < 0.8 || f_19797_ > 28) {
                returning = true;
                struck.clear();
                step = Vec3.f_82478_;
            } else {
                // The step is clamped to the remaining distance so it never overshoots the aim
                // point: with 0.5 blocks left it moves exactly 0.5.
                step = to.m_82541_().m_82490_(Math.min(OUT_SPEED, to.m_82553_()));
            }
        } else {
            // Homes on a point 1.6 above the owner's position, re-read every update, so it follows
            // a moving owner.
            Vec3 hand = owner.m_20182_().m_82520_(0, 1.6, 0);
            Vec3 to = hand.m_82546_(m_20182_());
            // Counts as caught inside 1.3 blocks: the catch sound plays and the staff is removed
            // before it moves or hits anything.
            if (to.m_82553_() < 1.3) {
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11677_,
                        SoundSource.HOSTILE, 1.0F, 0.6F);
                m_146870_();
                return;
            }
            step = to.m_82541_().m_82490_(Math.min(BACK_SPEED, to.m_82553_()));
        }
        m_146884_(m_20182_().m_82549_(step));
        m_20256_(step);
        // The whirling sound plays on every fourth age value, on either leg.
        if (f_19797_ % 4 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_,
                    SoundSource.HOSTILE, 0.8F, 1.6F);
        }
        // Hits foes in a box reaching 1.7 blocks out horizontally and 0.8 vertically around the
        // staff's center.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(1.7, 0.8, 1.7), owner::isFoe)) {
            // struck.add comes first, so a foe is marked even if the damage call rejects the hit,
            // and it is not tried again on that leg.
            if (struck.add(e.m_20148_()) && e.m_6469_(owner.blowSource(), damage)) {
                Vec3 push = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                // A victim standing in the staff's exact column gets no push, which avoids
                // normalizing a zero vector.
                if (push.m_82556_() > 1.0E-4) {
                    push = push.m_82541_();
                    e.m_147240_(0.6, -push.f_82479_, -push.f_82481_);
                }
                level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 10, 0.2, 0.3, 0.2, 0.3);
            }
        }
    }

    private void flyingTick(ServerLevel level) {
        // Once stuck it stays still and is removed on the 31st stuck update.
        if (isStuck()) { // wall-stuck: hang, then vanish
            m_20256_(Vec3.f_82478_);
            if (++stuckFor > 30) {
                m_146870_();
            }
            return;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(velocity);
        // The box spans this update's whole path, grown by 1, as a cheap prefilter; the exact test
        // runs next, against the victim's box inflated by 0.45 along the segment from to.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.0), owner::isFoe)) {
            // The staff ends at the first foe crossed whether or not the damage call accepted the
            // hit; a rejected hit only skips the knockback.
            if (e.m_20191_().m_82400_(0.45).m_82371_(from, to).isPresent() && struck.add(e.m_20148_())) {
                if (e.m_6469_(owner.blowSource(), damage)) {
                    e.m_147240_(0.5, -velocity.f_82479_, -velocity.f_82481_);
                }
                level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 12, 0.2, 0.3, 0.2, 0.3);
                level.m_8767_(ChapterBossEntity.GOLD_SPARK, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 8, 0.2, 0.3, 0.2, 0);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12514_, SoundSource.HOSTILE,
                        1.0F, 0.8F);
                m_146870_();
                return;
            }
        }
        // Foes are checked before blocks, so a foe standing in front of a wall within the same
        // step is hit rather than the wall.
        BlockHitResult wall = level.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // Backing off 0.6 along the flight direction leaves the staff just outside the struck
            // block; the synced flag also stops the client sparks.
            Vec3 stuckAt = wall.m_82450_().m_82546_(velocity.m_82541_().m_82490_(0.6));
            m_146884_(stuckAt);
            this.f_19804_.m_135381_(DATA_STUCK, true);
            level.m_8767_(ParticleTypes.f_123796_, stuckAt.f_82479_, stuckAt.f_82480_, stuckAt.f_82481_, 6, 0.2, 0.1, 0.2, 0.02);
            level.m_8767_(ChapterBossEntity.GOLD_SPARK, stuckAt.f_82479_, stuckAt.f_82480_, stuckAt.f_82481_, 8, 0.2, 0.1, 0.2, 0);
            level.m_6263_(null, stuckAt.f_82479_, stuckAt.f_82480_, stuckAt.f_82481_, SoundEvents.f_12515_,
                    SoundSource.HOSTILE, 1.2F, 0.7F);
            return;
        }
        m_146884_(to);
        m_20256_(velocity);
        faceAlong(velocity);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 96 squared (9216), so it is a squared distance with a
        // 96-block cutoff.
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void m_8097_() {
        // Defaults only: the factories overwrite DATA_MODE right after construction.
        this.f_19804_.m_135372_(DATA_MODE, BOOMERANG);
        this.f_19804_.m_135372_(DATA_STUCK, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
