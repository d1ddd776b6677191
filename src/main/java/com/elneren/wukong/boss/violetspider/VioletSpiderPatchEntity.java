/*
 * Runs the short-lived ground effects that the spider boss spawns: a pool that burns, a trap that
 * fires once, a floor web that slows and then binds, and a cocoon that rides a bound victim. spawn
 * sets the owner, the life countdown and the synced kind and radius. Each server tick counts life
 * down and dispatches on kind, while clients only move cocoons, slow or hold the local player and
 * draw pool particles. The static BOUND map is shared by every patch: bind writes it, isBound
 * reads it, and a cocoon that releases or lets its victim escape clears it.
 */
package com.elneren.wukong.boss.violetspider;

import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.morph.Morph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Temporary ground area. One entity, several kinds: venom pool, trap,
 * the spreading floor web, and cocoons that follow a bound victim.
 */
public class VioletSpiderPatchEntity extends Entity {

    /**
     * The kind value is read back by the server switch and by clientTick, and any other value only
     * waits out its life.
     */
    public static final int POOL = 0;
    public static final int TRAP = 1;
    public static final int FLOOR = 2;
    public static final int COCOON = 3;

    /**
     * Kind and radius are read on clients in clientTick, while ownerId and life below stay on the
     * server.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(VioletSpiderPatchEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(VioletSpiderPatchEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(VioletSpiderPatchEntity.class, EntityDataSerializers.f_135028_);
    /** Cocoon victim entity id, -1 otherwise. */
    private static final EntityDataAccessor<Integer> DATA_FOLLOW =
            SynchedEntityData.m_135353_(VioletSpiderPatchEntity.class, EntityDataSerializers.f_135028_);

    /** Game time until which each bound entity stays bound, by UUID. */
    private static final Map<UUID, Long> BOUND = new HashMap<>();

    /**
     * A negative id makes tick treat the owner as missing. Nothing is saved, so a reloaded patch
     * starts with -1 here and ends on its first tick.
     */
    private int ownerId = -1;
    /**
     * The server countdown is decremented before it is tested, so spawn with 100 ticks ends the
     * patch on its 100th server tick.
     */
    private int life;
    private boolean victimWasTransformed;
    /** Ticks each victim has stood on a web, for the sticking rule. */
    private final Map<UUID, Integer> onWeb = new HashMap<>();

