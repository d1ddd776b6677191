// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.CreativeModeTabs), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256731_ = create("spawn_eggs");

    private static ResourceKey<CreativeModeTab> create(String name) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name));
    }
}
