/*
 * Runs the Cult of Azazel foe powers for a morphed player. `use` routes a power id to its handler
 * and returns that handler's use time, where 0 means nothing happened. `hurt`, `tick`, `died`,
 * `strike` and `suck` are separate entry points. Timed effects run as channels through
 * `CultOfAzazelCompat.go`, whose per-age callback returns true to keep going and false to stop.
 * State shared across calls includes the `GUARDED` persistent flag (set by `hurt`, cleared by
 * `died`), bits 0, 13 and 14 of the player's look mask, and the `SUCKING` map, which `reset`
 * clears.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.PiglinPrisonerEntity;
import com.benji.netherman.entity.VillagerPrisonerEntity;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Cult of Azazel foe powers: wither skeleton summons, prisoner conversion,
 * manipulation, the guard slam and combo, wall smashing, the random curse, the
 * guardian defense and the hungry ooze.
 */
final class CultOfAzazelFoes {
    /**
     * Power ids accepted by `use`; any other string yields a use time of 0.
     */
    static final String SUMMON = "azazel_summon_wither";
    static final String CONVERT = "azazel_convert";
    static final String MANIPULATE = "azazel_manipulate";
    static final String SLAM = "azazel_guard_slam";
    static final String SMASH = "azazel_smash";
    static final String CURSE = "azazel_beller_curse";

    /**
     * Channel keys used only inside this class, so the combo and the guard cast pose can be
     * queried with `going` without clashing with power channels.
     */
    private static final String COMBO = "azazel_guard_combo";
    private static final String GUARD_CAST = "azazel_guard_cast";
    /**
     * Length of the guard cast channel; its callback clears the cast pose at age 34.
     */
    private static final int CAST_TICKS = 35;

    /**
     * With `COMPANION_OF`, this sets the guardian threshold: `after * 60 > max * 10` rejects, so
     * the guardian fires at one sixth of max or less. For example, with max 30, `after` 5 gives
     * 300 > 300, which is false, so it fires; `after` 6 gives 360 > 300, so it does not.
     */
    private static final float COMPANION_HEALTH = 10f;
    /**
     * Also the scale for `phases`, where full health maps to 60.
     */
    private static final float COMPANION_OF = 60f;
    /**
     * Persistent-data key meaning the guardian defense is spent for this life.
     */
    private static final String GUARDED = "wukong.azazel.guarded";
    /**
     * `curse` picks from these uniformly, one draw per foe.
     */
    private static final MobEffect[] DEBUFFS = {MobEffects.f_19597_, MobEffects.f_19614_, MobEffects.f_19590_,
        MobEffects.f_19615_, MobEffects.f_216964_};
    /**
     * Weak keys let a departed player's entry be dropped without an explicit `reset`.
     */
    private static final Map<ServerPlayer, Boolean> SUCKING = new WeakHashMap<>();

    static int use(String power, ServerPlayer player, LivingEntity creature) {
        int useTime = switch (power) {
            case SUMMON -> summon(player);
            case CONVERT -> convert(player);
            case MANIPULATE -> manipulate(player);
            case SLAM -> slam(player);
            case SMASH -> smash(player);
            case CURSE -> curse(player);
            default -> 0;
        };
        return useTime;
    }

    static void reset(ServerPlayer player) {
        SUCKING.remove(player);
    }