    public VioletSpiderPatchEntity(EntityType<? extends VioletSpiderPatchEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spawns a patch. Server side. */
    @Nullable
    static VioletSpiderPatchEntity spawn(ServerLevel level, VioletSpiderEntity owner,
            int kind, Vec3 at, float radius, int ticks) {
        // The result is null when the type yields no instance, and bind then skips the cocoon
        // setup.
        VioletSpiderPatchEntity patch = VioletSpiderRegistry.PATCH.get().m_20615_(level);
        if (patch == null) return null;
        patch.ownerId = owner.m_19879_();
        patch.life = ticks;
        patch.f_19804_.m_135381_(DATA_KIND, kind);
        patch.f_19804_.m_135381_(DATA_RADIUS, radius);
        patch.f_19804_.m_135381_(DATA_LIFE, ticks);
        // Yaw is a random fraction times 360, so 0.25 faces 90 degrees, and pitch is zero.
        patch.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        level.m_7967_(patch);
        return patch;
    }

    /**
     * Binds a victim in a cocoon where it now stands. Players with a
     * rock-solid form are skipped; an existing bind is only extended.
     */
    public static void bind(ServerLevel level, VioletSpiderEntity owner, LivingEntity victim, int ticks) {
        // Rock-solid players are neither recorded in BOUND nor stopped.
        if (victim instanceof Player player && RockSolidEntity.of(player) != null) return;
        // For example, at game time 1000 a 60-tick bind lasts until 1060.
        long until = level.m_46467_() + ticks;
        Long was = BOUND.get(victim.m_20148_());
        // A live bind keeps the later end, so 1050 against a new 1060 becomes 1060. No cocoon,
        // particles or sound are added.
        if (was != null && was > level.m_46467_()) {
            // Already wrapped: extend the bind rather than spawning another cocoon.
            BOUND.put(victim.m_20148_(), Math.max(was, until));
            return;
        }
        BOUND.put(victim.m_20148_(), until);
        // Only expired entries are pruned, so live binds can keep the map above 64.
        if (BOUND.size() > 64) BOUND.entrySet().removeIf(e -> e.getValue() < level.m_46467_());
        // The cocoon is half the victim's width plus 0.15, with 0.5 as the floor. A width of 0.6
        // gives 0.45, which rises to 0.5, and a width of 2.0 gives 1.15. It lives exactly as long
        // as the bind.
        VioletSpiderPatchEntity cocoon = spawn(level, owner, COCOON, victim.m_20182_(),
                Math.max(0.5F, victim.m_20205_() * 0.5F + 0.15F), ticks);
        if (cocoon != null) {
            cocoon.f_19804_.m_135381_(DATA_FOLLOW, victim.m_19879_());
            // Remembered so that only morphing after capture releases the victim.
            cocoon.victimWasTransformed = victim instanceof Player p && Morph.isMorphed(p);
        }
        // Motion is zeroed at capture even when no cocoon could be spawned.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true;
        level.m_8767_(ParticleTypes.f_123754_, victim.m_20185_(),
                victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 16,
                victim.m_20205_() * 0.5, victim.m_20206_() * 0.4, victim.m_20205_() * 0.5, 0.05);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_12642_, SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    /** Whether an entity is currently inside a temporary cocoon. */
    public static boolean isBound(Entity entity) {
        Long until = BOUND.get(entity.m_20148_());
        // The bind counts as over once the stored time equals the current time.
        return until != null && until > entity.m_9236_().m_46467_();
    }

    // ---- data ----

    public int kind() { return f_19804_.m_135370_(DATA_KIND); }
    public float radius() { return f_19804_.m_135370_(DATA_RADIUS); }
    public int lifetime() { return f_19804_.m_135370_(DATA_LIFE); }
    public int follow() { return f_19804_.m_135370_(DATA_FOLLOW); }

    boolean ownedBy(VioletSpiderEntity boss) {
        // Owners are matched by entity id, which only spawn sets.
        return ownerId == boss.m_19879_();
    }

    // ---- lifecycle ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        // The owner is looked up by id on every tick and must still be a live VioletSpiderEntity.
        Entity found = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        VioletSpiderEntity owner = found instanceof VioletSpiderEntity spider && spider.m_6084_()
                ? spider : null;
        // When the owner is gone, life is not decremented because of short-circuiting, but the
        // patch ends anyway. release runs first so that a cocoon victim's bind can be cleared.
        if (owner == null || --life <= 0) {
            release();
            m_146870_();
            return;
        }
        switch (kind()) {
            case POOL -> {
                // The pool burns anyone dwelling in it, after a short forming
                // grace so it reads before it bites.
                if (f_19797_ > 3 && f_19797_ % 10 == 0) {
                    for (LivingEntity victim : inside(level, owner, 0.9)) {
                        owner.poolBurns(victim);
                    }
                }
            }
            case TRAP -> {
                // Springs on whoever is near.
                if (f_19797_ > 4) {
                    for (LivingEntity victim : inside(level, owner, 1.3)) {
                        // Victims that are already bound are skipped, and the trap keeps waiting
                        // for a free one.
                        if (!isBound(victim)) {
                            bind(level, owner, victim, VioletSpiderEntity.trapBindTicks());
                            // Its surprise is spent once it has held someone.
                            level.m_8767_(ParticleTypes.f_123754_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                                    12, radius() * 0.5, 0.1, radius() * 0.5, 0.05);
                            m_146870_();
                            return;
                        }
                    }
                }
            }
            case FLOOR -> floor(level, owner);
            case COCOON -> {
                // A follow id of -1 finds no entity, so the cocoon ends at once.
                Entity victim = level.m_6815_(follow());
                if (victim instanceof LivingEntity living && living.m_6084_()) {
                    // Ride the victim: wherever it is, this is where it is held.
                    // A player who turns rock-solid, or morphs after being
                    // wrapped, is let go.
                    m_6034_(living.m_20185_(), living.m_20186_(), living.m_20189_());
                    if (living instanceof Player p
                            && (RockSolidEntity.of(p) != null
                            || (!victimWasTransformed && Morph.isMorphed(p)))) {
                        // Escaping deletes the bind outright, whereas release only clears binds
                        // about to expire.
                        BOUND.remove(living.m_20148_());
                        release();
                        m_146870_();
                        return;
                    }
                    hold(living);
                } else {
                    // A dead or missing victim ends the cocoon without release, so its BOUND entry
                    // lasts until it expires.
                    m_146870_();
                    return;
                }
            }
            default -> {
            }
        }
    }

    /** The floor web: minor slow, and standing on it accumulates bind time. */
    private void floor(ServerLevel level, VioletSpiderEntity owner) {
        // This holds only the victims seen on this tick. The retainAll below drops the counters of
        // anyone who stepped off, so web time resets instead of adding up across visits.
        Set<UUID> here = new HashSet<>();
        for (LivingEntity victim : inside(level, owner, 1.5)) {
            // Morphed players are not affected by the floor web.
            if (victim instanceof Player player && Morph.isMorphed(player)) continue;
            here.add(victim.m_20148_());
            // Both effects last 25 ticks at amplifier 1 and are renewed every tick, so they
            // persist while the victim stands on the web and fade about 25 ticks after it leaves.
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 25, 1, false, false), owner);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19599_, 25, 1, false, false), owner);
            // Fifty ticks in a row reach 50 and bind the victim. If the victim is already bound,
            // the counter keeps growing and binds again as soon as the victim is free.
            int time = onWeb.merge(victim.m_20148_(), 1, Integer::sum);
            // 50 ticks on the web binds the victim.
            if (time >= 50 && !isBound(victim)) {
                onWeb.put(victim.m_20148_(), 0);
                bind(level, owner, victim, VioletSpiderEntity.trapBindTicks());
            }
        }
        onWeb.keySet().retainAll(here);
    }

    private List<LivingEntity> inside(ServerLevel level, VioletSpiderEntity owner, double height) {
        float r = radius();
        // A box grown by the radius plus 1 narrows the search, and the filter then keeps foes
        // within the radius plus 0.4 of their width, measured horizontally because the victim's
        // own y is used. For r 1.5 and width 0.6 the reach is 1.74. The victim's height must lie
        // above -0.8 and below the given height.
        return level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(r + 1.0, height + 1.0, r + 1.0),
                victim -> owner.isFoe(victim)
                        && Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_())) <= r + victim.m_20205_() * 0.4
                        && victim.m_20186_() - m_20186_() > -0.8 && victim.m_20186_() - m_20186_() < height);
    }

    /** Pins a victim in place inside the cocoon. */
    private static void hold(LivingEntity victim) {
        Vec3 v = victim.m_20184_();
        // Horizontal motion is cleared and upward motion is cut to zero, but falling is kept.
        victim.m_20334_(0.0, Math.min(0.0, v.f_82480_), 0.0);
        victim.m_7601_(Blocks.f_50033_.m_49966_(), new Vec3(0.02, 0.05, 0.02));
        if (victim instanceof Mob mob) {
            // Mobs also lose their current path.
            mob.m_21573_().m_26573_();
        }
    }

    /** Releases a cocoon victim with a small particle pop. */
    private void release() {
        // Only cocoons on the server do anything here.
        if (kind() != COCOON || !(m_9236_() instanceof ServerLevel level)) return;
        Entity victim = level.m_6815_(follow());
        if (victim != null) {
            // Clear the bind if it ends now, so the next one can land.
            Long until = BOUND.get(victim.m_20148_());
            // The bind is cleared only if it ends by the next tick, so an extended bind survives.
            // For example, an end of 1060 at time 1059 is removed.
            if (until != null && until <= level.m_46467_() + 1L) BOUND.remove(victim.m_20148_());
            level.m_8767_(ParticleTypes.f_123754_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 10,
                    victim.m_20205_() * 0.5, victim.m_20206_() * 0.4, victim.m_20205_() * 0.5, 0.08);
        }
    }

    // ---- client visuals ----

    private void clientTick() {
        int kind = kind();
        float r = radius();
        if (kind == COCOON) {
            Entity victim = m_9236_().m_6815_(follow());
            if (victim != null) {
                // Clients snap the cocoon to the victim on their own, without waiting for position
                // updates.
                m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
                // Matching hold for the local player; dedicated-server safe.
                if (FMLEnvironment.dist == Dist.CLIENT) ClientSide.holdLocalPlayer(victim, 0.02);
            }
            return;
        }
        if (kind == FLOOR && FMLEnvironment.dist == Dist.CLIENT) {
            ClientSide.slowLocalPlayerOn(this, r);
        }
        // The spawn chance per tick is 0.4 times the radius, so r 1.5 gives 60% and r 2.5 or more
        // gives every tick.
        if (kind == POOL && f_19796_.m_188501_() < 0.4F * r) {
            double a = f_19796_.m_188500_() * 6.2831854820251465;
            // Taking the square root of a uniform value spreads particles evenly over the disc,
            // within 85% of the radius. One in three uses the first particle type.
            double d = Math.sqrt(f_19796_.m_188500_()) * r * 0.85;
            m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123753_ : VioletSpiderEntity.VENOM_DUST,
                    m_20185_() + Math.cos(a) * d, m_20186_() + 0.08, m_20189_() + Math.sin(a) * d,
                    0.0, 0.03, 0.0);
        }
    }

    /** Client-only player effects, isolated for safe dedicated-server loading. */
    private static final class ClientSide {
        static void holdLocalPlayer(Entity victim, double factor) {
            // Only the local player is held. Other entities are left to the server.
            if (victim == Minecraft.m_91087_().f_91074_) {
                victim.m_7601_(
                        Blocks.f_50033_.m_49966_(),
                        new Vec3(factor, factor, factor));
            }
        }

        static void slowLocalPlayerOn(VioletSpiderPatchEntity floor, float radius) {
            Player player =
                    Minecraft.m_91087_().f_91074_;
            // The client test needs a vertical gap under 1.5 and a squared horizontal distance
            // under r squared, which is stricter than the server reach in inside.
            if (player != null
                    && Math.abs(player.m_20186_() - floor.m_20186_()) < 1.5
                    && player.m_20275_(floor.m_20185_(), player.m_20186_(), floor.m_20189_()) < radius * radius) {
                player.m_7601_(
                        Blocks.f_50033_.m_49966_(),
                        new Vec3(0.55, 0.8, 0.55));
            }
        }
    }

    // ---- plumbing ----

    @Override
    protected void m_8097_() {
        // spawn overwrites kind, radius and lifetime. Follow stays -1 except on cocoons.
        f_19804_.m_135372_(DATA_KIND, POOL);
        f_19804_.m_135372_(DATA_RADIUS, 1.5F);
        f_19804_.m_135372_(DATA_LIFE, 100);
        f_19804_.m_135372_(DATA_FOLLOW, -1);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The box grows by the radius plus 1 horizontally and by 3 vertically, so wide patches are
        // not cut off by the small hitbox.
        return m_20191_().m_82377_(radius() + 1.0, 3.0, radius() + 1.0);
    }

    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
