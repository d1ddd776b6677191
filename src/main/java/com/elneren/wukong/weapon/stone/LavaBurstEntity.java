/*
 * Runs a temporary pool entity on the server. open places it, stores the owner's UUID and damage,
 * sets a synced radius, and plays an opening effect. Before BURST_AT it only draws blob particles.
 * At BURST_AT it erupts and queues each foe inside, then strikes queued foes on later ticks once
 * their f_19802_ reaches 10 or less. Every 20 ticks after the burst it scorches foes inside, and
 * it removes itself at BURST_AT plus POOL_TICKS. Nothing is queued, struck or scorched while the
 * owner UUID does not resolve to a player.
 */
package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.form.FormHits;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A short lava pool: after 10 ticks it ERUPTS (one-time burst on the foes inside), then
 * lingers ~5 s burning (1.0 burn on every foe inside every 20 ticks) with quieter particles.
 *
 * <p>The pool is drawn as a cluster of blobs (see {@link #blobs}); damage uses the plain
 * radius (see {@link #inside}).
 */
public class LavaBurstEntity extends Entity {

    /**
     * Timeline in the pool's age f_19797_: it draws until 10, erupts at 10, and removes itself at
     * 110.
     */
    public static final int BURST_AT = 10;
    public static final int POOL_TICKS = 100;       // ~5 s
    /**
     * A foe queued at age 10 is dropped unstruck once the age passes 40.
     */
    public static final int BURST_WAIT = 30;        // blocked eruptions retry for ~1.5 s
    public static final float FIRE_SHARE = 0.75f;
    public static final float POOL_BURN = 1.0f;

    /**
     * Synced so blobs() and the particle spreads use one value; it defaults to 2.0 and open sets
     * 3.0 at 4 or more points.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(LavaBurstEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Only the UUID is kept, and each tick resolves it again through the level.
     */
    @Nullable private UUID owner;
    private float damage;
    // foe -> tick queued; drained when struck, dead, or past BURST_WAIT
    private final Map<LivingEntity, Integer> waiting = new LinkedHashMap<>();
    /** Burst damage dealt to each foe. */
    public final Map<LivingEntity, Float> struck = new LinkedHashMap<>();

    public LavaBurstEntity(EntityType<? extends LavaBurstEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public static LavaBurstEntity open(ServerLevel level, ServerPlayer player, Vec3 at,
                                       int points, float damage) {
        LavaBurstEntity pool = new LavaBurstEntity(StoneStaves.LAVA_BURST.get(), level);
        pool.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        pool.owner = player.m_20148_();
        pool.damage = damage;
        // The radius is the only part of the pool that points affect.
        pool.f_19804_.m_135381_(DATA_RADIUS, points >= 4 ? 3.0f : 2.0f);
        level.m_7967_(pool);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12031_, SoundSource.PLAYERS, 0.8f, 0.6f);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6,
                pool.radius() * 0.4, 0.05, pool.radius() * 0.4, 0.01);
        return pool;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public boolean burst() {
        return f_19797_ >= BURST_AT;
    }

    /** The cluster's pools as {dx, dz, radius} — seeded by the entity id, so stable every call. */
    public List<double[]> blobs() {
        // Seed is id*31+7, so an id of 5 gives 162. The same id always yields the same layout,
        // which keeps drawing, eruption and lingering particles lined up on every tick.
        RandomSource rand = RandomSource.m_216335_(m_19879_() * 31L + 7);
        float radius = radius();
        // Radius 3 gives a centre blob plus 6 around it; radius 2 gives a centre blob plus 4.
        int count = radius >= 3 ? 7 : 5;
        List<double[]> pools = new ArrayList<>();
        pools.add(new double[]{0, 0, radius * 0.45});
        for (int i = 1; i < count; i++) {
            // Outer blobs are spaced evenly over a full turn with up to 0.6 rad of jitter. With
            // count 5, the base angles are 90, 180, 270 and 360 degrees.
            double angle = i * 6.2831855F / (count - 1) + rand.m_188500_() * 0.6;
            // Centres sit at 0.45 to 0.75 of the radius and blob radii are 0.22 to 0.36 of it, so
            // at radius 2 a blob lies 0.9 to 1.5 out.
            double distance = radius * (0.45 + 0.3 * rand.m_188500_());
            pools.add(new double[]{Math.cos(angle) * distance, Math.sin(angle) * distance,
                    radius * (0.22 + 0.14 * rand.m_188500_())});
        }
        return pools;
    }

    /** Within the pool's radius horizontally and roughly at its height — the damage shape. */
    public boolean inside(LivingEntity entity) {
        Vec3 d = entity.m_20182_().m_82546_(m_20182_());
        // Half of m_20205_ widens the reach, so for radius 2 and a value of 0.6 the reach is 2.3.
        // It is compared squared to skip a square root, and the height offset must lie strictly
        // between -1 and 2.
        double reach = radius() + entity.m_20205_() / 2.0;
        return d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_ <= reach * reach
                && d.f_82480_ > -1 && d.f_82480_ < 2;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client-side copies stop after the base tick; the ServerLevel cast below depends on this
        // return.
        if (m_9236_().f_46443_) return;

        ServerLevel server = (ServerLevel) m_9236_();
        ServerPlayer player = owner != null && server.m_46003_(owner) instanceof ServerPlayer found
                ? found : null;

        // Before the burst only blob particles are drawn, on every second tick.
        if (f_19797_ < BURST_AT) {
            if (f_19797_ % 2 == 0) {
                for (double[] b : blobs()) {
                    server.m_8767_(ParticleTypes.f_175834_,
                            m_20185_() + b[0], m_20186_() + 0.1, m_20189_() + b[1], 1,
                            b[2] * 0.4, 0.02, b[2] * 0.4, 0.01);
                }
            }
            return;
        }

        // The eruption visuals play even without an owner. Foes are queued only at exactly
        // BURST_AT, so a foe that walks in later never takes the burst.
        if (f_19797_ == BURST_AT) {
            eruption(server);
            if (player != null) {
                for (LivingEntity foe : foes(server, player)) waiting.put(foe, f_19797_);
            }
        }
        // Each queued foe is struck at most once. It leaves the queue when struck, when it fails
        // m_6084_, or once it has waited more than BURST_WAIT; otherwise it waits while f_19802_
        // is above 10.
        if (player != null && !waiting.isEmpty()) {
            List<LivingEntity> drop = new ArrayList<>();
            for (Map.Entry<LivingEntity, Integer> entry : waiting.entrySet()) {
                LivingEntity foe = entry.getKey();
                if (!foe.m_6084_() || f_19797_ - entry.getValue() > BURST_WAIT) {
                    drop.add(foe);
                } else if (foe.f_19802_ <= 10) {
                    drop.add(foe);
                    strike(player, foe);
                }
            }
            // Removals are applied after the loop, because removing entries during iteration over
            // entrySet would throw ConcurrentModificationException.
            drop.forEach(waiting::remove);
        }
        // lingered is 0 on the burst tick, so scorches land at ages 30, 50, 70, 90 and 110, five
        // in all.
        int lingered = f_19797_ - BURST_AT;
        if (player != null && lingered > 0 && lingered % 20 == 0) {
            for (LivingEntity foe : foes(server, player)) {
                FormHits.scorch(player, foe, POOL_BURN);
                server.m_8767_(ParticleTypes.f_123744_, foe.m_20185_(), foe.m_20227_(0.3), foe.m_20189_(),
                        6, 0.25, 0.2, 0.25, 0.02);
            }
        }
        for (double[] b : blobs()) {
            // Each blob emits with a one-in-three chance per tick.
            if (f_19796_.m_188503_(3) == 0) {
                server.m_8767_(ParticleTypes.f_123744_,
                        m_20185_() + b[0], m_20186_() + 0.15, m_20189_() + b[1], 1,
                        b[2] * 0.5, 0.05, b[2] * 0.5, 0.02);
            }
        }
        if (f_19797_ % 9 == 0) {
            server.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    1, radius() * 0.5, 0, radius() * 0.5, 0);
        }
        // Plays at lingered 15, 45, 75 and 105; lingered is never negative here because earlier
        // ticks returned above.
        if (lingered % 30 == 15) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12030_,
                    SoundSource.PLAYERS, 0.6f, 0.9f);
        }
        // Removal at age 110 comes after that tick's scorch, so the final burn still lands.
        if (f_19797_ >= BURST_AT + POOL_TICKS) {
            server.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    16, radius() * 0.5, 0.1, radius() * 0.5, 0.02);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12031_,
                    SoundSource.PLAYERS, 0.5f, 1.2f);
            m_146870_();
        }
    }

    private List<LivingEntity> foes(ServerLevel server, ServerPlayer player) {
        // The search box extends 1.5 horizontally and 2 vertically beyond the radius, and inside()
        // then applies the exact shape.
        double r = radius() + 1.5;
        return server.m_6443_(LivingEntity.class, m_20191_().m_82377_(r, 2, r),
                e -> e.m_6084_() && FormHits.foe(player, e) && inside(e));
    }

    private void strike(ServerPlayer player, LivingEntity foe) {
        // Fire-immune foes take only a quarter of the burst
        float amount = foe.m_5825_() ? damage * 0.25f : damage;
        // struck records the amount only when m_6469_ returns true. Only a landed hit adds the
        // pool burn, adds 0.3 to the y of m_20184_ and sets f_19864_.
        if (foe.m_6469_(player.m_269291_().m_269075_(player), amount)) {
            struck.put(foe, amount);
            FormHits.scorch(player, foe, POOL_BURN);
            foe.m_20256_(foe.m_20184_().m_82520_(0, 0.3, 0));
            foe.f_19864_ = true;
        }
    }

    /** The eruption: particles and light beams from every blob, a burst and a ring of light,
     *  and the explosion sounds. */
    private void eruption(ServerLevel server) {
        Vec3 skyward = new Vec3(0, 1, 0);
        for (double[] b : blobs()) {
            double sx = m_20185_() + b[0], sz = m_20189_() + b[1];
            // Nine particles per blob with count 0, so the offsets that follow act as a mostly
            // upward direction and the last argument as speed.
            for (int i = 0; i < 9; i++) {
                server.m_8767_(ParticleTypes.f_123744_,
                        sx + (f_19796_.m_188500_() - 0.5) * b[2], m_20186_() + 0.1,
                        sz + (f_19796_.m_188500_() - 0.5) * b[2],
                        0, (f_19796_.m_188500_() - 0.5) * 0.12, 1,
                        (f_19796_.m_188500_() - 0.5) * 0.12, 0.25 + 0.25 * f_19796_.m_188500_());
            }
            server.m_8767_(ParticleTypes.f_123756_, sx, m_20186_() + 0.2, sz,
                    2, b[2] * 0.4, 0.1, b[2] * 0.4, 0);
            // Beam height grows with blob size: a blob of radius 0.5 reaches 2.7, and the inner
            // beam reaches 70% of that.
            double reach = 1.6 + b[2] * 2.2;
            DivineLightEntity.beam(server,
                    new Vec3(sx, m_20186_() + 0.05, sz), new Vec3(sx, m_20186_() + reach, sz),
                    0xFF4A10, (float) (0.18 + b[2] * 0.25), 9);
            DivineLightEntity.beam(server,
                    new Vec3(sx, m_20186_() + 0.05, sz), new Vec3(sx, m_20186_() + reach * 0.7, sz),
                    0xFF9A30, (float) (0.08 + b[2] * 0.1), 7);
            server.m_8767_(ParticleTypes.f_123744_, sx, m_20186_() + reach * 0.5, sz,
                    10, b[2] * 0.3, reach * 0.3, b[2] * 0.3, 0.03);
        }
        DivineLightEntity.burst(server,
                m_20182_().m_82520_(0, 0.2, 0), skyward, radius() + 1.0, 0xFF5A1C, 0.16f, 9);
        DivineLightEntity.ring(server,
                m_20182_().m_82520_(0, 0.1, 0), skyward, radius(), 0xFF7A2A, 0.12f, 10);
        server.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                1, 0, 0, 0, 0);
        server.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.6, m_20189_(),
                10, radius() * 0.5, 0.3, radius() * 0.5, 0.03);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.8f, 0.8f);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12032_,
                SoundSource.PLAYERS, 1.0f, 0.80f);
    }

    @Override
    protected void m_8097_() {
        // Placeholder radius until open sets the real one.
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        m_146870_();   // never survive a world load
    }

    /**
     * Nothing is written, since a loaded pool discards itself anyway.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared against 96 squared, i.e. a squared distance of 96 blocks.
        return distance < 96 * 96;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
