package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Alex's Caves support, part one: the magnetic creatures — the Teletor, the
 * Magnetron, the Boundroid and its winch, the Ferrouslime and the Notor.
 *
 * <p>The Magnetron builds its body from ten nearby blocks. The hand blocks decide
 * how hard it hits, and the look code sent to watchers tells whether the body is
 * built and which block it mostly shows. While built, the player may fly.
 *
 * <p>The Notor scans an entity, and later shows a nearby monster a hologram of it;
 * a scanned player then becomes that monster's target.
 */
public final class AlexsCaves1Magnetic {

    // ── numbers ──────────────────────────────────────────────────────────

    /** Damage of a Teletor weapon hit. */
    static final float TELETOR_WEAPON_DAMAGE = 7.0F;
    /** Reach of the Teletor strike. */
    static final double TELETOR_RANGE = 32.0;

    /** Blocks feed into the magnetron. */
    public static final int BODY_BLOCKS = 10;
    /** Game Ticks: 2s. */
    public static final int FORM_TICKS = 40;

    /** Body slots that hold the hands. */
    private static final int RIGHT_HAND = 4;
    private static final int LEFT_HAND = 5;

    /** Game Ticks: 5s */
    static final int SCAN_TICKS = 100;
    /** Game Ticks: 5s the monster stares at the hologram. */
    static final int HOLOGRAM_TICKS = 100;

    /**
     * High bit of the look code marks a hologram, not a building.
     */
    public static final int HOLOGRAM = 1 << 30;

    /**
     * Fixed UUIDs let the same modifiers be found and removed later, including by reset.
     */
    private static final UUID FORMED_HEALTH = UUID.fromString("6f1d2c3b-8a4e-4b5f-9c6d-1e2f3a4b5c61");
    /** Knockback resistance while the body is built. */
    private static final UUID FORMED_STEADY = UUID.fromString("7a2e3d4c-9b5f-4c6a-8d7e-2f3a4b5c6d72");

    /** A mark that the Magnetic flight was given, and may be taken. */
    private static final String GAVE_FLIGHT = "wukong.ac1MagnetronFlight";

    /** Whether the creature is one of the magnetic creatures handled here. */
    static boolean knows(LivingEntity creature) {
        return creature instanceof TeletorEntity || creature instanceof MagnetronEntity
                || creature instanceof BoundroidEntity || creature instanceof BoundroidWinchEntity
                || creature instanceof FerrouslimeEntity || creature instanceof NotorEntity;
    }

    // ── magnetic ──────────────────────────────────────────────────────────

