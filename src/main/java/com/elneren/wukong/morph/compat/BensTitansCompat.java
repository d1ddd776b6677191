package com.elneren.wukong.morph.compat;

import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.mcreator.benstitans.DagonzillaEntity;
import net.mcreator.benstitans.DagonzillaEvolvedEntity;
import net.mcreator.benstitans.DagonzillaEvolvedRegistry;
import net.mcreator.benstitans.DagonzillaPulseEntity;
import net.mcreator.benstitans.Titan01Entity;
import net.mcreator.benstitans.init.BenstitansModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Morph powers and upkeep for the <i>Ben's Titans</i> creatures: Dagonzilla,
 * Evolved Dagonzilla and the Titan.
 */
public final class BensTitansCompat implements CreatureCompat {

    /** Atomic breath: a charge, then a beam. */
    public static final String BREATH = "bt_atomic_breath";
    /** Trample: a gallop that ploughs the ground ahead, then a final stomp burst. */
    public static final String TRAMPLE = "bt_trample";
    /** Roar. */
    public static final String ROAR = "bt_roar";
    /** Evolved Dagonzilla only: the nuclear pulse. */
    public static final String PULSE = "bt_nuclear_pulse";
    /** The Titan's melee bite. */
    public static final String BITE = "bt_bite";
    /** The Titan's tail whip. */
    public static final String TAIL = "bt_tail_whip";

    /** Ticks of the breath charge before the beam fires. */
    public static final int BREATH_CHARGE = 116;
    /** Ticks the beam fires. */
    public static final int BREATH_FIRE = 160;
    public static final int BREATH_RANGE = 128;

    public static final int TRAMPLE_TICKS = 90;

    public static final int PULSE_TICKS = 170;
    /** The tick the pulse is released. */
    private static final int PULSE_AT = 142;

    /** Modifier id of the slow while a move charges. */
    private static final UUID SLOWED = UUID.fromString("3b9d61e4-2f0a-4c7e-9a15-6d8e0c4b2a77");

    /** One running server-side move. */
    private static final class Move {
        final String power;
        int age;
        /** Eased-in end of the atomic beam so it whips instead of jumping. */
        @Nullable
        Vec3 beamEnd;
        /** Who the tail whip already hit. */
        final Set<UUID> struck = new HashSet<>();

        Move(String power) {
            this.power = power;
        }
    }

    /** Per-player movement book-keeping for the footsteps and the plough. */
    private static final class Walk {
        Vec3 last = Vec3.f_82478_;
        double since;
    }

    /**
     * Weak keys let an entry go once the player object is collected; reset() still clears both
     * maps explicitly.
     */
    private final Map<ServerPlayer, Move> moves = new WeakHashMap<>();
    private final Map<ServerPlayer, Walk> walks = new WeakHashMap<>();

    static CreatureCompat create() {
        return new BensTitansCompat();
    }

