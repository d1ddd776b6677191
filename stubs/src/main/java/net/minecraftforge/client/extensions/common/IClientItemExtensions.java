// Stand-in of Forge (net.minecraftforge.client.extensions.common.IClientItemExtensions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };
    Map<Item, IClientItemExtensions> HOST_BY_ITEM = new HashMap<>();

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.m_41720_());
    }

    static IClientItemExtensions of(Item item) {
        // Runs initializeClient lazily, once per item on its first lookup, and keeps the last
        // extension it registers or DEFAULT; Forge runs it while constructing the item.
        return HOST_BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] found = {DEFAULT};
            i.initializeClient(ext -> found[0] = ext);
            return found[0];
        });
    }

    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return null;
    }

    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack stack,
                                            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                   HumanoidModel<?> original) {
        return original;
    }

    default Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        HumanoidModel<?> replacement = getHumanoidArmorModel(entity, stack, slot, original);
        if (replacement != original) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            HumanoidModel<LivingEntity> from = (HumanoidModel) original;
            @SuppressWarnings({"unchecked", "rawtypes"})
            HumanoidModel<LivingEntity> to = (HumanoidModel) replacement;
            from.m_102872_(to);
        }
        return replacement;
    }
}
