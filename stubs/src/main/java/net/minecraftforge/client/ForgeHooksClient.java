// Stand-in of Forge (net.minecraftforge.client.ForgeHooksClient), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ForgeHooksClient {
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> model) {
        return IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, model);
    }
}
