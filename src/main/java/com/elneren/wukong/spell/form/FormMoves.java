package com.elneren.wukong.spell.form;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * What a form does with its moves. {@link FormLogic} owns the rules around it (transforming, the bar,
 * reverting); this says which input opens which move and what it does.
 */
public interface FormMoves {

    /** Hint indices for the HUD prompts. */
    int HINT_LIGHT = 0;
    int HINT_HEAVY = 1;
    int HINT_DODGE = 2;
    int HINT_SNEAK = 3;
    int HINT_SPELL = 4;
    int HINT_REVERT = 5;

    /** Called once when the form starts. */
    void entrance(ServerPlayer player, FormRuntime run);

    /** The light attack. */
    void light(ServerPlayer player, FormRuntime run);

    /** The heavy button going down. */
    void heavyPress(ServerPlayer player, FormRuntime run);

    /** The heavy button coming up again. */
    void heavyRelease(ServerPlayer player, FormRuntime run);

    /** A dodge, with the movement input clamped to [-1, 1]. */
    void dodge(ServerPlayer player, FormRuntime run, float forward, float strafe);

    /**
     * The in-form spell.
     *
     * @return whether the form had a spell to cast
     */
    boolean spell(ServerPlayer player, FormRuntime run);

    /**
     * Called every tick while in form.
     */
    void tick(ServerPlayer player, FormRuntime run);

    /**
     * Whether this form has an in-form spell.
     */
    default boolean hasSpell() {
        // This is separate from spell(). A form can report no spell here and still answer spell().
        return false;
    }

    /** The prompts the HUD draws, in display order. */
    List<Component> hints();

    /** The key index a hint pair is drawn with. */
    default int hintKey(int pair) {
        // Only light and heavy get their own keys. Every other pair, such as dodge, spell or
        // revert, is drawn with key 2.
        return pair == HINT_LIGHT ? 0
                : pair == HINT_HEAVY ? 1 : 2;
    }

    /**
     * A strike landing on {@code victim}: scorches it, harder when focus is full.
     */
    default void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean focusFull) {
        // Example: a run.scorch of 1.2 scorches at 1.8 when focus is full. startMove resets scorch
        // to 1.
        FormHits.scorch(player, victim, run.scorch * (focusFull ? 1.5F : 1.0F));
        player.m_284548_()
                .m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 8, 0.25,
                        0.35, 0.25, 0.04);
    }

    /** Flags sent with the look. */
    default int lookFlags(ServerPlayer player, FormRuntime run) {
        return 0;
    }

    /** The spell icon for the given look flags, or null for none. */
    @Nullable
    default ResourceLocation spellIcon(int lookFlags) {
        return null;
    }

    /** The spell's focus for the given look flags. */
    default float spellFocus(int lookFlags) {
        return 0.0F;
    }

    /** Whether the form stays on once its might runs out. */
    default boolean holdsOnWithoutMight(ServerPlayer player, FormRuntime run) {
        // While the bar is empty, this is asked every tick, and false ends the form as MIGHT.
        return false;
    }

    /** The most focus a Ring of Fire fills the form up to. */
    default float ringFocusCap(ServerPlayer player, FormRuntime run) {
        // The default sets no cap of its own, so ring focus is limited only by setFocus.
        return Float.MAX_VALUE;
    }

    /** Lets the form answer a chosen revert itself; true keeps the form on. */
    default boolean activeRevert(ServerPlayer player, FormRuntime run) {
        // True keeps the form, skips onRevert and leaves the bar and focus as they are.
        return false;
    }

    /** Called when the form ends by choice, by running out of might or by breaking. */
    default void onRevert(ServerPlayer player, FormRuntime run, FormLogic.Revert reason) {
    }
}
