package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import it.yuruni.dog.DogConfig;
import it.yuruni.dog.entity.boss.DevourerHeadEntity;
import it.yuruni.dog.entity.projectile.DogFireballEntity;
import it.yuruni.dog.entity.projectile.DogLaserVolleyEntity;
import it.yuruni.dog.event.EnchantDevourHandler;
import it.yuruni.dog.laser.LaserPatternLibrary;
import it.yuruni.dog.laser.LaserPatternSpec;
import it.yuruni.dog.registry.ModDamageTypes;
import it.yuruni.dog.registry.ModEntities;
import it.yuruni.dog.registry.ModSounds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Morph support for the Devourer of Gods head: its powers (fireballs, lunge,
 * lasers, maelstrom, laser orbit), contact bites, gravity aura, regeneration
 * and devoured enchantments.
 */
final class DevourerOfGodsCompat implements CreatureCompat {

    private static final String MOD = "dog";

    /** How far a cast reaches for something to fire at. */
    private static final double AIM_RANGE = 32.0;

    /** Ticks the head follows the look while a lunge charges, before committing. */
    static final int LOCK_TICKS = 8;

    /** Charge speed as a fraction of the current aggressive speed. */
    private static final double LOCK_SPEED = 0.5;

    static final int SURGE_TICKS = 32;

    /** Largest change of heading (degrees) per tick while lunging. */
    static final double COMMIT_TURN_DEG = 45.0;

    /** Passive gravity aura period, and how long each slow lingers. */
    private static final int AURA_INTERVAL = 40;

    /**
     * Twice AURA_INTERVAL, so a target that stays in range is re-slowed before the previous slow
     * runs out.
     */
    private static final int AURA_LENGTH = 80;

    /** Health fraction at or below which the laser opens. */
    private static final double LASER_UNLOCK_HEALTH = 0.9;

    /** Health fraction at or below which the ENRAGED tell shows (and tempo rises). */
    private static final double ENRAGE_HEALTH = 0.30;

    /** Speeds the whole fight up once ENRAGED: multiplies every interval and windup. */
    private static final double ENRAGED_TEMPO = 0.75;

    /** Extra tempo multiplier once in phase 2 — stacks under ENRAGED. */
    private static final double P2_TEMPO = 0.80;

    /** Max turn per tick (degrees) toward the predicted aim during a phase-2 lunge. */
    static final double P2_LUNGE_TRACK_DEG = 7.0;

    /** Health fractions at or below which speed-up tiers trigger. */
    private static final double[] SPEED_THRESHOLDS = {0.92, 0.84, 0.76, 0.68};

    /** Speed multiplier granted per tier (additive with each other). */
    private static final double SPEED_STEP_MULTIPLIER = 0.15;

    /** Degrees between consecutive fireballs in a spread. */
    private static final double WING_DEG = 10.0;

    // ── Laser reaction-telegraph tuning ─────────────────────────────────────

    /** Volley windup extension for a deceptive volley, as a multiplier on the configured windup. */
    private static final float LASER_DECEPTIVE_TELEGRAPH_MULT = 1.5f;

    /** Phase-2 triple windup extension. */
    private static final float TRIPLE_TELEGRAPH_MULT = 1.9f;

    /** Dead cycle appended to a deceptive volley before the next may queue. */
    private static final int LASER_DECEPTIVE_RECOVERY_TICKS = 20;

    /** Mega-beam reach and width. */
    private static final float BIG_LASER_LENGTH = 140.0f;

    private static final float BIG_LASER_RADIUS = 4.0f;

    /** Fraction of the windup after which the tracking mega-beam locks, in a desperate volley. */
    private static final float DESPERATE_LOCK = 0.44f;

    /** The same fraction for a deceptive volley. */
    private static final float DECEPTIVE_LOCK = 0.55f;

    // ── Laser containment ───────────────────────────────────────────────────

    /** Orbit radius; beyond it the target is pulled back hard. */
    static final double LASER_ORBIT_RADIUS = 20.0;

    /**
     * Past this horizontal distance from the orbit centre the inward push begins; it grows until
     * LASER_ORBIT_RADIUS.
     */
    private static final double LASER_CONTAINMENT_START = 14.0;

    /**
     * Push strength reached at LASER_ORBIT_RADIUS.
     */
    private static final double LASER_CONTAINMENT_PUSH = 0.8;

    /**
     * Inward (and downward) speed subtracted each tick once the target is past the radius, after
     * its outward (or upward) speed is removed.
     */
    private static final double LASER_CONTAINMENT_HARD_PULL = 0.5;

    /** Cooldown returned for the maelstrom, in ticks. */
    private static final int MAELSTROM_LENGTH = 480;

    /** Lunges in flight, by the player wearing the head. */
    private static final Map<ServerPlayer, Lunge> LUNGES = new WeakHashMap<>();

    /** Gravity-aura tick, by player. */
    private static final Map<ServerPlayer, Integer> AURA_TICKS = new WeakHashMap<>();

    /** Laser anchor markers, by the player who fired them. */
    private static final Map<Entity, ServerPlayer> VOLLEYS = new IdentityHashMap<>();

    /** Marker anchors awaiting removal. */
    private static final List<Anchor> ANCHORS = new ArrayList<>();

    /** Which pattern this player's last volley used. */
    private static final Map<ServerPlayer, LaserPatternSpec> LAST_PATTERN = new WeakHashMap<>();

    /** Player UUID → game time at which an enchantment may be devoured again. */
    private static final Map<UUID, Long> NEXT_DEVOUR = new HashMap<>();

    /** DoG's own item tag for devoured enchantments. */
    private static final String DOG_DEBT = "DogDevoured";

    /** Item tag for enchantments devoured by a morphed player; handed over to
     *  {@link #DOG_DEBT} once no head is left. */
    static final String HELD_DEBT = "WukongDogDevoured";

    /** How often victims are checked for held debt (every two seconds). */
    private static final int SWEEP_INTERVAL_TICKS = 40;

    /** Cached reflective handle on the volley's anchor id. */
    @Nullable
    private static Field volleyAnchor;

    /** Set while a bite is applied, so onHurt does not count it as separate damage. */
    private static boolean biting;
    /**
     * dir is where the lunge wants to go and heading is where it is going. Heading turns toward
     * dir by at most COMMIT_TURN_DEG per tick. age counts the ticks stepLunge has run.
     */
    private static final class Lunge {
        Vec3 dir;
        Vec3 heading;
        int age;
        /** The target the lunge steers toward, if any. */
        @Nullable final LivingEntity target;
        /**
         * True only for lunges started by surgeOut.
         */
        final boolean unleashed;

        Lunge(Vec3 dir, @Nullable LivingEntity target, boolean unleashed) {
            this.dir = dir;
            this.heading = dir;
            this.target = target;
            this.unleashed = unleashed;
        }
    }

