/*
 * Stone shell that rides along with a player for a set number of ticks, showing stone dust and
 * then crumbling before it is removed. cast on the server sets the owner and the synced end tick,
 * and each server tick moves the stone onto the owner, plays the crumble once and removes it at
 * the end tick. Hits reported through bounce blast back toward the attacker, and the first blast
 * shortens the remaining life. On the client, each ticking stone registers itself in a static map
 * keyed by owner id, so of() can look it up directly; on the server of() searches near the player.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.registry.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The stone skin from Rock Solid: follows the caster for the spell's duration. Hits passed to
 * {@link #bounce} blast back from the stone toward the attacker; at the end the stone crumbles.
 */
public class RockSolidEntity extends Entity {

    /** Ramp-in (ticks) over which the shell hardens. */
    public static final int FORM_TICKS = 3;
    /** Crumble window (ticks) before the timeout. */
    public static final int CRUMBLE_TICKS = 8;
    /** Post-blast stability: after the first blast the timeout is pulled in to this many ticks plus the crumble. */
    private static final int HOLD_AFTER_BLAST = 6;

    /**
     * Owner's entity id, synced so clients, which never get the owner field, can match a stone to
     * its player; -1 means none.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(RockSolidEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Age in ticks at which the stone is removed; synced so the client's stoneness fade follows
     * any later shortening.
     */
    private static final EntityDataAccessor<Integer> DATA_END =
            SynchedEntityData.m_135353_(RockSolidEntity.class, EntityDataSerializers.f_135028_);

    /** Client side: owner entity id -> the stone dressing that player. */
    private static final Map<Integer, RockSolidEntity> SEEN = new HashMap<>();

    /**
     * Set only by cast on the server. The save methods store nothing, so a reloaded or client copy
     * has no owner, and the server tick discards an ownerless stone at once.
     */
    @Nullable
    private Player owner;
    /** Attackers already blasted back once by this stone. */
    private final Set<UUID> blasted = new HashSet<>();

