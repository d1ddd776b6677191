// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.ProjectileUtil), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** What the projectile runs into this tick along its motion: the nearest entity the filter allows, else the block. */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        HitResult entityHit = m_37304_(level, projectile, from, to, projectile.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best) { best = d; found = e; at = clip.get(); }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(e.m_6143_());
            Optional<Vec3> clip = bb.m_82371_(from, to);
            if (bb.m_82390_(from)) {
                if (best >= 0.0) { found = e; at = clip.orElse(from); best = 0.0; }
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best || best == 0.0) { best = d; found = e; at = clip.get(); }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    /**
     * The previous rotations are not unwrapped before the blend, unlike Minecraft, so turning
     * across ±180 degrees swings the long way round.
     */
    public static void m_37284_(Entity projectile, float rate) {
        Vec3 motion = projectile.m_20184_();
        if (motion.m_82556_() == 0.0) return;
        double h = motion.m_165924_();
        float yRot = (float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * 180.0F / (float) Math.PI) + 90.0F;
        float xRot = (float) (Mth.m_14136_(h, motion.f_82480_) * 180.0F / (float) Math.PI) - 90.0F;
        projectile.m_146926_(Mth.m_14179_(rate, projectile.f_19860_, xRot));
        projectile.m_146922_(Mth.m_14179_(rate, projectile.f_19859_, yRot));
    }

    /**
     * The ammo is ignored and the base damage is exactly twice the velocity, unlike Minecraft,
     * which picks the arrow from the ammo and adds random and enchantment damage.
     */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack ammo, float velocity) {
        Arrow arrow = new Arrow(shooter.m_9236_(), shooter);
        arrow.m_36781_(velocity * 2.0F);
        return arrow;
    }
}
