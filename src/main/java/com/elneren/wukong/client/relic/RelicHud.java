/*
 * Draws a one-line readout under the crosshair naming the living entity in view and its health,
 * but only when a player and level exist, the GUI is not hidden and RelicData reports the Craving
 * Eyes as carried. render makes those checks in turn, then lookedAt casts a 32-block ray from the
 * eye, cuts it at the first solid block and picks the entity it meets along the remaining segment.
 */
package com.elneren.wukong.client.relic;

import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.RelicData;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * While the player carries the Craving Eyes, draws a "name  health / max-health" line just below
 * the crosshair for the living entity the player is looking at. Hidden while the HUD is hidden.
 */
public final class RelicHud {

    /**
     * Reach of the sight ray in blocks; lookedAt scales the unit look vector by it.
     */
    private static final double RANGE = 32.0D;

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                              int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        if (!RelicData.has(player, Relic.CRAVING_EYES)) {
            return;
        }
        LivingEntity target = lookedAt(player, partialTick);
        if (target == null) {
            return;
        }
        // Current health is rounded up before printing, so 4.3 reads "5 / 20" and a sliver of 0.2
        // shows 1 rather than 0; only the heart and the numbers are red.
        Component line = Component.m_237119_()
                .m_7220_(target.m_5446_())
                .m_130946_("  ")
                .m_7220_(Component.m_237113_("\u2665 " + String.format(Locale.ROOT, "%.0f / %.0f",
                        Math.ceil(target.m_21223_()), target.m_21233_()))
                        .m_130940_(ChatFormatting.RED));
        // Centred horizontally on the screen, 12 px below the crosshair.
        graphics.m_280653_(mc.f_91062_, line, screenWidth / 2, screenHeight / 2 + 12, 0xFFFFFF);
    }

    private static LivingEntity lookedAt(Player player, float partialTick) {
        Vec3 eye = player.m_20299_(partialTick);
        Vec3 look = player.m_20252_(partialTick);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        // Stop the ray at the first colliding block so entities behind walls are not picked.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the end point moves to the hit location, which also shrinks the entity
        // search box and the distance limit built from it below.
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        // Candidates must be living and pass three more state checks, and the viewer is excluded
        // so the ray never selects the player's own hitbox.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end,
                new AABB(eye, end).m_82400_(1.0D),
                candidate -> candidate instanceof LivingEntity living && living.m_6084_()
                        && !candidate.m_5833_() && !candidate.m_20145_()
                        && (!(candidate instanceof Player other) || other != player),
                eye.m_82557_(end));
        Entity entity = hit == null ? null : hit.m_82443_();
        return entity instanceof LivingEntity living ? living : null;
    }

    private RelicHud() {}
}
