package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.morph.Morph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The ink-wash realm of the Keeper of Flaming Mountains: a circular lake split into a yin
 * and a yang half, each with a pool of its own. It tracks each player's yin and yang fill
 * and state, and pushes held players back inside while the keeper holds the realm.
 */
public class FlamingKeeperArena extends Entity
{
    /**
     * Radius of the lake: the rim used by contains, clampInside and turnBack.
     */
    public static final double RADIUS = 18.0;
    /** Radius of each pool. */
    public static final double POOL_RADIUS = 3.0;
    /** How far each pool sits from the center along the axis. */
    public static final double POOL_OFFSET = 9.0;
    /** The radius the arena is drawn out to. */
    public static final double DRAWN_RADIUS = 21.5;
    /**
     * These state codes double as water colours and fit the two-bit state field of a gauge.
     */
    public static final int NONE = 0;
    public static final int YIN = 1;
    public static final int YANG = 2;
    /** Accumulation needed to flip a player's state. */
    public static final float FULL = 100.0F;
    /**
     * How many players get a synced gauge at once.
     */
    public static final int SLOTS = 4;
    /** Ticks for the arena to unfold. */
    public static final int UNFOLD = 40;
    /** Ticks for the arena to fade once it is no longer live. */
    public static final int FADE = 40;

