// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.resources.ResourceLocation;

import com.github.alexthe666.citadel.animation.Animation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Adds three attack animations and the deep_one_knight_barter loot table to DeepOneBaseEntity,
 * which does the ticking.
 */
public class DeepOneKnightEntity extends DeepOneBaseEntity {
    public DeepOneKnightEntity(EntityType<? extends DeepOneKnightEntity> type, Level level) {
        super(type, level);
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_SCRATCH = Animation.create(20);
    public static final Animation ANIMATION_THROW = Animation.create(20);
    public static final ResourceLocation BARTER_LOOT = ResourceLocation.fromNamespaceAndPath("alexscaves", "gameplay/deep_one_knight_barter");

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_BITE, ANIMATION_SCRATCH, ANIMATION_THROW};
    }
}