    /**
     * until is the game time after which the marker is discarded.
     */
    private record Anchor(Marker marker, long until) {}

    /**
     * Each call registers every listener again, so this must run only once.
     */
    static CreatureCompat create() {
        MinecraftForge.EVENT_BUS.addListener(DevourerOfGodsCompat::onAttacked);
        // HIGHEST lets the phase-2 and player multipliers apply before listeners at normal
        // priority, including onHurt, read the amount.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingHurtEvent.class,
                DevourerOfGodsCompat::onHurtScaled);
        MinecraftForge.EVENT_BUS.addListener(DevourerOfGodsCompat::onHurt);
        MinecraftForge.EVENT_BUS.addListener(DevourerOfGodsCompat::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(DevourerOfGodsCompat::onDeath);
        MinecraftForge.EVENT_BUS.addListener(DevourerOfGodsCompat::onAttackEntity);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                TickEvent.PlayerTickEvent.class, DevourerOfGodsCompat::onVictimTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false,
                EntityJoinLevelEvent.class, DevourerOfGodsBody::onJoin);
        return new DevourerOfGodsCompat();
    }

    @Override public boolean knows(LivingEntity creature) {
        return creature instanceof DevourerHeadEntity;
    }

    @Override public boolean isCreature(EntityType<?> type) {
        // Outside this mod everything passes; inside it, only the head.
        ResourceLocation id = EntityType.m_20613_(type);
        // Any type outside the "dog" namespace passes; inside it, only devourer_head does.
        return !MOD.equals(id.m_135827_()) || id.m_135815_().equals("devourer_head");
    }

    // ── Powers ──────────────────────────────────────────────────────────────

    @Override public List<String> powers(LivingEntity creature) {
        return List.of("dog_fireball", "dog_lunge", "dog_laser", "dog_maelstrom", "dog_laser_orbit");
    }

    /**
     * Returns the cooldown in ticks. 0 means nothing was cast: refused during a rift or orbit, an
     * unknown power, or a power that declined.
     */
    @Override public int use(String power, ServerPlayer player, LivingEntity creature) {
        if (DevourerOfGodsRift.busy(player)) {
            MorphTools.hint(player, "dog_rift");
            return 0;
        }
        if (DevourerOfGodsOrbit.active(player)) {
            MorphTools.hint(player, "dog_orbit");
            return 0;
        }
        int cooldown = switch (power) {
            case "dog_fireball" -> fireball(player);
            case "dog_lunge" -> lunge(player);
            case "dog_laser" -> laser(player);
            case "dog_maelstrom" -> maelstrom(player);
            case "dog_laser_orbit" -> orbit(player);
            default -> 0;
        };
        return cooldown;
    }

    @Override public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // Only other-than-boss targets: body segments must never be hurt.
        if (MorphTools.canHit(player, target) && !DevourerHeadEntity.isBossPart(target)
                && !DevourerOfGodsRift.transitioning(player)) {
            bite(player, target);
        }
        return true;
    }

    @Override public void tick(ServerPlayer player, LivingEntity creature) {
        // Clear the look bits no subsystem owns any more.
        if (!DevourerOfGodsRift.transitioning(player)) setBits(player, 512, false);
        if (!DevourerOfGodsRift.inMaelstrom(player)) {
            setBits(player, 1024, false);
            // Lunge bits 2048 and 4096 are kept while a lunge is in flight or the maelstrom runs.
            if (!LUNGES.containsKey(player)) setBits(player, 2048 | 4096, false);
        }
        if (!DevourerOfGodsOrbit.active(player)) setBits(player, 8192, false);
        // Nothing in this class clears bit 16384.
        if (player.m_6084_() && player.m_21223_() / player.m_21233_() <= ENRAGE_HEALTH) {
            setBits(player, 16384, true);
        }
        DevourerOfGodsBody.tick(player);
        // The pass is ended before stepLunge and the pass tick, so it never runs on a tick the
        // rift or orbit is busy.
        if (DevourerOfGodsRift.busy(player) || DevourerOfGodsOrbit.active(player)) DevourerOfGodsPass.end(player);
        stepLunge(player);
        DevourerOfGodsPass.tick(player);
        DevourerOfGodsRift.tick(player);
        DevourerOfGodsOrbit.tick(player);
        DevourerOfGodsTaunts.tick(player);
        // age is read before the increment, so the aura fires on the first tick and then every 40
        // ticks.
        int age = AURA_TICKS.getOrDefault(player, 0);
        AURA_TICKS.put(player, age + 1);
        if (!DevourerOfGodsRift.transitioning(player)) {
            bitePassers(player);
            if (age % AURA_INTERVAL == 0) aura(player);
        }
        regen(player);
    }

    /**
     * Debt is handed back first, while the form is still the head, because isHead would fail
     * afterwards.
     */
    @Override public void reset(ServerPlayer player) {
        if (isHead(player)) giveBackDevoured(player);   // migrate-out on release
        endLunge(player);
        LUNGES.remove(player);
        DevourerOfGodsPass.end(player);
        AURA_TICKS.remove(player);
        LAST_PATTERN.remove(player);
        DevourerOfGodsRift.reset(player);
        DevourerOfGodsOrbit.reset(player);
        DevourerOfGodsTaunts.reset(player);
        DevourerOfGodsBody.discard(player);
    }

    /**
     * Base values come from the config, and then health is topped up so it starts at the new
     * maximum. Attributes the creature lacks are skipped.
     */
    @Override public void prepare(LivingEntity creature) {
        if (creature instanceof DevourerHeadEntity) {
            DogConfig.Common config = DogConfig.COMMON;
            set(creature, Attributes.f_22276_, config.maxHealth.get());
            set(creature, Attributes.f_22281_, config.biteDamage.get());
            set(creature, Attributes.f_22284_, config.armor.get());
            set(creature, Attributes.f_22285_, config.armorToughness.get());
            set(creature, Attributes.f_22278_, config.knockbackResistance.get());
            creature.m_21153_(creature.m_21233_());
        }
    }

    /** The head flies. */
    @Override public MorphForm adjust(MorphForm form, LivingEntity creature) {
        return creature instanceof DevourerHeadEntity ? form.withFlight(true, 2.0f) : form;
    }

    // ── Phase gating ────────────────────────────────────────────────────────

    /** Whether this player's head is in phase 2, per its morph look bits. */
    static boolean phaseTwo(ServerPlayer player) {
        return DevourerOfGodsPhase.phaseTwo(MorphTools.look(player));
    }

    /**
     * Sets or clears the given {@code look} bits on this player's morph, writing
     * only on an actual change.
     */
    static void setBits(ServerPlayer player, int mask, boolean on) {
        // Writing only on a real change avoids a look update on every tick when the bits already
        // match.
        int look = MorphTools.look(player);
        int next = on ? (look | mask) : (look & ~mask);
        if (next != look) MorphTools.setLook(player, next);
    }

    /** Whether the fight is ENRAGED: per the look bits, or at or below {@link #ENRAGE_HEALTH}. */
    static boolean enraged(ServerPlayer player) {
        return DevourerOfGodsPhase.enraged(MorphTools.look(player))
                || player.m_21223_() / player.m_21233_() <= ENRAGE_HEALTH;
    }

    /** Multiplies every windup and interval: x0.75 while ENRAGED, a further x0.8 in phase 2. */
    static double tempo(ServerPlayer player) {
        // Enraged in phase 2 gives 0.75 × 0.8 = 0.6, so a 100-tick interval becomes 60.
        double tempo = 1.0D;
        if (enraged(player)) tempo *= ENRAGED_TEMPO;
        if (phaseTwo(player)) tempo *= P2_TEMPO;
        return tempo;
    }

    /** The fight's current aggressive speed, scaled by {@link #speedOf}. */
    static double currentSpeed(ServerPlayer player) {
        return speedOf(player, DogConfig.COMMON.aggressiveSpeed.get());
    }

    /**
     * Applies the stepped speed-up ({@link #SPEED_THRESHOLDS}) and, in phase 2,
     * {@code phase2SpeedMultiplier} to any base speed.
     */
    static double speedOf(ServerPlayer player, double base) {
        // At 70% health the 0.92, 0.84 and 0.76 tiers apply, giving 1.45; at or below 68% the
        // multiplier is 1.6. The phase-2 multiplier then multiplies the whole sum.
        float f = player.m_21223_() / player.m_21233_();
        double mult = 1.0D;
        for (double t : SPEED_THRESHOLDS) {
            if (f <= t) mult += SPEED_STEP_MULTIPLIER;
        }
        if (phaseTwo(player)) {
            mult *= DogConfig.COMMON.phase2SpeedMultiplier.get();
        }
        return base * mult;
    }

    /**
     * Opens once health is at or below {@code fireballHealthThreshold}; bursts
     * then repeat on {@code fireballIntervalTicks}, scaled by tempo.
     */
    private static int fireball(ServerPlayer player) {
        DogConfig.Common config = DogConfig.COMMON;
        if (player.m_21223_() > player.m_21233_() * config.fireballHealthThreshold.get()) {
            MorphTools.hint(player, "dog_fireball_wait");
            return 0;
        }
        ServerLevel level = player.m_284548_();
        Vec3 aim = player.m_20154_();
        // Room is made once for the whole fan; the single-shot overload does this only when asked
        // to stagger.
        DogFireballEntity.makeRoomFor(level, config.maxConcurrentFireballs.get());
        // Phase 2 widens the fan: 1 → 3 projectiles (center, ±WING_DEG).
        int side = phaseTwo(player) ? 1 : 0;
        // A vector perpendicular to the aim, used to fan the shots sideways. The cross product
        // with straight up is zero when looking vertically, hence the fallback.
        Vec3 axis = aim.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (axis.m_82556_() < 1.0e-6D) {
            // Looking straight up or down: take another axis.
            axis = aim.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        axis = axis.m_82541_();

        double speed = config.fireballSpeed.get();
        for (int i = -side; i <= side; i++) {
            double rad = Math.toRadians(i * WING_DEG);
            // Because axis is perpendicular to aim, cos/sin rotates the aim by i × 10° in their
            // shared plane.
            Vec3 shot = aim.m_82490_(Math.cos(rad)).m_82549_(axis.m_82490_(Math.sin(rad))).m_82541_();
            // Each shot spawns 1.5 blocks ahead of the eyes along its own direction.
            fireball(player, player.m_146892_().m_82549_(shot.m_82490_(1.5D)), shot.m_82490_(speed), false);
        }
        MorphTools.sound(player, ModSounds.FIREBALL.get(), 6.0f, 1.0f);

        // Every barrage also starts a pass at the prey, unless lunging or already passing.
        if (!LUNGES.containsKey(player) && !DevourerOfGodsPass.active(player)) {
            LivingEntity prey = preyAt(player, MorphTools.aimPoint(player, AIM_RANGE));
            if (prey == null) prey = MorphTools.foe(player);
            if (prey != null) DevourerOfGodsPass.start(player, prey);
        }
        // At least 1 tick. An interval of 60 at tempo 0.6 gives 36.
        return Math.max(1, (int) (config.fireballIntervalTicks.get() * tempo(player)));
    }

    /**
     * One fireball at {@code pos} flying with velocity {@code dir}, owned by this
     * player; {@code stagger} first makes room under the concurrent-fireball cap.
     */
    static void fireball(ServerPlayer player, Vec3 pos, Vec3 dir, boolean stagger) {
        ServerLevel level = player.m_284548_();
        if (stagger) {
            DogFireballEntity.makeRoomFor(level, DogConfig.COMMON.maxConcurrentFireballs.get());
        }
        DogFireballEntity fireball = ModEntities.FIREBALL.get().m_20615_(level);
        // If the entity cannot be created, nothing is fired.
        if (fireball == null) return;
        fireball.m_5602_(player);
        fireball.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        fireball.m_20256_(dir);
        level.m_7967_(fireball);
    }

    /** Lunges along the look direction; the lunge itself runs in {@link #stepLunge}. */
    private static int lunge(ServerPlayer player) {
        DevourerOfGodsPass.end(player);
        // No target, so stepLunge keeps steering by the look. The 40-tick cooldown matches the
        // lunge's 40-tick lifetime.
        LUNGES.put(player, new Lunge(player.m_20154_(), null, false));
        return 40;
    }

    /** A laser volley at the prey near the aim point, or at the aim point itself. */
    private static int laser(ServerPlayer player) {
        if (player.m_21223_() / player.m_21233_() > LASER_UNLOCK_HEALTH) {
            MorphTools.hint(player, "dog_laser_wait");
            return 0;
        }
        Vec3 look = MorphTools.aimPoint(player, AIM_RANGE);
        LivingEntity prey = preyAt(player, look);
        // With no prey, the beams aim at a point 1 block above the aim point.
        Fired fired = volley(player, prey, prey == null ? look : prey.m_20182_(),
                prey == null ? look.m_82520_(0.0D, 1.0D, 0.0D) : prey.m_146892_());
        // No volley means no cooldown; otherwise the cooldown lasts until the final burst starts,
        // plus the gap.
        return fired.volley() == null ? 0 : fired.volley().getFinalBurstStartTicks() + fired.gap();
    }

    /** Laser orbit around the prey near the aim point, else the current foe. */
    private static int orbit(ServerPlayer player) {
        if (player.m_21223_() / player.m_21233_() > LASER_UNLOCK_HEALTH) {
            MorphTools.hint(player, "dog_orbit_wait");
            return 0;
        }
        LivingEntity prey = preyAt(player, MorphTools.aimPoint(player, AIM_RANGE));
        if (prey == null) prey = MorphTools.foe(player);
        if (prey == null) {
            MorphTools.hint(player, "no_target");
            return 0;
        }
        endLunge(player);   // the orbit supersedes any in-flight lunge
        return DevourerOfGodsOrbit.start(player, prey);
    }

    /** What a volley cast produced: the volley (if any), its windup, and the gap before the next. */
    record Fired(@Nullable DogLaserVolleyEntity volley, int telegraph, int gap) {}
    /**
     * Casts a laser volley: a library pattern, in phase 2 a tracking mega-beam,
     * and for deceptive or desperate volleys further waves of extra patterns
     * recentred on the target.
     */
    static Fired volley(ServerPlayer player, @Nullable LivingEntity prey,
                                  Vec3 lookTarget, Vec3 targetEyes) {
        DogConfig.Common config = DogConfig.COMMON;
        float hpRatio = player.m_21223_() / player.m_21233_();
        ServerLevel level = player.m_284548_();
        RandomSource rng = player.m_217043_();

        double tempo = tempo(player);
        boolean phaseTwo = phaseTwo(player);
        // Desperate = the phase-2 triple. Deceptive rolls only outside it.
        boolean desperate = phaseTwo && hpRatio <= 0.25f;
        boolean deceptive = !desperate && rng.m_188501_() < config.laserDeceptiveChance.get().floatValue();
        // The windup is the configured ticks × pattern multiplier × tempo, truncated. For example,
        // 40 × 1.9 × 0.6 = 45.6 becomes 45 ticks.
        int telegraph = (int) (config.laserTelegraphTicks.get()
                * (desperate ? TRIPLE_TELEGRAPH_MULT
                : deceptive ? LASER_DECEPTIVE_TELEGRAPH_MULT : 1.0f) * tempo);
        // Both parts are truncated separately. A deceptive volley adds 20 × tempo ticks of
        // recovery.
        int gap = (int) (config.laserFireToNextGapTicks.get() * tempo)
                + (deceptive ? (int) (LASER_DECEPTIVE_RECOVERY_TICKS * tempo) : 0);

        // Pick the primary pattern (weighted via the library).
        LaserPatternSpec pattern = LaserPatternLibrary.pick(rng, phaseTwo, hpRatio, LAST_PATTERN.get(player));
        // With no pattern, nothing spawns and LAST_PATTERN is left as it was.
        if (pattern == null) return new Fired(null, telegraph, gap);
        LAST_PATTERN.put(player, pattern);

        // Pattern geometry is relative to where the volley spawns.
        Vec3 caster = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D);
        Vec3 origin = pattern.spawn() == LaserPatternSpec.Spawn.CASTER ? caster : lookTarget;
        LaserPatternSpec.Anchors anchors = new LaserPatternSpec.Anchors(
                targetEyes.m_82546_(origin), lookTarget.m_82546_(origin), caster.m_82546_(origin));
        int maxBeams = config.maxBeamsPerVolley.get();
        List<DogLaserVolleyEntity.Beam> combined = new ArrayList<>(pattern.build(rng, anchors, maxBeams));
        List<LaserPatternSpec> extras = LaserPatternLibrary.targetSpawned(phaseTwo, hpRatio);
        // The volley and its anchor marker spawn at the pattern's origin.
        Marker anchor = EntityType.f_147036_.m_20615_(level);
        DogLaserVolleyEntity vol = ModEntities.VOLLEY.get().m_20615_(level);
        // If either entity cannot be created, nothing spawns, but LAST_PATTERN already holds this
        // pick.
        if (anchor == null || vol == null) return new Fired(null, telegraph, gap);
        anchor.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        // Phase 2: a mega-beam from the caster toward the target's eyes, tracking
        // the prey until it locks.
        DogLaserVolleyEntity.Beam bigBeam = null;
        if (phaseTwo) {
            Vec3 caster2 = caster.m_82546_(origin);
            Vec3 dir = targetEyes.m_82546_(caster).m_82541_();
            bigBeam = new DogLaserVolleyEntity.Beam(caster2, dir, BIG_LASER_LENGTH, BIG_LASER_RADIUS);
            // This is the tick at which the tracking beam locks. For a desperate windup of 45 that
            // is (int)(45 × 0.44) = 19. A plain volley locks after 1 tick, and Math.max keeps the
            // value at least 1.
            int settle = desperate ? (int) (telegraph * DESPERATE_LOCK)
                    : deceptive ? (int) (telegraph * DECEPTIVE_LOCK) : 1;
            // -1 stands for no prey to track.
            vol.setTrackingBigBeam(caster2, Math.max(1, settle), prey == null ? -1 : prey.m_19879_(), dir);
            if (!deceptive && !desperate) combined.add(bigBeam);   // otherwise it rides a later wave
        }

        vol.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        // Extra waves are built around the target, then shifted into the volley's frame.
        Vec3 recenter = lookTarget.m_82546_(origin);

        if (desperate) {
            // The triple: two further independently picked waves, the mega-beam on the last.
            LaserPatternSpec pickA = pickExtra(rng, extras, pattern, null);
            LaserPatternSpec pickB = pickExtra(rng, extras, pattern, pickA);
            List<DogLaserVolleyEntity.Beam> list2 = offsetBeams(
                    buildExtra(rng, pickA, lookTarget, targetEyes, caster, maxBeams), recenter);
            List<DogLaserVolleyEntity.Beam> c3 = new ArrayList<>(
                    offsetBeams(buildExtra(rng, pickB, lookTarget, targetEyes, caster, maxBeams), recenter));
            // bigBeam is always set here, because desperate implies phase 2.
            c3.add(bigBeam);
            vol.initTriple(combined, list2, c3, telegraph);
            // initTriple takes no anchor id, so it is written into the volley afterwards.
            setAnchor(vol, anchor.m_19879_());
        } else {
            List<DogLaserVolleyEntity.Beam> extra = List.of();
            if (deceptive) {
                LaserPatternSpec notes2 = pickExtra(rng, extras, pattern, null);
                List<DogLaserVolleyEntity.Beam> shifted = new ArrayList<>(offsetBeams(
                        buildExtra(rng, notes2, lookTarget, targetEyes, caster, maxBeams), recenter));
                if (bigBeam != null) shifted.add(bigBeam);
                extra = shifted;
            }
            vol.init(combined, telegraph, anchor.m_19879_(), extra);
        }

        // The anchor is spawned before the volley that refers to it by id.
        level.m_7967_(anchor);
        level.m_7967_(vol);

        // The anchor is the entity a laser hit reports as its source, which is how ownerOf finds
        // the player.
        VOLLEYS.put(anchor, player);

        // The marker outlives the volley's firing by 20 ticks before onLevelTick removes it.
        ANCHORS.add(new Anchor(anchor, level.m_46467_() + vol.getFireEndTicks() + 20L));
        return new Fired(vol, telegraph, gap);
    }

    /** The maelstrom: phase 2 only, at or below a quarter of health. */
    private static int maelstrom(ServerPlayer player) {
        if (!phaseTwo(player) || player.m_21223_() / player.m_21233_() > 0.25f) {
            MorphTools.hint(player, "dog_maelstrom_wait");
            return 0;
        }
        LivingEntity prey = preyAt(player, MorphTools.aimPoint(player, AIM_RANGE));
        if (prey == null) prey = MorphTools.foe(player);
        if (prey == null) { MorphTools.hint(player, "no_target"); return 0; }
        DevourerOfGodsRift.startMaelstrom(player, prey);
        // A fixed cooldown, not scaled by tempo.
        return MAELSTROM_LENGTH;
    }

    /** The first non-boss living thing within six blocks of the aim point, if any. */
    @Nullable
    private static LivingEntity preyAt(ServerPlayer player, Vec3 aimAt) {
        // The first match in the order around() returns.
        for (LivingEntity e : MorphTools.around(player, aimAt, 6.0D)) {
            if (!DevourerHeadEntity.isBossPart(e)) return e;
        }
        return null;
    }

    /**
     * Picks an extra pattern by weight, excluding already-chosen ones. Returns
     * null if no other candidate has positive weight.
     */
    @Nullable
    private static LaserPatternSpec pickExtra(RandomSource rng,
                                              List<LaserPatternSpec> candidates,
                                              @Nullable LaserPatternSpec excludeA,
                                              @Nullable LaserPatternSpec excludeB) {
        // Weighted roll over the candidates that are not excluded. With weights 3 and 1, total =
        // 4: rolls 0 to 2 pick the first and roll 3 picks the second.
        int total = 0;
        for (LaserPatternSpec n : candidates) {
            if (n == excludeA || n == excludeB) continue;
            total += n.weight();
        }
        if (total <= 0) return null;
        int roll = rng.m_188503_(total);
        for (LaserPatternSpec n : candidates) {
            if (n == excludeA || n == excludeB) continue;
            roll -= n.weight();
            if (roll < 0) return n;
        }
        return null;
    }

    /** Builds an extra pattern's beams with anchors relative to the target.
     *  Returns empty when {@code notes} is null. */
    private static List<DogLaserVolleyEntity.Beam> buildExtra(RandomSource rng, @Nullable LaserPatternSpec notes,
                                                                  Vec3 target, Vec3 targetEyes,
                                                                  Vec3 caster, int maxBeams) {
        if (notes == null) return List.of();
        // The look-target anchor is zero because the beams are built around the target itself.
        LaserPatternSpec.Anchors anchors = new LaserPatternSpec.Anchors(
                targetEyes.m_82546_(target), Vec3.f_82478_,
                caster.m_82546_(target));
        return notes.build(rng, anchors, maxBeams);
    }

    /** Shifts every beam's origin by {@code offset}, keeping its direction. */
    private static List<DogLaserVolleyEntity.Beam> offsetBeams(List<DogLaserVolleyEntity.Beam> list,
                                                                   Vec3 offset) {
        // A near-zero offset returns the same list instance, so callers copy it before adding to
        // it.
        if (offset.m_82556_() < 1.0e-6D) return list;
        List<DogLaserVolleyEntity.Beam> out = new ArrayList<>(list.size());
        for (DogLaserVolleyEntity.Beam n : list) {
            out.add(new DogLaserVolleyEntity.Beam(n.origin().m_82549_(offset), n.direction(), n.length()));
        }
        return out;
    }

    /** Sets the volley's private anchor entity id by reflection. */
    private static void setAnchor(DogLaserVolleyEntity vol, int anchorId) {
        // The field is looked up once and cached. A failure throws before the anchor or volley is
        // spawned.
        try {
            if (volleyAnchor == null) {
                Field field = DogLaserVolleyEntity.class.getDeclaredField("anchorEntityId");
                field.setAccessible(true);
                volleyAnchor = field;
            }
            volleyAnchor.setInt(vol, anchorId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DoG's laser volley has no anchor to set", e);
        }
    }

    // ── Laser orbit containment ─────────────────────────────────────────────

    /**
     * Raises an orbit centre to at least {@link #LASER_ORBIT_RADIUS} above the
     * ground plus {@code groundClearance}, when ground avoidance is on.
     */
    static Vec3 liftOrbitCentre(ServerLevel level, Vec3 centre) {
        // A groundAvoidance of zero or less turns the lift off.
        if (DogConfig.COMMON.groundAvoidance.get() <= 0.0D) return centre;
        double clearance = DogConfig.COMMON.groundClearance.get();
        double lowest = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(centre.f_82479_),
                Mth.m_14107_(centre.f_82481_)) + clearance;
        double minCentreY = lowest + LASER_ORBIT_RADIUS;
        // The centre is only ever raised. With ground at 64 and clearance 4, lowest = 68 and the
        // minimum centre is 88, so a centre at y 80 moves up to 88.
        return centre.f_82480_ >= minCentreY ? centre : new Vec3(centre.f_82479_, minCentreY, centre.f_82481_);
    }

    /**
     * Keeps a laser target near the orbit centre: a growing inward push past
     * {@link #LASER_CONTAINMENT_START}, a hard pull past {@link #LASER_ORBIT_RADIUS},
     * and no climbing above it.
     */
    static void containTarget(LivingEntity target, Vec3 centre) {
        Vec3 fromCenter = target.m_20182_().m_82546_(centre);
        double dx = fromCenter.f_82479_;
        double dz = fromCenter.f_82481_;
        // Only horizontal distance counts here; height is handled separately below.
        double distance = Math.sqrt(dx * dx + dz * dz);
        boolean corrected = false;
        if (distance > LASER_CONTAINMENT_START) {
            Vec3 outward = new Vec3(dx / distance, 0.0D, dz / distance);
            if (distance > LASER_ORBIT_RADIUS) {
                // Strip any outward speed, then pull back in.
                Vec3 velocity = target.m_20184_();
                double outwardSpeed = velocity.m_82526_(outward);
                // Outward speed is removed before the pull, so a target fleeing at any speed still
                // ends up moving inward.
                if (outwardSpeed > 0.0D) velocity = velocity.m_82546_(outward.m_82490_(outwardSpeed));
                target.m_20256_(velocity.m_82546_(outward.m_82490_(LASER_CONTAINMENT_HARD_PULL)));
            } else {
                // The push ramps from 0 at 14 blocks to 0.8 at 20 blocks. At 17 blocks it is 3 / 6
                // × 0.8 = 0.4.
                double strength = (distance - LASER_CONTAINMENT_START)
                        / (LASER_ORBIT_RADIUS - LASER_CONTAINMENT_START) * LASER_CONTAINMENT_PUSH;
                target.m_5997_(-outward.f_82479_ * strength, 0.0D, -outward.f_82481_ * strength);
            }
            corrected = true;
        }
        // Above the centre by more than the radius, upward speed is dropped and 0.5 is subtracted
        // every tick.
        if (fromCenter.f_82480_ > LASER_ORBIT_RADIUS) {
            Vec3 velocity = target.m_20184_();
            if (velocity.f_82480_ > 0.0D) velocity = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
            target.m_20256_(velocity.m_82492_(0.0D, LASER_CONTAINMENT_HARD_PULL, 0.0D));
            corrected = true;
        }
        // Set only when a correction changed the velocity.
        if (corrected) target.f_19864_ = true;
    }

    // ── Lunge ───────────────────────────────────────────────────────────────

    private static void stepLunge(ServerPlayer player) {
        Lunge lunge = LUNGES.get(player);
        if (lunge == null) return;
        // A lunge lives at most 40 ticks: ages 0 to 7 are the lock (LOCK_TICKS = 8) and ages 8 to
        // 39 the surge, which is 32 ticks.
        if (!player.m_6084_() || lunge.age >= 40) {
            endLunge(player);
            return;
        }
        double speed = currentSpeed(player);
        if (lunge.age < LOCK_TICKS) {
            // LOCK: dir follows the look; the head creeps forward.
            lunge.dir = player.m_20154_();
            setBits(player, 2048, true);
            lunge.heading = turn(lunge.heading, lunge.dir, COMMIT_TURN_DEG);
            drive(player, lunge.heading, speed * LOCK_SPEED);
        } else {
            // Any collision after the first committed tick ends the surge.
            if (lunge.age > LOCK_TICKS && (player.f_19862_ || player.f_19863_)) {
                endLunge(player);
                return;
            }
            // Lunges from surgeOut start at LOCK_TICKS with unleashed set, so this sound plays
            // only for lunges that went through the lock.
            if (lunge.age == LOCK_TICKS && !lunge.unleashed) {
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE,
                        3.5F, 1.45F);
            }
            setBits(player, 2048, false);
            setBits(player, 4096, true);
            Vec3 mark = lunge.target != null
                    ? predictAim(player, lunge.target, speed).m_82546_(player.m_20182_())
                    : player.m_20154_();   // no target: keep the look
            // Phase 2 steers toward the predicted aim point.
            if (phaseTwo(player) && mark.m_82556_() > 1.0e-6) {
                lunge.dir = bendToward(lunge.dir, mark.m_82541_(), P2_LUNGE_TRACK_DEG);
            }
            // A target further than three turn radii away can no longer be reached.
            if (lunge.target != null) {
                // Turn radius is speed divided by the turn rate in radians per tick. At speed 1.0
                // and 10° per tick that is 1.0 / 0.1745 ≈ 5.7 blocks, so the lunge gives up beyond
                // about 17.2 blocks. Lunges from lunge() have no target and never stop this way.
                double turnRadius = speed / Math.toRadians(DogConfig.COMMON.aggressiveTurnRateDeg.get());
                if (mark.m_82553_() > turnRadius * 3.0D) {
                    endLunge(player);
                    return;
                }
            }
            lunge.heading = turn(lunge.heading, lunge.dir, COMMIT_TURN_DEG);
            drive(player, lunge.heading, speed * DogConfig.COMMON.surgeSpeedMultiplier.get());
        }
        lunge.age++;
    }

    /** Starts a lunge already past its lock, surging along {@code dir}. */
    static void surgeOut(ServerPlayer player, Vec3 dir, @Nullable LivingEntity target) {
        // The age is set to LOCK_TICKS so the next stepLunge is the commit tick. Bit 2048 is never
        // set for this lunge, and it is driven at once on this tick.
        Lunge lunge = new Lunge(dir, target, true);
        lunge.age = LOCK_TICKS;
        LUNGES.put(player, lunge);
        setBits(player, 4096, true);
        drive(player, dir, currentSpeed(player) * DogConfig.COMMON.surgeSpeedMultiplier.get());
    }

    static void endLunge(ServerPlayer player) {
        // Bits are cleared only if a lunge was actually removed.
        if (LUNGES.remove(player) != null) setBits(player, 2048 | 4096, false);
    }

    static void drive(ServerPlayer player, Vec3 dir, double speed) {
        // Replaces the velocity rather than adding to it.
        player.m_20256_(dir.m_82490_(speed));
        player.f_19864_ = true;
    }

    /** Turns {@code heading} toward {@code desired}; a zero heading snaps straight to it. */
    static Vec3 turn(Vec3 heading, Vec3 desired, double maxTurnDeg) {
        return heading.m_82556_() < 1.0e-6D ? desired : bendToward(heading, desired, maxTurnDeg);
    }

    /** Rotates {@code currentDir} toward {@code desired} by at most {@code maxTurnDeg} (spherical interpolation). */
    static Vec3 bendToward(Vec3 currentDir, Vec3 desired, double maxTurnDeg) {
        // Both vectors are taken as unit length. The dot product is clamped so rounding cannot
        // push acos outside its domain. The weights a and b are spherical-interpolation weights:
        // at 90° apart with a 45° limit, a = b ≈ 0.707, giving the halfway direction.
        double angle = Math.acos(Mth.m_14008_(currentDir.m_82526_(desired), -1.0D, 1.0D));
        double maxTurn = Math.toRadians(maxTurnDeg);
        if (angle <= maxTurn || angle < 1.0e-4D) return desired;
        double sinAngle = Math.sin(angle);
        double a = Math.sin(angle - maxTurn) / sinAngle;
        double b = Math.sin(maxTurn) / sinAngle;
        return currentDir.m_82490_(a).m_82549_(desired.m_82490_(b)).m_82541_();
    }

    /** The target's eyes, led by its last-tick motion over the time to reach it (capped at 30 ticks). */
    static Vec3 predictAim(ServerPlayer player, LivingEntity target, double speed) {
        Vec3 eye = target.m_146892_();
        Vec3 perTick = new Vec3(target.m_20185_() - target.f_19854_, target.m_20186_() - target.f_19855_,
                target.m_20189_() - target.f_19856_);
        // A target that did not move last tick is aimed at directly.
        if (perTick.m_82556_() < 1.0e-6D) return eye;
        // Lead time is distance divided by speed, with speed floored at 0.1 and the result capped
        // at 30 ticks. A target 20 blocks away at speed 1.0 gets 20 ticks of lead; moving 0.3 per
        // tick, the aim lands 6 blocks ahead of its eyes.
        double interceptTicks = Math.min(player.m_20182_().m_82554_(eye) / Math.max(speed, 0.1D), 30.0D);
        return eye.m_82549_(perTick.m_82490_(interceptTicks));
    }

    // ── Contact ─────────────────────────────────────────────────────────────

    /** Bites everything overlapping the head, when contact damage is enabled. */
    private static void bitePassers(ServerPlayer player) {
        if (!DogConfig.COMMON.contactDamageEnabled.get()) return;
        ServerLevel level = player.m_284548_();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, player.m_20191_(),
                e -> e != player && !DevourerHeadEntity.isBossPart(e) && MorphTools.canHit(player, e))) {
            bite(player, victim);
        }
    }

    /** Slows other survival players within {@code gravityAuraRange}. */
    private static void aura(ServerPlayer player) {
        if (!DogConfig.COMMON.gravityAuraEnabled.get()) return;
        double range = DogConfig.COMMON.gravityAuraRange.get();
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            // Squared distances are compared, so range is squared too. A player exactly at range
            // is not slowed.
            if (other == player || !other.m_6084_() || other.m_7500_() || other.m_5833_()) continue;
            if (other.m_20280_(player) < range * range) {
                other.m_7292_(new MobEffectInstance(MobEffects.f_19597_, AURA_LENGTH, 0, true, false, true));
            }
        }
    }

    // ── Regen ───────────────────────────────────────────────────────────────

    /** Every {@code regenIntervalTicks}, while fighting a foe, may heal {@code regenAmount}. */
    private static void regen(ServerPlayer player) {
        DogConfig.Common config = DogConfig.COMMON;
        double heal = config.regenAmount.get();
        // Healing only happens on ticks where the player's tick count is a multiple of the
        // interval, and only while a foe exists.
        if (heal <= 0.0D || !player.m_6084_()
                || player.f_19797_ % config.regenIntervalTicks.get() != 0) return;
        if (DevourerOfGodsRift.transitioning(player) || MorphTools.foe(player) == null) return;
        if (player.m_217043_().m_188500_() < config.regenChance.get() && player.m_21223_() < player.m_21233_()) {
            player.m_5634_((float) heal);
        }
    }

    // ── Damage ──────────────────────────────────────────────────────────────

    /** A player never hits their own body segments. */
    private static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && DevourerOfGodsBody.isOwn(p, event.getTarget())) {
            event.setCanceled(true);
        }
    }
    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity hit = event.getEntity();
        // Client-side events are ignored.
        if (hit.m_9236_().m_5776_()) return;

        // Invulnerable while transitioning, except to damage that bypasses invulnerability.
        if (hit instanceof ServerPlayer victim) {
            if (DevourerOfGodsRift.transitioning(victim)) {
                if (!event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // The head's own attacks never hit itself, nothing it may not hit, and nothing while transitioning.
        ServerPlayer attacker = ownerOf(event.getSource());
        if (attacker == null) return;
        // Even the head's own attacks are cancelled against itself, against anything canHit
        // rejects, and while it transitions.
        if (hit == attacker
                || !MorphTools.canHit(attacker, hit)
                || DevourerOfGodsRift.transitioning(attacker)) {
            event.setCanceled(true);
        }
    }

    private static void onHurtScaled(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        ServerPlayer attacker = ownerOf(event.getSource());
        // Phase 2 boosts the head's attacks.
        if (attacker != null && phaseTwo(attacker)) {
            event.setAmount(event.getAmount() * DogConfig.COMMON.phase2DamageMultiplier.get().floatValue());
        }
        // Players' hits on the head are scaled by playerDamageMultiplier.
        Entity strike = event.getSource().m_7639_();
        // Both multipliers stack when one head hits another. For example, 1.5 for phase 2 × 0.5
        // for players gives 0.75 of the original.
        if (isHead(event.getEntity()) && strike instanceof Player && strike != event.getEntity()) {
            event.setAmount(event.getAmount() * DogConfig.COMMON.playerDamageMultiplier.get().floatValue());
        }
    }

    /** Credits the head with its hits, feeds the taunts, and devours enchantments off hit players. */
    private static void onHurt(LivingHurtEvent event) {
        ServerPlayer owner = ownerOf(event.getSource());
        if (owner == null || event.getEntity() == owner) return;
        event.getEntity().m_6598_(owner);
        // Bites are left out here because bite() reports its own successful hits to the taunts.
        if (!biting && event.getAmount() > 0.0F && event.getEntity() instanceof Player) {
            DevourerOfGodsTaunts.dealtPlayerDamage(owner);
        }
        if (DogConfig.COMMON.enchantDevourEnabled.get() && event.getEntity() instanceof Player victim) {
            long now = victim.m_9236_().m_46467_();
            Long next = NEXT_DEVOUR.get(victim.m_20148_());
            // The cooldown starts even when the victim has nothing to take. A 5-second setting
            // blocks the next devour for 100 ticks of the victim level's game time.
            if (next == null || now >= next) {
                NEXT_DEVOUR.put(victim.m_20148_(),
                        now + DogConfig.COMMON.enchantDevourCooldownSeconds.get() * 20L);
                devourEnchantments(owner, victim);
            }
        }
    }

    /**
     * The head's bite: {@code biteDamage} × the global damage multiplier, as a
     * devour hit, with optional contact knockback.
     */
    private static void bite(ServerPlayer player, LivingEntity victim) {
        float amount = (float) (DogConfig.COMMON.biteDamage.get() * DevourerHeadEntity.globalDamageMultiplier());
        // The flag is cleared in finally so an exception in the hurt call cannot leave later hits
        // marked as bites.
        biting = true;
        boolean hit;
        try {
            hit = victim.m_6469_(ModDamageTypes.devour(player.m_9236_(), player), amount);
        } finally {
            biting = false;
        }
        if (hit) {
            victim.m_6598_(player);
            player.m_21335_(victim);
            double thrust = DogConfig.COMMON.contactKnockback.get();
            if (thrust > 0.0D) {
                // The direction given runs from the victim toward the head, which pushes the
                // victim away from it.
                victim.m_147240_(thrust, player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
            }
            if (victim instanceof ServerPlayer) DevourerOfGodsTaunts.dealtPlayerHit(player);
        }
    }

    /**
     * Takes up to {@code enchantDevourCount} enchantment levels from a random
     * enchanted armour piece of the victim, healing the player by their rarity.
     * Unless devouring is permanent, the taken levels are recorded under
     * {@link #HELD_DEBT}.
     */
    private static void devourEnchantments(ServerPlayer player, Player victim) {
        DogConfig.Common config = DogConfig.COMMON;
        RandomSource random = player.m_217043_();
        List<ItemStack> candidates = new ArrayList<>();
        for (ItemStack item : victim.m_20158_()) {
            if (!item.m_41619_() && !EnchantmentHelper.m_44831_(item).isEmpty()) {
                candidates.add(item);
            }
        }
        if (candidates.isEmpty()) return;

        ItemStack item = candidates.get(random.m_188503_(candidates.size()));
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(item);
        List<Enchantment> takeable = new ArrayList<>();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            if (!e.getKey().m_6589_() && e.getValue() > 0) takeable.add(e.getKey());
        }
        if (takeable.isEmpty()) return;

        // Existing held debt is read so repeated devours add up per enchantment id.
        CompoundTag debt = item.m_41782_() ? item.m_41783_().m_128469_(HELD_DEBT) : new CompoundTag();
        float heal = 0.0F;
        Enchantment recorded = null;
        // Each pass takes one level from a different enchantment. With a count of 2 on Sharpness 3
        // and Unbreaking 1, the result is Sharpness 2 with Unbreaking removed.
        int count = Math.min(config.enchantDevourCount.get(), takeable.size());
        for (int i = 0; i < count; i++) {
            Enchantment enchantment = takeable.remove(random.m_188503_(takeable.size()));
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
            // An unregistered enchantment still uses up one of the passes.
            if (id == null) continue;
            enchantments.put(enchantment, enchantments.get(enchantment) - 1);
            debt.m_128405_(id.toString(), debt.m_128451_(id.toString()) + 1);
            // Rarity ordinals 0 to 3 map to 0, 1/3, 2/3 and 1. With min 2% and max 10%, the third
            // rarity heals 7.33%.
            float rarity = Mth.m_14036_(enchantment.m_44699_().ordinal() / 3.0F, 0.0F, 1.0F);
            heal += Mth.m_14179_(rarity, config.enchantDevourHealMinPercent.get().floatValue(),
                    config.enchantDevourHealMaxPercent.get().floatValue());
            recorded = enchantment;
        }
        if (recorded == null) return;

        // Entries that reach zero are dropped before writing back, so they vanish from the item.
        enchantments.entrySet().removeIf(e -> e.getValue() <= 0);
        EnchantmentHelper.m_44865_(enchantments, item);
        // When devouring is permanent, the counted debt is discarded and nothing can restore it.
        if (!config.enchantDevourPermanent.get()) {
            item.m_41784_().m_128365_(HELD_DEBT, debt);
        }
        // The summed percentages apply to the player's max health: 7.33% of 500 is about 36.7.
        player.m_5634_(player.m_21233_() * heal * 0.01F);
        // Only the last enchantment taken is named.
        victim.m_5661_(Component.m_237110_("dog.enchant_devoured",
                Component.m_237115_(recorded.m_44704_())), true);
    }

    /** Whether any player wearing the head is alive in this level. */
    static boolean headLives(Level level) {
        if (!(level instanceof ServerLevel server)) return false;
        for (ServerPlayer seat : server.m_6907_()) {
            if (isHead(seat) && seat.m_6084_() && !seat.m_213877_()) return true;
        }
        return false;
    }

    /**
     * Every two seconds, once no head lives in the player's level, hands the
     * player's held debt over to DoG's own ledger.
     */
    private static void onVictimTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Runs on the server, at the end of the tick, once every 40 of that player's own ticks.
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_()
                || player.f_19797_ % SWEEP_INTERVAL_TICKS != 0) return;
        // Held debt stays put as long as any head is alive in the victim's level.
        if (headLives(player.m_9236_())) return;
        handOver(player);
    }

    /**
     * Hands every player's held debt over to DoG's ledger, then lets DoG restore
     * what it holds.
     */
    private static void giveBackDevoured(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        boolean moved = false;
        for (ServerLevel level : server.m_129785_()) {
            // Every player in every loaded level is swept, not just this one. restoreAll runs only
            // if something moved.
            for (ServerPlayer visitor : level.m_6907_()) moved |= handOver(visitor);
        }
        if (moved) EnchantDevourHandler.restoreAll(server);
    }

    /** Hands over the held debt of every item in this player's inventory. */
    private static boolean handOver(Player player) {
        Inventory inventory = player.m_150109_();
        boolean moved = false;
        for (int i = 0; i < inventory.m_6643_(); i++) moved |= handOver(inventory.m_8020_(i));
        return moved;
    }

    /** Merges this item's {@link #HELD_DEBT} into {@link #DOG_DEBT}; true if there was any. */
    private static boolean handOver(ItemStack item) {
        CompoundTag items = item.m_41783_();
        // An item without a tag or without held debt hands over nothing.
        if (items == null || !items.m_128441_(HELD_DEBT)) return false;
        CompoundTag note = items.m_128469_(HELD_DEBT);
        CompoundTag ledger = items.m_128469_(DOG_DEBT);
        // Counts are summed per enchantment id into whatever DoG already holds.
        for (String key : note.m_128431_()) ledger.m_128405_(key, ledger.m_128451_(key) + note.m_128451_(key));
        items.m_128473_(HELD_DEBT);
        // The ledger is put back so a newly created compound is attached to the item.
        items.m_128365_(DOG_DEBT, ledger);
        return true;
    }

    private static void set(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) instance.m_22100_(value);
    }

    private static boolean isHead(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player
                && Morph.formOf(player) == ModEntities.HEAD.get();
    }

    // ── Events ──────────────────────────────────────────────────────────────

    private static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.m_9236_().m_5776_()) {
            // The controller that is dying is the one wearing the head; give back first.
            if (isHead(player)) giveBackDevoured(player);
            endLunge(player);
            DevourerOfGodsPass.end(player);
            DevourerOfGodsRift.reset(player);
            DevourerOfGodsOrbit.reset(player);
            DevourerOfGodsBody.discard(player);
        }
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // Once a second, Body gets to drop what has left this level.
        if (level.m_46467_() % 20L == 0L) DevourerOfGodsBody.forgetGone(level);
        if (ANCHORS.isEmpty()) return;
        // Drop anchors whose volley is over or whose owner no longer wears the head.
        Iterator<Anchor> it = ANCHORS.iterator();
        while (it.hasNext()) {
            Anchor anchor = it.next();
            // Anchors in other levels wait for their own level's tick.
            if (anchor.marker.m_9236_() != level) continue;
            ServerPlayer owner = VOLLEYS.get(anchor.marker);
            boolean dead = owner == null || owner.m_213877_() || !owner.m_6084_()
                    || Morph.formOf(owner) != ModEntities.HEAD.get();
            // An anchor is kept only while its time is not up, its marker is alive and its owner
            // still wears the head.
            if (level.m_46467_() < anchor.until && anchor.marker.m_6084_() && !dead) continue;
            VOLLEYS.remove(anchor.marker);
            anchor.marker.m_146870_();
            it.remove();
        }
    }

    /** The player behind a laser, fireball or devour hit — the volley's owner or the
     *  head itself; null for any other source. */
    @Nullable
    private static ServerPlayer ownerOf(DamageSource source) {
        // Only laser, fireball and devour damage can belong to the head.
        if (!source.m_276093_(ModDamageTypes.LASER)
                && !source.m_276093_(ModDamageTypes.FIREBALL)
                && !source.m_276093_(ModDamageTypes.DEVOUR)) return null;
        Entity direct = source.m_7639_();
        if (direct == null) return null;
        // Laser hits report the anchor marker as their source; fireball and bite hits report the
        // head player.
        ServerPlayer volley = VOLLEYS.get(direct);
        return volley != null ? volley : isHead(direct) ? (ServerPlayer) direct : null;
    }

}
