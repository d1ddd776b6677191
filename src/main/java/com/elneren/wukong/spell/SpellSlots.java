/*
 * Turns a player's slot press or equip request into a spell effect on the server, and supplies the
 * shared gates that stop other actions while a player is transformed or bound. castSlot decides
 * what a slot means. In a form, slots drive the form. Otherwise it checks binding, the equipped
 * spell and whether that spell is learned, then casts it and resyncs. equip applies the learned,
 * form and shrine rules before it writes the slot. The legacy, outsideForm and blocksMorph helpers
 * wrap or test other actions with the same transformed-then-bound order and the same grey
 * action-bar messages.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RingOfFire;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.azuredome.AzureDome;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The cast dispatcher: slot casts, equipping, and the gates that keep legacy
 * keys and morphs from firing while transformed or bound.
 */
public final class SpellSlots {
    /**
     * The horizontal radius of the shrine search; the vertical reach is fixed at 3 inside
     * nearShrine.
     */
    private static final int SHRINE_REACH = 6;

    /** Fire a slot for a player. Server authoritative: cooldowns, learned, bindings. */
    public static void castSlot(ServerPlayer player, int slot) {
        // The call returns silently unless both player checks pass and the slot lies in
        // 0..SpellCategory.COUNT-1. This guards the byte decoded from the network.
        if (!player.m_6084_() || player.m_5833_() || slot < 0 || slot >= SpellCategory.COUNT) return;
        SpellCategory category = SpellCategory.ofSlot(slot);

        // The active form takes precedence over every other rule, so a transformed player never
        // reaches the binding or equip checks.
        FormState form = FormState.get(player);
        if (form != null) {
            // While transformed, the mysticism slot fires the form's own spell and the
            // transformation slot reverts. Any other slot goes to AzureDome.monkeyMind, and only
            // when that returns false is the player told why.
            if (category == SpellCategory.MYSTICISM) FormLogic.formSpell(player, form);
            else if (category == SpellCategory.TRANSFORMATION) FormLogic.revert(player, FormLogic.Revert.ACTIVE);
            else if (!AzureDome.monkeyMind(player, form, category))
                tell(player, Component.m_237115_("message.wukong.spells.transformed"));
            return;
        }
        // Binding is checked before the equipped spell, so a bound player gets the bound message
        // even on an empty slot.
        if (SpellBinder.binds(player)) {
            tell(player, Component.m_237115_("message.wukong.spells.bound"));
            return;
        }

        GameSpells spell = SpellData.equipped(player, category);
        if (spell == null) {
            tell(player, Component.m_237110_("message.wukong.spells.empty_slot", category.displayName(),
                    Component.m_237117_("key.wukong.set_spells")));
            return;
        }
        if (!SpellUnlocks.has(player, spell)) {
            tell(player, Component.m_237110_("message.wukong.spells.not_learned",
                    spell.displayName(), spell.unlockHint()));
            return;
        }
        // Casting happens only after the slot is confirmed filled and learned.
        cast(player, spell);
        SpellSync.send(player); // the new cooldown is visible immediately
    }

    /** Run one spell; the passive strand only reports its cooldown. */
    static void cast(ServerPlayer player, GameSpells spell) {
        // Forms have no case of their own. Every spell not listed falls to default, which
        // transforms only when spell.form() is non-null.
        switch (spell) {
            case IMMOBILIZE -> Immobilize.activate(player);
            case RING_OF_FIRE -> RingOfFire.activate(player);
            case ROCK_SOLID -> RockSolid.activate(player);
            case A_PLUCK_OF_MANY -> HairClones.activate(player);
            case CLOUD_STEP -> CloudStep.cast(player);
            case SPELL_BINDER -> SpellBinder.cast(player);
            case LIFE_SAVING_STRAND -> tell(player, Component.m_237110_("message.wukong.spells.passive",
                    spell.displayName(), cooldownText(player, spell)));
            default -> {
                GameForm form = spell.form();
                if (form != null) FormLogic.transform(player, form);
            }
        }
    }

