/*
 * Registers a four-piece armor set and a separate mythical crown, and defines the effects behind
 * them. The set's four-piece effect counts talents from the wearer's active relic perks and keeps
 * a matching armor modifier in sync, refreshing it every few ticks. The crown adds a crit-chance
 * effect and a flying-swords effect. That effect records each spear attack in an attack-event
 * listener and consumes the record in dealtDamage during the same tick. A full-strength swing
 * advances a four-step combo, and each step launches the number of blades listed in SWORDS.
 * define() must be called to register that listener, or no swing is ever recorded and no blades
 * fire.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorStats;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.HeavenlyBladeEntity;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.RelicData;
import com.elneren.wukong.spell.CloudDecoyEntity;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * A12: the Old Monkey King set (凡品) grants armor with talents; the Three Hill Crown
 * grants crit chance and flying swords.
 */
public final class GroupA12 {

    // fortune's favor (4-piece): armor with talents
    public static final String SET = "old_monkey_king";
    public static final String FORTUNE = "old_monkey_king.4";
    public static final int SET_DEFENSE_PER_TALENT = 24;
    public static final int TALENTS_PER_RELIC = 3;
    /**
     * The refresh runs on every fifth tick: the counter climbs to 5, triggers a refresh and resets
     * to 0.
     */
    public static final int FORTUNE_CHECK_TICKS = 5;

    // 三山冠 (Three Hill Crown): crit + flying swords on consecutive full swings
    public static final String THREE_HILL = "three_hill_crown";
    public static final String THREE_HILL_CRIT = "three_hill_crown.crit";
    public static final double CROWN_CRIT = 0.03;
    /**
     * Blades launched per combo step: steps 1 through 4 fire 1, 1, 2 and 1 blades, and step 4
     * wraps back to step 1.
     */
    public static final int[] SWORDS = {1, 1, 2, 1};
    public static final double SWORD_DAMAGE = 0.5;
    /**
     * Largest tick gap between two full swings that still continues the combo.
     */
    public static final int COMBO_GAP = 40;
    /**
     * A swing counts as full only when m_36403_(0.5F) is strictly above this value.
     */
    public static final float FULL_SWING = 0.9F;
    public static final double SWORD_SPEED = 2.2;

    public static final ArmorSet OLD_MONKEY_KING = ArmorRegistry.addSet(
            ArmorSet.of(SET, "凡品大圣套装")
                    .bonus(4, fortunesFavor(FORTUNE)));

    public static final RegistryObject<Item> CROWN_ORIGINAL = ArmorRegistry.add(ArmorPiece.of(
            "golden_feng_tail_crown_original", GameSlot.HEAD, GameRarity.COMMON, 20)
            .group("A12").set(SET).chinese("凤翅紫金冠（凡品）").sound(ArmorPiece.Sound.GOLD));

    public static final RegistryObject<Item> ARMOR_ORIGINAL = ArmorRegistry.add(ArmorPiece.of(
            "gold_suozi_armor_original", GameSlot.BODY, GameRarity.COMMON, 40)
            .group("A12").set(SET).chinese("锁子黄金甲（凡品）").sound(ArmorPiece.Sound.GOLD));

    public static final RegistryObject<Item> BRACERS_ORIGINAL = ArmorRegistry.add(ArmorPiece.of(
            "dian_cui_loong_soaring_bracers_original", GameSlot.ARMS, GameRarity.COMMON, 16)
            .group("A12").set(SET).chinese("点翠飞龙\u91ec（凡品）").sound(ArmorPiece.Sound.LEATHER));

    public static final RegistryObject<Item> CLOUDTREADERS_ORIGINAL = ArmorRegistry.add(ArmorPiece.of(
            "lotus_silk_cloudtreaders_original", GameSlot.LEGS, GameRarity.COMMON, 24)
            .group("A12").set(SET).chinese("藕丝步云履（凡品）").sound(ArmorPiece.Sound.LEATHER));

    public static final RegistryObject<Item> THREE_HILL_CROWN = ArmorRegistry.add(ArmorPiece.of(
            THREE_HILL, GameSlot.HEAD, GameRarity.MYTHICAL, 60)
            .group("A12").chinese("三山冠").sound(ArmorPiece.Sound.GOLD)
            .effect(ArmorEffects.critChance(THREE_HILL_CRIT, CROWN_CRIT), flyingSwords(THREE_HILL)));

