// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.LightningBolt), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        f_19811_ = true;
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    @Nullable public ServerPlayer m_147158_() { return cause; }

    /** Strikes the entities around it once (EntityStruckByLightningEvent, 5 damage, fire), then fades. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!struck && !visualOnly) {
            struck = true;
            // Strikes only once, in a box 3 blocks out each way. The game's bolt reaches 6 blocks
            // higher, sets blocks alight and thunders.
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0), Entity::m_6084_)) {
                if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityStruckByLightningEvent(e, this))) continue;
                if (m_9236_() instanceof net.minecraft.server.level.ServerLevel server) e.m_8038_(server, this);
            }
        }
        if (--life < 0) m_146870_();
    }
}
