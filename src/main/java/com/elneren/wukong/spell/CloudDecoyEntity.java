/*
 * A decoy mob stands where it is spawned, wearing its owner's equipment and facing their way, and
 * removes itself once its owner can no longer be found or its age reaches its life. The owner's
 * UUID, the mode and the life are kept in synched entity data. m_8097_ gives them defaults, and
 * copyOf or preview overwrite them. On the server each tick checks owner and life first, then
 * gives off mode-specific particles. The client only draws drifting hair for the fallen mode. Hits
 * give off mist instead of reaching the parent's damage handling, and vanish plays a mode-specific
 * burst before removal.
 */
package com.elneren.wukong.spell;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A decoy copy of a player: a still {@link net.minecraft.world.entity.Mob} without AI, wearing a
 * copy of the player's equipment. It lives until its owner is gone or its life runs out.
 *
 * <p>Two modes: {@link #DECOY} is the misty double; {@link #FALLEN} sheds hair particles and
 * cannot be hurt.</p>
 */
public class CloudDecoyEntity extends Mob {
    /**
     * Mode values stored in DATA_MODE; any value other than FALLEN gets the decoy's mist, hit
     * puffs and vanish burst, but only DECOY itself is pickable.
     */
    public static final int DECOY = 0;
    public static final int FALLEN = 1;
    public static final int FALLEN_TICKS = 26;

    private static final DustParticleOptions MIST =
        new DustParticleOptions(new Vector3f(0.92F, 0.94F, 1.0F), 1.6F);
    private static final DustParticleOptions HAIR =
        new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.3F), 0.8F);

    /**
     * These three values are synched entity data, so the client reads the same mode in its tick
     * branch.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.m_135353_(CloudDecoyEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_MODE =
        SynchedEntityData.m_135353_(CloudDecoyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
        SynchedEntityData.m_135353_(CloudDecoyEntity.class, EntityDataSerializers.f_135028_);

    public CloudDecoyEntity(EntityType<? extends CloudDecoyEntity> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_21530_();
        // The copied equipment is never dropped.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            m_21409_(slot, 0.0F);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Spawns a decoy for {@code player} at {@code at}, with a copy of their equipment and their
     * rotation.
     *
     * @param life how many ticks the decoy lingers.
     */
    public static CloudDecoyEntity copyOf(ServerPlayer player, Vec3 at, int mode, int life) {
        ServerLevel level = player.m_284548_();
        // Everything is set before m_7967_ adds the copy to the level, so its first tick already
        // sees the owner, mode and life.
        CloudDecoyEntity copy = new CloudDecoyEntity(SpellsRegistry.DECOY.get(), level);
        // The position comes from at, the yaw from the player, and the pitch is fixed at 0.
        copy.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0.0F);
        copy.m_5616_(player.m_146908_());
        copy.f_20883_ = player.f_20883_;
        copy.f_20884_ = player.f_20883_;
        copy.f_19804_.m_135381_(DATA_OWNER, Optional.of(player.m_20148_()));
        copy.f_19804_.m_135381_(DATA_MODE, mode);
        copy.f_19804_.m_135381_(DATA_LIFE, life);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            copy.m_8061_(slot, player.m_6844_(slot).m_41777_());
        }
        level.m_7967_(copy);
        return copy;
    }

    /** Sets owner and mode directly, without {@link #copyOf}. */
    public void preview(UUID owner, int mode) {
        // The life is left as it is, so a previewed decoy keeps the default of 200 set in m_8097_.
        this.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner));
        this.f_19804_.m_135381_(DATA_MODE, mode);
    }

    @Nullable
    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Nullable
    public Player owner() {
        UUID id = getOwnerId();
        // The owner is looked up again in this level on each call; when they are not found the
        // result is null, and the next server tick removes the decoy.
        return id == null ? null : this.m_9236_().m_46003_(id);
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    /** Lingering duration in ticks, at least 1, after which the decoy vanishes. */
    public int getLife() {
        // Clamped so a life of 0 or less acts as 1, ending the decoy once f_19797_ reaches 1.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_MODE, DECOY);
        // Default life, used whenever copyOf does not overwrite it.
        this.f_19804_.m_135372_(DATA_LIFE, 200);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_() instanceof ServerLevel level) {
            Player owner = owner();
            // This check runs before the mode branches, so with life 20 a fallen decoy is removed
            // at f_19797_ 20 and never shows the hair burst below.
            if (owner == null || this.f_19797_ >= getLife()) {
                vanish();
                return;
            }
            if (getMode() == FALLEN) {
                // A single burst at exactly f_19797_ 20; the return after it keeps fallen decoys
                // free of the mist puffs.
                if (this.f_19797_ == 20) {
                    level.m_8767_(HAIR, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                        40, 0.6, 0.2, 0.6, 0.0);
                }
                return;
            }
            // The double gives off a little mist now and then.
            if (this.f_19797_ % 6 == 0) {
                level.m_8767_(MIST, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                    1, 0.3, 0.1, 0.3, 0.0);
            }
        } else if (getMode() == FALLEN && this.f_19797_ > 6) {
            // Fluttering orange hairs.
            for (int i = 0; i < 2; i++) {
                // Two particles a tick, each offset by (r - 0.5) * 1.6 in x and z from its own
                // random draw, and given an upward speed of 0.3.
                this.m_9236_().m_7106_(HAIR, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                    this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.5,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.6, 0.0, 0.3, 0.0);
            }
        }
    }

    /** Cannot be pushed. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    /** Pushes nothing it touches. */
    @Override
    protected void m_7324_(Entity entity) {
    }

    /** Only the living decoy mode can be picked. */
    @Override
    public boolean m_6087_() {
        // Fallen decoys, and any decoy once m_213877_ is true, cannot be picked.
        return getMode() == DECOY && !m_213877_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /** Never despawns by distance. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /** Never despawns in peaceful. */
    @Override
    protected boolean m_6125_() {
        return false;
    }

    /** Hits only puff mist: the decoy takes no damage, and the fallen mode ignores them. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any of these four checks returns false with no effect, so the fallen mode never reacts
        // to hits.
        if (this.m_9236_().f_46443_ || this.m_213877_() || getMode() == FALLEN || m_6673_(source)) {
            return false;
        }
        // The puff fires only while f_19802_ is not positive; setting it to 10 stops later hits in
        // that span from repeating it, though they still return true.
        if (this.m_9236_() instanceof ServerLevel level && this.f_19802_ <= 0) {
            level.m_8767_(MIST, this.m_20185_(), this.m_20227_(0.6), this.m_20189_(),
                8, 0.3, 0.4, 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20227_(0.6), this.m_20189_(),
                3, 0.2, 0.3, 0.2, 0.01);
            this.f_19802_ = 10;
            this.f_20916_ = 6;
            this.f_20917_ = 6;
        }
        return true;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    /** Removes the decoy with a small burst. */
    public void vanish() {
        // Particles and sound only happen on the server and for a decoy not yet removed, while the
        // removal below happens in every case.
        if (this.m_9236_() instanceof ServerLevel level && !this.m_213877_()) {
            if (getMode() == FALLEN) {
                level.m_8767_(HAIR, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                    50, 0.7, 0.3, 0.7, 0.0);
                level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                    8, 0.5, 0.2, 0.5, 0.03);
            } else {
                // Both bursts start 0.6 below the height given by m_20227_(1.0).
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20227_(1.0) - 0.6, this.m_20189_(),
                    24, 0.35, 0.6, 0.35, 0.02);
                level.m_8767_(MIST, this.m_20185_(), this.m_20227_(1.0) - 0.6, this.m_20189_(),
                    20, 0.4, 0.7, 0.4, 0.0);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144200_, SoundSource.PLAYERS, 1.0F, 0.6F);
            }
        }
        this.m_146870_();
    }
}
