// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.Projectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        if (owner != null) { ownerUUID = owner.m_20148_(); cachedOwner = owner; }
        else { ownerUUID = null; cachedOwner = null; }
    }

    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            cachedOwner = server.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    protected boolean m_5603_(Entity target) {
        if (!target.m_5833_() && target.m_6084_() && target.m_6087_()) {
            Entity owner = m_19749_();
            return owner == null || leftOwner || !owner.m_20365_(target);
        }
        return false;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(dir);
        double h = dir.m_165924_();
        m_146922_((float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * 180.0F / (float) Math.PI));
        m_146926_((float) (Mth.m_14136_(dir.f_82480_, h) * 180.0F / (float) Math.PI));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.m_14031_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F));
        float y = -Mth.m_14031_((xRot + roll) * ((float) Math.PI / 180F));
        float z = Mth.m_14089_(yRot * ((float) Math.PI / 180F)) * Mth.m_14089_(xRot * ((float) Math.PI / 180F));
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    /**
     * Sets pitch and yaw straight to the motion's angles, unlike Minecraft, which eases each a
     * fifth of the way from its previous-tick value after unwrapping it to within 180 degrees.
     */
    protected void m_37283_() {
        Vec3 motion = m_20184_();
        double h = motion.m_165924_();
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, h) * 180.0F / (float) Math.PI));
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 180.0F / (float) Math.PI));
    }

    @Override
    public void m_8119_() {
        if (!leftOwner) {
            Entity owner = m_19749_();
            // Unlike Minecraft, the box is not stretched along the motion, and the owner's riders
            // or vehicle are not matched by root vehicle.
            leftOwner = owner == null || !owner.m_20191_().m_82381_(m_20191_().m_82400_(1.0));
        }
        super.m_8119_();
    }

    /** The hit the move ran into, passed through ProjectileImpactEvent before onHit (other mods' projectiles call it too). */ // host
    protected void hostImpact(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.MISS) return;
        ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
        if (!MinecraftForge.EVENT_BUS.post(event)) m_6532_(hit);
    }

    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }

    protected void m_5790_(EntityHitResult hit) { }

    /**
     * Does nothing, unlike Minecraft, which lets the struck block react to the hit; the base hit
     * handling here also sends no projectile-landing game event.
     */
    protected void m_8060_(BlockHitResult hit) { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        if (leftOwner) tag.m_128379_("LeftOwner", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; }
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
