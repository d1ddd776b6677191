package com.elneren.wukong.client.spell;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/**
 * The mod's key bindings: four cast keys (Alt+1 to Alt+4 by default), one per spell
 * category, and the key for setting spells.
 */
public final class SpellKeys {

    public static final String CATEGORY = "key.categories.wukong";

    /** Active in game; conflicts only with keys in this same context. */
    static final IKeyConflictContext SLOTS = new IKeyConflictContext() {
        @Override
        public boolean isActive() {
            return KeyConflictContext.IN_GAME.isActive();
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            return other == this;
        }
    };

    /**
     * Key codes are keysyms; the ALT modifier makes these chords, as noted in the class comment.
     */
    public static final KeyMapping CAST_MYSTICISM = new KeyMapping("key.wukong.cast_mysticism",
            SLOTS, KeyModifier.ALT, InputConstants.Type.KEYSYM, 49, CATEGORY);

    public static final KeyMapping CAST_ALTERATION = new KeyMapping("key.wukong.cast_alteration",
            SLOTS, KeyModifier.ALT, InputConstants.Type.KEYSYM, 50, CATEGORY);

    public static final KeyMapping CAST_STRAND = new KeyMapping("key.wukong.cast_strand",
            SLOTS, KeyModifier.ALT, InputConstants.Type.KEYSYM, 51, CATEGORY);

    public static final KeyMapping CAST_TRANSFORMATION = new KeyMapping("key.wukong.cast_transformation",
            SLOTS, KeyModifier.ALT, InputConstants.Type.KEYSYM, 52, CATEGORY);

    /** Indexed by {@link com.elneren.wukong.spell.SpellCategory#slot()}. */
    public static final List<KeyMapping> CAST = List.of(
            CAST_MYSTICISM, CAST_ALTERATION, CAST_STRAND, CAST_TRANSFORMATION);

    /** Key for setting spells, N by default. */
    public static final KeyMapping SET_SPELLS = new KeyMapping("key.wukong.set_spells",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 78, CATEGORY);

    /** Keycap text for a slot: the bound key's name, cut to three characters. */
    public static String label(int slot) {
        // A slot outside the list's range throws.
        KeyMapping key = CAST.get(slot);
        String name = key.getKey().m_84875_().getString();
        // Longer names are cut, so a key named Escape shows as Esc.
        return name.length() > 3 ? name.substring(0, 3) : name;
    }

    /** The chord's hold modifier as written on a cap: Alt, Ctrl or Shift, or empty. */
    public static String modifierLabel() {
        // Only the mysticism key's modifier is read; a modifier other than these three yields an
        // empty string and no centre cap.
        return switch (CAST_MYSTICISM.getKeyModifier()) {
            case ALT -> "Alt";
            case CONTROL -> "Ctrl";
            case SHIFT -> "Shift";
            default -> "";
        };
    }

    private SpellKeys() {
    }
}
