// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderDispatcher), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private final ItemInHandRenderer itemInHandRenderer;
    public Camera f_114358_;
    private Quaternionf cameraOrientation = new Quaternionf();
    public Entity f_114359_;
    private boolean shouldRenderShadow = true;
    private int rendered;

    public EntityRenderDispatcher(ItemInHandRenderer itemInHandRenderer) {
        this.itemInHandRenderer = itemInHandRenderer;
    }

    /** Builds every registered renderer and the player skins, as the game does on resource reload. */
    public void hostBuild(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context context) { // host
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> hostRenderers() { // host
        return renderers;
    }

    public Map<String, EntityRenderer<? extends Player>> hostSkins() { // host
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public void m_114408_(Camera camera, Entity crosshairPickEntity) {
        this.f_114358_ = camera;
        this.f_114359_ = crosshairPickEntity;
        // A copy is stored, whereas the game keeps the camera's own rotation object, so later
        // changes to it would reach the dispatcher there.
        this.cameraOrientation = new Quaternionf(camera.m_253121_());
    }

    public void m_252923_(Quaternionf orientation) {
        cameraOrientation = orientation;
    }

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    public void m_114468_(boolean render) {
        shouldRenderShadow = render;
    }

    public ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }

    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
                                             MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        // Unlike the game, no shadow, flames or debug hitbox are drawn and failures are not turned
        // into a crash report, so the shadow flag has no effect here.
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
        rendered++;
    }

    public int hostRendered() { // host
        return rendered;
    }
}