    /**
     * Matches the three creature classes by instanceof, so subclasses of them are claimed too.
     */
    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof DagonzillaEntity
                || creature instanceof DagonzillaEvolvedEntity
                || creature instanceof Titan01Entity;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // Evolved is tested before plain Dagonzilla, so an Evolved creature that is also a
        // DagonzillaEntity gets the pulse set. Anything else gets the Titan's set.
        if (creature instanceof DagonzillaEvolvedEntity) {
            return List.of(BREATH, TRAMPLE, PULSE);
        }
        if (creature instanceof DagonzillaEntity) {
            return List.of(BREATH, TRAMPLE, ROAR);
        }
        return List.of(BITE, TAIL, ROAR);
    }

    /** Ticks the move lasts. */
    public static int length(String power, LivingEntity creature) {
        // Twelve ticks is the fallback length for a power not listed below.
        int ticks = 12;
        switch (power) {
            // 116 + 160 = 276 ticks: the charge, then the beam.
            case BREATH -> ticks = BREATH_CHARGE + BREATH_FIRE;
            case TRAMPLE -> ticks = TRAMPLE_TICKS;
            case PULSE -> ticks = PULSE_TICKS;
            case BITE -> ticks = 25;
            case TAIL -> ticks = 40;
            case ROAR -> {
                ticks = creature instanceof Titan01Entity ? 60 : 80;
            }
            default -> {
                // unknown moves keep the default
            }
        }
        return ticks;
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // Only one move runs per player; a second use while one is running returns 0 and starts
        // nothing.
        if (moves.containsKey(player)) {
            MorphTools.hint(player, "titan_busy");
            return 0;
        }
        boolean evolved = creature instanceof DagonzillaEvolvedEntity;
        Move move = new Move(power);
        moves.put(player, move);
        // The returned hold starts from the move length, and each case below adds to it or
        // replaces it.
        int hold = length(power, creature);
        switch (power) {
            case BREATH -> {
                slow(player, true);
                // Breath hold is 276 + 600 = 876 ticks for Evolved and 276 + 1200 = 1476 for plain
                // Dagonzilla.
                hold += 60 * (evolved ? 10 : 20);
            }
            case TRAMPLE -> {
                // Wind-up cue; the stomps follow in trample().
                sound(player, BenstitansModSounds.TACKLE_WOUND_UP, 4.0F, 1.0F);
                // 90 + 110 = 200 ticks.
                hold = TRAMPLE_TICKS + 110;
            }
            case PULSE -> {
                slow(player, true);
                // 170 + 600 = 770 ticks.
                hold = PULSE_TICKS + 600;
            }
            case ROAR -> {
                // Roar hold is 60 + 220 = 280 for the Titan and 80 + 220 = 300 otherwise.
                hold += 220;
            }
            case BITE -> hold = 30;
            case TAIL -> hold = 45;
            default -> {
                // An unknown power must not stay in the map, or it would block every later use
                // until its 12 ticks ran out.
                moves.remove(player);
                hold = 0;
            }
        }
        return hold;
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        float amount = creature instanceof DagonzillaEvolvedEntity ? 45.0F
                : creature instanceof DagonzillaEntity ? 10.0F : 30.0F;
        // Sweep in front of the player, plus the aimed target.
        Vec3 at = local(player, 0.0, 5.0, 6.0);
        // The set keeps the aimed target from being hit twice when the sweep already found it.
        Set<LivingEntity> hit = new HashSet<>(MorphTools.around(player, at, 6.0));
        if (MorphTools.canHit(player, target)) {
            hit.add(target);
        }
        for (LivingEntity victim : hit) {
            if (MorphTools.hurt(player, victim, amount)) {
                MorphTools.throwBack(victim, player.m_20182_(), 2.0, 0.0);
            }
        }
        sound(player, BenstitansModSounds.TITAN_SCRATCH, 3.0F, 1.0F);

        // Bring the creature onto the player before it breaks the blocks around the strike.
        if (creature instanceof DagonzillaEntity dagonzilla) {
            stand(dagonzilla, player);
            dagonzilla.breakBlocksAround(at, 3.0F, false, 0.6F, player.m_20186_() + 3.0);
        } else if (creature instanceof DagonzillaEvolvedEntity evolved) {
            stand(evolved, player);
            evolved.breakBlocksAround(at, 3.0F, false, 0.6F, player.m_20186_() + 3.0);
        }
        return true;
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        Move move = moves.get(player);
        if (move != null) {
            // Age is raised before dispatch, so a move sees age 1 on its first tick.
            move.age++;
            switch (move.power) {
                case BREATH -> breath(player, creature, move);
                case TRAMPLE -> trample(player, creature, move);
                case PULSE -> pulse(player, move);
                case ROAR -> roar(player, creature, move);
                case BITE -> bite(player, move);
                case TAIL -> tailWhip(player, move);
                default -> {
                    // unknown move: nothing to do
                }
            }
            // On ending, the slow is removed even for moves that never applied it. Removing an
            // absent modifier leaves the speed as it was.
            if (move.age >= length(move.power, creature)) {
                moves.remove(player);
                slow(player, false);
            }
        }
        // Footsteps runs before plough because it creates and updates the Walk entry that plough
        // reads. It runs every tick, with or without a move.
        footsteps(player, creature);
        // The upkeep keeps running straight through a move.
        if (creature instanceof DagonzillaEntity || creature instanceof DagonzillaEvolvedEntity) {
            regenerate(player, creature instanceof DagonzillaEvolvedEntity);
            plough(player, creature);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        moves.remove(player);
        walks.remove(player);
        slow(player, false);
    }

    @Override
    public void prepare(LivingEntity creature) {
        // Clears any running animation on the creature before it is used for a morph.
        if (creature instanceof IAnimatedEntity animated) {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        if (creature instanceof Titan01Entity) {
            return form.withWater(false, true);
        }
        return form.withWater(true, true)
                .withFireImmunity(true)
                .withNoFallDamage(true);
    }

    /** The atomic beam: trace it while it fires, tracking the aim with an eased anchor. */
    private static void breath(ServerPlayer player, LivingEntity creature, Move move) {
        boolean evolved = creature instanceof DagonzillaEvolvedEntity;
        int age = move.age;
        if (age == 2) {
            sound(player, evolved ? BenstitansModSounds.EVOLVED_CHARGE_NORMAL
                    : BenstitansModSounds.DAGONZILLA_CHARGE_NORMAL, 5.0F, 1.0F);
        } else if (age == 18) {
            sound(player, evolved ? BenstitansModSounds.EVOLVED_CHARGE_ALMOST_COMPLETE
                    : BenstitansModSounds.DAGONZILLA_CHARGE_ALMOST_COMPLETE, 5.0F, 1.0F);
        } else if (age == 32) {
            sound(player, evolved ? BenstitansModSounds.EVOLVED_CHARGE_COMPLETE
                    : BenstitansModSounds.DAGONZILLA_CHARGE_COMPLETE, 5.0F, 1.0F);
        } else if (age == 45) {
            // The beam-start cue.
            sound(player, evolved ? BenstitansModSounds.EVOLVED_BEAM_START
                    : BenstitansModSounds.DAGONZILLA_BEAM_START, 5.0F, 1.0F);
        }

        // 116 equals BREATH_CHARGE. Firing runs 1..160 over ages 117..276, and the end cue at 158
        // lands two ticks before the move ends.
        int firing = age - 116; // the beam fires once the charge is over
        if (firing <= 0) {
            return;
        }
        if (firing == 1) {
            sound(player, evolved ? BenstitansModSounds.EVOLVED_BEAM_FIRE
                    : BenstitansModSounds.DAGONZILLA_BEAM_FIRE, 5.0F, 1.0F);
        } else if (firing == 158) {
            sound(player, BenstitansModSounds.TITAN_BEAM_END, 5.0F, 1.0F);
        }
        ServerLevel level = player.m_284548_();
        Vec3 mouth = mouth(player);
        Vec3 aim = beamEnd(player);
        // Each tick the stored end moves 35% of the way toward the current aim. It is clipped
        // again below because the eased point can pass through blocks.
        move.beamEnd = move.beamEnd == null ? aim : move.beamEnd.m_165921_(aim, 0.35);
        Vec3 end = clip(player, mouth, move.beamEnd);
        // Bursts fall on firing 3, 6, ..., 159, which makes 53 bursts per breath.
        if (firing % 3 != 0) {
            return; // the beam burns every third tick
        }
        float amount = evolved ? 30.0F : 17.0F;
        Vec3 away = end.m_82546_(mouth);
        double length = away.m_82553_();
        // Samples are spaced 6 blocks apart. A 128-block beam gives samples at 0, 6, ..., 126,
        // which is 22 bursts of radius 5 that overlap.
        Vec3 step = length < 1.0E-4 ? Vec3.f_82478_ : away.m_82490_(6.0 / length);
        boolean mined = false;
        // With a zero step the sample never moves and the loop would never end; the break below
        // stops it after one sample.
        for (Vec3 sample = mouth; sample.m_82554_(mouth) <= length; sample = sample.m_82549_(step)) {
            burn(player, sample, 5.0, amount, evolved);
            if (!mined && solidAround(level, sample)) {
                // Bore only once along the ray per burst; the end is bored separately.
                tunnel(level, player, sample);
                mined = true;
            }
            // An identity test is enough because step is only ever this very constant when the
            // length is zero.
            if (step == Vec3.f_82478_) {
                break;
            }
        }
        burn(player, end, 6.0, amount, evolved);
        // The end is bored on every second burst (firing 6, 12, ...), 26 times in all.
        if (firing % 6 == 0) {
            tunnel(level, player, end);
        }
    }

    /** The titan's mouth: 7.5 blocks up and 2.5 blocks in front of the player. */
    public static Vec3 mouth(LivingEntity player) {
        // Degrees to radians.
        float yaw = player.m_146908_() * 0.017453292F;
        // With yaw 0 the player faces +z, so the mouth sits at offset (0, 7.5, 2.5).
        return player.m_20182_().m_82520_(-Mth.m_14031_(yaw) * 2.5, 7.5, Mth.m_14089_(yaw) * 2.5);
    }

    /** Where the beam currently reaches. */
    public static Vec3 beamEnd(LivingEntity player) {
        Vec3 aim = MorphTools.aimPoint((Player) player, BREATH_RANGE);
        return clip(player, mouth(player), aim);
    }

    /** Clips a beam-range ray from {@code mouth} toward a point against blocks. */
    private static Vec3 clip(LivingEntity player, Vec3 mouth, Vec3 toward) {
        Vec3 want = toward.m_82546_(mouth);
        // If the target coincides with the mouth, the player's look direction is used instead, so
        // there is always a direction to normalise.
        Vec3 to = mouth.m_82549_(want.m_82556_() < 1.0E-4
                ? player.m_20154_().m_82490_(BREATH_RANGE)
                : want.m_82541_().m_82490_(BREATH_RANGE));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(mouth, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
    }

    /** One scorch burst: Evolved inflicts Overload, the original Irradiation. */
    private static void burn(ServerPlayer player, Vec3 center, double radius, float amount, boolean evolved) {
        for (LivingEntity victim : MorphTools.around(player, center, radius)) {
            if (MorphTools.hurt(player, victim, amount)) {
                MorphTools.throwBack(victim, center, 1.0, 0.0);
                if (evolved) {
                    overload(victim, 200, 0);
                } else {
                    irradiate(victim, 200, 1);
                }
            }
        }
    }

    /** Whether a boreable block lies within two blocks of {@code sample}. */
    private static boolean solidAround(ServerLevel level, Vec3 sample) {
        BlockPos centre = BlockPos.m_274446_(sample);
        for (BlockPos spot : BlockPos.m_121940_(centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 2, 2))) {
            // A squared centre distance under 4 means within 2 blocks, which picks a rough sphere
            // out of the 5x5x5 box.
            if (spot.m_203193_(sample) < 4.0 && boreable(level.m_8055_(spot))) {
                return true;
            }
        }
        return false;
    }

    /** Breaks the boreable blocks within two blocks of {@code sample}, if mob griefing is on. */
    private static void tunnel(ServerLevel level, ServerPlayer player, Vec3 sample) {
        // Only the breaking is gated on mobGriefing. solidAround() is not, so the beam still
        // spends its one bore per burst when griefing is off.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }
        BlockPos centre = BlockPos.m_274446_(sample);
        for (BlockPos spot : BlockPos.m_121940_(centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 2, 2))) {
            if (spot.m_203193_(sample) < 4.0
                    && boreable(level.m_8055_(spot))
                    && MorphTools.breakable(level, player, spot)) {
                // The broken blocks drop nothing.
                level.m_46953_(spot.m_7949_(), false, player);
            }
        }
    }

    /** Solid, dry, non-air blocks that are not too tough. */
    private static boolean boreable(BlockState state) {
        // Air, fluid-filled and non-solid blocks are never bored, and neither are blocks whose
        // value here is 15 or more.
        return !state.m_60795_()
                && state.m_60819_().m_76178_()
                && state.m_280555_()
                && state.m_60734_().m_7325_() < 15.0F;
    }

    /** The trample: a gallop that ploughs and hits what it runs into, then a stomp burst. */
    private static void trample(ServerPlayer player, LivingEntity creature, Move move) {
        boolean evolved = creature instanceof DagonzillaEvolvedEntity;
        int age = move.age;
        // The gallop lasts ages 15..75, which is 61 ticks. The stomp is at 76, and ages 77..90
        // only run out the move.
        if (age >= 15 && age <= 75) {
            // Gallop at a fixed speed in the facing direction.
            float yaw = player.m_146908_() * 0.017453292F;
            double speed = evolved ? 0.48 : 0.43;
            // Vertical velocity is kept, so jumping and falling still work during the gallop.
            player.m_20334_(-Mth.m_14031_(yaw) * speed, player.m_20184_().f_82480_, Mth.m_14089_(yaw) * speed);
            // Marks the velocity change so it is sent to the client.
            player.f_19864_ = true;
            for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(1.5, 0.0, 1.5),
                    entity -> MorphTools.canHit(player, entity))) {
                // A victim is hit again only once its hit cooldown has dropped to 10 or less, so
                // the 61 gallop ticks do not each deal damage.
                if (victim.f_19802_ <= 10
                        && MorphTools.hurt(player, victim, evolved ? 45.0F : 30.0F)) {
                    MorphTools.throwBack(victim, player.m_20182_(), 2.0, 0.0);
                }
            }
            // The plough-and-stomp lands on ages 16, 20, ..., 72, which is 15 times.
            if (age % 4 == 0) {
                if (creature instanceof DagonzillaEntity dagonzilla) {
                    stand(dagonzilla, player);
                    dagonzilla.breakBlocksInBoundingBox(0.3F);
                } else if (creature instanceof DagonzillaEvolvedEntity titan) {
                    stand(titan, player);
                    titan.breakBlocksInBoundingBox(0.3F);
                }
                sound(player, BenstitansModSounds.DAGONZILLA_STOMP, 5.0F, 0.7F);
            }
        } else if (age == 76) {
            Vec3 ahead = local(player, 0.0, 5.0, 6.0);
            for (LivingEntity victim : MorphTools.around(player, ahead, 6.0)) {
                // Clear the hit cooldown left by the gallop so the stomp always lands.
                victim.f_19802_ = 0;
                if (MorphTools.hurt(player, victim, evolved ? 60.0F : 30.0F)) {
                    MorphTools.throwBack(victim, player.m_20182_(), 1.5, 0.0);
                }
            }
            sound(player, BenstitansModSounds.TITAN_SCRATCH, 3.0F, 1.0F);
            if (creature instanceof DagonzillaEntity dagonzilla) {
                stand(dagonzilla, player);
                dagonzilla.breakBlocksAround(ahead, 6.0F, false, 0.3F, player.m_20186_() + 3.0);
            } else if (creature instanceof DagonzillaEvolvedEntity titan) {
                stand(titan, player);
                titan.breakBlocksAround(ahead, 6.0F, false, 0.3F, player.m_20186_() + 3.0);
            }
        }
    }

    /**
     * The nuclear pulse: charge cues, then the mod's pulse entity and a
     * spreading ring that applies Overload.
     */
    private static void pulse(ServerPlayer player, Move move) {
        int age = move.age;
        if (age == 2) {
            sound(player, BenstitansModSounds.NUCLEAR_PULSE_CHARGE1, 5.0F, 1.0F);
        } else if (age == 32) {
            sound(player, BenstitansModSounds.NUCLEAR_PULSE_CHARGE2, 5.0F, 1.0F);
        } else if (age == 52) {
            sound(player, BenstitansModSounds.NUCLEAR_PULSE_CHARGE3, 5.0F, 1.0F);
        } else if (age == 132) {
            sound(player, BenstitansModSounds.NUCLEAR_PULSE_FIRE, 5.0F, 1.0F);
        } else if (age == PULSE_AT) {
            MorphTools.sound(player, SoundEvents.f_11913_, 4.0F, 1.0F);
            sound(player, BenstitansModSounds.EVOLVED_ROAR, 4.0F, 1.2F);
            DagonzillaPulseEntity pulse = new DagonzillaPulseEntity(
                    DagonzillaEvolvedRegistry.DAGONZILLA_PULSE, player.m_9236_(), player);
            pulse.m_6034_(player.m_20185_(), player.m_20186_() + 4.0, player.m_20189_());
            player.m_9236_().m_7967_(pulse);
        } else if (age > PULSE_AT && age <= PULSE_AT + 30) {
            // Ease-out growth: the ring races out, then slows down.
            float progress = (age - PULSE_AT) / 40.0F;
            double size = 1.0 - Math.pow(1.0 - progress, 3.0);
            double radius = size * 30.0;
            for (LivingEntity victim : MorphTools.around(player,
                    player.m_20182_().m_82520_(0.0, 4.0, 0.0), radius)) {
                // Only victims without Overload get it, so the growing ring applies it once per
                // victim rather than refreshing it every tick.
                if (overloadEffect() != null && !victim.m_21023_(overloadEffect())) {
                    overload(victim, 400, 1);
                }
            }
        }
    }

    /** The roar cue, pitched slightly at random. */
    private static void roar(ServerPlayer player, LivingEntity creature, Move move) {
        if (move.age == 5) {
            RegistryObject<SoundEvent> roar = creature instanceof DagonzillaEvolvedEntity
                    ? BenstitansModSounds.EVOLVED_ROAR
                    : creature instanceof DagonzillaEntity ? BenstitansModSounds.DAGONZILLA_ROAR
                    : BenstitansModSounds.TITAN_ROAR;
            // The pitch falls between 0.75 and 0.85.
            sound(player, roar, 4.0F, 0.75F + player.m_217043_().m_188501_() * 0.1F);
        }
    }

    /** The bite: a cue, then one hit in front of the head. */
    private static void bite(ServerPlayer player, Move move) {
        if (move.age == 2) {
            sound(player, BenstitansModSounds.TITAN_BITE, 3.0F, 1.0F);
        } else if (move.age == 10) {
            for (LivingEntity victim : MorphTools.around(player, local(player, 0.0, 7.0, 5.0), 7.5)) {
                if (MorphTools.hurt(player, victim, 40.0F)) {
                    MorphTools.throwBack(victim, player.m_20182_(), 2.0, 0.0);
                }
            }
        }
    }

    /** The tail whip: hits along the tail from tick 10 to 24, each victim once. */
    private static void tailWhip(ServerPlayer player, Move move) {
        if (move.age == 2) {
            sound(player, BenstitansModSounds.TITAN_TAIL, 4.0F, 1.0F);
        }
        if (move.age < 10 || move.age > 24) {
            return;
        }
        // Sample points along the tail behind the player, and their reach.
        double[] back = {4.5, 7.5, 10.0, 12.5, 14.5};
        double[] range = {4.0, 4.0, 4.0, 3.0, 3.0};
        for (int part = 0; part < back.length; part++) {
            for (LivingEntity victim : MorphTools.around(player, local(player, 0.0, 1.5, -back[part]), range[part])) {
                // The UUID is recorded before hurt(), so a victim counts as struck for the whole
                // whip even if this hit does not land.
                if (move.struck.add(victim.m_20148_()) && MorphTools.hurt(player, victim, 30.0F)) {
                    MorphTools.throwBack(victim, player.m_20182_(), 2.0, 0.0);
                }
            }
        }
    }

    /** The footstep thumps, one every 3 blocks walked on the ground. */
    private void footsteps(ServerPlayer player, LivingEntity creature) {
        // Every player ticked gets a Walk entry here, even one that never moves.
        Walk walk = walks.computeIfAbsent(player, p -> new Walk());
        Vec3 pos = player.m_20182_();
        // The identity check against the zero constant skips the first tick of a new Walk. Without
        // it, the first step would count the distance from the world origin.
        if (player.m_20096_() && !player.m_20069_() && walk.last != Vec3.f_82478_) {
            // Only horizontal distance counts, and only on the ground and out of water.
            walk.since += pos.m_82546_(walk.last).m_165924_();
        }
        walk.last = pos;
        // Any distance beyond 3 blocks is dropped with the reset and does not carry over to the
        // next thump.
        if (walk.since >= 3.0) {
            walk.since = 0.0;
            sound(player, creature instanceof Titan01Entity
                    ? BenstitansModSounds.TITAN_STOMP : BenstitansModSounds.DAGONZILLA_STOMP, 5.0F, 0.7F);
        }
    }

    /**
     * Heals a Dagonzilla morph faster the lower its health; above half health
     * only Evolved heals, slowly.
     */
    private static void regenerate(ServerPlayer player, boolean evolved) {
        // Health bands: at or below 20%, heal every 10 ticks (6 or 2.5 HP). Above 20% and up to
        // 50%, heal every 20 ticks (5 or 1.5 HP). Above 50%, only Evolved heals, 2.5 HP every 100
        // ticks.
        float ratio = player.m_21223_() / player.m_21233_();
        int tick = player.f_19797_;
        if (ratio <= 0.2F && tick % 10 == 0) {
            player.m_5634_(evolved ? 6.0F : 2.5F);
        } else if (ratio <= 0.5F && ratio > 0.2F && tick % 20 == 0) {
            player.m_5634_(evolved ? 5.0F : 1.5F);
        } else if (ratio > 0.5F && evolved && tick % 100 == 0) {
            player.m_5634_(2.5F);
        }
    }

    /** While the player moves, the creature breaks the weak blocks in its bounding box. */
    private void plough(ServerPlayer player, LivingEntity creature) {
        Walk walk = walks.get(player);
        // Runs on every tenth tick, and only while the Walk shows distance or the player has
        // horizontal speed.
        if (player.f_19797_ % 10 != 0 || walk == null
                || (walk.since <= 0.0 && player.m_20184_().m_165925_() < 0.001)) {
            return;
        }
        if (creature instanceof DagonzillaEntity dagonzilla) {
            stand(dagonzilla, player);
            dagonzilla.breakBlocksInBoundingBox(0.1F);
        } else if (creature instanceof DagonzillaEvolvedEntity titan) {
            stand(titan, player);
            titan.breakBlocksInBoundingBox(0.1F);
        }
    }

    /** A point in the player's local frame (+z is where he faces), as a world point. */
    private static Vec3 local(ServerPlayer player, double side, double up, double forward) {
        // Rotating by minus the yaw in radians maps local +z onto the facing direction, the same
        // convention that mouth() uses.
        return player.m_20182_().m_82549_(new Vec3(side, up, forward).m_82524_(-player.m_146908_() * 0.017453292F));
    }

    private static void stand(LivingEntity titan, ServerPlayer player) {
        // Moves the creature to the player with the player's yaw and zero pitch, then matches its
        // body rotation to that yaw.
        titan.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        titan.m_5618_(player.m_146908_());
    }

    /** Slows the player by a quarter while a move charges. */
    private static void slow(ServerPlayer player, boolean on) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // The modifier is removed before it is added, because adding a modifier whose id is
        // already present fails. This also makes turning it on twice harmless.
        speed.m_22120_(SLOWED);
        if (on) {
            // MULTIPLY_TOTAL with -0.25 scales movement speed by 0.75.
            speed.m_22118_(new AttributeModifier(SLOWED, "Wukong: titan charging",
                    -0.25, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Plays one of the mod's own cues (silently skipped when absent). */
    private static void sound(ServerPlayer player, RegistryObject<SoundEvent> sound, float volume, float pitch) {
        // If the sound was never registered, no cue plays and nothing fails.
        if (sound.isPresent()) {
            MorphTools.sound(player, sound.get(), volume, pitch);
        }
    }

    /** Irradiated, the original breath's status effect (alexscaves). */
    private static void irradiate(LivingEntity victim, int duration, int amplifier) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("alexscaves", "irradiated"));
        if (effect != null) {
            victim.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    /** The mod's Overload effect, or null when it is not there. */
    @Nullable
    private static MobEffect overloadEffect() {
        // May be null; every caller checks for that.
        return DagonzillaEvolvedRegistry.OVERLOAD_EFFECT;
    }

    /** Applies the mod's Overload with its generation reset to 0. */
    private static void overload(LivingEntity victim, int duration, int amplifier) {
        MobEffect effect = overloadEffect();
        if (effect != null) {
            // The tag is reset before the effect goes on, so every application starts from
            // generation 0.
            victim.getPersistentData().m_128405_("overload_generation", 0);
            victim.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        }
    }

}
