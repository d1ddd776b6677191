package com.elneren.wukong.client.spell.azuredome;

import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.GameForm;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * While the local player is in Azure Dome form and viewed in third person,
 * slides the camera up and further back. Hooks on the client only; the
 * camera methods are looked up by reflection once and the hook turns into
 * a no-op if that lookup or a call fails.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class AzureDomeCamera {

    private static final double BACK = 1.0;
    private static final double UP = 0.3;

    /** Camera.move(forward, up, left) and Camera.getMaxZoom(distance). */
    @Nullable private static Method move;
    @Nullable private static Method maxZoom;
    /**
     * Set on the first qualifying frame and never cleared, so a failed lookup is not retried.
     */
    private static boolean looked;

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = event.getCamera();
        // Leave the camera untouched unless every condition holds; the reflective lookup is put
        // off until then.
        if (mc.f_91074_ == null || !camera.m_90594_()
                || camera.m_90592_() != mc.f_91074_
                || SpellSync.Client.form(mc.f_91074_) != GameForm.AZURE_DOME) {
            return;
        }
        if (!looked) {
            looked = true;
            try {
                move = ObfuscationReflectionHelper.findMethod(Camera.class,
                        "m_90568_", double.class, double.class, double.class);
                maxZoom = ObfuscationReflectionHelper.findMethod(Camera.class,
                        "m_90566_", double.class);
            } catch (RuntimeException ignored) {
                // If only the second lookup failed, move is already set, and clearing it is what
                // makes the check below return.
                move = null;
            }
        }
        if (move == null || maxZoom == null) {
            return;
        }
        try {
            // Raise before measuring, so the pull-back is checked from the raised position.
            move.invoke(camera, 0.0D, UP, 0.0D);
            // Pull back only as far as nothing blocks the view.
            double pulled = (double) maxZoom.invoke(camera, BACK);
            // A negative forward amount moves the camera back.
            move.invoke(camera, -pulled, 0.0D, 0.0D);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any failure switches the hook off for the rest of the session.
            move = null;
        }
    }

    private AzureDomeCamera() {}
}
