// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.Explosion), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/** An explosion: explode() finds the blocks in its radius that it can break, finalizeExplosion() breaks them when its interaction allows. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        this(level, source, x, y, z, radius, false, BlockInteraction.DESTROY_WITH_DECAY, toBlow);
    }
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this(level, source, x, y, z, radius, fire, interaction, new ArrayList<>());
    }
    private Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction, List<BlockPos> toBlow) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius;
        this.fire = fire; this.blockInteraction = interaction; this.toBlow = new ArrayList<>(toBlow);
    }

    /** Finds the blocks it breaks, posts ExplosionEvent.Detonate, then hurts and pushes the entities in twice its radius (by exposure). */
    public void m_46061_() {
        // Unlike Minecraft, which casts rays from the centre that lose random strength through
        // resistant blocks, this takes every non-air block within radius whose resistance is at
        // most four times radius.
        if (radius > 0) {
            int r = Mth.m_14167_(radius);
            BlockPos c = BlockPos.m_274561_(x, y, z);
            for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
                if (p.m_203193_(new Vec3(x, y, z)) > radius * radius) continue;
                BlockState s = level.m_8055_(p);
                if (s.m_60795_() || s.getExplosionResistance(level, p, this) > radius * 4.0F) continue;
                toBlow.add(p.m_7949_());
            }
        }
        float reach = radius * 2.0F;
        Vec3 center = new Vec3(x, y, z);
        List<Entity> hit = level.m_45933_(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, hit));
        if (reach <= 0) return;
        for (Entity e : hit) {
            double dist = Math.sqrt(e.m_20238_(center)) / reach;
            if (dist > 1.0) continue;
            Vec3 away = new Vec3(e.m_20185_() - x, e.m_20188_() - y, e.m_20189_() - z);
            if (away.m_82553_() == 0.0) continue;
            double impact = (1.0 - dist) * exposure(center, e);
            e.m_6469_(level.m_269111_().m_269093_(this.source, m_252906_()), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
        }
    }

    /** The share of points over the entity's box with a clear line to the centre. */
    private double exposure(Vec3 center, Entity e) {
        AABB b = e.m_20191_();
        int clear = 0, all = 0;
        for (double fx = 0; fx <= 1; fx += 0.5)
            for (double fy = 0; fy <= 1; fy += 0.5)
                for (double fz = 0; fz <= 1; fz += 0.5) {
                    Vec3 p = new Vec3(Mth.m_14139_(fx, b.f_82288_, b.f_82291_), Mth.m_14139_(fy, b.f_82289_, b.f_82292_), Mth.m_14139_(fz, b.f_82290_, b.f_82293_));
                    if (level.m_45547_(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) clear++;
                    all++;
                }
        return (double) clear / all;
    }
    /**
     * Unlike Minecraft, which also plays the sound, shows particles, drops the broken blocks'
     * items and lights fires when fire is set, this only calls onBlockExploded on each listed
     * block; the particles flag and fire are ignored.
     */
    public void m_46075_(boolean particles) {
        if (blockInteraction != BlockInteraction.KEEP) for (BlockPos p : toBlow) level.m_8055_(p).onBlockExploded(level, p, this);
    }

    public List<BlockPos> m_46081_() { return toBlow; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public net.minecraft.world.entity.LivingEntity m_252906_() {
        if (source instanceof net.minecraft.world.entity.LivingEntity l) return l;
        if (source instanceof net.minecraft.world.entity.projectile.Projectile p && p.m_19749_() instanceof net.minecraft.world.entity.LivingEntity l) return l;
        return null;
    }
    public BlockInteraction hostInteraction() { return blockInteraction; } // host
    public float hostRadius() { return radius; } // host

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY;
    }
}
