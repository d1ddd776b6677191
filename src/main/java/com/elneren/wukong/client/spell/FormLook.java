package com.elneren.wukong.client.spell;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A form's look entity that is driven by the client: actions, flags and following come from the player. */
public interface FormLook {
    /** Plays an action sent by the server, with its offset and the player's current tick. */
    void play(int attack, int offset, int time);

    /** The look's flags, set on every follow. */
    default void flags(int flags) {
    }

    /** Whether an action is currently playing. */
    boolean acting();

    /** Called every client tick after the puppet has been placed on the player. */
    default void follow(Player player) {
    }

    /** A renderer of its own, or null to use the entity's registered renderer. */
    @Nullable
    default EntityRenderer<LivingEntity> renderer() {
        // Null makes FormClient fall back to the entity's registered renderer.
        return null;
    }

    /** Scale used when previewing the look. */
    default float previewScale() {
        // Only used for previews; it has no effect on in-world rendering.
        return 1.0F;
    }

    /** Height the look is lifted by when previewed. */
    default float previewLift() {
        return 0.0F;
    }

    /** Whether the look is drawn without a shadow. */
    default boolean shadowless() {
        // True makes FormClient set the player renderer's shadow radius to 0 instead of 0.5.
        return false;
    }

    /** Called while the look is shown as a preview. */
    default void showcase(int time) {
    }
}
