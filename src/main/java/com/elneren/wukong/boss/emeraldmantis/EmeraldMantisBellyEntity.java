package com.elneren.wukong.boss.emeraldmantis;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Zhu Bajie's belly round the mantis's fight: only a sight. Client-side it
 * sends up motes inside the hollow; server-side it goes away once its mantis
 * is gone. It builds nothing in the level.
 */
public class EmeraldMantisBellyEntity extends Entity {

    /** The hollow's horizontal span. */
    public static final float RADIUS = 13.5F;
    /** How high the walls stand. */
    public static final float WALL_HEIGHT = 10.0F;

    /** Red motes drifting up inside. */
    private static final DustParticleOptions SPECK =
            new DustParticleOptions(new Vector3f(0.75F, 0.05F, 0.06F), 0.7F);

    // which mantis opened this belly
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(EmeraldMantisBellyEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set up as a fixed sight: no physics and no gravity, so it stays where open placed it.
     */
    public EmeraldMantisBellyEntity(EntityType<? extends EmeraldMantisBellyEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Raise a belly round {@code at} for {@code owner}'s fight; null if it
     *  could not be made. */
    @Nullable
    public static EmeraldMantisBellyEntity open(ServerLevel level, EmeraldMantisEntity owner, Vec3 at) {
        EmeraldMantisBellyEntity belly =
                EmeraldMantisRegistry.BELLY.get().m_20615_(level);
        // The entity type's create may give null; the caller gets null back.
        if (belly == null) {
            return null;
        }
        belly.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        // Holds the owner's runtime entity id, which is only meaningful in this level while both
        // are loaded.
        belly.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        level.m_7967_(belly);
        return belly;
    }

    /** Is this belly {@code owner}'s — by which mantis opened it? */
    public boolean isOwnedBy(EmeraldMantisEntity owner) {
        return this.f_19804_.m_135370_(DATA_OWNER) == owner.m_19879_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motes are spawned only on the client, which returns before the owner check, so only the
        // server discards the belly.
        if (this.m_9236_().f_46443_) {
            // motes rising through the hollow
            for (int i = 0; i < 2; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // The square root spreads motes evenly over the disc's area; 12.5 keeps them
                // inside RADIUS 13.5. Height runs 0.5 to 9.0 above the base.
                double out = Math.sqrt(this.f_19796_.m_188500_()) * 12.5;
                this.m_9236_().m_7106_(SPECK,
                        this.m_20185_() + Math.cos(angle) * out,
                        this.m_20186_() + 0.5 + this.f_19796_.m_188500_() * (WALL_HEIGHT - 1.5),
                        this.m_20189_() + Math.sin(angle) * out,
                        0.0, 0.004, 0.0);
            }
            return;
        }
        // the mantis is gone, so is the belly
        Entity owner = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER));
        // Also catches a null owner: unloaded, or the default -1 when open never set one.
        if (!(owner instanceof EmeraldMantisEntity mantis) || mantis.m_213877_()) {
            this.m_146870_();
        }
    }

    /** Cover the whole hollow at once. */
    @Override
    public AABB m_6921_() {
        // The entity's own box is only 0.5 wide, so the cull box grows by 14.5 sideways and 14 up
        // so the walls stay drawn.
        return this.m_20191_().m_82377_(RADIUS + 1.0, WALL_HEIGHT + 4.0, RADIUS + 1.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared against a squared distance: visible out to 96 blocks.
        return distance < 96.0 * 96.0;
    }

    /**
     * Never saved, so a reload drops the belly; the owner's entity id would not survive a reload
     * anyway.
     */
    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        // -1 matches no entity, so a belly not raised through open is discarded on its first
        // server tick.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
