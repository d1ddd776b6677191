// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** The explosion of a mine: breaks blocks as the interaction says and hurts those near. */
public class MineExplosion extends Explosion {
    public MineExplosion(Level level, @Nullable Entity source, double x, double y, double z, float power, boolean underwater, Explosion.BlockInteraction interaction) {
        super(level, source, x, y, z, power, false, interaction);
    }

    public void explode() {
        m_46061_();
    }

    public void finalizeExplosion(boolean particles) {
        m_46075_(particles);
    }
}
