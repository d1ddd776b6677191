/*
 * Gives a morphed player the actions, sounds and particles of several Azazel creatures: a guard's
 * greeting, a manipulator's flight, a ghastly's beam, a doctor's potion, a trader's barter, a
 * blacksmith's breakdown and repair, and a believer's protection. Timed actions register a
 * per-tick callback with CultOfAzazelCompat.go under an animation key; the callback returns false
 * to stop early and clears what it set on its last tick. Visual states are switched on and off
 * through CultOfAzazelTown.look, each with its own power-of-two value. Per-player counters live in
 * a weak map shared by the tick methods. Action methods return 0 when refused and otherwise a
 * positive hold or wait length for the caller.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.block.entity.GrandDoorBlockEntity;
import com.benji.netherman.block.entity.MazeDoorBlockEntity;
import com.benji.netherman.config.AzazelConfig;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.StatueBossunitEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
final class CultOfAzazelMore {
    // ───────────────────────── animation keys ─────────────────────
    static final String GREET = "azazel_guard_greet";              // guard roars, doors toggle
    static final String BEAM = "azazel_ghastly_beam";              // dust beam toward the nether mansion
    static final String POTION = "azazel_doctor_potion";
    static final String TRADE = "azazel_trader_trade";
    static final String DISASSEMBLE = "azazel_blacksmith_disassemble";
    static final String REPAIR = "azazel_blacksmith_repair";
    static final String FLEE = "azazel_manipulator_flee";

    /**
     * 60 ticks is about three seconds at 20 ticks per second; the flee callback ends itself at age
     * 59.
     */
    private static final int FLEE_TICKS = 60;
    static final int GREET_TICKS = 340;          // ~17 s
    private static final int GREET_ROUND = 120;  // one roar per ~6 s
    /**
     * Returned by greet instead of the 340-tick animation length, so the value handed back is a
     * day-long wait.
     */
    private static final int GREET_WAIT = 24_000; // one in-game day
    static final int TRADE_HALF = 80;            // ~4 s, then the loot drops
    private static final int BEAM_TICKS = 100;   // ~5 s

    // Speed boost while fleeing, kept as an attribute modifier.
    private static final UUID FLEEING = UUID.fromString("7a3d9c14-52be-4f08-a6c1-3e8b5d2f9a70");

    // The trader's loot tables, one per payment.
    private static final ResourceLocation GOLD_TRADE = new ResourceLocation("netherman", "gameplay/trader_gold");
    private static final ResourceLocation DIAMOND_TRADE = new ResourceLocation("netherman", "gameplay/trader_diamond");
    private static final ResourceLocation NETHERITE_TRADE = new ResourceLocation("netherman", "gameplay/trader_netherite");

    /**
     * Per-player scratch state. beast and last are shared by beast and walkStep, ticks by wings
     * and chargeStep, and safe by protect, believer and protectedNow.
     */
    private static final class Kept {
        int beast;
        net.minecraft.world.phys.Vec3 last;
        int ticks;
        int safe;
    }
    /**
     * Weak keys let an entry go once nothing else holds the player object; reset removes one
     * explicitly.
     */
    private static final java.util.Map<net.minecraft.server.level.ServerPlayer, Kept> KEPT = new java.util.WeakHashMap<>();
    /**
     * Creates a zeroed entry on first use, so callers never see null.
     */
    private static Kept kept(net.minecraft.server.level.ServerPlayer p) { return KEPT.computeIfAbsent(p, k -> new Kept()); }

    /**
     * Drops all counters and protection for the player and takes off any flee speed boost.
     */
    static void reset(net.minecraft.server.level.ServerPlayer player) {
        KEPT.remove(player);
        run(player, false);
    }

    private static float voicePitch(ServerPlayer player) {
        // A random float in [0, 1) scaled into a pitch from 0.8 up to but not including 1.2.
        return 0.8F + player.m_217043_().m_188501_() * 0.4F;
    }

    /** Returns whichever hand is holding the item, or null if neither is. */
    @Nullable
    private static InteractionHand holding(ServerPlayer player, Item item) {
        // Main hand is checked first, so if both hands hold the item the main hand is returned.
        if (player.m_21205_().m_150930_(item)) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.m_21206_().m_150930_(item)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static void take(ServerPlayer player, ItemStack stack) {
        // Shrinks the stack by one unless the player's instant-build ability flag is set, so such
        // players keep their item.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    /** Drops the stack in front of the player with a small toss. */
    private static ItemEntity give(ServerPlayer player, ItemStack stack) {
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        // Only the horizontal part of the look direction is kept, so the toss is level regardless
        // of pitch.
        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal length; then the item gets no
        // sideways push, otherwise it is pushed 0.3 along the look. Example: look (0.6, 0.8, 0)
        // gives d (0.6, 0, 0), normalized to (1, 0, 0) and scaled to (0.3, 0, 0).
        d = d.m_82556_() < 1.0E-6 ? net.minecraft.world.phys.Vec3.f_82478_ : d.m_82541_().m_82490_(0.3);
        // Spawned one block above the feet and given an upward speed of 0.3 on top of the sideways
        // push.
        ItemEntity e = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), stack);
        e.m_20334_(d.f_82479_, 0.3, d.f_82481_);
        player.m_9236_().m_7967_(e);
        return e;
    }

    // ───────────────────────── Guard: the greeting ─────────────────────────

    static int greet(ServerPlayer player) {
        // Only with a tamed Ghastly nearby and no foe around.
        if (MorphTools.foe(player) != null || !tamedGhastlyNear(player)) {
            return 0;
        }
        // The greeting look is turned on here and turned off on both exits of the callback, on a
        // foe or on the last tick.
        CultOfAzazelTown.look(player, 32768, true);
        CultOfAzazelCompat.go(
                player,
                GREET,
                GREET_TICKS,
                age -> {
                    if (MorphTools.foe(player) != null) { // a foe showed up: stop
                        CultOfAzazelTown.look(player, 32768, false);
                        return false;
                    }
                    // age starts at 0, so t runs from 1 to 340 over the animation.
                    int t = age + 1; // local tick within the animation
                    // t % 120 == 21 at t = 21, 141 and 261, giving rounds 0, 1 and 2; t = 381 lies
                    // past the end, so exactly three roars play.
                    if (t % GREET_ROUND == 21) {
                        int round = t / GREET_ROUND; // 0, 1, 2
                        if (round >= 2) {
                            // Doors toggle on round 2 only, just before the third roar sounds.
                            toggleDoors(player); // the last roar toggles the grand doors
                        }
                        SoundEvent roar = round == 0
                                ? ModSounds.GUARDIAN_ROAR_1.get()
                                : round == 1 ? ModSounds.GUARDIAN_ROAR_2.get() : ModSounds.GUARDIAN_ROAR_3.get();
                        MorphTools.sound(player, roar, 1.5F, voicePitch(player));
                    }
                    // Stays on through age 338; at age 339, the last of 340 ticks, it returns
                    // false and the look is cleared.
                    boolean on = age < GREET_TICKS - 1;
                    if (!on) {
                        CultOfAzazelTown.look(player, 32768, false);
                    }
                    return on;
                });
        return GREET_WAIT;
    }

    private static boolean tamedGhastlyNear(ServerPlayer player) {
        // Searches a box grown by 30 blocks on every side of the player's bounding box for Ghastly
        // entities that pass the tame check.
        return !player.m_9236_()
                .m_6443_(
                        GhastlyEntity.class,
                        player.m_20191_().m_82400_(30.0),
                        g -> g.m_21824_())
                .isEmpty();
    }

    // Toggles every grand door within 20 blocks that is not on boss cooldown.
    private static void toggleDoors(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos c = player.m_20183_();
        // Scans a 41 by 41 by 41 cube of positions around the player, 68,921 block lookups per
        // call.
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-20, -20, -20), c.m_7918_(20, 20, 20))) {
            // Positions without a grand door block entity are skipped; doors whose boss cooldown
            // is above zero stay as they are.
            if (level.m_7702_(p) instanceof GrandDoorBlockEntity door && door.bossCooldown <= 0) {
                door.togglePermanent();
            }
        }
    }

    // ───────────────────────── Guard: death ─────────────────────────

    /** Nearby living guardians play the weakness sound. */
    static void guardDied(ServerPlayer player) {
        // Only living guardians within 30 blocks of the player's box are chosen; each plays the
        // sound at volume 5 with its own voice pitch.
        for (GuardianEntity g : player.m_9236_()
                .m_6443_(GuardianEntity.class, player.m_20191_().m_82400_(30.0), LivingEntity::m_6084_)) {
            g.m_5496_(ModSounds.WEAKNESS.get(), 5.0F, g.m_6100_());
        }
    }

    // ───────────────────────── Guard: the slam ─────────────────────────

    /** One of the three special-attack sounds, picked at random. */
    static SoundEvent slamSound(ServerPlayer player) {
        // Draws 0, 1 or 2 with equal chance, one per attack sound.
        int r = player.m_217043_().m_188503_(3);
        return r == 0
                ? ModSounds.SPEC_ATTACK_1.get()
                : r == 1 ? ModSounds.SPEC_ATTACK_2.get() : ModSounds.SPEC_ATTACK_3.get();
    }

    // ───────────────────────── Manipulator: cornered ─────────────────────────

    /** A player's hit worth more than a sixth of max health sets him running for a few seconds. */
    static void hurtBy(ServerPlayer player, DamageSource source, float afterDamage) {
        // afterDamage * 60 <= maxHealth * 10 is afterDamage <= maxHealth / 6. With max health 20
        // the limit is about 3.33: a 4-point hit gives 240 > 200 and flees, a 3-point hit gives
        // 180 <= 200 and does not. Hits whose source entity is not a player never trigger it.
        if (!(source.m_7639_() instanceof Player) || afterDamage * 60 <= player.m_21233_() * 10) {
            return;
        }
        // The boost goes on before the animation starts; the callback removes it on its last tick.
        run(player, true);
        CultOfAzazelTown.look(player, 65536, true);
        // Starting a new flee while one runs simply registers the key again; run keeps the boost
        // to one copy.
        CultOfAzazelCompat.go(player, FLEE, FLEE_TICKS, age -> {
            boolean on = age < FLEE_TICKS - 1;
            if (!on) {
                run(player, false);
                CultOfAzazelTown.look(player, 65536, false);
            }
            return on;
        });
    }

    private static void run(ServerPlayer player, boolean on) {
        // Players without a movement-speed attribute instance are left alone.
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Checking for the modifier first makes repeated calls with the same flag do nothing.
        boolean has = speed.m_22111_(FLEEING) != null;
        if (on && !has) {
            // MULTIPLY_TOTAL with amount 1.0 multiplies the final speed by 2, doubling it while
            // fleeing.
            speed.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    FLEEING, "Wukong: a Manipulator flees", 1.0,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!on && has) {
            speed.m_22120_(FLEEING);
        }
    }

    // ───────────────────────── Manipulator: tick ─────────────────────────

    /** Clears the flee boost and look once no flee is running. */
    static void manipulator(ServerPlayer player) {
        // Acts as a tick-time backstop: whenever no FLEE animation is registered, both the boost
        // and the look are cleared, even if already clear.
        if (!CultOfAzazelCompat.going(player, FLEE)) {
            run(player, false);
            CultOfAzazelTown.look(player, 65536, false);
        }
    }

    // ───────────────────────── doors ─────────────────────────

    /** Opens the maze door at pos, or one near a grand door part; false if neither is there. */
    static boolean door(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air and blocks with a negative destroy speed (unbreakable ones) stop here with false.
        if (state.m_60795_() || state.m_60800_(level, pos) < 0) { // air or unbreakable
            return false;
        }
        // Returns true for a maze door even when no maze block entity is found at that position.
        if (state.m_60713_(NetherExp.MAZE_DOOR.get())) {
            if (level.m_7702_(pos) instanceof MazeDoorBlockEntity maze) {
                maze.openTemporary();
            }
            return true;
        }
        if (state.m_60713_(NetherExp.GRAND_DOOR_PART.get())) {
            // Find a maze door near the grand door part and open it.
            for (BlockPos near : BlockPos.m_121940_(pos.m_7918_(-5, -6, -5), pos.m_7918_(5, 6, 5))) {
                if (level.m_8055_(near).m_60713_(NetherExp.MAZE_DOOR.get())
                        && level.m_7702_(near) instanceof MazeDoorBlockEntity md) {
                    md.openTemporary();
                    break;
                }
            }
            // True for any grand door part, whether or not a maze door was found nearby.
            return true;
        }
        return false;
    }

    // ───────────────────────── Bell beast and golem ─────────────────────

    /** A random bell-beast sound every 52 ticks while moving or facing a foe. */
    static void beast(ServerPlayer player) {
        Kept b = kept(player);
        net.minecraft.world.phys.Vec3 now = player.m_20182_();
        // Horizontal movement since the last call, as a squared distance; more than 0.001 (about
        // 0.032 blocks) counts as walking. The first call, with no last position, never counts.
        boolean walking = b.last != null
                && (now.f_82479_ - b.last.f_82479_) * (now.f_82479_ - b.last.f_82479_)
                        + (now.f_82481_ - b.last.f_82481_) * (now.f_82481_ - b.last.f_82481_) > 1.0e-3;
        b.last = now;
        // Standing still with no foe resets the counter, so the 52-tick count restarts on the next
        // movement.
        if (!walking && MorphTools.foe(player) == null) {
            b.beast = 0;
            return;
        }
        // The 52nd counted tick plays a sound and resets, so bells ring at most once every 52
        // calls.
        if (++b.beast >= 52) {
            SoundEvent[] bells = {
                ModSounds.BELL_BEAST_1.get(), ModSounds.BELL_BEAST_3.get(), ModSounds.BELL_BEAST_4.get(),
                ModSounds.BELL_BEAST_5.get(), ModSounds.BELL_BEAST_6.get(), ModSounds.BELL_BEAST_7.get(),
                ModSounds.BELL_BEAST_8.get(), ModSounds.BELL_BEAST_9.get()
            };
            // Picks uniformly among the eight sounds in the array.
            MorphTools.sound(player, bells[player.m_217043_().m_188503_(bells.length)], 1.0F, 1.0F);
            b.beast = 0;
        }
    }

    /** Sets the sucking look, or the low-health look; plays suction sounds and particles while sucking. */
    static void golem(ServerPlayer player, boolean suck) {
        // The two looks are exclusive: low health shows only while not sucking.
        CultOfAzazelTown.look(player, 262144, suck);
        CultOfAzazelTown.look(
                player, 131072, !suck && player.m_21223_() / player.m_21233_() <= 0.5F);
        if (suck) {
            // Tied to world game time, not to when sucking began, so the first sounds may come up
            // to 19 ticks late.
            if (player.m_9236_().m_46467_() % 20 == 0) { // once a second
                MorphTools.sound(player, SoundEvents.f_11701_, 1.0F, 0.5F);
                MorphTools.sound(player, SoundEvents.f_11893_, 1.0F, 1.5F);
            }
            // Unlike the sounds, three particles are sent on every call while sucking.
            player.m_284548_()
                    .m_8767_(
                            ParticleTypes.f_123777_,
                            player.m_20185_(),
                            player.m_20186_() + 1.0,
                            player.m_20189_(),
                            3,
                            0.5,
                            0.5,
                            0.5,
                            0.05);
        }
    }

    /** The swallow sound. */
    static void gulp(ServerPlayer player) {
        MorphTools.sound(player, SoundEvents.f_12551_, 1.0F, 1.0F);
    }

    // ───────────────────────── Ghastly: the beam ─────────────────────────

    /** Uses up the held item and points a beam at the nearest nether mansion; returns the hold, 0 if nothing held. */
    static int beam(ServerPlayer player) {
        // Nothing is consumed and 0 is returned unless one hand holds that block's item.
        InteractionHand hand = holding(player, Blocks.f_50654_.m_5456_());
        if (hand == null) {
            return 0;
        }
        // The item is used up before the mansion search, so a failed search still costs it and
        // still returns BEAM_TICKS.
        take(player, player.m_21120_(hand));
        MorphTools.sound(player, SoundEvents.f_12321_, 1.0F, voicePitch(player));
        ServerLevel level = player.m_284548_();
        level.m_8767_(
                new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.5F),
                player.m_20185_(),
                player.m_20186_() + 0.5,
                player.m_20189_(),
                20,
                0.3,
                0.3,
                0.3,
                0.0);

        // If the structure id is not in this level's structure registry, no search or beam
        // happens.
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        Holder<Structure> mansion =
                reg.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("netherman", "mansion_nether")))
                        .orElse(null);
        if (mansion == null) {
            return BEAM_TICKS;
        }
        // Asks the chunk generator for the nearest instance of that one structure around the
        // player, with 100 as the search radius and without skipping known structures; null means
        // none was found.
        Pair<BlockPos, Holder<Structure>> hit = level.m_7726_()
                .m_8481_()
                .m_223037_(level, HolderSet.m_205809_(mansion), player.m_20183_(), 100, false);
        if (hit == null) {
            level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.2, 0.2, 0.2, 0.0);
            return BEAM_TICKS;
        }
        // Every other tick, a dust line toward the mansion that thins as the timer runs out.
        net.minecraft.world.phys.Vec3 target = net.minecraft.world.phys.Vec3.m_82512_((net.minecraft.core.Vec3i) hit.getFirst());
        CultOfAzazelCompat.go(player, BEAM, BEAM_TICKS, age -> {
            // fade runs from 99 down to 0 and is even on odd ages 1, 3, …, 99, giving 50 beam
            // draws.
            int fade = BEAM_TICKS - 1 - age;
            if (fade % 2 == 0) {
                net.minecraft.world.phys.Vec3 origin =
                        player.m_20182_().m_82520_(0, player.m_20206_() / 2.0, 0);
                net.minecraft.world.phys.Vec3 dir = target.m_82546_(origin).m_82541_();
                DustParticleOptions beamDust =
                        new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), Math.max(0.1F, fade / (float) BEAM_TICKS * 1.5F));
                // Twelve single particles at one-block steps, drawing a line twelve blocks long.
                for (int d = 1; d <= 12; d++) {
                    net.minecraft.world.phys.Vec3 at = origin.m_82549_(dir.m_82490_(d));
                    player.m_284548_().m_8767_(beamDust, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
                }
            }
            return true; // the timer ends it
        });
        return BEAM_TICKS;
    }

    // ───────────────────────── Doctor: the potion ─────────────────────────

    /** Uses up a held bottle and drops a potion of a random effect; 1 if a bottle was used. */
    static int potion(ServerPlayer player) {
        // Not while a sick believer is near.
        if (!player.m_9236_()
                .m_6443_(BelieverEntity.class, player.m_20191_().m_82400_(10.0), BelieverEntity::isSick)
                .isEmpty()) {
            return 0;
        }
        InteractionHand hand = holding(player, Items.f_42436_);
        if (hand == null) {
            return 0;
        }
        take(player, player.m_21120_(hand));
        MorphTools.sound(player, SoundEvents.f_12508_, 1.0F, player.m_6100_());

        // With the flag off every registered effect is a candidate; with it on only effects whose
        // id namespace is in the configured list. An empty result still consumes the bottle and
        // returns 1 without dropping anything.
        boolean vanillaOnly = AzazelConfig.DOCTOR_VANILLA_POTIONS_ONLY.get();
        List<? extends String> namespaces = AzazelConfig.DOCTOR_ALLOWED_MOD_NAMESPACES.get();
        List<MobEffect> pool = ForgeRegistries.MOB_EFFECTS.getValues().stream()
                .filter(effect -> {
                    if (!vanillaOnly) {
                        return true;
                    }
                    ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
                    return id != null && namespaces.contains(id.m_135827_());
                })
                .toList();
        if (!pool.isEmpty()) {
            MobEffect effect = pool.get(player.m_217043_().m_188503_(pool.size()));
            int duration = 200 + player.m_217043_().m_188503_(1600);
            int amplifier = player.m_217043_().m_188503_(4);
            ItemStack vial = new ItemStack(Items.f_42589_);
            // The new stack carries the single custom effect and is tossed toward the player's
            // look.
            PotionUtils.m_43552_(vial, List.of(new net.minecraft.world.effect.MobEffectInstance(effect, duration, amplifier)));
            give(player, vial);
        }
        return 1;
    }

    // ───────────────────────── Trader: the barter ─────────────────────────

    /** Takes a held gold, diamond or netherite payment and drops that table's loot halfway; returns the hold. */
    static int trade(ServerPlayer player) {
        ResourceLocation table = null;
        InteractionHand hand = null;
        // Hands are tried in enum order, main hand first, and the first hand holding any accepted
        // payment wins.
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = player.m_21120_(h);
            // Each payment item picks its own loot table; anything else leaves t null.
            ResourceLocation t = s.m_150930_(Items.f_42417_) ? GOLD_TRADE
                    : s.m_150930_(Items.f_42415_) ? DIAMOND_TRADE
                    : s.m_150930_(Items.f_42418_) ? NETHERITE_TRADE : null;
            if (t != null) {
                table = t;
                hand = h;
                break;
            }
        }
        if (table == null) {
            return 0;
        }
        take(player, player.m_21120_(hand));
        MorphTools.sound(player, SoundEvents.f_12538_, 1.0F, player.m_6100_());

        // Copied into a final local so the callback can capture it.
        final ResourceLocation loot = table;
        // The player is rooted for the whole trade and released in the callback's last tick.
        CultOfAzazelCompat.root(player, TRADE, true);
        CultOfAzazelTown.look(player, 524288, true);
        CultOfAzazelCompat.go(player, TRADE, TRADE_HALF * 2, age -> {
            // Age 79 is the 80th tick, the end of the first half; the loot rolls exactly once.
            if (age == TRADE_HALF - 1) { // halfway: roll the loot
                ServerLevel level = player.m_284548_();
                // The table is fetched from the server's loot data at roll time, with the player
                // as the context entity and the player's position as origin.
                LootTable table2 = level.m_7654_().m_278653_().m_278676_(loot);
                LootParams params = new LootParams.Builder(level)
                        .m_287286_(LootContextParams.f_81455_, player)
                        .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                        .m_287235_(LootContextParamSets.f_81416_);
                // Each generated stack is tossed separately from the player's position.
                for (ItemStack drop : table2.m_287195_(params)) {
                    give(player, drop);
                }
                MorphTools.sound(player, SoundEvents.f_12019_, 1.0F, 1.0F);
                level.m_8767_(
                        ParticleTypes.f_123755_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0,
                        player.m_20189_(),
                        10,
                        0.3,
                        0.3,
                        0.3,
                        0.0);
                // Swaps the first-half look for the second-half look at the moment the loot drops.
                CultOfAzazelTown.look(player, 524288, false);
                CultOfAzazelTown.look(player, 1048576, true);
            }
            // Ends at age 159, the last of 160 ticks, clearing the second look and the root.
            boolean on = age < TRADE_HALF * 2 - 1;
            if (!on) {
                CultOfAzazelTown.look(player, 1048576, false);
                CultOfAzazelCompat.root(player, TRADE, false);
            }
            return on;
        });
        return TRADE_HALF * 2;
    }

    /** Clears the trade looks once no trade is running. */
    static void trader(ServerPlayer player) {
        // Clears both trade looks whenever no TRADE animation runs; the root is only released by
        // the trade's own callback.
        if (!CultOfAzazelCompat.going(player, TRADE)) {
            CultOfAzazelTown.look(player, 524288, false);
            CultOfAzazelTown.look(player, 1048576, false);
        }
    }

    // ───────────────────────── Blacksmith ─────────────────────────
    // A tiered tool in the main hand breaks down into its material: three for pickaxes and axes,
    // two for swords and hoes, one for shovels. Repair works on any damageable non-armour item.

    /** Takes the off-hand payment and breaks down the main-hand tool; 1 on success. */
    static int disassemble(ServerPlayer player) {
        ItemStack off = player.m_21206_();
        ItemStack weapon = player.m_21205_();
        // The breakdown is worked out before any check so an unsupported tool refuses before
        // payment is taken.
        ItemStack parts = disassembled(weapon);
        if (!off.m_150930_(Items.f_151053_) || parts.m_41619_()) {
            return 0;
        }
        // Payment and one item of the weapon are taken, then the parts are tossed; with the
        // instant-build flag set neither stack shrinks.
        take(player, off);
        MorphTools.sound(player, SoundEvents.f_12509_, 1.0F, player.m_6100_());
        take(player, weapon);
        give(player, parts);
        ServerLevel level = player.m_284548_();
        // Played at the block position with no excluded player, so the acting player hears it too.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12031_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.NEUTRAL, 0.5F, 1.0F);
        flames(player);
        return 1;
    }

    private static ItemStack disassembled(ItemStack weapon) {
        // Non-tiered items yield the empty stack, which the caller treats as refusal.
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.TieredItem tiered)) {
            return ItemStack.f_41583_;
        }
        net.minecraft.world.item.Tier tier = tiered.m_43314_();
        if (tier == net.minecraft.world.item.Tiers.WOOD || tier == net.minecraft.world.item.Tiers.STONE) {
            return ItemStack.f_41583_; // wood and stone give nothing
        }
        // Gold, diamond and netherite tiers give the same items used as trade payments; every
        // other tier gives the fallback item.
        Item metal = tier == net.minecraft.world.item.Tiers.GOLD ? Items.f_42417_
                : tier == net.minecraft.world.item.Tiers.DIAMOND ? Items.f_42415_
                : tier == net.minecraft.world.item.Tiers.NETHERITE ? Items.f_42418_ : Items.f_42416_;
        Item item = weapon.m_41720_();
        int count;
        // Example: a diamond pickaxe becomes a stack of three of the diamond-tier item.
        if (item instanceof net.minecraft.world.item.PickaxeItem || item instanceof net.minecraft.world.item.AxeItem) {
            count = 3;
        } else if (item instanceof net.minecraft.world.item.SwordItem || item instanceof net.minecraft.world.item.HoeItem) {
            count = 2;
        } else if (item instanceof net.minecraft.world.item.ShovelItem) {
            count = 1;
        } else {
            return ItemStack.f_41583_; // other tiered items give nothing
        }
        return new ItemStack(metal, count);
    }

    /** Takes the off-hand payment and hands back the main-hand item fully repaired; 1 on success. */
    static int repair(ServerPlayer player) {
        ItemStack off = player.m_21206_();
        ItemStack tool = player.m_21205_();
        // Needs the payment in the off hand and a damageable, non-armour item in the main hand;
        // otherwise 0 and nothing taken.
        if (!off.m_150930_(Items.f_42419_) || !tool.m_41763_() || tool.m_41720_() instanceof ArmorItem) {
            return 0;
        }
        take(player, off);
        MorphTools.sound(player, SoundEvents.f_12509_, 1.0F, player.m_6100_());
        // The repaired item is a one-item copy with zero damage, so other stack data is carried
        // over.
        ItemStack warded = tool.m_41777_();
        warded.m_41764_(1);
        warded.m_41721_(0); // no damage left
        // The original is shrunk by one and the copy is tossed out rather than put back in the
        // hand; with the instant-build flag set the original stays as well.
        take(player, tool);
        give(player, warded);
        player.m_284548_()
                .m_5594_(null, player.m_20183_(), SoundEvents.f_12575_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        flames(player);
        return 1;
    }

    private static void flames(ServerPlayer player) {
        // Fifteen particles around the upper body, shared by disassemble and repair.
        player.m_284548_()
                .m_8767_(
                        ParticleTypes.f_123744_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0,
                        player.m_20189_(),
                        15,
                        0.3,
                        0.3,
                        0.3,
                        0.05);
    }

    // ───────────────────────── Believer ─────────────────────────

    /** Protects nearby Believer-form players for 150 ticks. */
    static void protect(ServerPlayer chariot) {
        // Other players within 40 blocks whose morph form is the believer; the caller itself is
        // excluded.
        for (ServerPlayer other : chariot.m_9236_()
                .m_6443_(ServerPlayer.class, chariot.m_20191_().m_82400_(40.0),
                        p -> p != chariot && Morph.formOf(p) == NetherExp.BELIEVER.get())) {
            // Sets the counter to 150 instead of adding, so repeated calls refresh protection
            // rather than stacking it.
            kept(other).safe = 150;
            CultOfAzazelTown.look(other, 2097152, true);
        }
    }

    /** Counts the protection down and clears its look once it is over. */
    static void believer(ServerPlayer player) {
        Kept b = kept(player);
        // Counts down once per call; the call that brings it to 0 clears the look, and every later
        // call with nothing left clears it again.
        if (b.safe > 0 && --b.safe <= 0) {
            CultOfAzazelTown.look(player, 2097152, false);
        } else if (b.safe <= 0) {
            CultOfAzazelTown.look(player, 2097152, false);
        }
    }

    static boolean protectedNow(ServerPlayer player) {
        // Uses get rather than kept, so asking never creates an entry.
        Kept b = KEPT.get(player);
        return b != null && b.safe > 0;
    }

    /** The killer gets a long effect, and a statue takes the villager's place. */
    static void believerVillagerDied(ServerPlayer villager, @Nullable Player killer) {
        ServerLevel level = villager.m_284548_();
        if (killer != null) {
            // 36,000 ticks is 30 minutes at amplifier 0; no killer means no effect.
            killer.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 36000, 0));
        }
        level.m_8767_(
                ParticleTypes.f_123755_,
                villager.m_20185_(),
                villager.m_20186_() + 1.0,
                villager.m_20189_(),
                30,
                0.3,
                0.5,
                0.3,
                0.05);
        // The created entity may be null, in which case no statue is spawned.
        StatueBossunitEntity statue = (StatueBossunitEntity) NetherExp.STATUE_BOSSUNIT.get().m_20615_(level);
        if (statue != null) {
            // The statue takes the villager's position and both rotation angles.
            statue.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(),
                    villager.m_146909_());
            level.m_7967_(statue);
        }
    }

    /** A wing sound about once a second. */
    static void wings(ServerPlayer player) {
        // ticks rises on every call; every 20th call plays one of three wing sounds chosen with
        // equal chance.
        if (++kept(player).ticks % 20 != 0) {
            return;
        }
        int r = player.m_217043_().m_188503_(3);
        MorphTools.sound(
                player,
                r == 0 ? ModSounds.WING_1.get() : r == 1 ? ModSounds.WING_2.get() : ModSounds.WING_3.get(),
                1.0F,
                player.m_6100_());
    }

    // ───────────────────────── Manipulation immunity ─────────────────────
    // The Azazel form cannot receive the manipulation effect.
    static void onEffect(MobEffectEvent.Applicable event) {
        // Only server-side players are checked; other entities keep their effects.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Denied only when the effect type is the manipulation effect and the player's current
        // form is Azazel.
        if (event.getEffectInstance().m_19544_() == NetherExp.MANIPULATION_EFFECT.get()
                && Morph.formOf(player) == NetherExp.AZAZEL.get()) {
            event.setResult(Event.Result.DENY);
        }
    }

    // ───────────────────────── Footsteps ─────────────────────────

    /** A heavy stomp every 12 ticks while charging. */
    static void chargeStep(ServerPlayer player) {
        // Shares ticks with wings, so calling both for one player changes how often each fires.
        if (++kept(player).ticks % 12 != 0) {
            return;
        }
        // Volume 4 with pitch 1.2 up to but not including 1.4, higher than walkStep's.
        MorphTools.sound(player, ModSounds.GUARDIAN_WALK.get(), 4.0F, 1.2F + player.m_217043_().m_188501_() * 0.2F);
    }

    /** A lower-pitched step while walking on the ground and not busy. */
    static void walkStep(ServerPlayer player, boolean busy) {
        Kept b = kept(player);
        net.minecraft.world.phys.Vec3 now = player.m_20182_();
        // Same horizontal movement test as beast, sharing the stored last position.
        boolean walking = b.last != null
                && (now.f_82479_ - b.last.f_82479_) * (now.f_82479_ - b.last.f_82479_)
                        + (now.f_82481_ - b.last.f_82481_) * (now.f_82481_ - b.last.f_82481_) > 1.0e-3;
        b.last = now;
        // Busy, standing or airborne calls neither count nor reset the step counter.
        if (busy || !walking || !player.m_20096_()) {
            return;
        }
        // Uses the beast counter, so the count carries over between this and beast for the same
        // player.
        if (++b.beast % 35 != 0) {
            return; // one step per 35 ticks of walking
        }
        // Pitch from 0.6 up to but not including 1.0, lower than the charging stomp.
        MorphTools.sound(player, ModSounds.GUARDIAN_WALK.get(), 4.0F, 0.6F + player.m_217043_().m_188501_() * 0.4F);
    }

    private CultOfAzazelMore() {}
}