    /** Four-piece bonus: armor scaled by unlocked talents; stacks hold the applied {@link #bonusArmor}. */
    static ArmorEffect fortunesFavor(String id) {
        return new ArmorEffects.Basic(id) {
            @Override public void start(LivingEntity wearer, State state) {
                // -1 keeps the first refresh from being skipped as unchanged when the computed
                // bonus is 0, so the modifier is always either applied or removed at start.
                state.stacks = -1;
                refreshFortune(wearer, state, id);
            }
            @Override public void tick(LivingEntity wearer, State state) {
                if (++state.ticks >= FORTUNE_CHECK_TICKS) {
                    state.ticks = 0;
                    refreshFortune(wearer, state, id);
                }
            }
            @Override public void stop(LivingEntity wearer, State state) {
                ArmorEffects.remove(wearer, id, Attributes.f_22284_);
            }
        };
    }

    /** Re-syncs the talent-based armor bonus with the wearer's active perks. */
    private static void refreshFortune(LivingEntity wearer, ArmorEffect.State state, String id) {
        int talents = talents(wearer);
        int bonus = bonusArmor(talents);
        // Skipping when the bonus matches stacks avoids re-applying the same modifier every five
        // ticks.
        if (bonus == state.stacks) return; // unchanged
        state.stacks = bonus;
        // value records the talent count behind the current bonus; stacks holds the bonus itself.
        state.value = talents;
        if (bonus > 0) {
            ArmorEffects.apply(wearer, id, Attributes.f_22284_,
                    bonus, AttributeModifier.Operation.ADDITION);
        } else {
            ArmorEffects.remove(wearer, id, Attributes.f_22284_);
        }
    }

    /** Talents counted from active relic perks, three per relic. */
    public static int talents(LivingEntity wearer) {
        Player player = relicHolder(wearer);
        if (player == null) return 0;
        int n = 0;
        for (Relic relic : Relic.values()) {
            int perk = RelicData.perk(player, relic);
            // Only relics with a perk index of 0 or more whose perk is active count, each adding
            // 3. For example, two such relics give 6 talents.
            if (perk >= 0 && RelicData.perkActive(player, relic, perk)) n += TALENTS_PER_RELIC;
        }
        return n;
    }

    /** The real relic holder behind any wearer — a player, their clone, or their decoy. */
    @Nullable private static Player relicHolder(LivingEntity wearer) {
        if (wearer instanceof Player player) return player;
        // A clone with a null m_21805_ falls through and yields null, so it counts no talents.
        if (wearer instanceof HairCloneEntity clone && clone.m_21805_() != null) {
            // The lookup runs in the clone's own level and can still return null, which talents()
            // treats as 0.
            return wearer.m_9236_().m_46003_(clone.m_21805_());
        }
        if (wearer instanceof CloudDecoyEntity decoy) return decoy.owner();
        return null;
    }

    /** The armor-point bonus of the whole set when {@code talents} are unlocked. */
    public static int bonusArmor(int talents) {
        // Integer division splits the talent defense over four pieces: 3 talents give 3*24/4 = 18
        // per piece, and 6 give 36. Zero talents give 0, so every term below cancels and the sum
        // is 0.
        int perPiece = talents * SET_DEFENSE_PER_TALENT / 4;
        int sum = 0;
        for (ArmorPiece piece : OLD_MONKEY_KING.pieces()) {
            // Each term is the gain from adding perPiece to that piece's own gameDefense, so the
            // result follows whatever scaling armorPoints applies rather than a flat value.
            sum += ArmorStats.armorPoints(piece.gameDefense + perPiece)
                    - ArmorStats.armorPoints(piece.gameDefense);
        }
        return sum;
    }

    // ===== 三山冠: flying swords on consecutive full swings =======================

    /** A recorded basic strike: armor mods read the melee tick and struck entity after damage. */
    private record Swing(long tick, int target, boolean full) {}

    /**
     * Weak keys let a player entry drop once nothing else refers to that player. Entries are also
     * removed when consumed in dealtDamage.
     */
    private static final Map<Player, Swing> SWINGS = new WeakHashMap<>();

