package com.elneren.wukong.spell;

import com.elneren.wukong.spell.form.GameForm;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * A player's current transformation, stored in {@link SpellData}'s form tag. Health and focus
 * of the form are tracked here, apart from the player's own values.
 */
public final class FormState {
    private final GameForm form;
    private float health;
    /**
     * Fixed for the life of the form. Only health and focus change, within their clamps.
     */
    private final float maxHealth;
    private float focus;

    private FormState(GameForm form, float health, float maxHealth, float focus) {
        this.form = form;
        this.health = health;
        this.maxHealth = maxHealth;
        this.focus = focus;
    }

    /** The current form of {@code player}, or {@code null} when not transformed or on the client. */
    @Nullable
    public static FormState get(Player player) {
        if (player.m_9236_().f_46443_) {
            return null; // server only
        }
        CompoundTag form = SpellData.formTag(player);
        if (form == null) {
            return null;
        }
        // An unknown id yields null here, while transformed() still reports true because the tag
        // exists.
        GameForm game = GameForm.byId(form.m_128461_("id"));
        if (game == null) {
            return null;
        }
        return new FormState(game, form.m_128457_("hp"), form.m_128457_("hpMax"), form.m_128457_("focus"));
    }

    /** Whether {@code player} is currently transformed, on whichever side asks. */
    public static boolean transformed(Player player) {
        if (player.m_9236_().f_46443_) {
            return SpellSync.Client.form(player) != null;
        }
        return SpellData.formTag(player) != null;
    }

    /** Begins {@code form} at full {@code maxHealth} with empty focus, and saves it. */
    public static FormState start(Player player, GameForm form, float maxHealth) {
        // Health starts at the given maximum and focus starts at 0.
        FormState state = new FormState(form, maxHealth, maxHealth, 0.0F);
        state.save(player);
        return state;
    }

    public static void clear(Player player) {
        // A null tag is what marks the player as not transformed.
        SpellData.setFormTag(player, null);
    }

    public void save(Player player) {
        // Each save writes a new tag, replacing the whole stored form.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", this.form.id());
        tag.m_128350_("hp", this.health);
        tag.m_128350_("hpMax", this.maxHealth);
        tag.m_128350_("focus", this.focus);
        SpellData.setFormTag(player, tag);
    }

    public GameForm form() {
        return this.form;
    }

    public float health() {
        return this.health;
    }

    public float maxHealth() {
        return this.maxHealth;
    }

    public void setHealth(float health) {
        // Clamped to 0..maxHealth. With a maximum of 40, setHealth(55) stores 40 and setHealth(-3)
        // stores 0.
        this.health = Math.max(0.0F, Math.min(this.maxHealth, health));
    }

    public float focus() {
        return this.focus;
    }

    public void setFocus(float focus) {
        // Clamped to 0..the form's focusMax.
        this.focus = Math.max(0.0F, Math.min(this.form.focusMax(), focus));
    }

    /** Whether focus has reached the form's maximum. */
    public boolean focusFull() {
        // A 0.001 allowance absorbs float rounding. With a maximum of 100, a focus of 99.9995
        // counts as full.
        return this.focus >= this.form.focusMax() - 0.001F;
    }
}
