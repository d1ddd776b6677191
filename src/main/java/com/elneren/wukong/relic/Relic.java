package com.elneren.wukong.relic;

import com.elneren.wukong.registry.ModItems;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * The six Relics, each keyed by the sense it governs: eyes, ears, nose,
 * tongue, body and mind.
 *
 * <p>Declaration order is the persisted index: never reorder or insert.</p>
 */
public enum Relic {

    /**
     * Declaration order sets each ordinal, and ordinals are the saved bit and perk-byte positions,
     * so a reorder would remap existing saves.
     */
    CRAVING_EYES("eyes",    ModItems.CRAVING_EYES),
    FUMING_EARS ("ears",    ModItems.FUMING_EARS),
    HUBRIS_NOSE ("nose",    ModItems.HUBRIS_NOSE),
    ENVIOUS_TONGUE("tongue",ModItems.ENVIOUS_TONGUE),
    GRIEVED_BODY("body",    ModItems.GRIEVED_BODY),
    FREED_MIND  ("mind",    ModItems.FREED_MIND);

    private final String sense;
    private final Supplier<? extends Item> item;

    Relic(String sense, Supplier<? extends Item> item) {
        this.sense = sense;
        this.item = item;
    }

    public String sense() {
        return sense;
    }

    public Item item() {
        // Resolved on each call rather than at enum construction.
        return item.get();
    }

    /** Lowercase constant name, e.g. "craving_eyes". */
    public String id() {
        // Locale.ROOT keeps the id, and the translation keys built from it, the same under any
        // default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    public Component displayName() {
        return Component.m_237115_("item.wukong." + id());
    }

    /** This Relic's bit in the owned mask. */
    int bit() {
        // Six Relics use bits 0..5, e.g. GRIEVED_BODY (ordinal 4) is 16.
        return 1 << ordinal();
    }
}
