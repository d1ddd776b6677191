/*
 * Applies relic perks through two paths: static hooks that other combat code calls (spell cast,
 * deflect, dodge, staff landing, bind, powerful move) and Forge event handlers that adjust falls,
 * item use, block breaks, attacks, damage, criticals and totems. Each branch first asks RelicData
 * whether the player holds a relic or one of its numbered perks. Short-lived combat state lives in
 * an in-memory per-player State. castSpell and onTotem open windows that onHurt and onDamage later
 * read, and onFinishUsing primes a flag that onCritical consumes. Cooldown deadlines are kept
 * instead in the player's persisted NBT compound.
 */
package com.elneren.wukong.relic;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.armor.PerfectDodge;
import com.elneren.wukong.armor.RockSolidDeflect;
import com.elneren.wukong.armor.groups.GroupA10;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.gourd.GourdItem;
import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.HoneyBottleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Relic perks hooked into the combat and world events, each gated by whether the
 * player has the relic or the relevant perk active.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class RelicEffects {

    // ---- tuning (ticks) ----
    private static final int COMBO_GAP = 40;       // two seconds between hits
    /**
     * A hit counts toward the combo only if it lands at most COMBO_GAP ticks after the previous
     * counted hit; the COMBO_HITS-th such hit is amplified and the count restarts.
     */
    private static final int COMBO_HITS = 4;

    /**
     * After castSpell, Hubris Nose perk 0 adds 20% to the player's damage for this many ticks.
     */
    private static final int AROMA_TICKS = 100;
    private static final int WIND_TICKS = 100;
    /**
     * Length of the undying window that onTotem opens: 200 ticks, which is ten seconds at 20 ticks
     * per second.
     */
    private static final int UNDYING_TICKS = 200;
    /**
     * Attacks are cancelled while the pillar vault age is 0 through 14.
     */
    private static final int VAULT_GUARD_TICKS = 15;
    /**
     * Radius in blocks, measured from the bound target, within which immobilized spreads the bind.
     */
    private static final double SPREAD_RADIUS = 5.0;
    /**
     * Search radius in blocks; nearestTreasure compares it squared, so the limit is 576.
     */
    private static final double TREASURE_RANGE = 24.0;

    /** Per-player combat state, kept in memory only. */
    private static final class State {
        int combo;
        /**
         * Timestamps start at half of Long.MIN_VALUE, so now minus them stays far above every
         * window without overflowing; a fresh State therefore reads as no recent hit, spell or
         * totem.
         */
        long lastHit = Long.MIN_VALUE / 2;
        long spellAt = Long.MIN_VALUE / 2;
        long undyingUntil = Long.MIN_VALUE / 2;
        /**
         * Set by onFinishUsing and cleared by onCritical when the primed hit is used.
         */
        boolean nextHitCritical;
    }

    /**
     * Weak keys let an entry go away once the Player object is no longer referenced elsewhere, so
     * departed players do not keep their State alive.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();

    /**
     * Creates a State with the defaults above on first access, so every reader sees a valid State.
     */
    private static State state(Player player) {
        return STATES.computeIfAbsent(player, ignored -> new State());
    }

    /**
     * The perk index picks one perk within the relic; this class uses indices 0 to 2.
     */
    private static boolean perk(Player player, Relic relic, int perk) {
        return RelicData.perkActive(player, relic, perk);
    }

    // ================= quick hooks for the scattered combat sites =================

    /** Records the game time of the player's last spell cast. */
    public static void castSpell(Player player) {
        // Stores the level's game time; onHurt compares it against AROMA_TICKS.
        state(player).spellAt = player.m_9236_().m_46467_();
    }

    /** The rock-solid window may run 30% shorter. */
    public static int rockSolidTicks(Player player, int ticks) {
        // Integer math rounds down, so 20 ticks becomes 14 and 3 becomes 2.
        return perk(player, Relic.FUMING_EARS, 1) ? ticks * 7 / 10 : ticks;
    }

    /** Halves the remaining rock-solid cooldown after a deflect. */
    public static void rockSolidDeflected(Player player) {
        RockSolidDeflect.happened(player);
        if (!perk(player, Relic.FUMING_EARS, 1)) return;
        // If the deadline key is missing, the read yields 0, which is never later than the current
        // time, so nothing changes.
        CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
        long now = player.m_9236_().m_46467_();
        long readyAt = tag.m_128454_("wukong.rockSolidReadyAt");
        if (readyAt > now) {
            // Halves only the part that remains: with now 1000 and ready at 1100, the new deadline
            // is 1050.
            tag.m_128356_("wukong.rockSolidReadyAt", now + (readyAt - now) / 2);
            player.getPersistentData().m_128365_("PlayerPersisted", tag);
        }
    }

    /** Perfect dodge hook; may also grant a 100-tick effect. */
    public static void perfectDodge(Player player) {
        // GroupA10 can veto the dodge, in which case nothing is recorded and no effect is granted.
        if (GroupA10.noPerfectDodge(player)) return;
        PerfectDodge.happened(player);
        if (perk(player, Relic.FUMING_EARS, 2)) {
            // Lasts 100 ticks at amplifier 0, is not ambient, and shows particles and an icon.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, false, true, true));
        }
    }

    /** Caps the remaining Giant Staff cooldown at a quarter of its full length. */
    public static void giantStaffLanded(Player player) {
        if (!perk(player, Relic.CRAVING_EYES, 1)) return;
        CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
        long now = player.m_9236_().m_46467_();
        // If the configured cooldown works out to 400 ticks, the cap is now+100: a deadline of
        // now+300 drops to now+100, and a deadline of now+60 is left as it is.
        long cut = now + WukongConfig.ticks(WukongConfig.GIANT_STAFF_COOLDOWN) / 4;
        if (tag.m_128454_("wukong.giantStaffReadyAt") > cut) {
            tag.m_128356_("wukong.giantStaffReadyAt", cut);
            player.getPersistentData().m_128365_("PlayerPersisted", tag);
        }
    }

    public static int giantChargeTicks(Player player, int ticks) {
        // Grieved Body perk 0 halves the charge time with integer division, so 15 ticks becomes 7.
        return perk(player, Relic.GRIEVED_BODY, 0) ? ticks / 2 : ticks;
    }

    /** The ring power is raised to at least 2.0. */
    public static float ringPower(Player player, float power) {
        // The value only goes up: 1.2 becomes 2.0, while 3.0 stays 3.0.
        return perk(player, Relic.HUBRIS_NOSE, 1) ? Math.max(power, 2.0F) : power;
    }

    /** A fresh bind spreads to strikeable entities within 5 blocks of the target. */
    public static void immobilized(ServerPlayer player, LivingEntity target, int ticks) {
        if (!perk(player, Relic.ENVIOUS_TONGUE, 1)) return;
        // Inflating the bounding box gives candidates out to the box corners; the predicate then
        // keeps only entities within a true distance of 5 from the target, excluding the target
        // and the caster, and only those the staff can strike.
        for (LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(SPREAD_RADIUS),
                e -> e != target && e != player && RuyiJinguBangItem.canStrike(player, e)
                        && e.m_20270_(target) <= SPREAD_RADIUS)) {
            // Effects play only when bind reports success, so entities that could not be bound get
            // none.
            if (Immobilize.bind(player, near, ticks)) {
                Immobilize.castEffects(player.m_284548_(), player, near);
            }
        }
    }

    /** The player's hair clones follow up on the foe or target point. */
    public static void powerfulMove(ServerPlayer player, @Nullable LivingEntity foe, Vec3 at) {
        if (!perk(player, Relic.FREED_MIND, 1)) return;
        for (HairCloneEntity clone : HairClones.clonesOf(player)) {
            // The foe may be null, in which case the clones act on the point alone.
            clone.followSuit(foe, at);
        }
    }

    // ================= events =================

    /** Grieved Body: -75% fall damage. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Runs on the server only; the multiplier composes with any set earlier, so a 1.0
        // multiplier becomes 0.25.
        if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_
                && RelicData.has(player, Relic.GRIEVED_BODY)) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.25F);
        }
    }

    /** Envious Tongue: effects from consumed items last 50% longer; drinks may
     *  prime a critical hit and heal. */
    @SubscribeEvent
    public static void onFinishUsing(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack used = event.getItem();

        // Gathers effect types from the potion contents and from the food's effects; the event
        // fires after the item is consumed, so matching instances are already on the player.
        List<MobEffect> effects = new ArrayList<>();
        PotionUtils.m_43547_(used).forEach(effect -> effects.add(effect.m_19544_()));
        FoodProperties food = used.getFoodProperties(player);
        if (food != null) {
            food.m_38749_().forEach(pair -> {
                if (pair.getFirst() != null) effects.add(pair.getFirst().m_19544_());
            });
        }

        if (RelicData.has(player, Relic.ENVIOUS_TONGUE)) {
            for (MobEffect effect : effects) {
                MobEffectInstance current = player.m_21124_(effect);
                // Skips effects the player lacks, instant effects, and instances with infinite
                // duration.
                if (current != null && !effect.m_8093_() && !current.m_267577_()) {
                    // Re-adds the effect with 1.5 times the remaining duration, keeping its
                    // amplifier and flags: 3600 ticks becomes 5400.
                    player.m_7292_(new MobEffectInstance(effect, current.m_19557_() * 3 / 2,
                            current.m_19564_(), current.m_19571_(), current.m_19572_(),
                            current.m_19575_()));
                }
            }
        }

        // Drinks or anything with effects prime a guaranteed critical hit.
        boolean drink = used.m_41720_() instanceof PotionItem || used.m_41720_() instanceof MilkBucketItem
                || used.m_41720_() instanceof HoneyBottleItem || used.m_41780_() == UseAnim.DRINK;
        // The primed flag stays set until a critical-hit check consumes it.
        if ((drink || !effects.isEmpty()) && perk(player, Relic.ENVIOUS_TONGUE, 0)) {
            state(player).nextHitCritical = true;
        }
        // ...and drinks heal the drinker (the gourd is excluded).
        if (drink && perk(player, Relic.ENVIOUS_TONGUE, 2) && !(used.m_41720_() instanceof GourdItem)) {
            // Restores 6 health, which is three hearts.
            player.m_5634_(6.0F);
        }
    }

    /** Hubris Nose: plant-like blocks have a 40% chance to drop one extra item. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Client levels, creative players and players without the relic get nothing.
        if (!(event.getLevel() instanceof ServerLevel level) || player == null
                || player.m_7500_() || !RelicData.has(player, Relic.HUBRIS_NOSE)) return;
        BlockState state = event.getState();
        boolean farm = state.m_60734_() instanceof BushBlock
                || state.m_60734_() instanceof BonemealableBlock
                || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13073_);
        // The chance check passes only when the random float is below 0.40.
        if (!farm || level.f_46441_.m_188501_() >= 0.40F) return;

        BlockPos pos = event.getPos();
        // Recomputes the block's normal drops for this player and held tool, then copies one
        // randomly chosen stack with a count of 1.
        List<ItemStack> drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), player, player.m_21205_());
        if (drops.isEmpty()) return;
        ItemStack bonus = drops.get(level.f_46441_.m_188503_(drops.size())).m_255036_(1);
        if (!bonus.m_41619_()) {
            // Spawns the bonus at the block's center.
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, bonus));
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5,
                    6, 0.3, 0.3, 0.3, 0);
        }
    }

    /** Fuming Ears: every 60 ticks, marks the nearest unopened loot container within 24 blocks. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and only when tickCount is a multiple of 60, which is once
        // every three seconds.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 60 != 0 || !RelicData.has(player, Relic.FUMING_EARS)) return;
        BlockPos treasure = nearestTreasure(player.m_284548_(), player);
        if (treasure == null) return;
        Vec3 at = Vec3.m_82512_(treasure);
        // This overload sends the particles to the given player alone, with the long-range flag
        // set.
        player.m_284548_().m_8624_(player, ParticleTypes.f_123810_, true,
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 6, 0.25, 0.25, 0.25, 0.01);
        player.m_284548_().m_8624_(player, ParticleTypes.f_175828_, true,
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 4, 0.3, 0.3, 0.3, 0);
        // The sound packet goes only to this player's connection, using a seed taken from the
        // player's random source.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                Holder.m_205709_(SoundEvents.f_144243_),
                SoundSource.AMBIENT, at.f_82479_, at.f_82480_, at.f_82481_, 0.6F, 1.6F, player.m_217043_().m_188505_()));
    }

    @Nullable
    private static BlockPos nearestTreasure(ServerLevel level, Player player) {
        BlockPos best = null;
        // Starting at the squared range bounds the search, and the strict comparison keeps the
        // first container found when two are tied.
        double bestSq = TREASURE_RANGE * TREASURE_RANGE;
        ChunkPos center = player.m_146902_();
        int radius = 2; // 5x5 loaded chunks around the player
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Unloaded chunks are skipped, so the scan never loads a chunk.
                if (!level.m_7232_(center.f_45578_ + dx, center.f_45579_ + dz)) continue;
                LevelChunk chunk = level.m_6325_(center.f_45578_ + dx, center.f_45579_ + dz);
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (!(be instanceof RandomizableContainerBlockEntity container)) continue;
                    // A container counts as unopened loot while its saved tag still holds a
                    // LootTable key.
                    if (!container.m_187482_().m_128441_("LootTable")) continue;
                    // Squared distance from the block position to the player's position.
                    double sq = be.m_58899_().m_203193_(player.m_20182_());
                    if (sq < bestSq) {
                        bestSq = sq;
                        best = be.m_58899_();
                    }
                }
            }
        }
        return best;
    }

    /** Fuming Ears: attacks are cancelled shortly after vaulting off a ruyi pillar. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // Runs on the server only; sources carrying the checked damage tag are never cancelled.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // A negative age means there is no vault to guard.
        if (perk(player, Relic.FUMING_EARS, 0)) {
            int age = RuyiPillarEntity.vaultAge(player);
            if (age >= 0 && age < VAULT_GUARD_TICKS) {
                event.setCanceled(true);
            }
        }
    }

    /** A shield block of at least one damage counts as a perfect dodge. */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        // A block of less than one damage does not count.
        if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_
                && event.getBlockedDamage() >= 1.0F) {
            perfectDodge(player);
        }
    }

    /** Damage amps for the attacker and the bane resistance for the victim. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // Runs at LOW priority, so normal-priority handlers have already adjusted the amount it
        // reads.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;

        // The attacker is the source's causing entity, and the hit is direct only when the direct
        // entity is the player, so projectiles skip the combo and Freed Mind perk 0.
        if (event.getSource().m_7639_() instanceof Player player && player != victim) {
            long now = player.m_9236_().m_46467_();
            State state = state(player);
            float amount = event.getAmount();

            boolean direct = event.getSource().m_7640_() == player;
            if (direct && perk(player, Relic.CRAVING_EYES, 0)) {
                // Hits at ticks 0, 30, 60 and 90 give combo counts 1, 2, 3 and 4; a gap of 41
                // ticks resets the count to 1.
                state.combo = (now - state.lastHit <= COMBO_GAP) ? state.combo + 1 : 1;
                state.lastHit = now;
                // lastHit is updated only for direct hits while the perk is active.
                if (state.combo >= COMBO_HITS) {
                    state.combo = 0;
                    amount *= 1.5F;
                    if (victim.m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(ParticleTypes.f_123766_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                                1, 0, 0, 0, 0);
                        level.m_8767_(ParticleTypes.f_175828_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                                10, 0.4, 0.4, 0.4, 0);
                    }
                }
            }
            if (perk(player, Relic.HUBRIS_NOSE, 0) && now - state.spellAt <= AROMA_TICKS) {
                amount *= 1.2F;
            }
            if (direct && perk(player, Relic.FREED_MIND, 0)) {
                amount *= 1.15F;
            }
            if (perk(player, Relic.FREED_MIND, 2) && now < state.undyingUntil) {
                amount *= 1.5F;
            }
            // The bonuses multiply together: 10 damage with the combo, the spell window, a direct
            // Freed Mind hit and the undying window becomes 10 × 1.5 × 1.2 × 1.15 × 1.5 = 31.05.
            event.setAmount(amount);
        }

        // This reduction is applied after the attacker bonuses, so the final amount is halved.
        if (victim instanceof Player bearer
                && perk(bearer, Relic.GRIEVED_BODY, 2) && isBane(bearer, event.getSource())) {
            event.setAmount(event.getAmount() * 0.5F);
        }
    }

    /**
     * Matches three damage tags and one damage type outright; a second damage type counts only
     * while the victim has the effect checked here.
     */
    private static boolean isBane(Player victim, DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_269533_(DamageTypeTags.f_268725_)
                || source.m_276093_(DamageTypes.f_268493_)
                || (source.m_276093_(DamageTypes.f_268515_) && victim.m_21023_(MobEffects.f_19614_));
    }

    /** Freed Mind: during the undying window, damage that bypasses no invulnerability
     *  leaves the player at one health at least. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        if (perk(player, Relic.HUBRIS_NOSE, 2)) {
            // While the perk is active, this resets on every damage event the player takes.
            player.f_19802_ = 30; // invulnerability ticks after taking a blow
        }
        // Runs at LOWEST priority, so the clamp sees the amount left after every other handler.
        if (perk(player, Relic.FREED_MIND, 2)
                && player.m_9236_().m_46467_() < state(player).undyingUntil
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)
                && event.getAmount() >= player.m_21223_()) {
            // At 6 health, 8 damage becomes 5; at 0.5 health the result is clamped to 0.
            event.setAmount(Math.max(0.0F, player.m_21223_() - 1.0F));
        }
    }

    /** A primed hit is forced critical, and crits deal at least double. */
    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        State state = state(player);
        // The flag is consumed only while the perk is active; otherwise it stays primed.
        if (state.nextHitCritical && perk(player, Relic.ENVIOUS_TONGUE, 0)) {
            state.nextHitCritical = false;
            event.setResult(Event.Result.ALLOW);
        }
        // A hit is critical when this handler or an earlier one set ALLOW, or when the result is
        // DEFAULT and the hit is critical by vanilla rules; DENY never counts.
        boolean critical = event.getResult() == Event.Result.ALLOW
                || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        if (critical && perk(player, Relic.CRAVING_EYES, 2)) {
            // A vanilla critical modifier of 1.5 rises to 2.0, while larger modifiers are kept.
            event.setDamageModifier(Math.max(event.getDamageModifier(), 2.0F));
        }
    }

    /** Using a totem starts the ten-second undying window. */
    @SubscribeEvent
    public static void onTotem(LivingUseTotemEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_
                || !perk(player, Relic.FREED_MIND, 2)) return;
        // Overwrites the deadline, so a second totem restarts the window rather than extending it.
        state(player).undyingUntil = player.m_9236_().m_46467_() + UNDYING_TICKS;
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(),
                    40, 0.4, 0.8, 0.4, 0.1);
            // The sound is played with no excluded player, so nearby players hear it too.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 1.5F, 1.2F);
        }
    }

    /**
     * A static holder; it is never instantiated.
     */
    private RelicEffects() {}
}
