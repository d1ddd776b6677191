/*
 * A ring entity, placed by the server through lay, that strikes living entities inside it at a
 * fixed rhythm. On the client, each tick scatters particles near the radius and stops there. On
 * the server, each tick first retires the ring once it reaches LIFE ticks or BOLTS strikes. It
 * then draws the boundary with DivineLightEntity effects and, once per 20-tick cycle, calls
 * strike. The radius is synced through DATA_RADIUS so both sides read the same value, while owner,
 * damage and the bolt count live on the server instance.
 */
package com.elneren.wukong.spell.form.darkthunder;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.group2.FormsGroup2Registry;
import com.elneren.wukong.spell.form.group2.ThunderBane;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ring laid on the ground that calls a bolt down on the nearest foe standing in it
 * once a second. It lasts up to ten seconds or ten bolts, whichever comes first.
 */
public class DarkThunderArrayEntity extends Entity {

    /** Ten seconds of ground, then silence. */
    public static final int LIFE = 200;
    /** Ten bolts a cast — at most one per second of the array's life. */
    public static final int BOLTS = 10;

    /**
     * Synced radius. It starts at 3.0 from m_8097_ and is overwritten by lay before the entity
     * joins the level.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(DarkThunderArrayEntity.class, EntityDataSerializers.f_135029_);
    /**
     * This key sits in the struck entity's persistent data and is shared by every array. A foe hit
     * by one array is therefore skipped by all arrays for the next 20 ticks.
     */
    private static final String BOLT_AT = "wukong.arrayBoltAt";

    /**
     * When null, strike targets any living non-player instead of the owner's foes.
     */
    @Nullable
    private UUID owner;
    /**
     * Per-bolt damage. It stays 0 unless set by lay.
     */
    private float damage;
    /**
     * Raised only when strike finds a target, so seconds with an empty ring do not use up bolts.
     */
    private int bolts;

