// Stand-in for Minecraft 1.20.1's MoveControl (host): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected MoveControl.Operation f_24981_ = MoveControl.Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.f_24981_ = MoveControl.Operation.MOVE_TO;
    }

    public void m_8126_() {
        // Strafe and jumping operations are handled like waiting here, unlike Minecraft, which
        // moves the mob for both.
        if (f_24981_ != MoveControl.Operation.MOVE_TO) {
            f_24974_.m_21564_(0.0F);
            return;
        }
        f_24981_ = MoveControl.Operation.WAIT;
        double dx = f_24975_ - f_24974_.m_20185_();
        double dy = f_24976_ - f_24974_.m_20186_();
        double dz = f_24977_ - f_24974_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            f_24974_.m_21564_(0.0F);
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
        f_24974_.m_5618_(f_24974_.m_146908_());
        f_24974_.m_7910_((float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_)));
        // Minecraft also jumps when the block shape at the mob's position rises above its feet,
        // except for doors and fences; this stub checks distances only.
        if (dy > Math.max(0.6, f_24974_.m_274421_()) && dx * dx + dz * dz < Math.max(1.0F, f_24974_.m_20205_())) {
            f_24974_.m_6862_(true);
        }
    }

    protected float m_24991_(float from, float to, float maxStep) {
        float delta = to - from;
        delta = ((delta % 360.0F) + 540.0F) % 360.0F - 180.0F;
        delta = Math.max(-maxStep, Math.min(maxStep, delta));
        float result = from + delta;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
