/*
 * Defines two armour sets and their pieces, registering each through ArmorRegistry when the class
 * initialises. The Iron Tough set's two bonuses and its gauntlets' effect all implement
 * RockSolidDeflect.Hook, so one deflect can add Focus, shorten the Rock Solid cooldown and open
 * the gauntlets' timed window together. That window is held in the gauntlet effect's State.until
 * and is read, spent or cleared by its dealtDamage and stop handlers. The Golden set's bonuses and
 * mask effect are ArmorEffects.pending entries, and two of its pieces add chill resistance.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.RockSolidDeflect;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.weapon.Focus;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * A6 - the Iron Tough set, whose Rock Solid deflects feed Focus, shave the spell's cooldown and
 * load the gauntlets' next blow, and the Golden set.
 */
public final class GroupA6 {

    /**
     * Ids handed to the set, bonus and effect builders; each bonus id is its set id plus the piece
     * count that unlocks it, as in iron_tough.2.
     */
    public static final String IRON_TOUGH = "iron_tough";
    public static final String GOLDEN = "golden";
    public static final String IRON_WILL_2 = "iron_tough.2";
    public static final String IRON_WILL_4 = "iron_tough.4";
    public static final String GAUNTLETS = "iron_tough_gauntlets";
    public static final String GILDED_2 = "golden.2";
    public static final String GILDED_4 = "golden.4";
    public static final String MASK_OF_FURY = "golden_mask_of_fury";

    /** Focus gained per deflect. */
    public static final float DEFLECT_FOCUS = 125F;

    /** Ticks shaved off Rock Solid's cooldown per deflect. */
    public static final int DEFLECT_COOLDOWN_CUT = 70;

    /** Ticks the loaded moment stays open. */
    public static final int GAUNTLET_WINDOW = 60;

    /** Extra ticks added on top of the window after a deflect. */
    public static final int GAUNTLET_STONE_GONE = 14;

    /** Damage multiplier on the blow inside the window. */
    public static final double GAUNTLET_BONUS = 1.15;

    /**
     * Two pieces give the Focus hook and four give the cooldown hook, so at four pieces each
     * deflect triggers both.
     */
    public static final ArmorSet IRON_TOUGH_SET = ArmorRegistry.addSet(ArmorSet
            .of(IRON_TOUGH, "玄铁套装")
            .bonus(2, deflectFocus(IRON_WILL_2))
            .bonus(4, deflectCutsCooldown(IRON_WILL_4)));

    public static final ArmorSet GOLDEN_SET = ArmorRegistry.addSet(ArmorSet
            .of(GOLDEN, "金身套装")
            .bonus(2, ArmorEffects.pending(GILDED_2, "spirits"))
            .bonus(4, ArmorEffects.pending(GILDED_4, "qi")));

    public static final RegistryObject<Item> IRON_HORNED_HELM = ArmorRegistry.add(
            ArmorPiece.of("iron_horned_helm", GameSlot.HEAD, GameRarity.LEGENDARY, 32).group("A6")
                    .set(IRON_TOUGH).chinese("玄铁双角盔").sound(ArmorPiece.Sound.IRON));

    public static final RegistryObject<Item> IRON_TOUGH_ARMOR = ArmorRegistry.add(ArmorPiece
            .of("iron_tough_armor", GameSlot.BODY, GameRarity.LEGENDARY, 65).group("A6")
            .set(IRON_TOUGH).chinese("玄铁征袍铠").sound(ArmorPiece.Sound.IRON));

    /** The first blow landed shortly after a deflect hits harder. */
    public static final RegistryObject<Item> IRON_TOUGH_GAUNTLETS = ArmorRegistry.add(ArmorPiece
            .of("iron_tough_gauntlets", GameSlot.ARMS, GameRarity.LEGENDARY, 26).group("A6")
            .set(IRON_TOUGH).chinese("玄铁硬手").sound(ArmorPiece.Sound.CHAIN)
            .effect(gauntletBlow(GAUNTLETS)));

    public static final RegistryObject<Item> IRON_TOUGH_GREAVES = ArmorRegistry.add(
            ArmorPiece.of("iron_tough_greaves", GameSlot.LEGS, GameRarity.LEGENDARY, 39).group("A6")
                    .set(IRON_TOUGH).chinese("玄铁硬足").sound(ArmorPiece.Sound.IRON));

    public static final RegistryObject<Item> GOLDEN_MASK_OF_FURY = ArmorRegistry.add(ArmorPiece
            .of("golden_mask_of_fury", GameSlot.HEAD, GameRarity.LEGENDARY, 36).group("A6")
            .set(GOLDEN).chinese("金身怒目面").sound(ArmorPiece.Sound.GOLD)
            .effect(ArmorEffects.pending(MASK_OF_FURY, "spirits")));

    public static final RegistryObject<Item> GOLDEN_EMBROIDERED_SHIRT = ArmorRegistry.add(ArmorPiece
            .of("golden_embroidered_shirt", GameSlot.BODY, GameRarity.LEGENDARY, 72).group("A6")
            .set(GOLDEN).chinese("金身绣衫").sound(ArmorPiece.Sound.GOLD));

    /**
     * The armguard resists chill by 5.0 and the greaves below by 4.0, each under its own effect
     * id.
     */
    public static final RegistryObject<Item> GOLDEN_ARMGUARD = ArmorRegistry.add(ArmorPiece
            .of("golden_armguard", GameSlot.ARMS, GameRarity.LEGENDARY, 29).group("A6")
            .set(GOLDEN).chinese("金身护臂").sound(ArmorPiece.Sound.GOLD)
            .effect(ArmorEffects.resist("golden_armguard.chill", Element.CHILL, 5.0)));