    /**
     * The second argument puts the message on the action bar, and it is shown in grey.
     */
    static void tell(ServerPlayer player, Component message) {
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Ticks are rounded up to whole seconds at 20 ticks per second. For example, 21 ticks left
     * gives (21+19)/20 = 2, and 20 gives 1.
     */
    private static Component cooldownText(ServerPlayer player, GameSpells spell) {
        int left = SpellData.cooldownLeft(player, spell);
        return left <= 0 ? Component.m_237115_("message.wukong.spells.ready")
                : Component.m_237110_("message.wukong.spells.ready_in", (left + 19) / 20);
    }

    /** Equip a spell. Shrine-gated unless the config opens set-anywhere. */
    public static boolean equip(ServerPlayer player, GameSpells spell) {
        // An unimplemented or unlearned spell fails without a message or resync.
        if (!spell.implemented() || !SpellUnlocks.has(player, spell)) return false;
        if (FormState.get(player) != null) {
            tell(player, Component.m_237115_("message.wukong.spells.transformed"));
            SpellSync.send(player); // resync so the client drops its local echo
            return false;
        }
        // The shrine search runs only when SET_ANYWHERE is off.
        if (!SpellConfig.SET_ANYWHERE.get() && !nearShrine(player)) {
            tell(player, Component.m_237115_("message.wukong.spells.at_shrine"));
            SpellSync.send(player);
            return false;
        }
        // A successful equip writes the slot for the spell's own category, replacing whatever was
        // there, and then pushes the new state.
        SpellData.setEquipped(player, spell.category(), spell);
        SpellSync.send(player);
        return true;
    }

    /**
     * It scans a 13 by 7 by 13 box (1183 positions) around the player's position and stops at the
     * first keeper shrine block.
     */
    private static boolean nearShrine(ServerPlayer player) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-SHRINE_REACH, -3, -SHRINE_REACH),
                center.m_7918_(SHRINE_REACH, 3, SHRINE_REACH)))
            if (player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.KEEPER_SHRINE.get())) return true;
        return false;
    }

    // === Legacy key routing =================================================

    /**
     * Bridge for keys that still fire a power directly: with legacy keys off,
     * point the player at the slot key; otherwise fire unless transformed or bound.
     */
    public static Consumer<ServerPlayer> legacy(SagePowers.Power power, Consumer<ServerPlayer> action) {
        // With legacy keys off, the wrapped action never runs, and the player is pointed at the
        // cast key for the power's category.
        return player -> {
            if (!SpellConfig.LEGACY_KEYS.get()) {
                // When no spell maps to the power, the message falls back to the power's name, an
                // empty category and the mysticism cast key.
                GameSpells spell = spellOf(power);
                tell(player, Component.m_237110_("message.wukong.spells.use_slot", spell == null ? power.displayName()
                        : spell.displayName(), spell == null ? Component.m_237119_() : spell.category().displayName(),
                        Component.m_237117_("key.wukong.cast_" + (spell == null ? "mysticism" : spell.category().id()))));
                return;
            }
            // The order, transformed before bound, matches castSlot, so the same message wins when
            // both apply.
            if (FormState.get(player) != null) {
                tell(player, Component.m_237115_("message.wukong.spells.transformed"));
                return;
            }
            if (SpellBinder.binds(player)) {
                tell(player, Component.m_237115_("message.wukong.spells.bound"));
                return;
            }
            action.accept(player);
        };
    }

    /** Runs the action only while the player is neither transformed nor bound. */
    public static Consumer<ServerPlayer> outsideForm(Consumer<ServerPlayer> action) {
        return player -> {
            if (FormState.get(player) != null) {
                tell(player, Component.m_237115_("message.wukong.spells.transformed"));
                return;
            }
            if (SpellBinder.binds(player)) {
                tell(player, Component.m_237115_("message.wukong.spells.bound"));
                return;
            }
            action.accept(player);
        };
    }

    /** Whether a transformation or binding blocks a morph; tells a server player why. */
    public static boolean blocksMorph(Player player) {
        // This test takes a plain Player, so it can run on either side; only a server player
        // receives the message.
        if (FormState.transformed(player)) {
            if (player instanceof ServerPlayer sp) tell(sp, Component.m_237115_("message.wukong.spells.transformed"));
            return true;
        }
        if (SpellBinder.binds(player)) {
            if (player instanceof ServerPlayer sp) tell(sp, Component.m_237115_("message.wukong.spells.bound"));
            return true;
        }
        return false;
    }

    /**
     * It does a linear scan and returns the first spell whose power matches, or null when none
     * does.
     */
    static GameSpells spellOf(SagePowers.Power power) {
        for (GameSpells spell : GameSpells.values()) if (spell.power() == power) return spell;
        return null;
    }

    static boolean morphed(Player player) {
        return Morph.formOf(player) != null;
    }

    private SpellSlots() {
    }
}