    /** True when the wielder holds the tri-point spear — the flying swords need it. */
    public static boolean holdsSpear(LivingEntity wielder) {
        return wielder.m_21205_().m_150930_(ModItems.TRI_POINT_SPEAR.get());
    }

    /** AttackEntityEvent fires before hurt() in the same tick, so the strength of this
     *  swing can be captured before the armor mods' dealtDamage runs. */
    private static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Only attacks made with the spear while wearing the crown are recorded, and only when the
        // level's f_46443_ flag is false.
        if (player.m_9236_().f_46443_ || !holdsSpear(player)
                || !ArmorWear.has(player, THREE_HILL)) return;
        SWINGS.put(player, new Swing(player.m_9236_().m_46467_(),
                event.getTarget().m_19879_(),
                player.m_36403_(0.5F) > FULL_SWING));
    }

    static ArmorEffect flyingSwords(String id) {
        return new ArmorEffects.Basic(id) {
            // Stacks hold the combo step; SWORDS gives the number of blades per step.
            @Override public void tick(LivingEntity wearer, State state) {
                // The combo is reset whenever the wearer is not a player or stops holding the
                // spear, so drawing the spear again starts at step 1.
                if (state.stacks != 0 && (!(wearer instanceof Player player) || !holdsSpear(player))) {
                    state.stacks = 0; // putting the spear away ends the combo
                }
            }
            @Override public void dealtDamage(LivingEntity wearer, LivingEntity target,
                                              LivingHurtEvent event, State state) {
                if (!(wearer instanceof Player player)
                        || event.getSource().m_7640_() != player || !holdsSpear(player)) return;
                long now = player.m_9236_().m_46467_();
                Swing swing = SWINGS.get(player);
                // The record must come from this same tick and name this same target. Otherwise
                // the hit is unrelated to the recorded swing and is ignored.
                if (swing == null || swing.tick() != now || swing.target() != target.m_19879_()) return;
                // Consuming the record means a second hurt event in the same tick cannot launch
                // blades again.
                SWINGS.remove(player);
                if (!swing.full()) { state.stacks = 0; return; } // weak swings reset the combo
                // until stores the tick of the last full hit, not an expiry. After a gap above 40
                // ticks the combo restarts at step 1; otherwise stacks 0→1, 1→2, 2→3, 3→4 and 4→1
                // through the modulo.
                int stage = now - state.until > COMBO_GAP ? 1 : state.stacks % SWORDS.length + 1;
                state.stacks = stage;
                state.until = now;
                sendSwords(player, target, SWORDS[stage - 1]);
            }
        };
    }

    /** Launches {@code count} heavenly blades at the target. */
    public static void sendSwords(Player player, LivingEntity target, int count) {
        // Each blade's damage is half the player's f_22281_ attribute value.
        float damage = (float) (player.m_21133_(Attributes.f_22281_) * SWORD_DAMAGE);
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // If the horizontal part of the look vector is near zero, such as when looking straight up
        // or down, a fixed (0,0,1) direction replaces it so normalizing cannot fail.
        flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // Rotating (x, z) to (-z, x) gives the horizontal perpendicular used to offset blades
        // sideways.
        Vec3 right = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
        // Every blade aims at the target's mid-height point.
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        for (int i = 0; i < count; i++) {
            // Blades alternate sides: even indices are offset +0.9 along right, odd ones -0.9.
            // Each blade also sits 0.3 higher than the one before and 0.4 behind the player. With
            // a count of 2, blade 0 starts 0.35 above the player's height and blade 1 starts 0.65
            // above it.
            double side = i % 2 == 0 ? 0.9 : -0.9;
            Vec3 from = player.m_20182_().m_82520_(0, player.m_20206_()
                            + 0.35 + 0.3 * i, 0)
                    .m_82549_(right.m_82490_(side)).m_82546_(flat.m_82490_(0.4));
            HeavenlyBladeEntity.shoot(player.m_9236_(), player, from, aim,
                    SWORD_SPEED, damage);
        }
        // Pitch rises with the count: 1 blade gives 1.4 and 2 blades give 1.5.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 0.7F, 1.3F + 0.1F * count);
    }

    public static void define() {
        MinecraftForge.EVENT_BUS.addListener(GroupA12::onAttack);
    }

    private GroupA12() {}
}
