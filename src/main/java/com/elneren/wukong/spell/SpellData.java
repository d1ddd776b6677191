package com.elneren.wukong.spell;

import com.elneren.wukong.spell.form.GameForm;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Where spells keep themselves on a player, saved and restored. The four equipped slots, the shared
 * announcement bits, the persisted-spell ready times, Might and anything else spells need are all
 * stored here.
 */
public final class SpellData {

    // Data keys.
    static final String SLOTS = "wukong.spellSlots";        // int[4]: 0 none, else GameSpells ordinal + 1
    /**
     * An int of bit flags. An absent key reads as 0, meaning nothing announced yet.
     */
    static final String ANNOUNCED = "wukong.spellsAnnounced";
    static final String FORMS_TAKEN = "wukong.formsTaken";
    /**
     * Game time in ticks, compared with the level's game time.
     */
    static final String BINDER_UNTIL = "wukong.spellBinderUntil"; // game time until which Spell Binder lasts
    private static final String MIGHT = "wukong.might.";    // + form id: the saved Might amount
    private static final String MIGHT_AT = "wukong.mightAt."; // + form id: game time the Might was saved
    private static final String FORM = "wukong.gameForm";   // the saved active form

    /** The player's persisted data, created on demand. */
    public static CompoundTag persisted(Player player) {
        // When no persisted tag exists yet, the one returned is fresh and not yet attached. That
        // is why every writer below ends with save.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /** Saves changed persisted data back. */
    public static void save(Player player, CompoundTag data) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, data);
    }

    // ---- Slots ------------------------------------------------------------------------

    /** The spell set in {@code category}'s slot, if any (and already a real, implemented spell). */
    @Nullable
    public static GameSpells equipped(Player player, SpellCategory category) {
        // An absent key reads as an empty array, so a player who never set a slot falls through
        // the length check below.
        int[] slots = persisted(player).m_128465_(SLOTS);
        if (slots.length <= category.slot()) return null;
        // Stored values are offset by one so that 0 means empty. An empty slot gives -1 here.
        GameSpells spell = GameSpells.byOrdinal(slots[category.slot()] - 1);
        // A stored spell of another category, or one not implemented, reads as an empty slot.
        return spell != null && spell.category() == category && spell.implemented() ? spell : null;
    }

    /** Sets {@code category}'s slot to {@code spell} (null to empty it). Not spell-checked. */
    public static void setEquipped(Player player, SpellCategory category, @Nullable GameSpells spell) {
        CompoundTag data = persisted(player);
        int[] slots = data.m_128465_(SLOTS);
        // Shorter saved arrays grow to one entry per category, keeping their existing entries. The
        // new entries are empty.
        if (slots.length < SpellCategory.COUNT) {
            int[] grown = new int[SpellCategory.COUNT];
            System.arraycopy(slots, 0, grown, 0, slots.length);
            slots = grown;
        }
        slots[category.slot()] = spell == null ? 0 : spell.ordinal() + 1;
        data.m_128385_(SLOTS, slots);
        save(player, data);
    }

    // ---- Cooldowns (game time) --------------------------------------------------------

    /** The game time {@code spell} is ready again (0: ready now). */
    public static long readyAt(Player player, GameSpells spell) {
        // An absent key reads as 0, so a spell never cast is ready.
        return persisted(player).m_128454_(spell.readyAtKey());
    }

    /** Sets the game time {@code spell} is ready again. */
    public static void setReadyAt(Player player, GameSpells spell, long at) {
        CompoundTag data = persisted(player);
        data.m_128356_(spell.readyAtKey(), at);
        save(player, data);
    }

    /** Ticks of {@code spell}'s cooldown left (0: castable); clamped to the cooldown so a clock that
     *  was wound back can never lock one out forever. */
    public static int cooldownLeft(Player player, GameSpells spell) {
        long left = readyAt(player, spell) - player.m_9236_().m_46467_();
        // Example with a 700-tick cooldown: ready at 1000, now 1200 gives -200, so 0. Ready at
        // 50000, now 100 gives 49900, clamped to 700. The clamp also keeps the int cast in range.
        return (int) Math.max(0, Math.min(left, spell.cooldownTicks()));
    }

    /**
     * The pause: every persisted cooldown still running is pushed one tick forward, so it does not
     * count down on this tick.
     */
    static void pauseCooldowns(Player player) {
        CompoundTag persisted = persisted(player);
        long now = player.m_9236_().m_46467_();
        boolean changed = false;
        for (GameSpells spell : GameSpells.values()) {
            // Forms use Might instead. Their ready times are never pushed.
            if (spell.isForm()) continue; // forms refuel, they do not count down
            long at = persisted.m_128454_(spell.readyAtKey());
            // Only running cooldowns move. A ready one pushed forward would start counting down
            // again.
            if (at > now) {
                persisted.m_128356_(spell.readyAtKey(), at + 1);
                changed = true;
            }
        }
        // Writes back only when at least one time moved.
        if (changed) save(player, persisted);
    }

    // ---- Might ------------------------------------------------------------------------

    /**
     * The Might {@code form} holds. Full for forms never taken; as saved while you stay in the form;
     * otherwise read as saved plus recharge accrued since, by timestamp, so logging out mid-refill
     * loses nothing.
     */
    public static float might(Player player, GameForm form) {
        CompoundTag persisted = persisted(player);
        String key = MIGHT + form.id();
        // Never saved means never taken, so the form is full.
        if (!persisted.m_128441_(key)) return form.mightMax();
        float stored = persisted.m_128457_(key);
        FormState active = FormState.get(player);
        if (active != null && active.form() == form) return stored; // no refill while held
        // Clamped at 0 so that a clock earlier than the save time adds no negative refill.
        // Example: 10 saved, 100 ticks since, 0.05 refill per tick gives 15, capped at the
        // maximum.
        long since = Math.max(0, player.m_9236_().m_46467_() - persisted.m_128454_(MIGHT_AT + form.id()));
        return Math.min(form.mightMax(), stored + since * form.refillPerTick());
    }

    /** Sets {@code form}'s saved Might rating (clamped to its maximum) and records when. */
    public static void setMight(Player player, GameForm form, float might) {
        CompoundTag persisted = persisted(player);
        // Clamped to the range from 0 to the maximum, so overdrain or overfill is never stored.
        persisted.m_128350_(MIGHT + form.id(), Math.max(0, Math.min(form.mightMax(), might)));
        // The timestamp that might() counts refill from. It must be rewritten with every amount.
        persisted.m_128356_(MIGHT_AT + form.id(), player.m_9236_().m_46467_());
        save(player, persisted);
    }

    /** Whether {@code form}'s Might is full. */
    public static boolean mightFull(Player player, GameForm form) {
        // The 0.001 tolerance lets a float refill sum that falls just short still count as full.
        return might(player, form) >= form.mightMax() - 0.001f;
    }

    // ---- Spell Binder -----------------------------------------------------------------

    /** The game time Spell Binder lasts until (0: not in effect). */
    public static long binderUntil(Player player) {
        return persisted(player).m_128454_(BINDER_UNTIL);
    }

    /** Sets (or ends, with 0) Spell Binder. */
    static void setBinderUntil(Player player, long until) {
        CompoundTag persisted = persisted(player);
        // Removing the key, rather than storing 0 or less, makes binderUntil read 0.
        if (until <= 0) persisted.m_128473_(BINDER_UNTIL);
        else persisted.m_128356_(BINDER_UNTIL, until);
        save(player, persisted);
    }

    // ---- The saved form ---------------------------------------------------------------

    /** The saved active form, or null. */
    @Nullable
    static CompoundTag formTag(Player player) {
        CompoundTag persisted = persisted(player);
        // Checked first because reading a missing compound gives an empty tag, not null.
        return persisted.m_128441_(FORM) ? persisted.m_128469_(FORM) : null;
    }

    /** Saves (or clears) the active form. */
    static void setFormTag(Player player, @Nullable CompoundTag tag) {
        CompoundTag persisted = persisted(player);
        if (tag == null) persisted.m_128473_(FORM);
        else persisted.m_128365_(FORM, tag);
        save(player, persisted);
    }

    // ---- Misc -------------------------------------------------------------------------

    /** Announcement bits: kinds already announced to this player. */
    static int announced(Player player) {
        return persisted(player).m_128451_(ANNOUNCED);
    }
    static void setAnnounced(Player player, int bits) {
        CompoundTag persisted = persisted(player);
        persisted.m_128405_(ANNOUNCED, bits);
        save(player, persisted);
    }

    /** The number of forms taken. */
    public static int formsTaken(Player player) {
        return persisted(player).m_128451_(FORMS_TAKEN);
    }
    static void countForm(Player player) {
        CompoundTag persisted = persisted(player);
        // An absent count reads as 0, so the first form counts as 1.
        persisted.m_128405_(FORMS_TAKEN, persisted.m_128451_(FORMS_TAKEN) + 1);
        save(player, persisted);
    }

    private SpellData() {
    }
}