    private static final EntityDataAccessor<Float> DATA_ANGLE =
            SynchedEntityData.m_135353_(FlamingKeeperArena.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_LIVE =
            SynchedEntityData.m_135353_(FlamingKeeperArena.class, EntityDataSerializers.f_135035_);
    /** Whether the taiji symbol is shown. */
    private static final EntityDataAccessor<Boolean> DATA_TAIJI =
            SynchedEntityData.m_135353_(FlamingKeeperArena.class, EntityDataSerializers.f_135035_);
    @SuppressWarnings("unchecked")
    private static final EntityDataAccessor<Integer>[] DATA_SLOT_ID = new EntityDataAccessor[SLOTS];
    @SuppressWarnings("unchecked")
    private static final EntityDataAccessor<Integer>[] DATA_SLOT_VALUE = new EntityDataAccessor[SLOTS];

    static
    {
        // The static block fills both arrays before any constructor runs the data defaults.
        for (int i = 0; i < SLOTS; i++)
        {
            DATA_SLOT_ID[i] = SynchedEntityData.m_135353_(FlamingKeeperArena.class, EntityDataSerializers.f_135028_);
            DATA_SLOT_VALUE[i] = SynchedEntityData.m_135353_(FlamingKeeperArena.class, EntityDataSerializers.f_135028_);
        }
    }

    private static final DustParticleOptions INK = new DustParticleOptions(new Vector3f(0.05F, 0.05F, 0.07F), 1.6F);

    private static final class Meter
    {
        /**
         * Each bar runs from 0 to FULL.
         */
        float yin;
        float yang;
        int state;
        /**
         * Arena tick of the last charge; bars drain once it is more than 60 ticks old.
         */
        int lastFill;
        /** Whether the player was turned to stone / morphed at the last check. */
        boolean wasStone;
        boolean wasMorphed;
    }

    /** Per-player yin and yang fill and state, server only. */
    private final Map<UUID, Meter> meters = new HashMap<>();
    /** Players kept inside the arena while the keeper holds the realm. */
    private final Set<UUID> held = new HashSet<>();
    /** The keeper this arena belongs to: without him the arena fades. */
    @Nullable
    private UUID keeperId;

    /** Ticks left once fading, -1 while standing. */
    private int fadeTicks = -1;
    /** Client interpolation of the unfold / fade. */
    private float shown;
    /**
     * The previous tick's values, blended with the current ones in shown and taijiShown.
     */
    private float shownO;
    /** Client interpolation of the taiji fade-in. */
    private float taiji;
    private float taijiO;

    public FlamingKeeperArena(EntityType<? extends FlamingKeeperArena> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Spawns an arena at the given center and angle, bound to the keeper. */
    public static FlamingKeeperArena unfold(ServerLevel level, Vec3 center, float angle, FlamingKeeperEntity keeper)
    {
        FlamingKeeperArena arena = new FlamingKeeperArena(FlamingKeeperRegistry.ARENA.get(), level);
        arena.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        // The angle and keeper are set before the arena is added to the level.
        arena.f_19804_.m_135381_(DATA_ANGLE, angle);
        arena.keeperId = keeper.m_20148_();
        level.m_7967_(arena);
        return arena;
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_ANGLE, 0.0F);
        this.f_19804_.m_135372_(DATA_LIVE, true);
        this.f_19804_.m_135372_(DATA_TAIJI, false);
        // Slot id -1 marks an empty slot, the same value tickMeters writes for an unused one.
        for (int i = 0; i < SLOTS; i++)
        {
            this.f_19804_.m_135372_(DATA_SLOT_ID[i], -1);
            this.f_19804_.m_135372_(DATA_SLOT_VALUE[i], 0);
        }
    }

    public float angle()
    {
        return this.f_19804_.m_135370_(DATA_ANGLE);
    }

    public boolean isLive()
    {
        return this.f_19804_.m_135370_(DATA_LIVE);
    }

    public boolean isTaiji()
    {
        return this.f_19804_.m_135370_(DATA_TAIJI);
    }

    /** Starts showing the taiji symbol. */
    public void showTaiji()
    {
        this.f_19804_.m_135381_(DATA_TAIJI, true);
    }

    /** The water's surface in the arena. */
    public double waterY()
    {
        return this.m_20186_();
    }

    /** The seam's axis: +Z rotated by the drawn angle. */
    public Vec3 axis()
    {
        return Vec3.m_82498_(0.0F, this.angle());
    }

    /** The center of a pool: the yin one out along the axis, the yang one back along it. */
    public Vec3 poolCenter(int colour)
    {
        // Any colour other than YIN, NONE included, gets the yang pool.
        Vec3 axis = axis().m_82490_(POOL_OFFSET);
        return colour == YIN ? this.m_20182_().m_82549_(axis) : this.m_20182_().m_82546_(axis);
    }

    /**
     * Only X and Z are tested; height is ignored.
     */
    public boolean inPool(Vec3 at, int colour, double margin)
    {
        Vec3 pool = poolCenter(colour);
        double dx = at.f_82479_ - pool.f_82479_;
        double dz = at.f_82481_ - pool.f_82481_;
        double r = POOL_RADIUS + margin;
        return dx * dx + dz * dz <= r * r;
    }

    /** Which colour of water lies below this point, {@link #YIN} or {@link #YANG}. */
    public int waterColour(Vec3 at)
    {
        Vec3 axis = axis();
        // side is the axis turned a quarter turn in the XZ plane. a measures across the seam and b
        // along it.
        Vec3 side = new Vec3(-axis.f_82481_, 0.0, axis.f_82479_);
        double dx = at.f_82479_ - this.m_20185_();
        double dz = at.f_82481_ - this.m_20189_();
        double b = dx * axis.f_82479_ + dz * axis.f_82481_;
        double a = dx * side.f_82479_ + dz * side.f_82481_;
        return colourAt(a, b, RADIUS);
    }

    /** The taiji seam in arena-local coordinates: a across the axis, b along it, r the
     *  radius. Each half bulges into the other as a lobe holding a pool of the other colour. */
    public static int colourAt(double a, double b, double r)
    {
        // Each lobe is a circle of radius r/2 centred r/2 out along the axis. At r = RADIUS that
        // centre is 9, equal to POOL_OFFSET, so the pools line up with poolCenter. Example with r
        // = 18: (a 0, b 9) is in the yin pool, (a 0, b 5) is yang water in the same lobe, and (a
        // 5, b 0) is yin.
        double half = r * 0.5;
        if (a * a + (b - half) * (b - half) < half * half)
        {
            // The pool radius scales with r, so a smaller r keeps the same proportions.
            return a * a + (b - half) * (b - half) < POOL_RADIUS * POOL_RADIUS * (r / RADIUS) * (r / RADIUS)
                    ? YIN : YANG;
        }
        if (a * a + (b + half) * (b + half) < half * half)
        {
            return a * a + (b + half) * (b + half) < POOL_RADIUS * POOL_RADIUS * (r / RADIUS) * (r / RADIUS)
                    ? YANG : YIN;
        }
        // Outside both lobes, the side of the seam decides. There is no radius check, so points
        // beyond r still get a colour.
        return a < 0 ? YANG : YIN;
    }

    /** The drawn circle, widened by the margin. */
    public boolean contains(Vec3 at, double margin)
    {
        double dx = at.f_82479_ - this.m_20185_();
        double dz = at.f_82481_ - this.m_20189_();
        return dx * dx + dz * dz <= (RADIUS + margin) * (RADIUS + margin);
    }

    /** Pulls a point back inside the circle, inset from the rim. */
    public Vec3 clampInside(Vec3 at, double inset)
    {
        Vec3 flat = new Vec3(at.f_82479_ - this.m_20185_(), 0.0, at.f_82481_ - this.m_20189_());
        double max = RADIUS - inset;
        // A point already inside is returned as is, keeping its Y.
        if (flat.m_82556_() <= max * max) return at;
        Vec3 in = flat.m_82541_().m_82490_(max);
        return new Vec3(this.m_20185_() + in.f_82479_, at.f_82480_, this.m_20189_() + in.f_82481_);
    }

    // ---- shared state ----

    /** The player's current state: {@link #NONE}, {@link #YIN} or {@link #YANG}. */
    public int stateOf(Entity player)
    {
        Meter meter = meters.get(player.m_20148_());
        return meter == null ? NONE : meter.state;
    }

    /** Sets the player's state outright, emptying both bars and holding the player. */
    public void setState(Entity player, int state)
    {
        // The meter is created if needed, so this works for a player who never built.
        Meter meter = meters.computeIfAbsent(player.m_20148_(), id -> new Meter());
        meter.state = state;
        meter.yin = 0;
        meter.yang = 0;
        held.add(player.m_20148_());
    }

    /** Wipes the player's state and bars, with a puff of particles if they had a state. */
    public void clearState(Entity player)
    {
        Meter meter = meters.get(player.m_20148_());
        // A player with no meter is left untouched. Otherwise the meter and the hold stay, so the
        // player keeps a gauge slot.
        if (meter == null) return;
        boolean had = meter.state != NONE;
        meter.state = NONE;
        meter.yin = 0;
        meter.yang = 0;
        if (had && this.m_9236_() instanceof ServerLevel level)
        {
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.6), player.m_20189_(),
                    10, 0.3, 0.5, 0.3, 0.02);
        }
    }

    // ---- building the state ----

    /** Charges a player's bar of the given colour, flipping the state once the bar is full. */
    public void build(Player player, int colour, float amount)
    {
        // && binds before ||. A colour other than YIN or YANG, a non-positive amount, or either
        // player check returns before anything changes.
        if (colour != YIN && colour != YANG || amount <= 0 || player.m_7500_() || player.m_5833_()) return;
        Meter meter = meters.computeIfAbsent(player.m_20148_(), id -> new Meter());
        // The player is held even when the bar below does not change.
        held.add(player.m_20148_());
        // A player already in this colour gains nothing. lastFill is left alone, so their bars
        // keep draining.
        if (meter.state == colour) return;
        meter.lastFill = this.f_19797_;
        // Only the charged bar rises, capped at FULL, and the other bar is kept. Example: yin 90
        // plus 15 caps at 100 and flips to YIN.
        if (colour == YIN) meter.yin = Math.min(FULL, meter.yin + amount);
        else meter.yang = Math.min(FULL, meter.yang + amount);
        if ((colour == YIN ? meter.yin : meter.yang) >= FULL)
        {
            meter.state = colour;
            // Flipping empties both bars, so the next flip starts from zero.
            meter.yin = 0;
            meter.yang = 0;
            if (this.m_9236_() instanceof ServerLevel level)
            {
                DustParticleOptions dust = colour == YIN ? INK : FlamingKeeperEffect.MILK;
                level.m_8767_(dust, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                        30, 0.4, 0.6, 0.4, 0.0);
                level.m_8767_(colour == YIN ? ParticleTypes.f_123765_ : ParticleTypes.f_123810_,
                        player.m_20185_(), player.m_20227_(0.6), player.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
                player.m_5661_(Component.m_237115_(colour == YIN
                        ? "message.wukong.keeper_of_flaming_mountains.yin"
                        : "message.wukong.keeper_of_flaming_mountains.yang").m_130940_(
                                colour == YIN ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE), true);
            }
        }
    }

    /** Charges the nearest live arena's bar for a player victim. */
    public static void build(Level level, LivingEntity victim, int colour, float amount)
    {
        if (victim instanceof Player player)
        {
            FlamingKeeperArena arena = near(level, victim.m_20182_());
            if (arena != null) arena.build(player, colour, amount);
        }
    }

    // ---- lookup ----

    @Nullable
    public static FlamingKeeperArena near(Level level, Vec3 at)
    {
        List<FlamingKeeperArena> arenas = level.m_6443_(FlamingKeeperArena.class,
                new AABB(at, at).m_82377_(RADIUS + 24, 32, RADIUS + 24),
                arena -> arena.m_6084_() && arena.isLive());
        // Among live arenas in range, the one closest by squared distance wins. A fading arena is
        // skipped, so charging stops once fadeAway has run.
        return arenas.stream().min(Comparator.comparingDouble(arena -> arena.m_20238_(at))).orElse(null);
    }

    // ---- synced gauges ----

    /** [state, yin 0..100, yang 0..100] for the entity id, or null if it has no slot. */
    @Nullable
    public int[] gaugeOf(int id)
    {
        for (int i = 0; i < SLOTS; i++)
        {
            if (this.f_19804_.m_135370_(DATA_SLOT_ID[i]) == id)
            {
                int packed = this.f_19804_.m_135370_(DATA_SLOT_VALUE[i]);
                // Unpacks the layout tickMeters writes: bits 0-1 hold the state, bits 2-8 yin and
                // bits 9-15 yang, seven bits each for 0..100. Example: YANG with yin 40 and yang
                // 100 packs to 2 | 40<<2 | 100<<9 = 51362.
                return new int[] { packed & 0x3, (packed >> 2) & 0x7F, (packed >> 9) & 0x7F };
            }
        }
        return null;
    }

    // ---- fading ----

    public void fadeAway()
    {
        // A second call does not restart the countdown.
        if (this.fadeTicks < 0)
        {
            this.fadeTicks = FADE;
            this.f_19804_.m_135381_(DATA_LIVE, false);
        }
    }

    /** Marks a player to be kept inside the arena. */
    public void hold(Entity player)
    {
        if (player instanceof Player) held.add(player.m_20148_());
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (this.m_9236_().f_46443_)
        {
            this.shownO = this.shown;
            // Steps of 0.025 a tick take 40 ticks from 0 to 1, matching UNFOLD and FADE.
            this.shown = this.isLive() ? Math.min(1, this.shown + 0.025F) : Math.max(0, this.shown - 0.025F);
            this.taijiO = this.taiji;
            // The taiji fades in, but drops to 0 at once when switched off.
            this.taiji = this.isTaiji() ? Math.min(1, this.taiji + 0.025F) : 0;
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.fadeTicks >= 0)
        {
            // The server counts down FADE ticks before ending the arena, the same span the client
            // fade takes.
            if (--this.fadeTicks <= 0) this.m_146870_();
            return;
        }
        Entity keeper = this.keeperId == null ? null : level.m_8791_(this.keeperId);
        if (!(keeper instanceof FlamingKeeperEntity) || !keeper.m_6084_())
        {
            // A few ticks of grace for the keeper to be found right after spawning.
            if (this.f_19797_ > 5) this.fadeAway();
            return;
        }
        // Meters still tick while the keeper does not hold the realm; only the push is skipped.
        if (((FlamingKeeperEntity) keeper).holdsTheRealm()) turnBack(level);
        tickMeters(level);
    }

    /**
     * Pushes held players who stray past the rim back inside, cancelling their outward motion.
     */
    private void turnBack(ServerLevel level)
    {
        // The box reaches 34 blocks out, well past the 18-block rim, so players knocked far out
        // are still pulled back. Creative, spectating and unheld players are skipped.
        for (Player player : level.m_6443_(Player.class, m_20191_().m_82377_(34, 24, 34),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_() && held.contains(p.m_20148_())))
        {
            Vec3 flat = new Vec3(player.m_20185_() - this.m_20185_(), 0.0, player.m_20189_() - this.m_20189_());
            double distance = flat.m_82553_();
            // Players within 0.6 of the rim are left alone. The second test also keeps a zero
            // vector from being normalised.
            if (distance <= RADIUS - 0.6 || distance <= 0.001) continue;
            Vec3 in = flat.m_82541_().m_82490_(-1);
            // The push grows with how far past the rim the player is.
            double push = Math.min(0.6, 0.12 + (distance - RADIUS + 0.6) * 0.08);
            Vec3 motion = player.m_20184_();
            // outward is the part of the motion pointing away from the centre. Adding it back
            // along in removes it, so the player's own running does not eat the push.
            double outward = -(motion.f_82479_ * in.f_82479_ + motion.f_82481_ * in.f_82481_);
            if (outward > 0) motion = motion.m_82549_(in.m_82490_(outward));
            player.m_20256_(motion.m_82549_(in.m_82490_(push)));
            player.f_19864_ = true;
            // Particles appear only every third tick, on the rim nearest the player.
            if (this.f_19797_ % 3 == 0)
            {
                Vec3 edge = this.m_20182_().m_82549_(flat.m_82541_().m_82490_(RADIUS + 0.4));
                level.m_8767_(ParticleTypes.f_123765_, edge.f_82479_, player.m_20186_() + 1.0, edge.f_82481_,
                        6, 0.6, 0.8, 0.6, 0.02);
                level.m_8767_(INK, edge.f_82479_, player.m_20186_() + 0.6, edge.f_82481_,
                        8, 0.7, 0.9, 0.7, 0.0);
            }
        }
    }

    private void tickMeters(ServerLevel level)
    {
        // Bars drain slowly once a player has gone 60 ticks without being filled.
        for (Meter meter : meters.values())
        {
            // At 0.25 a tick, a full bar empties in 400 ticks.
            if (this.f_19797_ - meter.lastFill > 60)
            {
                meter.yin = Math.max(0, meter.yin - 0.25F);
                meter.yang = Math.max(0, meter.yang - 0.25F);
            }
        }
        // Turning to stone or morphing wipes the player's state.
        for (Map.Entry<UUID, Meter> entry : meters.entrySet())
        {
            Player player = level.m_46003_(entry.getKey());
            if (player == null || !player.m_6084_()) continue;
            Meter meter = entry.getValue();
            boolean stone = RockSolidEntity.of(player) != null;
            boolean morphed = Morph.isMorphed(player);
            // Only the change into stone or a morph wipes the state, so a player who stays stone
            // or morphed can build again. Players not found or not alive are skipped, and their
            // flags stay as they were.
            if ((stone && !meter.wasStone) || (morphed && !meter.wasMorphed)) clearState(player);
            meter.wasStone = stone;
            meter.wasMorphed = morphed;
        }
        // Slots are refreshed every other tick.
        if (this.f_19797_ % 2 != 0) return;
        List<Player> near = new ArrayList<>(level.m_6443_(Player.class,
                m_20191_().m_82377_(RADIUS + 24, 32, RADIUS + 24),
                p -> p.m_6084_() && meters.containsKey(p.m_20148_())));
        // The four nearest players with meters get slots. Any others have no gauge, and gaugeOf
        // returns null for them.
        near.sort(Comparator.comparingDouble(this::m_20280_));
        for (int i = 0; i < SLOTS; i++)
        {
            if (i < near.size())
            {
                Player player = near.get(i);
                Meter meter = meters.get(player.m_20148_());
                // Bars are rounded and clamped to 0..100, so each fits its seven-bit field without
                // spilling into the next. gaugeOf reads this layout back.
                int packed = (meter.state & 0x3)
                        | (Mth.m_14045_(Math.round(meter.yin), 0, 100) << 2)
                        | (Mth.m_14045_(Math.round(meter.yang), 0, 100) << 9);
                this.f_19804_.m_135381_(DATA_SLOT_ID[i], player.m_19879_());
                this.f_19804_.m_135381_(DATA_SLOT_VALUE[i], packed);
            }
            else
            {
                // An unused slot goes back to the defaults, id -1 and value 0.
                this.f_19804_.m_135381_(DATA_SLOT_ID[i], -1);
                this.f_19804_.m_135381_(DATA_SLOT_VALUE[i], 0);
            }
        }
    }

    // ---- client ----

    /** Client-side unfold progress, 0..1. */
    public float shown(float partialTick)
    {
        return Mth.m_14179_(partialTick, this.shownO, this.shown);
    }

    /** Client-side taiji fade-in, 0..1. */
    public float taijiShown(float partialTick)
    {
        return Mth.m_14179_(partialTick, this.taijiO, this.taiji);
    }

    // ---- entity overrides ----

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * The argument is compared with 160 * 160 = 25600.
     */
    @Override public boolean m_6783_(double distance) { return distance < 160 * 160; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /** Render bounds cover the whole drawn ring. */
    @Override
    public AABB m_6921_()
    {
        return this.m_20191_().m_82377_(DRAWN_RADIUS, 2, DRAWN_RADIUS);
    }
}