    public DarkThunderArrayEntity(EntityType<? extends DarkThunderArrayEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Lay an array at {@code at} with the given {@code radius}, dealing {@code damage} per bolt. */
    public static DarkThunderArrayEntity lay(ServerPlayer caster, Vec3 at, float radius, float damage) {
        DarkThunderArrayEntity array = new DarkThunderArrayEntity(FormsGroup2Registry.THUNDER_ARRAY.get(),
                caster.m_9236_());
        array.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        array.owner = caster.m_20148_();
        array.damage = damage;
        array.f_19804_.m_135381_(DATA_RADIUS, radius);
        // Position, owner, damage and radius are all set before the entity is added, so its first
        // server tick already has them.
        caster.m_284548_().m_7967_(array);
        return array;
    }

    /**
     * Both the client particles and the server strike read this synced value, so the visible ring
     * matches the hit area.
     */
    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /** Bolts that have fallen so far. */
    public int boltsFallen() {
        return bolts;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 3.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float r = radius();

        // The client returns here, so every state change below happens only on the server.
        if (this.m_9236_().f_46443_) {
            // Client: particles scattered along the ring, a little off the ground.
            for (int i = 0; i < 3; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // Places particles between 0.9r and 1.05r from the centre. For example, r = 4
                // gives 3.6 to 4.2.
                double d = r * (0.9 + this.f_19796_.m_188500_() * 0.15);
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        this.m_20185_() + Math.cos(a) * d,
                        this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.3,
                        this.m_20189_() + Math.sin(a) * d,
                        0.0, 0.03, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        // Strikes fall at ticks 10, 30, …, 190, so within LIFE = 200 at most ten can land. The two
        // limits agree, and either one ends the ring.
        if (this.f_19797_ >= LIFE || bolts >= BOLTS) {
            this.m_146870_();
            return;
        }

        // Flares at ticks 1, 21, 41 and so on, offset from the strikes at 10, 30 and so on.
        if (this.f_19797_ % 20 == 1) {
            // Drawing the array: its boundary flares once a second.
            DivineLightEntity.ring(level, this.m_20182_().m_82520_(0.0, 0.1, 0.0),
                    new Vec3(0.0, 1.0, 0.0), r, 0xF2FCFF, 0.1F, 22);
        }
        // Every 4 ticks, 13 points are joined by 12 bolt segments, and the final point reuses the
        // first so the loop closes.
        if (this.f_19797_ % 4 == 0) {
            // The array burns continuously along its boundary, not only where bolts land.
            int segments = 12;
            Vec3 last = null;
            Vec3 first = null;
            for (int i = 0; i <= segments; i++) {
                double a = i * Math.PI * 2.0 / segments;
                // Jitters each point's distance by up to ±0.3 around r.
                double d = r + (this.f_19796_.m_188500_() - 0.5) * 0.6;
                // first is never null here, because the i = 0 pass always assigns it.
                Vec3 p = i == segments ? first
                        : this.m_20182_().m_82520_(Math.cos(a) * d, 0.15 + this.f_19796_.m_188500_() * 0.25,
                                Math.sin(a) * d);
                if (first == null) {
                    first = p;
                }
                if (last != null) {
                    DivineLightEntity.bolt(level, last, p, 0xF2FCFF, 0.25F, 5);
                }
                last = p;
            }
            // On about half of these ticks, adds a short spark that rises 0.6 to 1.4 above a
            // random boundary point.
            if (this.f_19796_.m_188503_(2) == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                Vec3 target = this.m_20182_().m_82520_(Math.cos(a) * r, 0.2,
                        Math.sin(a) * r);
                DivineLightEntity.bolt(level, target,
                        target.m_82520_(this.f_19796_.m_188583_() * 0.6, 0.6 + this.f_19796_.m_188500_() * 0.8,
                                this.f_19796_.m_188583_() * 0.6),
                        0xF2FCFF, 0.15F, 4);
            }
        }
        // Only ticks with a count of 10 modulo 20 continue on to strike.
        if (this.f_19797_ % 20 != 10) {
            return;
        }

        strike(level, r);
    }

    /** Thunder called on the nearest foe inside the ring that was not struck within the last second. */
    private void strike(ServerLevel level, float r) {
        // The owner is looked up again by UUID on each strike rather than held as an entity.
        ServerPlayer owner = this.owner == null ? null : level.m_7654_().m_6846_().m_11259_(this.owner);
        long now = level.m_46467_();
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The box reaches r + 0.5 sideways and 3 up and down. The filter then measures only
        // horizontal distance, using the foe's own y, against r plus half the foe's width, all
        // squared. For r = 3 and width 0.6, the limit is 3.3² = 10.89.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r + 0.5, 3.0, r + 0.5),
                e -> e.m_6084_() && (owner == null ? !(e instanceof Player) : FormHits.foe(owner, e))
                        && e.m_20275_(this.m_20185_(), e.m_20186_(), this.m_20189_())
                                <= (r + e.m_20205_() * 0.5) * (r + e.m_20205_() * 0.5))) {
            // Skips any foe that some array bolted less than 20 ticks ago.
            if (now - foe.getPersistentData().m_128454_(BOLT_AT) < 20) {
                continue;
            }
            double d = foe.m_20275_(this.m_20185_(), foe.m_20186_(), this.m_20189_());
            if (d < bestD) {
                bestD = d;
                best = foe;
            }
        }
        if (best == null) {
            return;
        }
        // The bolt is counted and timestamped before damage is applied, so a hit whose damage call
        // returns false still uses up a bolt.
        bolts++;
        best.getPersistentData().m_128356_(BOLT_AT, now);
        ThunderBane.boltLook(level, best.m_20182_(), 0.4F);
        best.f_19802_ = 0;
        // Motion is captured before damage so it can be put back if the hit lands.
        Vec3 motion = best.m_20184_();
        // Uses the owner's player-attack source, or a source from the level when there is no
        // owner.
        if (best.m_6469_(owner == null ? level.m_269111_().m_269548_() : owner.m_269291_().m_269075_(owner), damage)) {
            // Restore the motion: the bolt carries no knockback.
            best.m_20256_(motion);
        }
    }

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
    public boolean m_6783_(double distance) {
        // Compares against 96 squared, so the argument is a squared distance.
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** The arrays a caster has standing within 64 blocks. */
    public static List<DarkThunderArrayEntity> of(ServerPlayer caster) {
        // Searches the caster's bounding box grown by 64 on every axis. An array with a null owner
        // never matches, because equals(null) is false.
        return caster.m_284548_().m_6443_(DarkThunderArrayEntity.class, caster.m_20191_().m_82400_(64.0),
                e -> caster.m_20148_().equals(e.owner));
    }
}
