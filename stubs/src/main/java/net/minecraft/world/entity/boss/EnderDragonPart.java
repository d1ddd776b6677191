// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.boss.EnderDragonPart), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon f_31010_;
    public final String f_31011_;
    private final EntityDimensions size;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.size = EntityDimensions.m_20395_(width, height);
        m_6210_();
        this.f_31010_ = parent;
        this.f_31011_ = name;
    }

    @Override
    public boolean m_6087_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Forwards to the dragon's plain hurt; Minecraft hands this part to a dragon method that
        // weakens damage to parts other than the head.
        return !m_6673_(source) && f_31010_.m_6469_(source, amount);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return size == null ? super.m_6972_(pose) : size; }
}
