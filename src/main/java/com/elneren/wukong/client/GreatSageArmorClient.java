/*
 * Hands Forge an item extension whose armor-model hook returns a Great Sage armor model for the
 * requested slot, ignoring the entity, stack and original model. Each slot's model is built from
 * the baked layer on its first request and cached, so later calls share one instance per slot.
 */
package com.elneren.wukong.client;

import com.elneren.wukong.client.model.GreatSageArmorModel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Supplies the Great Sage armor model, baked once per equipment slot.
 */
public final class GreatSageArmorClient {

    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                EquipmentSlot slot, HumanoidModel<?> original) {
            return model(slot);
        }
    };

    private static final Map<EquipmentSlot, GreatSageArmorModel> MODELS = new EnumMap<>(EquipmentSlot.class);

    private static GreatSageArmorModel model(EquipmentSlot slot) {
        // The layer is baked from the model set current at the first call for a slot, and a cached
        // model is never rebuilt afterwards.
        return MODELS.computeIfAbsent(slot, s -> new GreatSageArmorModel(
                Minecraft.m_91087_().m_167973_().m_171103_(GreatSageArmorModel.LAYER), s));
    }

    private GreatSageArmorClient() {
    }
}
