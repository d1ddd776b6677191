// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.ACMath), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class ACMath {
    public static Vec3 getGroundBelowPosition(BlockGetter level, Vec3 in) {
        BlockPos pos = BlockPos.m_274446_(in);
        while (pos.m_123342_() > level.m_141937_() && level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            pos = pos.m_7495_();
        }
        return new Vec3(in.f_82479_, pos.m_123342_() + 1, in.f_82481_);
    }
}