    /** Summons one or two netherite-clad wither skeletons around the player as companions. */
    private static int summon(ServerPlayer player) {
        // The spawn count is 1 or 2, since `m_188503_(2)` draws 0 or 1.
        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        int count = 1 + player.m_217043_().m_188503_(2);
        for (int i = 0; i < count; ++i) {
            // Each skeleton lands at a random x/z offset from -3 to 3 on the player's own y, so it
            // can end up inside blocks or in the air.
            BlockPos spot = center.m_7918_(player.m_217043_().m_188503_(7) - 3, 0, player.m_217043_().m_188503_(7) - 3);
            WitherSkeleton skeleton = EntityType.f_20497_.m_20615_(level);
            // A null creation just skips that skeleton; the sound and the 160 use time still
            // follow.
            if (skeleton == null) {
                continue;
            }
            skeleton.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                0.0F, 0.0F);
            skeleton.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42393_));
            skeleton.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
            skeleton.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
            skeleton.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
            skeleton.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
            // Applies the same zero value to each of the five equipped slots.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                skeleton.m_21409_(slot, 0.0F);
            }
            level.m_7967_(skeleton);
            MorphTools.enlist(player, skeleton);
        }
        cast(player);
        return 160;
    }

    private static final int CONVERT_TICKS = 35;

    /**
     * Captures a nearby villager or piglin into the matching Netherman prisoner
     * type, or kills a ghastly, after a short channel.
     */
    private static int convert(ServerPlayer player) {
        // Without a target the power does nothing and reports 0.
        LivingEntity victim = victim(player);
        if (victim == null) {
            return 0;
        }
        cast(player);
        // `victim` is fixed when the channel starts. The channel ends early once
        // `victim.m_6084_()` fails; otherwise it runs until age 33, when the capture happens and
        // the channel ends.
        CultOfAzazelCompat.go(player, CONVERT, CONVERT_TICKS, age -> {
            if (!victim.m_6084_()) {
                return false;
            }
            if (age == CONVERT_TICKS - 2) {
                enslave(player, victim);
                return false;
            }
            return true;
        });
        return CONVERT_TICKS;
    }

    /** The first hittable villager, piglin or ghastly within reach, checked in that order, or null. */
    @Nullable
    private static LivingEntity victim(ServerPlayer player) {
        // Searches the player's bounding box grown by 10 blocks, not a sphere.
        AABB box = player.m_20191_().m_82400_(10.0);
        // This order sets priority: any hittable villager wins over every piglin, and piglins win
        // over ghastlies.
        for (Class<? extends LivingEntity> kind : List.of(Villager.class, Piglin.class, GhastlyEntity.class)) {
            List<? extends LivingEntity> found = player.m_9236_().m_6443_(kind, box,
                e -> MorphTools.canHit(player, e));
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /** Replaces the victim with a prisoner owned by the player, or kills a ghastly. */
    private static void enslave(ServerPlayer player, LivingEntity victim) {
        ServerLevel level = player.m_284548_();
        if (victim instanceof Villager) {
            // The prisoner takes the victim's position and yaw, and `setMasterId` is given the
            // player's `m_19879_` value.
            VillagerPrisonerEntity prisoner = NetherExp.VILLAGER_PRISONER.get()
                .m_20615_(level);
            if (prisoner != null) {
                prisoner.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), 0.0F);
                prisoner.setMasterId(player.m_19879_());
                level.m_7967_(prisoner);
            }
            // The sound plays even when the prisoner could not be created, though the villager is
            // still removed below.
            MorphTools.sound(player, SoundEvents.f_12616_, 1.0F, 1.0F);
        } else if (victim instanceof Piglin) {
            PiglinPrisonerEntity prisoner = NetherExp.PIGLIN_PRISONER.get()
                .m_20615_(level);
            if (prisoner != null) {
                prisoner.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), 0.0F);
                prisoner.setMasterId(player.m_19879_());
                level.m_7967_(prisoner);
            }
            MorphTools.sound(player, SoundEvents.f_12306_, 1.0F, 0.8F);
        } else if (victim instanceof GhastlyEntity ghastly) {
            ghastly.m_21153_(0.0F);
            ghastly.m_6667_(player.m_269291_().m_269425_());
            MorphTools.sound(player, SoundEvents.f_12563_, 0.5F, 1.5F);
            level.m_8767_(ParticleTypes.f_123746_, victim.m_20185_(), victim.m_20186_() + 0.5, victim.m_20189_(),
                12, 0.3, 0.3, 0.3, 0.05);
        }
        // Every victim kind gets this dust burst on top of any kind-specific effect.
        level.m_8767_(DustParticleOptions.f_123656_, victim.m_20185_(),
            victim.m_20186_() + 1.0, victim.m_20189_(), 10, 0.2, 0.5, 0.2, 0.05);
        // a ghastly was already killed above, so it is not discarded
        if (!(victim instanceof GhastlyEntity)) {
            victim.m_146870_();
        }
    }

    private static final int MANIPULATE_TICKS = 1200;

    /** A hittable player foe within 15 blocks gets the manipulation effect for 10 seconds. */
    private static int manipulate(ServerPlayer player) {
        LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
        // 225 is 15 squared; `m_20280_` is compared against squared reach here and elsewhere in
        // this class.
        if (!(target instanceof Player) || player.m_20280_(target) > 225.0 || !MorphTools.canHit(player, target)) {
            return 0;
        }
        cast(player);
        // 200 ticks is the 10 seconds named above, at 20 ticks a second.
        target.m_7292_(new MobEffectInstance(NetherExp.MANIPULATION_EFFECT.get(), 200, 0));
        // The use time, 1200, is much longer than the effect it grants.
        return MANIPULATE_TICKS;
    }

    /**
     * Foe auto-defense on damage: once health would drop to a sixth of max or
     * less, a Netherman {@link GuardianEntity} is summoned behind the player to
     * fight the current foe. This happens only once until the player dies.
     */
    static void hurt(ServerPlayer player, float amount) {
        // Health is projected from the incoming amount, before the damage lands.
        float after = player.m_21223_() - amount;
        // Phases update before any early return, so they still advance after the guardian is spent
        // or on a lethal hit.
        phases(player, after);
        // A lethal hit (`after <= 0`) never summons the guardian.
        if (after <= 0 || after * COMPANION_OF > player.m_21233_() * COMPANION_HEALTH
                || player.getPersistentData().m_128471_(GUARDED)) {
            return;
        }
        // The flag is set before creation, so the defense is spent even if the guardian comes back
        // null.
        player.getPersistentData().m_128379_(GUARDED, true);
        ServerLevel level = player.m_284548_();
        // The guardian goes two blocks from the player's block along the opposite of the facing
        // direction.
        BlockPos at = player.m_20183_().m_5484_(player.m_6350_().m_122424_(), 2);
        GuardianEntity guardian = NetherExp.GUARDIAN.get()
            .m_20615_(level);
        if (guardian != null) {
            guardian.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                player.m_146908_(), 0.0F);
            LivingEntity foe = MorphTools.foe(player);
            if (foe != null && foe.m_6084_() && MorphTools.canHit(player, foe)) {
                guardian.m_6710_(foe);
            }
            // `startSpawning` is called before the guardian is added to the level.
            guardian.startSpawning();
            level.m_7967_(guardian);
            MorphTools.enlist(player, guardian);
        }
        cast(player);
        // Bit 0 of the look mask is the cast pose; the 35-tick channel turns it off at age 34, and
        // `tick` clears it if the channel ends some other way.
        CultOfAzazelTown.look(player, 1, true);
        CultOfAzazelCompat.go(player, GUARD_CAST, CAST_TICKS,
            age -> {
                if (age == CAST_TICKS - 1) {
                    CultOfAzazelTown.look(player, 1, false);
                }
                return true;
            });
    }

    /** Plays one of the two summon sounds at a slightly random pitch. */
    private static void cast(ServerPlayer player) {
        // Both draws come from the same source, so their difference centers the pitch on 1.0 with
        // a small spread either side.
        float pitch = 1.0F + (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F;
        // A coin flip picks between the two summon sounds.
        MorphTools.sound(player, player.m_217043_().m_188499_() ? (SoundEvent) ModSounds.SUMMON1.get() : (SoundEvent) ModSounds.SUMMON2.get(), 1.5F, pitch);
    }

    // ------------------------------------------------------------------ phases

    /** Phases on remaining health scaled to 60: the first at 40 and the second at 20. */
    private static void phases(ServerPlayer player, float after) {
        // For example, max 30 with 18 left scales to 36, which falls in the first phase.
        float health = after * COMPANION_OF / player.m_21233_();
        int look = MorphTools.look(player);
        // Bits 13 and 14 of the look mask record the two phases, so each one fires at most once
        // until cleared elsewhere.
        boolean first = (look & (1 << 13)) != 0;
        boolean second = (look & (1 << 14)) != 0;
        // The first phase needs scaled health in (20, 40]; the second needs (0, 20] and the first
        // bit already set.
        if (health <= 40f && health > 20f && !first) {
            CultOfAzazelTown.look(player, 1 << 13, true);
            MorphTools.sound(player, SoundEvents.f_12600_, 1.5F, 0.7F);
        } else if (health <= 20f && health > 0 && first && !second) {
            CultOfAzazelTown.look(player, 1 << 14, true);
            MorphTools.sound(player, SoundEvents.f_12600_, 1.5F, 0.7F);
        }

    }

    /** The cast pose holds while the guard cast channels. */
    static void tick(ServerPlayer player) {
        // This runs per tick as a fallback that drops the cast pose whenever the guard cast
        // channel is not running.
        if ((MorphTools.look(player) & 1) != 0 && !CultOfAzazelCompat.going(player, GUARD_CAST)) {
            CultOfAzazelTown.look(player, 1, false);
        }
    }

    static void died(ServerPlayer player) {
        // Clearing the flag lets the guardian defense fire again in the next life.
        player.getPersistentData().m_128473_(GUARDED);
    }

    /** Ground slam: after a windup, hurts and launches every foe within reach. */
    private static int slam(ServerPlayer player) {
        // The channel lasts up to 40 ticks. The hit lands only at age 9, and returning false at
        // age 39 ends it.
        CultOfAzazelCompat.go(player, SLAM, 40, age -> {
                if (age == 9) {
                    // When buffed, reach doubles to 20 and damage rises from 10 to 15.
                    boolean buffed = CultOfAzazelTown.buffed(player);
                    double reach = buffed ? 20.0 : 10.0;
                    MorphTools.sound(player, CultOfAzazelMore.slamSound(player), 1.5F, 1.0F);
                    for (LivingEntity foe : CultOfAzazelCompat.foesIn(player, reach)) {
                        // `foesIn` is filtered again by squared distance, so only foes inside the
                        // sphere of `reach` are hit.
                        if (foe.m_20280_(player) <= reach * reach) {
                            MorphTools.hurt(player, foe, buffed ? 15.0F : 10.0F);
                            foe.m_20256_(foe.m_20184_().m_82520_(0.0, 0.9, 0.0));
                            foe.f_19864_ = true;
                        }
                    }
                }
                return age < 39;
            }
        );
        // The 160 use time is returned at once, whether or not the slam later hits anyone.
        return 160;
    }

    /** Smashes the 3x3 wall in front: opens doors there, or breaks the breakable blocks if griefing is allowed. */
    private static int smash(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Direction facing = player.m_6350_();
        // The wall is centered one block ahead of the player and one block up.
        BlockPos center = player.m_20183_().m_121945_(facing).m_7494_();
        List<BlockPos> walls = new ArrayList<>();
        boolean opened = false;
        // Only two of the three loop variables feed an offset, so each of the 9 wall positions
        // comes up three times.
        for (int x = -1; x <= 1; ++x) {
            for (int y = -1; y <= 1; ++y) {
                for (int z = -1; z <= 1; ++z) {
                    // Facing along Z spans the wall on x and y; any other axis spans it on y and
                    // z.
                    BlockPos at = facing.m_122434_() == Direction.Axis.Z
                        ? center.m_7918_(x, y, 0) : center.m_7918_(0, y, z);
                    if (CultOfAzazelMore.door(level, at)) {
                        opened = true;
                    } else if (!walls.contains(at) && MorphTools.breakable(level, player, at)) {
                        walls.add(at);
                    }
                }
            }
        }
        // Breakable blocks are broken only when griefing is allowed; otherwise this returns 0
        // unless a door opened.
        boolean broke = !walls.isEmpty() && MorphTools.griefing(player);
        if (broke) {
            for (BlockPos at : walls) {
                level.m_46961_(at, true);
            }
            MorphTools.sound(player, SoundEvents.f_12601_, 2.0F, 0.5F);
        }
        // 0 when nothing was opened or broken
        return !broke && !opened ? 0 : 20;
    }

    /** A random debuff on every foe within 20 blocks. */
    private static int curse(ServerPlayer player) {
        List<LivingEntity> foes = CultOfAzazelCompat.foesIn(player, 20.0);
        if (foes.isEmpty()) {
            return 0;
        }
        MorphTools.sound(player, (SoundEvent) ModSounds.SPINNING_WHEEL.get(), 1.0F, 1.0F);
        for (LivingEntity foe : foes) {
            // Each foe gets its own independent draw of effect and level.
            MobEffect effect = DEBUFFS[player.m_217043_().m_188503_(DEBUFFS.length)];
            // The effect lasts 400 ticks at amplifier 0, 1 or 2.
            foe.m_7292_(new MobEffectInstance(effect, 400, player.m_217043_().m_188503_(3)));
        }
        return 200;
    }

    /**
     * Starts a punch combo of three to five rounds, three punches each, on a
     * target within 4 blocks. Returns false only when the target is out of reach.
     */
    static boolean strike(ServerPlayer player, LivingEntity target) {
        // An unhittable target returns true, since only an out-of-reach target counts as a
        // failure.
        if (!MorphTools.canHit(player, target)) {
            return true;
        }
        // 16 is 4 squared.
        if (player.m_20280_(target) > 16.0) {
            return false;
        }
        // While a combo is running, further strikes neither restart it nor change its target.
        if (!CultOfAzazelCompat.going(player, COMBO)) {
            // `round[0]` counts down the 11 ticks of a round, and `round[1]` holds the rounds
            // left, 3 to 5. Five rounds take 55 ticks, within the 80-tick channel.
            int[] round = {11, 3 + player.m_217043_().m_188503_(3)};
            CultOfAzazelCompat.go(player, COMBO, 80,
                age -> {
                    // `&&` binds first, so the decrement happens only when the counter is above 0.
                    // Punches land at counts 10, 6 and 2, which are the 1st, 5th and 9th ticks of
                    // each round.
                    if (round[0] > 0 && --round[0] == 10 || round[0] == 6 || round[0] == 2) {
                        punch(player, target);
                    }
                    // At count 0 a round is used up; the last one ends the channel, and any other
                    // resets the counter to 11.
                    if (round[0] == 0 && --round[1] <= 0) {
                        return false;
                    }
                    if (round[0] == 0) {
                        round[0] = 11;
                    }
                    return true;
                }
            );
        }
        return true;
    }

    private static void punch(ServerPlayer player, LivingEntity target) {
        // Each punch rechecks the target, with reach 8 (64 squared) when buffed and 4 otherwise,
        // and damage 8 or 3.
        boolean buffed = CultOfAzazelTown.buffed(player);
        if (target.m_6084_() && player.m_20280_(target) <= (buffed ? 64.0 : 16.0)
            && MorphTools.canHit(player, target)) {
            // `f_19802_` is zeroed before each punch so that hits only a few ticks apart all
            // apply.
            target.f_19802_ = 0;
            MorphTools.hurt(player, target, buffed ? 8.0F : 3.0F);
        }
    }

    /**
     * The hungry ooze: at a quarter of max health or less it starts sucking and
     * keeps on until health is full or there is nothing left to pull.
     */
    static void suck(ServerPlayer player) {
        float max = player.m_21233_();
        float health = player.m_21223_();
        // The state persists between calls: once sucking starts it is not rechecked against the
        // quarter mark.
        boolean sucking = SUCKING.getOrDefault(player, false);
        // Full health always turns sucking off, and this check runs before the start check.
        if (health >= max) {
            sucking = false;
        }
        // For example, with max 20, sucking starts at 5 or less and then continues above 5 until
        // health reaches 20.
        if (health / max <= 0.25F && !sucking && health > 0.0F) {
            sucking = true;
        }
        // The state is passed on every call, including when it is false.
        CultOfAzazelMore.golem(player, sucking);
        // Sucking also stops once `pull` finds nothing to draw in or health is full.
        if (sucking && !pull(player)) {
            sucking = false;
        }
        SUCKING.put(player, sucking);
    }

    /** Pulls loose items and hittable players in; eats one close item, or else bites close players once a second. */
    private static boolean pull(ServerPlayer player) {
        // At full health nothing is pulled.
        if (player.m_21223_() >= player.m_21233_()) {
            return false;
        }
        // Items are not filtered, but players must be hittable and not the user.
        AABB box = player.m_20191_().m_82400_(10.0);
        List<ItemEntity> items = player.m_9236_().m_45976_(ItemEntity.class, box);
        List<Player> players = player.m_9236_().m_6443_(Player.class, box,
            other -> other != player && MorphTools.canHit(player, other));
        if (items.isEmpty() && players.isEmpty()) {
            return false;
        }
        // at most one item is eaten per tick
        boolean ate = false;
        // Items are pulled in list order until one is eaten. The loop then breaks, so items after
        // it are not pulled this tick.
        for (ItemEntity item : items) {
            towards(player, item);
            // A squared distance under 2.5 is about 1.58 blocks; eating discards the item and
            // heals 4.
            if (player.m_20280_(item) < 2.5) {
                item.m_146870_();
                player.m_5634_(4.0F);
                CultOfAzazelMore.gulp(player);
                ate = true;
                break;
            }
        }
        // Players are pulled only on ticks when no item was eaten.
        if (!ate && !players.isEmpty()) {
            for (Player other : players) {
                towards(player, other);
                // The game-time check limits bites to once every 20 ticks. Every close player is
                // bitten at that tick, and each bite heals 6.
                if (player.m_20280_(other) < 3.5 && player.m_9236_().m_46467_() % 20L == 0L) {
                    MorphTools.hurt(player, other, 2.0F);
                    player.m_5634_(6.0F);
                    CultOfAzazelMore.gulp(player);
                }
            }
        }
        // True keeps `suck` going; false, once health is full, stops it.
        return player.m_21223_() < player.m_21233_();
    }

    private static void towards(ServerPlayer player, Entity entity) {
        // The pull is a horizontal nudge of 0.15 toward the player, added to current motion. The
        // vertical part is dropped, so pulled entities keep their own y velocity.
        Vec3 pull = player.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.15);
        entity.m_20256_(entity.m_20184_().m_82520_(pull.f_82479_, 0.0, pull.f_82481_));
        entity.f_19864_ = true;
    }

    /**
     * Only static members are used; no instance is made.
     */
    private CultOfAzazelFoes() {
    }
}
