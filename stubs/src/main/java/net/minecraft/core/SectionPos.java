// Stand-in of Minecraft 1.20.1 (net.minecraft.core.SectionPos), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static int m_123171_(int block) { return block >> 4; }
    public static int m_235865_(double block) { return Mth.m_14107_(block) >> 4; }
}
