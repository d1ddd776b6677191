// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.TieredItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's, this doesn't let the tier's ingredient repair the item.
 */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier m_43314_() {
        return tier;
    }

    @Override
    public int m_6473_() {
        return tier.m_6601_();
    }
}
