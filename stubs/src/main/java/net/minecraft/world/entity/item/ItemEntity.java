// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.item.ItemEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(f_19796_.m_188501_() * 360.0F);
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32010_(int delay) { pickupDelay = delay; }
    public void m_149678_() { age = -32768; }
    /** host */
    public void hostDefaultPickUpDelay() { pickupDelay = 10; }
    /** host */
    public void hostPickUpDelay(int delay) { pickupDelay = delay; }
    /** host: whether a player could pick it up now. */
    public boolean hostCanPickUp() { return pickupDelay == 0 && !item.m_41619_(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) { m_146870_(); return; }
        if (pickupDelay > 0 && pickupDelay != 32767) --pickupDelay;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        // Only a flat 0.98 damping; Minecraft also floats items in water and lava, applies ground
        // friction and merges nearby stacks.
        m_20256_(m_20184_().m_82542_(0.98, 0.98, 0.98));
        if (age != -32768) ++age;
        if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
