package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The striker raises his spear, and the arsenal answers.
 *
 * <ul>
 *   <li><b>Melee 0 – {@value #SWING_END}.</b> A sweep traced in particles around
 *       him. At the apex it <i>thrusts</i>, hurting and igniting whatever
 *       {@link RuyiJinguBangItem#canStrike} allows at the spear's tip.</li>
 *   <li><b>Volley at {@value #VOLLEY}.</b> {@value #FAN} swords leave together,
 *       fanned into a disc behind him.</li>
 *   <li><b>Stream {@value #VOLLEY}–{@value #STREAM_END}.</b> Two a tick, each
 *       aimed at the current target.</li>
 *   <li><b>Calm.</b> Nothing flies; embers trail the spear until {@value #END}.</li>
 * </ul>
 *
 * <p>On the client, a wielder's live cast is found through {@link #SEEN},
 * keyed by the wielder's entity id.</p>
 */
public class ShootingSwordsEntity extends Entity {

    /** The sweep's span in ticks. */
    public static final int SWING_END = 6;

    /** The melee apex: where the sweep turns into a thrust. */
    public static final int THRUST = 6;

    /** When the held swords start leaving. */
    public static final int VOLLEY = 9;

    /** When the stream ends. */
    public static final int STREAM_END = 32;

    /** When the twirl starts. */
    public static final int TWIRL_START = 36;

    /** When the twirl ends. */
    public static final int TWIRL_END = 56;

    /**
     * The tick the cast removes itself. Embers trail until then.
     */
    public static final int END = 80;

    /** How many leave together, fanned across his face. */
    private static final int FAN = 24;

    /** Blocks per tick for each sword. */
    private static final double SWORD_SPEED = 2.2;

    /**
     * Used both for the first target and as the distance limit when picking the next one.
     */
    private static final double RANGE = 32.0;

    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
    private static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.08f), 0.7f);

    /**
     * The wielder's entity id, synced to clients so they can key SEEN by it. It reads -1 until
     * cast sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(ShootingSwordsEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Client-side lookup of each wielder's live cast, keyed by the wielder's
     * entity id. The server never reads it.
     */
    private static final Map<Integer, ShootingSwordsEntity> SEEN = new HashMap<>();

    /**
     * Set only by cast on the server and never saved. On the client it stays null, and a reloaded
     * cast is removed on its first server tick.
     */
    @Nullable
    private Player owner;

    /** The stream's mark, re-found whenever it dies or is removed. */
    @Nullable
    private LivingEntity target;

    /** Where the last mark stood, so the stream keeps shooting there once it is gone. */
    private Vec3 aimPoint = Vec3.f_82478_;

    public ShootingSwordsEntity(EntityType<? extends ShootingSwordsEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The yaw is copied from the wielder and the pitch is flattened to zero.
     */
    public static ShootingSwordsEntity cast(ServerLevel level, Player owner) {
        ShootingSwordsEntity entity = new ShootingSwordsEntity(ModEntities.SHOOTING_SWORDS.get(), level);
        entity.owner = owner;
        entity.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0f);
        entity.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        entity.target = Immobilize.findTarget(owner, RANGE);

        // Until a foe is found, aim where the look ray meets a wall, or 24 blocks out.
        Vec3 eye = owner.m_146892_();
        Vec3 reach = eye.m_82549_(owner.m_20154_().m_82490_(24.0));
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner));
        entity.aimPoint = wall.m_6662_() == HitResult.Type.MISS ? reach : wall.m_82450_();

        level.m_7967_(entity);
        return entity;
    }

    /** The live cast of this wielder. Works client-side too, via the sync field. */
    @Nullable
    public static ShootingSwordsEntity of(Entity wielder) {
        // Client path. A stale SEEN entry can outlive its cast, so the entry must still be live,
        // on the same level and owned by this wielder.
        if (wielder.m_9236_().m_5776_()) {
            ShootingSwordsEntity entity = SEEN.get(wielder.m_19879_());
            return entity != null && !entity.m_213877_()
                    && entity.m_9236_() == wielder.m_9236_()
                    && entity.getOwnerId() == wielder.m_19879_() ? entity : null;
        }
        // The cast is moved onto its owner every tick, so a 4-block search around the wielder
        // finds it.
        for (ShootingSwordsEntity entity : wielder.m_9236_().m_45976_(
                ShootingSwordsEntity.class, wielder.m_20191_().m_82400_(4.0))) {
            if (entity.owner == wielder && !entity.m_213877_()) {
                return entity;
            }
        }
        return null;
    }

    /** Whether the wielder's cast has reached its thrust. */
    public static boolean isHot(Entity wielder) {
        ShootingSwordsEntity entity = of(wielder);
        // Stays true from the thrust through the calm until the cast is removed.
        return entity != null && entity.f_19797_ >= THRUST;
    }

    public int getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            // Every client tick re-registers the cast, so a newer cast of the same wielder takes
            // over the key.
            SEEN.put(getOwnerId(), this);
            return;
        }
        // Ends as soon as the wielder dies, is removed or changes level.
        if (owner == null || !owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != level) {
            this.m_146870_();
            return;
        }

        m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        int at = this.f_19797_;

        // The sweep runs on ticks 0 to 6. On tick 6 the thrust fires after the sweep's last
        // stroke.
        if (at <= THRUST) {
            sweep(level, at);
        }
        if (at == THRUST) {
            thrust(level);
        }

        // Tick 9 fires 24 swords at once. Ticks 10 to 32 then add two each, 46 in all.
        if (at == VOLLEY) {
            for (int i = 0; i < FAN; ++i) {
                shootSword(level, i, FAN);
            }
            play(SoundEvents.f_12519_, 1.0f, 1.4f);
            play(SoundEvents.f_12520_, 1.0f, 0.7f);
            play(SoundEvents.f_12317_, 1.0f, 1.5f);
        } else if (at > VOLLEY && at <= STREAM_END) {
            // Two a tick, each at a random slot of the fan.
            for (int i = 0; i < 2; ++i) {
                shootSword(level, f_19796_.m_188503_(FAN), FAN);
            }
            if (at % 3 == 0) {
                play(SoundEvents.f_12520_, 0.6f, 1.1f + f_19796_.m_188501_() * 0.4f);
            }
        }

        // Three chimes, at ticks 36, 43 and 50.
        if (at == TWIRL_START || at == TWIRL_START + 7 || at == TWIRL_START + 14) {
            play(SoundEvents.f_12317_, 0.5f, 1.3f);
        }

        // Embers every other tick, from the thrust until END.
        if (at >= THRUST && at % 2 == 0) {
            embers(level);
        }

        if (at >= END) {
            m_146870_();
        }
    }

    /** The sweep stroke: a white arc at the spear's tip and embers along the ground. */
    private void sweep(ServerLevel level, int at) {
        if (at == 1) {
            play(SoundEvents.f_12317_, 1.0f, 0.7f);
            play(SoundEvents.f_12517_, 0.6f, 1.6f);
        }
        float yaw = owner.m_146908_() * 0.017453292F;
        double baseY = owner.m_20186_() + owner.m_20206_() * 0.6;
        for (int i = 0; i < 4; ++i) {
            // Four sub-steps per tick, interpolated from 100° down to -100° over SWING_END. At
            // tick 1 the stroke runs from 100° to 75°; by tick 6 it nears -92°.
            float ahead = Mth.m_14179_((at - 1 + i / 4.0f) / (float) SWING_END, 100.0f, -100.0f) * 0.017453292F;
            double tx = owner.m_20185_() - Mth.m_14031_(yaw + ahead) * 2.3;
            double tz = owner.m_20189_() + Mth.m_14089_(yaw + ahead) * 2.3;
            level.m_8767_(WHITE, tx, baseY + i * 0.05, tz, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(EMBER, owner.m_20185_() - Mth.m_14031_(yaw + ahead) * 1.6, owner.m_20186_() + 0.1,
                    owner.m_20189_() + Mth.m_14089_(yaw + ahead) * 1.6, 2, 0.25, 0.05, 0.25, 0.0);
        }
        if (at == 3) {
            level.m_8767_(ParticleTypes.f_123766_, owner.m_20185_() - Mth.m_14031_(yaw) * 1.6, baseY,
                    owner.m_20189_() + Mth.m_14089_(yaw) * 1.6, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * The thrust at the sweep's apex: a burst at the spear's tip toward the aim,
     * hurting and igniting whatever may be struck there.
     */
    private void thrust(ServerLevel level) {
        Vec3 dir = aimDirection();
        // The tip sits 2.8 blocks from the eye along the aim.
        Vec3 tip = owner.m_146892_().m_82549_(dir.m_82490_(2.8));
        DivineLightEntity.burst(level, tip, dir, 1.5, 0xFF7A22, 0.14f, 7);
        DivineLightEntity.burst(level, tip, dir, 0.9, 0xFF2A10, 0.10f, 6);
        level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 12, 0.25, 0.25, 0.25, 0.06);
        level.m_8767_(EMBER, tip.f_82479_, tip.f_82480_, tip.f_82481_, 20, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123756_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.2, 0.2, 0.2, 0.0);
        play(SoundEvents.f_11874_, 1.0f, 0.8f);
        play(SoundEvents.f_11705_, 0.8f, 1.2f);

        // Any target within 1.6 blocks of the tip that canStrike allows. Fire and the owner's
        // record apply only if the damage lands.
        AABB reach = new AABB(tip, tip).m_82400_(1.6);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, reach,
                e -> RuyiJinguBangItem.canStrike(owner, e))) {
            // Half the spear's damage.
            if (living.m_6469_(owner.m_269291_().m_269075_(owner), (float) (WukongConfig.spearDamage() * 0.5))) {
                living.m_20254_(4);
                owner.m_21335_(living);
            }
        }
    }

    /** One sword finds its mark and goes. */
    private void shootSword(ServerLevel level, int index, int of) {
        Vec3 aim = aim();

        // Swords start in a disc behind his chest, facing the aim.
        Vec3 centre = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.6, 0.0);
        Vec3 fwd = aim.m_82546_(centre);
        // If the aim sits on the chest there is no direction, so the wielder's look is used
        // instead.
        fwd = fwd.m_82556_() < 1.0E-4 ? owner.m_20154_() : fwd.m_82541_();
        Vec3 side = fwd.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // A straight up or down aim gives a zero cross product; the x axis stands in.
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : side.m_82541_();
        Vec3 up = side.m_82537_(fwd).m_82541_();

        // The golden angle with a square-root radius spreads the 24 slots evenly over the disc.
        // Slot 0 sits about 1.58 out and slot 23 about 3.77.
        double angle = index * 2.39996 + f_19796_.m_188500_() * 0.3;
        double radius = 1.2 + 2.6 * Math.sqrt((index + 0.5) / of);
        // How far behind his chest.
        double out = 0.8 + f_19796_.m_188500_() * 1.6;
        Vec3 origin = centre.m_82546_(fwd.m_82490_(out))
                .m_82549_(side.m_82490_(Math.cos(angle) * radius))
                .m_82549_(up.m_82490_(Math.sin(angle) * radius * 0.75));
        // Keeps starts at least 0.2 above his feet.
        if (origin.f_82480_ < owner.m_20186_() + 0.2) {
            origin = new Vec3(origin.f_82479_, owner.m_20186_() + 0.2, origin.f_82481_);
        }
        // Keep the start on his side of any wall between it and his chest.
        BlockHitResult wall = level.m_45547_(new ClipContext(centre, origin, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // Pulls the start 0.3 back toward the chest from where the ray met the wall.
            origin = wall.m_82450_().m_82549_(centre.m_82546_(wall.m_82450_()).m_82541_().m_82490_(0.3));
        }

        // Scatter each sword's aim a little around the mark, and a little low.
        Vec3 toward = aim.m_82520_((f_19796_.m_188500_() - 0.5) * 0.7,
                -f_19796_.m_188500_() * 0.5,
                (f_19796_.m_188500_() - 0.5) * 0.7);
        HeavenlyBladeEntity.shoot(level, owner, origin, toward, SWORD_SPEED,
                WukongConfig.SPEAR_SWORD_DAMAGE.get().floatValue());
    }

    /**
     * Also updates target and aimPoint as a side effect.
     */
    private Vec3 aim() {
        // A dead or removed mark is replaced before aiming.
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            target = nextFoe();
        }
        if (target != null) {
            aimPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        }
        // No foe to mark: the stream goes on, at the last place there was one.
        return aimPoint;
    }

    @Nullable
    private LivingEntity nextFoe() {
        // Searches 10 blocks around the last aim point. A candidate must be within RANGE of the
        // wielder and pass his m_142582_ check.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Nearest to the last mark, so a stream walks down a line of foes
        // instead of leaping to whatever is nearest to him.
        for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class,
                new AABB(aimPoint, aimPoint).m_82400_(10.0),
                e -> RuyiJinguBangItem.canStrike(owner, e)
                        && e.m_20270_(owner) <= RANGE
                        && owner.m_142582_(e))) {
            double d = living.m_20238_(aimPoint);
            if (d < bestDist) {
                bestDist = d;
                best = living;
            }
        }
        return best;
    }

    private Vec3 aimDirection() {
        Vec3 toward = aim().m_82546_(owner.m_146892_());
        return toward.m_82556_() < 1.0E-4 ? owner.m_20154_() : toward.m_82541_();
    }

    private void embers(ServerLevel level) {
        Vec3 look = owner.m_20154_();
        float yaw = owner.f_20883_ * 0.017453292F;
        // A point 0.4 to the side at 55% of his height. The two tips are 1.3 ahead raised 0.2, and
        // 0.9 behind lowered 0.3.
        Vec3 hand = owner.m_20182_()
                .m_82520_(-Mth.m_14089_(yaw) * 0.4, owner.m_20206_() * 0.55, -Mth.m_14031_(yaw) * 0.4);
        for (Vec3 tip : new Vec3[]{hand.m_82549_(look.m_82490_(1.3)).m_82520_(0.0, 0.2, 0.0),
                hand.m_82546_(look.m_82490_(0.9)).m_82492_(0.0, 0.3, 0.0)}) {
            RockSolid.aroundOwner(level, owner, EMBER, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
            if (f_19796_.m_188503_(3) == 0) {
                RockSolid.aroundOwner(level, owner, ParticleTypes.f_175834_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    private void play(SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (m_9236_().m_5776_()) {
            // Removes the entry only while it still maps to this cast, so a newer cast of the same
            // wielder keeps its entry.
            SEEN.remove(getOwnerId(), this);
        }
    }

    @Override
    protected void m_8097_() {
        // -1 means no wielder yet.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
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
