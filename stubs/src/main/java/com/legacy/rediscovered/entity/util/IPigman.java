// Stand-in of another mod (com.legacy.rediscovered.entity.util.IPigman), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.util;

import com.legacy.rediscovered.registry.RediscoveredEntityTypes;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public interface IPigman {
    enum Type {
        UNASSIGNED(null, () -> null), PIGMAN(Items.f_42430_, () -> RediscoveredEntityTypes.PIGMAN.get()), GUARD(Items.f_42409_, () -> RediscoveredEntityTypes.GUARD_PIGMAN.get()), RANGED(Items.f_42411_, () -> RediscoveredEntityTypes.RANGED_PIGMAN.get());

        @Nullable
        private final Item handItem;
        private final Supplier<EntityType<?>> result;

        Type(@Nullable Item handItem, Supplier<EntityType<?>> result) {
            this.handItem = handItem;
            this.result = result;
        }

        /** Whether the item held marks a zombie pigman cured into this type. */
        public boolean isValidHandEquip(ItemStack stack) {
            return handItem != null && stack.m_150930_(handItem);
        }

        public SoundEvent getZombieTypeSelectSound() {
            return SoundEvents.f_12317_;
        }

        @Nullable
        public EntityType<?> getTypeResult() {
            return result.get();
        }

        public static Type get(int id) {
            return id >= 0 && id < values().length ? values()[id] : UNASSIGNED;
        }
    }

    Type getPigmanType();

    boolean isImmuneToZombification();
}
