// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.LookControl), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.control;

import java.util.Optional;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head (and pitch) toward where it was told to look, a limited step per tick. */
public class LookControl {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected int f_186068_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24950_(entity.m_20185_(), eyeY(entity), entity.m_20189_(), yMax, xMax);
    }

    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, f_24937_.m_8085_(), f_24937_.m_8132_());
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        f_24941_ = x;
        f_24942_ = y;
        f_24943_ = z;
        f_24938_ = yMax;
        f_24939_ = xMax;
        f_186068_ = 2;
    }

    private static double eyeY(Entity entity) {
        return entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0;
    }

    /**
     * Minecraft ends each tick by keeping the head yaw within the max head turn of the body while
     * navigation is moving, and this stub does not.
     */
    public void m_8128_() {
        if (m_8106_()) f_24937_.m_146926_(0.0F);
        if (f_186068_ > 0) {
            f_186068_--;
            m_180897_().ifPresent(y -> f_24937_.f_20885_ = m_24956_(f_24937_.f_20885_, y, f_24938_));
            m_180896_().ifPresent(x -> f_24937_.m_146926_(m_24956_(f_24937_.m_146909_(), x, f_24939_)));
        } else {
            f_24937_.f_20885_ = m_24956_(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        }
    }

    protected boolean m_8106_() {
        return true;
    }

    protected Optional<Float> m_180896_() {
        double dx = f_24941_ - f_24937_.m_20185_();
        double dy = f_24942_ - f_24937_.m_20188_();
        double dz = f_24943_ - f_24937_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return Math.abs(dy) <= 1.0E-5 && Math.abs(horizontal) <= 1.0E-5 ? Optional.empty() : Optional.of((float) (-(Mth.m_14136_(dy, horizontal) * 180.0F / (float) Math.PI)));
    }

    protected Optional<Float> m_180897_() {
        double dx = f_24941_ - f_24937_.m_20185_();
        double dz = f_24943_ - f_24937_.m_20189_();
        return Math.abs(dz) <= 1.0E-5 && Math.abs(dx) <= 1.0E-5 ? Optional.empty() : Optional.of((float) (Mth.m_14136_(dz, dx) * 180.0F / (float) Math.PI) - 90.0F);
    }

    protected float m_24956_(float from, float to, float max) {
        float delta = Mth.m_14118_(from, to);
        float step = Mth.m_14036_(delta, -max, max);
        return from + step;
    }
}
