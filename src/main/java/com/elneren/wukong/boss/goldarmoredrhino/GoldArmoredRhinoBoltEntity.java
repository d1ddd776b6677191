/*
 * Spawns a hovering strike marker for the rhino and, once its fuse runs out, sets off the bolt's
 * light and sound and hands the hit to the owner. Fuse and radius are synced data, so both sides
 * count the same ticks: the client only draws crackle particles over the strike zone, while the
 * server checks the owner and fires the burst. Owner, strength and the quiet flag live only on the
 * server instance. Damage never happens here; `burst` calls the owner's `zapAt` with the bolt's
 * position, radius and strength.
 */
package com.elneren.wukong.boss.goldarmoredrhino;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A lightning strike the rhino calls down: it hangs in the air for its fuse,
 * crackling as a warning, then snaps down in a pillar of divine light, and
 * only then is anyone hit.
 */
public class GoldArmoredRhinoBoltEntity extends Entity {

    /**
     * Synced so the client can work out how many ticks are left and flicker harder near the end.
     */
    private static final EntityDataAccessor<Integer>
            DATA_FUSE = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoltEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced for the client's particle spread; a radius of 0 or less turns off the crackle and, on
     * the server, the zap.
     */
    private static final EntityDataAccessor<Float>
            DATA_RADIUS = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoltEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Neither tag method reads or writes anything, so a bolt rebuilt from saved data has no owner
     * and removes itself on its next server tick.
     */
    @Nullable
    private GoldArmoredRhinoEntity owner;
    /**
     * Passed through unchanged to the owner's zap; the bolt never reads it itself.
     */
    private float strength;
    /** Purely theatrical – no harm and no ground burst. */
    private boolean quiet;

    public GoldArmoredRhinoBoltEntity(EntityType<? extends GoldArmoredRhinoBoltEntity> type,
                                      Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static GoldArmoredRhinoBoltEntity strike(GoldArmoredRhinoEntity owner, Vec3 at,
                                                    int fuse, double radius, float strength) {
        GoldArmoredRhinoBoltEntity bolt = new GoldArmoredRhinoBoltEntity(
                GoldArmoredRhinoRegistry.BOLT.get(), owner.m_9236_());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        // A fuse of 0 or less becomes 1, so a bolt always lives at least one tick before it
        // strikes.
        bolt.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        bolt.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        // The entity is added to the level only after owner, strength and synced data are set, so
        // its first tick already sees them.
        owner.m_9236_().m_7967_(bolt);
        return bolt;
    }

    /**
     * A harmless bolt that strikes on the next tick, for show only.
     */
    public static void flourish(GoldArmoredRhinoEntity owner, Vec3 at) {
        GoldArmoredRhinoBoltEntity bolt = strike(owner, at, 1, 0, 0);
        // Set after the bolt is in the level, which works because `burst` reads it on a later
        // server tick. Radius 0 alone would already block the zap and the crackle; quiet also
        // drops the ground burst.
        bolt.quiet = true;
    }

    @Override
    protected void m_8097_() {
        // Defaults only; `strike` overwrites both before the entity is added.
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
    }

    public int fuse() {
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    /**
     * An identity check; a bolt whose owner is null matches only a null argument.
     */
    public boolean ownedBy(GoldArmoredRhinoEntity rhino) {
        return this.owner == rhino;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client never removes or bursts the bolt; both happen on the server and reach the
        // client from there.
        if (this.m_9236_().f_46443_) {
            crackle();
            return;
        }
        // A missing or dead owner removes the bolt without any burst.
        if (this.owner == null || !this.owner.m_6084_()) {
            m_146870_();
            return;
        }
        // For example, with fuse 20 the burst fires when the tick count reaches 20. Removing the
        // bolt in the same step keeps the burst from firing twice.
        if (this.f_19797_ >= fuse()) {
            burst((ServerLevel) this.m_9236_());
            m_146870_();
        }
    }

    private void crackle() {
        float r = radius();
        if (r <= 0) {
            return;
        }
        // Hangs in the air: paint over the strike zone so the shape of what is
        // coming reads from underneath, and flicker bright as it nears zero.
        int left = fuse() - this.f_19797_;
        // Fewer than six ticks left, or already past zero, triples the particles. With fuse 20 at
        // tick 16, left is 4, so three particles are drawn.
        int count = left < 6 ? 3 : 1;
        for (int i = 0; i < count; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // The distance runs from 20 % to 100 % of the radius, so the centre stays mostly
            // clear. With r = 1.5 it falls between 0.3 and 1.5.
            double d = r * (0.2 + this.f_19796_.m_188500_() * 0.8);
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + Math.cos(angle) * d,
                    this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.3,
                    this.m_20189_() + Math.sin(angle) * d,
                    0.0, 0.05, 0.0);
        }
    }

    private void burst(ServerLevel level) {
        // The main column starts 16 to 20 blocks above this point and ends on it.
        Vec3 at = this.m_20182_();
        float r = radius();
        // The bolt itself: a tall column of light down to the ground, and a
        // shorter fork beside it.
        DivineLightEntity.bolt(level, at.m_82520_(0, 16 + this.f_19796_.m_188500_() * 4, 0),
                at, 0xFFB01E, 0.32F, 9);
        // The fork starts 9 blocks up and up to half a block off to each side.
        DivineLightEntity.bolt(level, at.m_82520_(this.f_19796_.m_188500_() - 0.5, 9,
                        this.f_19796_.m_188500_() - 0.5),
                at, 0xFFEDB0, 0.16F, 6);
        // The ground burst is at least 1.2 wide; with r = 1.5 it is 2.1.
        if (!this.quiet) {
            DivineLightEntity.burst(level, at.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                    Math.max(1.2, r * 1.4), 0xFFB01E, 0.5F, 10);
        }
        level.m_8767_(ParticleTypes.f_175830_,
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 26,
                Math.max(0.5, r * 0.5), 0.4, Math.max(0.5, r * 0.5), 0.4);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
                SoundSource.HOSTILE, 1.4F, 0.9F + this.f_19796_.m_188501_() * 0.3F);
        // A second sound plays on roughly one strike in three.
        if (this.f_19796_.m_188503_(3) == 0) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_,
                    SoundSource.HOSTILE, 1.2F, 1.3F + this.f_19796_.m_188501_() * 0.3F);
        }
        // The owner applies the hit; a quiet bolt or one with no radius only puts on the show.
        if (this.owner != null && !this.quiet && r > 0) {
            this.owner.zapAt(at, r, this.strength);
        }
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * Nothing is saved or restored for this entity.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
