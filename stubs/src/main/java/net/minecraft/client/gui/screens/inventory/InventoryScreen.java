// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.InventoryScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(Component.m_237115_("container.crafting"));
    }

    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        float yaw = (float) Math.atan(mouseX / 40.0F);
        float pitch = (float) Math.atan(mouseY / 40.0F);
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(pitch * 20.0F * ((float) Math.PI / 180F));
        pose.mul(tilt);
        float bodyRot = entity.f_20883_, yRot = entity.m_146908_(), xRot = entity.m_146909_(), headRotO = entity.f_20886_, headRot = entity.f_20885_;
        entity.f_20883_ = 180.0F + yaw * 20.0F;
        entity.m_146922_(180.0F + yaw * 40.0F);
        entity.m_146926_(-pitch * 20.0F);
        entity.f_20885_ = entity.m_146908_();
        entity.f_20886_ = entity.m_146908_();
        m_280432_(graphics, x, y, scale, pose, tilt, entity);
        entity.f_20883_ = bodyRot;
        entity.m_146922_(yRot);
        entity.m_146926_(xRot);
        entity.f_20886_ = headRotO;
        entity.f_20885_ = headRot;
    }

    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation,
                                 LivingEntity entity) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(x, y, 50.0);
        graphics.m_280168_().m_252931_(new Matrix4f().scaling(scale, scale, -scale));
        graphics.m_280168_().m_252781_(pose);
        // No inventory lighting is set before the draw or restored after it here, and the draw is
        // not forced to fancy graphics; Minecraft's version does both.
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        if (cameraOrientation != null) dispatcher.m_252923_(new Quaternionf(cameraOrientation).conjugate().rotateY((float) Math.PI));
        dispatcher.m_114468_(false);
        dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, graphics.m_280168_(), graphics.m_280091_(), 0xF000F0);
        graphics.m_280262_();
        dispatcher.m_114468_(true);
        graphics.m_280168_().m_85849_();
        graphics.hostEntity();
    }
}