    public static final RegistryObject<Item> GOLDEN_GREAVES = ArmorRegistry.add(ArmorPiece
            .of("golden_greaves", GameSlot.LEGS, GameRarity.LEGENDARY, 43).group("A6")
            .set(GOLDEN).chinese("金身护腿").sound(ArmorPiece.Sound.GOLD)
            .effect(ArmorEffects.resist("golden_greaves.chill", Element.CHILL, 4.0)));

    /**
     * Empty on purpose: calling it forces this class to initialise, which runs every static
     * registration above.
     */
    public static void define() {}

    /**
     * Colour components lie between 0 and 1; the shared dust is spawned both on a deflect and on a
     * loaded gauntlet blow.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.78F, 0.32F), 1.2F);

    // --- IRON WILL BONUS 2: deflects feed Focus ---

    static ArmorEffect deflectFocus(String id) {
        return new DeflectFocus(id);
    }

    public static final class DeflectFocus extends ArmorEffects.Basic implements RockSolidDeflect.Hook {

        DeflectFocus(String id) {
            super(id);
        }

        @Override
        public void rockSolidDeflected(Player wearer, ArmorEffect.State state) {
            // Only a server-side player gains Focus, and stacks are counted only past this check.
            if (!(wearer instanceof ServerPlayer player)) return;
            state.stacks++;
            float before = Focus.get(player);
            float now = Focus.gain(player, DEFLECT_FOCUS);
            // Effects play only when Focus.gain returns more than the value read before it, so a
            // deflect that adds nothing shows nothing.
            if (now > before && player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(GOLD_DUST, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                        14, 0.4, 0.5, 0.4, 0);
                level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                        6, 0.3, 0.4, 0.3, 0.02);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 0.8F);
            }
        }
    }

    // --- IRON WILL BONUS 4: each deflect cuts Rock Solid's cooldown ---

    static ArmorEffect deflectCutsCooldown(String id) {
        return new DeflectCut(id);
    }

    public static final class DeflectCut extends ArmorEffects.Basic implements RockSolidDeflect.Hook {

        DeflectCut(String id) {
            super(id);
        }

        @Override
        public void rockSolidDeflected(Player wearer, ArmorEffect.State state) {
            // Stacks count every deflect, even when the cooldown cut below does nothing.
            state.stacks++;
            // The client is synced and told only when a cut actually happened and the player is a
            // ServerPlayer with f_8906_ set.
            if (cutRockSolidCooldown(wearer, DEFLECT_COOLDOWN_CUT)
                    && wearer instanceof ServerPlayer player && player.f_8906_ != null) {
                // Sends the changed readyAt so the client shows the shortened cooldown.
                SpellSync.send(player);
                player.m_5661_(Component.m_237115_("message.wukong.armor.iron_will")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Shaves ticks off Rock Solid's cooldown, never below now; false if it is already ready. */
    public static boolean cutRockSolidCooldown(Player player, int ticks) {
        long now = player.m_9236_().m_46467_();
        long readyAt = SpellData.readyAt(player, GameSpells.ROCK_SOLID);
        // A cooldown that is already over is left alone and reports false, so the caller neither
        // syncs nor shows a message.
        if (readyAt <= now) return false;
        // The clamp stops readyAt from moving into the past: now 1000 and readyAt 1050 cut by 70
        // gives max(1000, 980), so 1000.
        SpellData.setReadyAt(player, GameSpells.ROCK_SOLID, Math.max(now, readyAt - ticks));
        return true;
    }

    // --- HARD HANDS: the loaded moment after a deflect ---

    static ArmorEffect gauntletBlow(String id) {
        return new GauntletBlow(id);
    }

    public static final class GauntletBlow extends ArmorEffects.Basic implements RockSolidDeflect.Hook {

        GauntletBlow(String id) {
            super(id);
        }

        @Override
        public void rockSolidDeflected(Player wearer, ArmorEffect.State state) {
            // Restarts the window on every deflect rather than extending it: a deflect at 500
            // gives until 574, 14 ticks plus the 60-tick window.
            state.until = wearer.m_9236_().m_46467_() + GAUNTLET_STONE_GONE + GAUNTLET_WINDOW;
        }

        @Override
        public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                ArmorEffect.State state) {
            // An until of 0 means no window is open; deflect, spend, expiry and stop are the only
            // places that change it.
            if (!(wearer instanceof Player player) || state.until == 0) return;
            long now = player.m_9236_().m_46467_();
            // The end tick itself still counts: with until 574, a hit at 574 is boosted, while at
            // 575 the window is cleared without a boost.
            if (now > state.until) {
                state.until = 0;
                return;
            }
            // Only a direct hit by the wearer, once the Rock Solid entity is gone, spends the window.
            if (event.getSource().m_7639_() != player
                    || RockSolidEntity.of(player) != null) return;
            // Cleared before boosting so only one blow per deflect is raised, 10 damage becoming
            // 11.5.
            state.until = 0;
            event.setAmount((float) (event.getAmount() * GAUNTLET_BONUS));
            if (target.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(GOLD_DUST, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                        12, 0.3, 0.4, 0.3, 0);
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                        10, 0.3, 0.3, 0.3, 0.3);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 1.3F);
            }
        }

        @Override
        public void stop(LivingEntity wearer, ArmorEffect.State state) {
            // Closes any open window when the effect stops, so a later equip cannot spend a window
            // from an earlier deflect.
            state.until = 0;
        }
    }

    /**
     * Private and never called, so the class holds only static registrations and helpers.
     */
    private GroupA6() {}
}