    /** Use a magnetic power. Returns the cooldown in ticks. */
    static int use(String power, ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        return switch (power) {
            case "ac_teletor_strike" -> teletorStrike(player, state);
            case "ac_magnetron_form" -> form(player, state);
            case "ac_magnetron_slam" -> {
                // Slamming needs a built body; refusing costs no cooldown.
                if (!state.formed) {
                    MorphTools.hint(player, "ac1_magnetron_unformed");
                    yield 0;
                }
                // The slam move lasts 15 ticks, and the ground blow lands at age 9 (see tick).
                state.start(power, 15);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.MAGNETRON_ATTACK, 1, 1);
                yield 15;
            }
            case "ac_boundroid_slam" -> {
                // The strike lands once the Boundroid reaches the ground.
                state.start(power, 0);
                yield 30 + player.m_217043_().m_188503_(20);
            }
            case "ac_notor_scan" -> scan(player, state);
            case "ac_notor_hologram" -> hologram(player, state);
            default -> 0;
        };
    }

    /**
     * A plain attack as the creature. Returns whether the creature has an attack of its own here.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target,
                          AlexsCaves1Compat.State state) {
        if (creature instanceof TeletorEntity) {
            weaponHits(player, target, player.m_146892_().m_82520_(0, 1.4, 0));
            return true;
        }
        if (creature instanceof MagnetronEntity && state.formed) {
            punch(player, target, state);
            return true;
        }
        if (creature instanceof BoundroidEntity) {
            // The Boundroid slams whatever is around and beneath it.
            slamDown(player, target);
            return true;
        }
        if (creature instanceof FerrouslimeEntity) {
            // A light hit now, a stronger bite a moment later.
            MorphTools.hurt(player, target, 2F);
            state.biteTarget = target;
            state.biteIn = 10;
            state.biteDamage = 6F;
            state.biteReach = 1.2D;
            return true;
        }
        if (creature instanceof NotorEntity || creature instanceof BoundroidWinchEntity) {
            MorphTools.hurt(player, target, 1F);
            return true;
        }
        return false;
    }

    /** Per-tick upkeep: the body and its flight, and the running move. */
    static void tick(ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        if (creature instanceof MagnetronEntity) {
            magnetronTick(player, state);
        }
        if (state.move == null) {
            return;
        }
        switch (state.move) {
            case "ac_teletor_strike" -> teletorTick(player, state);
            case "ac_magnetron_slam" -> {
                if (state.age == 9) {
                    slam(player, state);
                }
            }
            case "ac_boundroid_slam" -> boundroidTick(player, state);
            case "ac_notor_scan" -> scanTick(player, state);
            case "ac_notor_hologram" -> hologramTick(player, state);
            default -> { }
        }
    }

    // ── reversion ────────────────────────────────────────────────────────

    /**
     * Drop the taken body blocks back as falling blocks, remove the body's
     * attribute bonuses and take back the flight.
     */
    static void reset(ServerPlayer player, @Nullable AlexsCaves1Compat.State state) {
        if (state != null && state.formed) {
            if (state.bodyTaken) {
                for (BlockState block : state.body) {
                    BlockPos at = player.m_20183_();
                    // Climbs from the feet until the test passes or the build limit is reached.
                    // The climb restarts at the feet for every block, so all blocks spawn from the
                    // same first spot.
                    while (!player.m_9236_().m_8055_(at).m_60795_() && at.m_123342_() < player.m_9236_().m_151558_()) {
                        at = at.m_7494_();
                    }
                    FallingBlockEntity.m_201971_(player.m_9236_(), at, block);
                }
            }
            state.formed = false;
        }
        // These run even with no state or no body. Amount 0 only removes, so reset may be called
        // any number of times.
        modify(player, Attributes.f_22276_, FORMED_HEALTH, 0);
        modify(player, Attributes.f_22278_, FORMED_STEADY, 0);
        takeFlight(player);
    }

    // ── teletor strike ───────────────────────────────────────────────────

    private static int teletorStrike(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = MorphTools.target(player, TELETOR_RANGE);
        if (target == null) {
            return 0;
        }
        Vec3 weapon = player.m_146892_().m_82520_(0, 1.4, 0);
        // Flight time is the gap between the weapon point and the target's eyes, less the target's
        // width and one block, taken at 0.9 blocks per tick. Targets close enough give 0.
        int flight = Mth.m_14165_(Math.max(0, weapon.m_82554_(target.m_146892_())
                - target.m_20205_() - 1) / 0.9);
        // The hit is due at age 3 + flight, and the move then runs flight more ticks after it.
        // With flight 4, that is a length of 11 and a hit at age 7.
        int length = 3 + flight * 2;
        state.start("ac_teletor_strike", length);
        state.target = target;
        state.counter = 3 + flight;
        // The entity id is sent plus one, so a target with id 0 still gives a nonzero code; 0
        // means no target.
        AlexsCaves1Compat.look(player, target.m_19879_() + 1);
        // The cooldown never drops below 5 ticks, even for a point-blank strike.
        return Math.max(length, 5);
    }

    private static void teletorTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = state.target;
        if (state.age == state.counter && target != null && target.m_6084_()
                && target.m_20270_(player) <= TELETOR_RANGE && MorphTools.canHit(player, target)) {
            weaponHits(player, target, player.m_146892_().m_82520_(0, 1.4, 0));
        }
        if (state.age >= state.length - 1) {
            AlexsCaves1Compat.look(player, 0);
        }
    }

    /** Hurt the target with the weapon and knock it away from where the weapon came from. */
    private static void weaponHits(ServerPlayer player, LivingEntity target, Vec3 from) {
        Vec3 way = target.m_20182_().m_82546_(from);
        if (MorphTools.hurt(player, target, TELETOR_WEAPON_DAMAGE)) {
            // The direction from the weapon to the target becomes a yaw in degrees (57.29… is
            // 180/π) and goes back to radians (0.01745… is π/180).
            float yaw = (float) (-Mth.m_14136_(way.f_82479_, way.f_82481_) * 57.2957763671875);
            target.m_147240_(0.5, Mth.m_14031_(yaw * 0.017453292F), -Mth.m_14089_(yaw * 0.017453292F));
            target.f_19864_ = true;
        }
    }

    // ── magnetron: assembling and the body ───────────────────────────────

    /**
     * Build the magnetron body from ten nearby blocks; the first two found,
     * weapon blocks first, become the hands.
     */
    private static int form(ServerPlayer player, AlexsCaves1Compat.State state) {
        if (state.formed) {
            MorphTools.hint(player, "ac1_magnetron_formed");
            return 0;
        }
        ServerLevel level = player.m_284548_();
        List<BlockPos> found = findBodyBlocks(level, player);
        List<BlockState> body = new ArrayList<>();
        boolean take = AlexsCaves1Compat.griefingQuiet(player);

        // With fewer than ten blocks found, the body list stays empty but the body is still
        // formed. Hands then fall back to the default block, the look shows the default block, and
        // reset has nothing to drop.
        if (found.size() >= BODY_BLOCKS) {
            // hands first: the first two blocks found take the hand slots,
            // the rest fill the remaining slots in order
            BlockPos[] parts = new BlockPos[BODY_BLOCKS];
            parts[RIGHT_HAND] = found.get(0);
            parts[LEFT_HAND] = found.get(1);
            int next = 2;
            for (int i = 0; i < BODY_BLOCKS; i++) {
                if (parts[i] == null) {
                    parts[i] = found.get(next++);
                }
            }
            for (BlockPos pos : parts) {
                // The state is read before the block may be broken, so the body keeps the real
                // block rather than what is left after breaking.
                body.add(level.m_8055_(pos));
                if (take && MorphTools.breakable(level, player, pos)) {
                    level.m_46953_(pos, false, player);
                }
            }
        }

        state.formed = true;
        state.bodyTaken = take && !body.isEmpty();
        state.body.clear();
        state.body.addAll(body);
        if (WukongConfig.MORPH_HEALTH.get()) {
            modify(player, Attributes.f_22276_, FORMED_HEALTH, 50);
        }
        modify(player, Attributes.f_22278_, FORMED_STEADY, 1);
        player.m_5634_(80);
        giveFlight(player);
        AlexsCaves1Compat.sound(player, ACSoundRegistry.MAGNETRON_ASSEMBLE, 1, 1);
        // Bit 0 says the body is built; the block id sits above it. For example, id 5 gives 1 | 10
        // = 11.
        AlexsCaves1Compat.look(player, 1 | (bodyLook(body) << 1));
        return FORM_TICKS;
    }

    /** The id of the most common block in the body, kept below the hologram bit. */
    private static int bodyLook(List<BlockState> body) {
        Map<BlockState, Integer> counts = new HashMap<>();
        // The block shown when the body is empty.
        BlockState most = Blocks.f_50069_.m_49966_();
        int best = 0;
        for (BlockState block : body) {
            // Only a strictly higher count replaces the leader, so on a tie the block that reached
            // that count first wins.
            int count = counts.merge(block, 1, Integer::sum);
            if (count > best) {
                best = count;
                most = block;
            }
        }
        // `HOLOGRAM - 1` binds before `&`, so the mask is the low 30 bits.
        return Block.m_49956_(most) & HOLOGRAM - 1;
    }

    /**
     * Up to ten blocks: two weapon blocks first, then magnetic blocks, then,
     * if still short, other blocks picked at random.
     */
    private static List<BlockPos> findBodyBlocks(Level level, Player player) {
        RandomSource random = player.m_217043_();
        List<BlockPos> weapons = findMatching(level, player, random,
                s -> s.m_204336_(ACTagRegistry.MAGNETRON_WEAPONS), p -> false, 2, 1.0F);
        List<BlockPos> all = new ArrayList<>(weapons);
        List<BlockPos> magnetic = findMatching(level, player, random,
                s -> s.m_204336_(ACTagRegistry.MAGNETIC_BLOCKS), weapons::contains, 8, 1.0F);
        all.addAll(magnetic);
        if (all.size() < BODY_BLOCKS) {
            List<BlockPos> taken = new ArrayList<>(all);
            all.addAll(findMatching(level, player, random,
                    s -> !s.m_60795_() && !s.m_204336_(ACTagRegistry.RESISTS_MAGNETRON_BODY_BUILDING),
                    taken::contains, BODY_BLOCKS - all.size(), 0.3F));
        }
        return all;
    }

    /**
     * Search outward in growing rings, layer by layer from top to bottom, for up to
     * {@code most} matching blocks, each kept with the given chance.
     */
    private static List<BlockPos> findMatching(Level level, Player player, RandomSource random,
                                               Predicate<BlockState> match, Predicate<BlockPos> skip,
                                               int most, float chance) {
        List<BlockPos> list = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos feet = player.m_20183_();
        // Layers run from three above the feet down to four below, because of the y - 1 offset. A
        // whole higher layer is searched before any lower one, even if the lower block is closer.
        for (int y = 4; y > -4; y --) {
            for (int width = 0; width < 15; width ++) {
                // Walks x in the order 0, 1, -1, 2, -2 … up to width. The z loop then starts at
                // width for inner x and at 0 for the two edge columns. Together they visit only
                // the square ring at distance width: one cell for width 0 and eight for width 1.
                // Nearer rings are always searched before farther ones.
                for (int x = 0; x <= width; x = x > 0 ? -x : 1 - x) {
                    for (int z = x < width && x > -width ? width : 0; z <= width; z = z > 0 ? -z : 1 - z) {
                        pos.m_122154_(feet, x, y - 1, z);
                        BlockPos at = pos.m_7949_();
                        if (match.test(level.m_8055_(pos))
                                && !list.contains(at) && !skip.test(at) && random.m_188501_() < chance) {
                            list.add(at);
                            if (list.size() >= most) {
                                return list;
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    // ── magnetron: fighting ──────────────────────────────────────────────

    /**
     * Extra damage from a hand block.
     */
    private static int handBonus(BlockState hand) {
        if (hand.m_204336_(BlockTags.f_13033_)) {
            return 6;
        }
        if (hand.m_60713_(Blocks.f_50679_)) {
            return 4;
        }
        return hand.m_204336_(ACTagRegistry.MAGNETRON_WEAPONS) ? 2 : 0;
    }

    /**
     * The body list is filled only when all ten blocks were found, so its size is either 0 or
     * BODY_BLOCKS.
     */
    private static BlockState hand(AlexsCaves1Compat.State state, int part) {
        // Without a full body, a default block stands in for the hand.
        return state.body.size() == BODY_BLOCKS ? state.body.get(part) : Blocks.f_50069_.m_49966_();
    }

    private static boolean magnet(BlockState hand) {
        return hand.m_60713_(ACBlockRegistry.AZURE_MAGNET.get()) || hand.m_60713_(ACBlockRegistry.SCARLET_MAGNET.get());
    }

    /** One punch, alternating hands; a magnet in the punching hand sends the target further. */
    private static void punch(ServerPlayer player, LivingEntity target, AlexsCaves1Compat.State state) {
        // Even blow counts punch with the right hand and odd ones with the left.
        boolean left = (state.blows++ % 2) == 1;
        int bonus = handBonus(hand(state, left ? LEFT_HAND : RIGHT_HAND));
        AlexsCaves1Compat.sound(player, ACSoundRegistry.MAGNETRON_ATTACK, 1, 1);
        if (MorphTools.hurt(player, target, 2F + bonus)) {
            launch(player, target, magnet(hand(state, left ? LEFT_HAND : RIGHT_HAND)));
        }
    }

    /**
     * Slam the ground two blocks in front, hurting and launching everything
     * in a ten-block-wide box around that spot.
     */
    private static void slam(ServerPlayer player, AlexsCaves1Compat.State state) {
        int bonus = handBonus(hand(state, LEFT_HAND));
        Vec3 ground = groundBelow(player.m_9236_(), player.m_20182_());
        // The point two blocks ahead along the player's facing, at ground level.
        Vec3 center = ground.m_82549_(new Vec3(0, 0, 2).m_82524_(-player.m_146908_() * 0.017453292F));
        AABB box = new AABB(-5, -1, -5, 5, 2, 5).m_82383_(center);
        for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class, box,
                e -> MorphTools.canHit(player, e) && !(e instanceof MagnetronEntity))) {
            // Each hand-bonus point counts twice here. For example, a bonus of 6 gives 14 damage.
            float damage = 2F + bonus * 2F;
            if (MorphTools.hurt(player, victim, damage)) {
                launch(player, victim, true);
            }
        }
    }

    /** Push a grounded target away from the magnetron: further, and higher, for the huge blows. */
    private static void launch(ServerPlayer player, LivingEntity target, boolean huge) {
        if (target.m_20096_()) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            // The 0.001 floor avoids dividing by zero when both stand at the same spot. Targets in
            // the air are never pushed.
            double d = Math.max(dx * dx + dz * dz, 0.001D);
            float f = huge ? 1F : 0.5F;
            target.m_5997_(dx / d * f, huge ? 0.5D : 0.2D, dz / d * f);
            target.f_19864_ = true;
        }
    }

    // ── magnetron: flight ────────────────────────────────────────────────

    private static void magnetronTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        if (!state.formed) {
            takeFlight(player);
            return;
        }
        // Flight is granted again each tick if something else has removed it while the body is
        // built.
        if (!player.m_150110_().f_35936_) {
            giveFlight(player);
        }
        // flying more than seven blocks above the ground sinks the body back down
        if (player.m_150110_().f_35935_
                && player.m_20182_().f_82480_ - groundBelow(player.m_9236_(), player.m_20182_()).f_82480_ > 7) {
            Vec3 motion = player.m_20184_();
            player.m_20334_(motion.f_82479_, Math.min(motion.f_82480_, -0.3D), motion.f_82481_);
            player.f_19864_ = true;
        }
    }

    /** Allow flight, marking that the body gave it. */
    private static void giveFlight(ServerPlayer player) {
        // The mark is set only when this code turned flight on. Flight the player already had is
        // never marked, so it is never taken away.
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.getPersistentData().m_128379_(GAVE_FLIGHT, true);
            player.m_6885_();
        }
    }

    private static void takeFlight(ServerPlayer player) {
        // The mark is cleared every time. Creative and spectator players keep their flight anyway.
        if (player.getPersistentData().m_128471_(GAVE_FLIGHT)) {
            player.getPersistentData().m_128473_(GAVE_FLIGHT);
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }
        }
    }

    /** Reapply (or clear) a morph bonus on the stated UUID. */
    private static void modify(ServerPlayer player, Attribute attribute, UUID id, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // The modifier is removed before it is added, so repeated calls never add the same UUID
        // twice.
        instance.m_22120_(id);
        if (amount != 0) {
            instance.m_22118_(new AttributeModifier(id, "Wukong: magnetron body", amount,
                    AttributeModifier.Operation.ADDITION));
        }
        // Lowering max health would otherwise leave current health above it.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /** The top of the first solid block at or below {@code at}. */
    static Vec3 groundBelow(Level level, Vec3 at) {
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(at).m_122032_();
        // Steps down through blocks with an empty collision shape, stopping at the world's minimum
        // height. If that block is also empty, the ground is its bottom.
        while (pos.m_123342_() > level.m_141937_() && level.m_8055_(pos)
                .m_60812_(level, pos).m_83281_()) {
            pos.m_122184_(0, -1, 0);
        }
        double top = level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                ? 0 : level.m_8055_(pos).m_60812_(level, pos).m_83297_(Direction.Axis.Y);
        return new Vec3(at.f_82479_, pos.m_123342_() + top, at.f_82481_);
    }

    // ── boundroid ────────────────────────────────────────────────────────

    /** Plummet and then hit for real. */
    private static void boundroidTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Ends on touching ground or after 40 ticks in the air, whichever comes first. Until then,
        // downward speed is forced to 1 each tick.
        if (player.m_20096_() || state.age >= 40) {
            slamDown(player, null);
            state.end();
            return;
        }
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, -1, motion.f_82481_);
        player.f_19864_ = true;
        player.m_183634_();
    }

    /**
     * Hit everything around the landing spot, including the thing that you are actually attacking.
     */
    private static void slamDown(ServerPlayer player, @Nullable LivingEntity target) {
        AlexsCaves1Compat.sound(player, ACSoundRegistry.BOUNDROID_SLAM, 1, 1);
        // The box is three blocks wide and reaches two blocks below the feet and one above.
        AABB box = new AABB(-1.5, -2, -1.5, 1.5, 1, 1.5).m_82383_(player.m_20182_());
        List<LivingEntity> victims = new ArrayList<>(player.m_9236_().m_6443_(LivingEntity.class, box,
                e -> MorphTools.canHit(player, e) && !(e instanceof BoundroidEntity)
                        && !(e instanceof BoundroidWinchEntity)));
        // The attacked target is hit even outside the box. The contains check keeps it from being
        // hit twice.
        if (target != null && !victims.contains(target) && MorphTools.canHit(player, target)) {
            victims.add(target);
        }
        for (LivingEntity victim : victims) {
            MorphTools.hurt(player, victim, 5F);
        }
    }

    // ── notor: scan and hologram ──────────────────────────────────────────

    /** Two seconds on peaceful, five otherwise. */
    private static int scanTime(ServerPlayer player) {
        return player.m_9236_().m_46791_() == Difficulty.PEACEFUL ? 40 : SCAN_TICKS;
    }

    private static int scan(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = MorphTools.target(player, 15);
        if (target == null) {
            return 0;
        }
        state.start("ac_notor_scan", 0);
        state.target = target;
        // The cooldown is the scan time plus a further 300 ticks.
        return scanTime(player) + SCAN_TICKS * 3;
    }

    /**
     * Stay close to the target long enough to scan it; losing sight of it,
     * or letting it get too far away, ends the scan.
     */
    private static void scanTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = state.target;
        // Beyond 40 blocks or out of sight, the scan fails outright. Between 8 and 15 blocks
        // nothing changes and progress is kept.
        if (target == null || !target.m_6084_() || !player.m_142582_(target)
                || target.m_20270_(player) > 40) {
            AlexsCaves1Compat.look(player, 0);
            MorphTools.hint(player, "ac1_notor_lost");
            state.end();
            return;
        }
        float distance = target.m_20270_(player);
        if (distance <= 8) {
            // The sound plays only when the look was off, that is, on coming back into range.
            if (MorphTools.look(player) == 0) {
                AlexsCaves1Compat.sound(player, ACSoundRegistry.HOLOGRAM_STOP, 1, 1);
            }
            AlexsCaves1Compat.look(player, target.m_19879_() + 1);
            // Progress counts only ticks spent within 8 blocks.
            if (++state.counter >= scanTime(player)) {
                state.scanned = target.m_20148_();
                AlexsCaves1Compat.look(player, 0);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.HOLOGRAM_STOP, 1, 1);
                MorphTools.hint(player, "ac1_notor_scanned", target.m_5446_());
                state.end();
            }
        } else if (distance > 15) {
            if (MorphTools.look(player) != 0) {
                AlexsCaves1Compat.look(player, 0);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.HOLOGRAM_STOP, 1, 1);
            }
        }
    }

    private static int hologram(ServerPlayer player, AlexsCaves1Compat.State state) {
        Entity scanned = state.scanned == null ? null
                : player.m_284548_().m_8791_(state.scanned);
        if (scanned == null || !scanned.m_6084_()) {
            MorphTools.hint(player, "ac1_notor_nothing_scanned");
            return 0;
        }
        // A candidate must be an Enemy, not the scanned entity itself, over 5 blocks from the
        // notor, and without a live target.
        Predicate<Entity> monster = e -> e instanceof Enemy && e != scanned && e.m_20270_(player) > 5
                && !e.m_20159_() && hasNoTarget(e)
                && (!(e instanceof LivingEntity living) || MorphTools.canHit(player, living));
        List<Mob> list = player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82377_(30, 12, 30),
                EntitySelector.f_20406_.and(monster));
        // Nearest first, by squared distance, so the closest monster is chosen.
        list.sort(Comparator.comparingDouble(player::m_20280_));
        if (list.isEmpty()) {
            MorphTools.hint(player, "ac1_notor_no_monster");
            return 0;
        }
        state.start("ac_notor_hologram", 0);
        state.target = list.get(0);
        return HOLOGRAM_TICKS * 2;
    }

    /**
     * Whether the entity is not a mob, or is a mob without a living target.
     */
    private static boolean hasNoTarget(Entity entity) {
        return !(entity instanceof Mob mob) || mob.m_5448_() == null || !mob.m_5448_().m_6084_();
    }

    /**
     * While the notor stays close and in sight, the monster stands and stares at the hologram;
     * once it has stared long enough, a scanned player becomes its target.
     */
    private static void hologramTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = state.target;
        Entity scanned = state.scanned == null ? null
                : player.m_284548_().m_8791_(state.scanned);
        if (!(target instanceof Mob monster) || !monster.m_6084_() || monster.m_20270_(player) >= 40 || !hasNoTarget(monster)
                || scanned == null || state.age > HOLOGRAM_TICKS * 6) {
            AlexsCaves1Compat.look(player, 0);
            state.end();
            return;
        }
        // The counter advances only on ticks when the monster is within 8 blocks and in sight. It
        // needs 100 such ticks, not 100 in a row.
        if (state.counter < HOLOGRAM_TICKS) {
            if (monster.m_20270_(player) < 8 && player.m_142582_(monster)) {
                // The spot is chosen once and kept for the rest of the hologram.
                if (state.spot == null) {
                    state.spot = hologramSpot(player.m_9236_(), monster, scanned, player.m_146892_());
                }
                Vec3 stareAt = Vec3.m_82512_(state.spot);
                monster.m_7618_(EntityAnchorArgument.Anchor.EYES, stareAt);
                monster.m_21573_().m_26573_();
                // The monster's id is sent without the +1, since the hologram bit already keeps
                // the code nonzero.
                AlexsCaves1Compat.look(player, HOLOGRAM | monster.m_19879_());
                state.counter ++;
            } else {
                AlexsCaves1Compat.look(player, 0);
            }
            return;
        }
        // The hologram is over.
        AlexsCaves1Compat.look(player, 0);
        // Only a scanned player becomes the target. Other scanned entities just end the hologram.
        // The monster is sent toward the notor's position.
        if (scanned instanceof Player scannedPlayer && !scannedPlayer.m_7500_() && MorphTools.canHit(player, scannedPlayer)) {
            monster.m_21573_().m_26519_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 1.2);
            monster.m_6710_(scannedPlayer);
        }
        state.end();
    }

    /**
     * Where the hologram stands: nearby, on solid ground,
     * with a clear line from the monster and from the notor.
     */
    public static BlockPos hologramSpot(Level level, LivingEntity monster, @Nullable Entity hologram, Vec3 notorEye) {
        // Seeding with the monster's id gives every call for the same monster the same candidate
        // spots.
        RandomSource random = RandomSource.m_216335_(monster.m_19879_());
        double height = hologram == null ? 1 : hologram.m_20206_();
        BlockPos set = monster.m_20183_();
        for (int i = 0; i < 15; i ++) {
            BlockPos pos = monster.m_20183_().m_7918_(random.m_188503_(10) - 5,
                    (int) (monster.m_20206_() + 3), random.m_188503_(10) - 5);
            // Drops from above the monster's head down to the first non-empty block, then one up
            // to stand on it.
            while (level.m_46859_(pos) && pos.m_123342_() > level.m_141937_()) {
                pos = pos.m_7495_();
            }
            pos = pos.m_7494_();
            Vec3 center = Vec3.m_82512_(pos);
            // After 15 blocked tries, the monster's own position is used.
            if (blocked(level, monster.m_146892_(), center, monster) || blocked(level, notorEye, center, monster)) {
                continue;
            }
            set = pos;
            break;
        }
        return set.m_6630_((int) height);
    }

    private static boolean blocked(Level level, Vec3 from, Vec3 to, Entity entity) {
        // Any block hit counts as blocking; fluids are ignored.
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                .m_6662_() != HitResult.Type.MISS;
    }

    private AlexsCaves1Magnetic() {
    }
}
