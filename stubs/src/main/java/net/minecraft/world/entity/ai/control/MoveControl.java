// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.MoveControl), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward the wanted position and walks it there at speed modifier x movement speed. */
public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;
    private boolean jump;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** Asks for a jump on this tick (the stand-in's mobs have no separate jump control). */
    public void jump() {
        jump = true;
    }

    public void m_8126_() {
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - f_24974_.m_20185_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double dy = f_24976_ - f_24974_.m_20186_();
            if (dx * dx + dy * dy + dz * dz < 2.5000003E-7) {
                f_24974_.f_20902_ = 0.0F;
                // Minecraft only zeroes the forward input here and leaves the speed alone.
                f_24974_.m_7910_(0.0F);
            } else {
                float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
                f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
                float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
                f_24974_.m_7910_(speed);
                f_24974_.f_20902_ = speed;
                // Minecraft compares dy with the mob's step height, also jumps at tall blocks
                // ahead, and uses its jump control.
                if (dy > 0.6 && dx * dx + dz * dz < Math.max(1.0F, f_24974_.m_20205_())) {
                    jump = true;
                    f_24981_ = Operation.JUMPING;
                }
            }
        } else if (f_24981_ == Operation.JUMPING) {
            float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
            f_24974_.m_7910_(speed);
            f_24974_.f_20902_ = speed;
            if (f_24974_.m_20096_()) f_24981_ = Operation.WAIT;
        } else {
            // STRAFE lands here and just stops, whereas Minecraft strafes.
            f_24974_.f_20902_ = 0.0F;
        }
        f_24974_.m_6862_(jump);
        jump = false;
    }

    protected float m_24991_(float current, float target, float max) {
        float delta = Mth.m_14177_(target - current);
        if (delta > max) delta = max;
        if (delta < -max) delta = -max;
        float result = current + delta;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING;
    }
}