    public RockSolidEntity(EntityType<? extends RockSolidEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Casts a fresh stone over {@code player}, ending after {@code durationTicks}. */
    public static RockSolidEntity cast(ServerLevel level, Player player, int durationTicks) {
        RockSolidEntity stone = new RockSolidEntity(ModEntities.ROCK_SOLID.get(), level);
        stone.owner = player;
        stone.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        stone.f_19804_.m_135381_(DATA_OWNER, player.m_19879_());
        // Clamped to at least 11 so the crumble tick (end minus 8) comes after forming; a duration
        // of 5 gives end 11 and a crumble at tick 3.
        stone.f_19804_.m_135381_(DATA_END, Math.max(durationTicks, FORM_TICKS + CRUMBLE_TICKS));
        level.m_7967_(stone);
        return stone;
    }

    /** The live stone dressing {@code player}, or null if he is bare. */
    @Nullable
    public static RockSolidEntity of(Player player) {
        // Client path: the map entry counts only if that stone is still live, in the player's
        // level and still names this player's id.
        if (player.m_9236_().m_5776_()) {
            RockSolidEntity stone = SEEN.get(player.m_19879_());
            return stone != null && !stone.m_213877_() && stone.m_9236_() == player.m_9236_()
                    && stone.getOwnerId() == player.m_19879_() ? stone : null;
        }
        // Server path: any live stone this player owns within 4 blocks of their box, taking the
        // first match.
        List<RockSolidEntity> found = player.m_9236_().m_6443_(RockSolidEntity.class,
                player.m_20191_().m_82400_(4.0),
                stone -> stone.owner == player && !stone.m_213877_());
        return found.isEmpty() ? null : found.get(0);
    }

    public int getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    /** How much of the stone shows, 0..1: hardens over the form ticks, fades over the crumble ticks. */
    public float stoneness(float partialTick) {
        float age = this.f_19797_ + partialTick;
        float formed = Mth.m_14036_(age / FORM_TICKS, 0.0F, 1.0F);
        // With end 30, age 26 gives (30 - 26) / 8 = 0.5 left, while age 1.5 gives formed 0.5; the
        // smaller of the two wins.
        float left = Mth.m_14036_((this.f_19804_.m_135370_(DATA_END) - age) / CRUMBLE_TICKS, 0.0F, 1.0F);
        return Math.min(formed, left);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            // Re-registered every client tick, so the newest ticking stone for an owner id
            // replaces an older one.
            SEEN.put(getOwnerId(), this);
            return;
        }
        if (owner == null || !owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != level) {
            this.m_146870_();
            return;
        }
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        int end = this.f_19804_.m_135370_(DATA_END);
        // Exact match, so crumble plays once and takes the place of that tick's dust. A bounce
        // only pulls the end to at least 14 ticks past the current age, so this tick still lies
        // ahead and is reached.
        if (this.f_19797_ == end - CRUMBLE_TICKS) {
            crumble(level);
        } else if (this.f_19797_ % 3 == 0) {
            RockSolid.aroundOwner(level, owner,
                    new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50069_.m_49966_()),
                    owner.m_20185_(), owner.m_20227_(0.6), owner.m_20189_(), 2, 0.3, 0.5, 0.3, 0.0);
        }
        // Removal happens on the tick after the crumble window, at or past the end.
        if (this.f_19797_ >= end) {
            this.m_146870_();
        }
    }

    /** Throws a hit back from the stone toward where it came from. */
    public void bounce(DamageSource source) {
        if (owner == null || !(this.m_9236_() instanceof ServerLevel level)) return;
        Entity striker = source.m_7639_();
        Entity direct = source.m_7640_();
        // The blast needs an entity to aim at; a source with neither is ignored.
        if (striker == null && direct == null) return;
        Vec3 chest = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.55, 0.0);
        // The direct entity (such as a projectile) is preferred for aim, so the blast points where
        // the hit arrived from.
        Entity from = direct != null ? direct : striker;
        Vec3 toward = from.m_20182_().m_82520_(0.0, from.m_20206_() * 0.5, 0.0).m_82546_(chest);
        // If the attacker's middle sits on the owner's chest the vector has no direction, so the
        // owner's look vector is used instead.
        toward = toward.m_82556_() < 1.0E-4 ? owner.m_20154_() : toward.m_82541_();
        // Set.add returns false for an attacker already blasted, so repeat hits only spark. A hit
        // with no striker is never recorded and always blasts.
        if (striker != null && !blasted.add(striker.m_20148_())) {
            // already blasted this attacker: just a spark where it hit.
            Vec3 at = chest.m_82549_(toward.m_82490_(0.6));
            RockSolid.aroundOwner(level, owner, ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10,
                    0.2, 0.2, 0.2, 0.3);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS,
                    0.5F, 1.4F);
            return;
        }
        // Also true when no striker was recorded. At age 40 with end 200, the end becomes min(200,
        // 40 + 6 + 8) = 54 and the crumble plays at 46; a later end already below that is kept.
        if (blasted.size() <= 1) {
            this.f_19804_.m_135381_(DATA_END,
                    Math.min(this.f_19804_.m_135370_(DATA_END), this.f_19797_ + HOLD_AFTER_BLAST + CRUMBLE_TICKS));
        }
        // The blast starts 0.7 blocks out from the chest toward the attacker.
        RockSolid.blast(level, owner, chest.m_82549_(toward.m_82490_(0.7)), toward);
        if (striker instanceof LivingEntity foe) {
            RockSolid.strikeBack(owner, foe);
        }
    }

    /** Stone chips, dust and sound as the shell breaks off. */
    private void crumble(ServerLevel level) {
        BlockParticleOption chips = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
        RockSolid.aroundOwner(level, owner, chips, owner.m_20185_(), owner.m_20227_(0.6), owner.m_20189_(), 40, 0.3,
                0.6, 0.3, 0.15);
        RockSolid.aroundOwner(level, owner,
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50334_.m_49966_()), owner.m_20185_(),
                owner.m_20227_(0.6), owner.m_20189_(), 20, 0.3, 0.6, 0.3, 0.1);
        RockSolid.aroundOwner(level, owner, ParticleTypes.f_123759_, owner.m_20185_(), owner.m_20227_(0.5),
                owner.m_20189_(), 8, 0.35, 0.5, 0.35, 0.02);
        level.m_8767_(chips, owner.m_20185_(), owner.m_20186_() + 0.1, owner.m_20189_(), 10, 0.4, 0.05, 0.4, 0.05);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_12442_,
                SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_11993_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (this.m_9236_().m_5776_()) {
            // Removing by key and value keeps a newer stone that has already replaced this one for
            // the same owner id.
            SEEN.remove(getOwnerId(), this);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_END, 30);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
