package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.weapon.beast.FangedCyanEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Zaps and <b>shocks</b> struck foes; while shocked they take +20% damage and show sparking
 * particles. One-hit damage bonuses queued through {@link #bonus} are applied here, once, on the
 * matching hit.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class ScaleShock {

    /** Extra damage fraction taken while shocked. */
    public static final float SHOCK_MORE = 0.20F;
    /** Default shock window, in ticks. */
    public static final int SHOCK_TICKS = 500;
    /** NBT key on {@link LivingEntity#getPersistentData()} holding the shock end tick. */
    public static final String SHOCK_UNTIL = "wukong.w3.shockUntil";

    /**
     * Tints passed to DivineLightEntity calls; SkyLoong imports these statically, so renaming or
     * removing one affects both files.
     */
    public static final int THUNDER = 0xBFE4FF;
    public static final int THUNDER_WHITE = 0xF2F8FF;
    public static final int BLUE = 0x4C9CFF;

    /** The ice-blue spark tint for the shock particles. */
    public static final DustParticleOptions BLUE_DUST =
            new DustParticleOptions(new Vector3f(0.6F, 0.85F, 1.0F), 0.8F);

    /** Multiplier and flat add awaiting a single upcoming hit from one player. */
    private record Bonus(int target, long tick, float times, float plus, int shockAfter) {}

    /**
     * Keyed by player UUID, so one player has at most one pending bonus; arming another before the
     * hit replaces the first.
     */
    private static final Map<UUID, Bonus> PENDING = new ConcurrentHashMap<>();
    /** Shocked entities that get sparking particles; weakly keyed so unloaded entities can be collected. */
    private static final Map<LivingEntity, Boolean> SPARKING =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Shocks the entity for the next {@code ticks} game ticks (extends, never shortens). */
    public static void shock(LivingEntity entity, int ticks) {
        // Thunder-immune entities get nothing: no stored tick, no sparking entry, no particles and
        // no sound.
        if (FormLogic.thunderImmune(entity)) return;
        long now = entity.m_9236_().m_46467_();
        CompoundTag nbt = entity.getPersistentData();
        // Keeps whichever expiry is later, so a short shock never cuts a longer one short. A
        // missing key reads as 0. Example: tick 1000 with ticks 500 stores 1500 unless 1500 or
        // more is already stored.
        nbt.m_128356_(SHOCK_UNTIL, Math.max(nbt.m_128454_(SHOCK_UNTIL), now + ticks));
        // Registration drives the ambient sparks in onServerTick, which drops the entry once the
        // shock has expired.
        SPARKING.put(entity, Boolean.TRUE);
        if (entity.m_9236_() instanceof ServerLevel sl) {
            Vec3 c = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.55, 0);
            if (entity instanceof Player) {
                // Players get a spark field at their feet in place of the sky bolt.
                Vec3 floor = entity.m_20182_().m_82520_(0, 0.1, 0);
                sl.m_8767_(ParticleTypes.f_175830_, floor.f_82479_, floor.f_82480_, floor.f_82481_, 24,
                        0.5, 0.05, 0.5, 0.2);
            } else {
                // One small divine bolt down onto their head, then the spark burst.
                Vec3 top = c.m_82520_(sl.f_46441_.m_188583_() * 0.4,
                        6.0 + entity.m_20206_(), sl.f_46441_.m_188583_() * 0.4);
                DivineLightEntity.bolt(sl, top, c, THUNDER_WHITE, 0.16F, 8);
                sl.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 30,
                        entity.m_20205_() * 0.5, entity.m_20206_() * 0.4,
                        entity.m_20205_() * 0.5, 0.25);
                sl.m_8767_(BLUE_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 16,
                        entity.m_20205_() * 0.4, entity.m_20206_() * 0.4,
                        entity.m_20205_() * 0.4, 0.02);
            }
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12090_,
                    SoundSource.PLAYERS, 0.5F, 1.5F);
        }
    }

    public static boolean isShocked(LivingEntity entity) {
        // The comparison is strict, so the shock ends on the stored tick itself. Stored 1500 means
        // shocked through tick 1499.
        return entity.getPersistentData().m_128454_(SHOCK_UNTIL) > entity.m_9236_().m_46467_();
    }

    /** The game-time tick at which the shock expires (0 if never shocked). */
    public static long shockedUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(SHOCK_UNTIL);
    }

    public static void clearShock(LivingEntity entity) {
        // Removing the key makes isShocked false at once. Removing the sparking entry as well
        // stops the particles without waiting for the tick sweep.
        entity.getPersistentData().m_128473_(SHOCK_UNTIL);
        SPARKING.remove(entity);
    }

    /** Arm a single {@code times}× {@code plus}-flat bonus for {@code player}'s next hit on {@code target}. */
    public static void bonus(ServerPlayer player, LivingEntity target, float times, float plus) {
        bonus(player, target, times, plus, 0);
    }

    /**
     * As {@link #bonus(ServerPlayer, LivingEntity, float, float)}, and once the hit lands the
     * target is shocked for {@code shockAfter} ticks — so a procced shock never feeds its own
     * "shocked" more multiplier on the very hit that applied it.
     */
    public static void bonus(ServerPlayer player, LivingEntity target, float times, float plus,
            int shockAfter) {
        // The current tick is recorded because onHurt applies the bonus only on that same tick.
        // The hit must land on the tick the bonus was armed.
        PENDING.put(player.m_20148_(),
                new Bonus(target.m_19879_(), player.m_9236_().m_46467_(), times, plus, shockAfter));
    }

    // ---- events -----------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Only a direct hit by the player consumes their queued bonus; it applies only when the
        // victim and the tick both match the ones it was queued for.
        Bonus bonus = null;
        if (event.getSource().m_7639_() instanceof ServerPlayer shooter
                && event.getSource().m_7640_() == shooter) {
            // Removed before the target and tick are checked, so a bonus that does not match is
            // dropped by the player's next direct hit instead of lingering.
            Bonus pending = PENDING.remove(shooter.m_20148_());
            if (pending != null && pending.target() == victim.m_19879_()
                    && pending.tick() == victim.m_9236_().m_46467_()) {
                bonus = pending;
                // The multiplier is applied before the flat add. Example: 10 damage with times 1.5
                // and plus 2 gives 17, and a shocked victim then takes 17 × 1.2 = 20.4.
                event.setAmount(event.getAmount() * bonus.times() + bonus.plus());
            }
        }
        // This runs after the bonus, so the shock multiplier also scales the bonus damage.
        if (isShocked(victim) && !FangedCyanEffect.isShocked(victim)) {
            // Skipped while the Fanged Cyan shock applies.
            event.setAmount(event.getAmount() * (1.0F + SHOCK_MORE));
            if (victim.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_175830_,
                        victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 6, 0.3, 0.4, 0.3, 0.1);
            }
        }
        // The shock lands after the damage is set, so the hit that applies it doesn't take the
        // shocked bonus.
        if (bonus != null && bonus.shockAfter() > 0) shock(victim, bonus.shockAfter());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work is done only once per tick, in the END phase, and is skipped when nothing is
        // sparking.
        if (event.phase != TickEvent.Phase.END || SPARKING.isEmpty()) return;
        List<LivingEntity> snapshot;
        // A synchronized map must be held while it is iterated. The copy lets the loop below
        // remove entries without holding the lock.
        synchronized (SPARKING) {
            snapshot = new ArrayList<>(SPARKING.keySet());
        }
        for (LivingEntity entity : snapshot) {
            // Entries for removed, dead or no-longer-shocked entities are dropped here, so the map
            // empties itself once shocks expire.
            if (entity.m_213877_() || !entity.m_6084_() || !isShocked(entity)) {
                SPARKING.remove(entity);
                continue;
            }
            // Particles fire every 5th value of f_19797_. The bolt check below uses every 20th,
            // which always falls on one of those.
            if (!(entity.m_9236_() instanceof ServerLevel sl) || entity.f_19797_ % 5 != 0) continue;
            sl.m_8767_(ParticleTypes.f_175830_,
                    entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(), 2,
                    entity.m_20205_() * 0.4, entity.m_20206_() * 0.35,
                    entity.m_20205_() * 0.4, 0.05);
            // A small micro-bolt over the shocked body, once a second and only for non-players:
            // a faint spark crackling over them.
            if (entity.f_19797_ % 20 == 0 && !(entity instanceof Player)) {
                Vec3 top = entity.m_20182_().m_82520_((sl.f_46441_.m_188500_() - 0.5) * entity.m_20205_(),
                        entity.m_20206_() * 0.9, (sl.f_46441_.m_188500_() - 0.5) * entity.m_20205_());
                Vec3 foot = entity.m_20182_().m_82520_((sl.f_46441_.m_188500_() - 0.5) * entity.m_20205_(),
                        entity.m_20206_() * 0.2, (sl.f_46441_.m_188500_() - 0.5) * entity.m_20205_());
                DivineLightEntity.bolt(sl, top, foot, THUNDER, 0.04F, 3);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static maps outlive a server, so they are cleared here to keep bonuses and sparks
        // from carrying into the next server in the same process.
        PENDING.clear();
        SPARKING.clear();
        // SkyLoong has no stop handler of its own and relies on this call to drop its flights.
        SkyLoong.clear();
    }

    // ---- shared visuals -----------------------------------------------------

    /** A point at the wielder's weapon hand — the thunder gathers around the staff. */
    public static Vec3 hand(Player player) {
        Vec3 fwd = Vec3.m_82498_(0.0F, player.m_146908_());
        Vec3 side = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F);
        // The side offset flips with the arm, so the point sits at the weapon hand whichever arm
        // is used.
        double s = player.m_5737_() == HumanoidArm.RIGHT ? 0.35 : -0.35;
        // Example: a player of height 1.8 gives a point 0.99 up, 0.45 forward and 0.35 to the
        // side.
        return player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0)
                .m_82549_(fwd.m_82490_(0.45)).m_82549_(side.m_82490_(s));
    }

    /** The shared thunder-tap visual: a 6-way tap on the body, height scaled by {@code size}. */
    public static void thunderOn(ServerLevel sl, Player player, LivingEntity foe, float size) {
        Vec3 mid = foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0);
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 toward = player.m_20182_().m_82546_(foe.m_20182_()).m_82542_(1, 0, 1);
        // When player and foe share nearly the same x and z, the horizontal offset is near zero.
        // The player's look vector, flipped horizontally, is used instead.
        Vec3 fwd = toward.m_82556_() < 1.0E-4 ? player.m_20154_().m_82542_(-1, 0, -1) : toward;
        // The cap strike.
        Vec3 skyTop = mid.m_82520_((sl.f_46441_.m_188500_() - 0.5) * 0.8,
                foe.m_20206_() * 0.5 + 2.2 + size, (sl.f_46441_.m_188500_() - 0.5) * 0.8);
        DivineLightEntity.bolt(sl, skyTop, mid, THUNDER_WHITE, 0.12F + 0.06F * size, 6);
        // The 6-way tap fan.
        int taps = 6;
        // Example: size 1 gives a reach of 1.4 blocks, with the six taps spaced 60° apart from a
        // random starting angle.
        double reach = 0.9 + 0.5 * size;
        double turn0 = sl.f_46441_.m_188500_() * 6.2831855F;
        for (int i = 0; i < taps; i++) {
            double a = turn0 + i * 6.2831855F / taps;
            Vec3 end = mid.m_82520_(Math.cos(a) * reach, (sl.f_46441_.m_188500_() - 0.5) * 0.8,
                    Math.sin(a) * reach);
            DivineLightEntity.bolt(sl, mid, end, BLUE, 0.1F, 5);
        }
        DivineLightEntity.orb(sl, mid, 0.4 + 0.3 * size, THUNDER_WHITE, 5);
        DivineLightEntity.burst(sl, foe.m_20182_().m_82520_(0, 0.1, 0), up, 1.1 + 0.6 * size,
                BLUE, 0.14F, 6);
        DivineLightEntity.star(sl, mid, fwd, 1.2 + 0.8 * size, THUNDER_WHITE, 5);
        // The shock itself.
        sl.m_8767_(ParticleTypes.f_175830_, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                (int) (14 + 20 * size), 0.4, 0.5, 0.4, 0.3);
        sl.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.35F + 0.2F * size, 1.6F);
    }

    /** Clears pending bonuses (tests). */
    public static void clearForTests() {
        PENDING.clear();
    }

    private ScaleShock() {}
}
