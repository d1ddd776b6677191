// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla particle types the mod sends, registered under minecraft:<field id>. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = reg("f_123744_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = reg("f_123745_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = reg("f_123746_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = reg("f_123747_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = reg("f_123748_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = reg("f_123750_", new SimpleParticleType(false));
    public static final ParticleType<ItemParticleOption> f_123752_ = reg("f_123752_", new ParticleType<>(false));
    public static final SimpleParticleType f_123753_ = reg("f_123753_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123754_ = reg("f_123754_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = reg("f_123755_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = reg("f_123756_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123758_ = reg("f_123758_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = reg("f_123759_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = reg("f_123760_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = reg("f_123762_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123763_ = reg("f_123763_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123764_ = reg("f_123764_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = reg("f_123765_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = reg("f_123766_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = reg("f_123767_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = reg("f_123769_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123771_ = reg("f_123771_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123772_ = reg("f_123772_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123776_ = reg("f_123776_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = reg("f_123777_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123778_ = reg("f_123778_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123780_ = reg("f_123780_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123782_ = reg("f_123782_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = reg("f_123783_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123784_ = reg("f_123784_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = reg("f_123789_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = reg("f_123790_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123792_ = reg("f_123792_", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("f_123794_", new ParticleType<>(false));
    public static final SimpleParticleType f_123795_ = reg("f_123795_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = reg("f_123796_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = reg("f_123797_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = reg("f_123798_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123799_ = reg("f_123799_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123800_ = reg("f_123800_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123801_ = reg("f_123801_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123803_ = reg("f_123803_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = reg("f_123804_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123808_ = reg("f_123808_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123809_ = reg("f_123809_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = reg("f_123810_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123811_ = reg("f_123811_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = reg("f_123812_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = reg("f_123813_", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123814_ = reg("f_123814_", new ParticleType<>(false));
    public static final SimpleParticleType f_123815_ = reg("f_123815_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = reg("f_175821_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175826_ = reg("f_175826_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = reg("f_175827_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175828_ = reg("f_175828_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175829_ = reg("f_175829_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = reg("f_175830_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175833_ = reg("f_175833_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = reg("f_175834_", new SimpleParticleType(false));
    public static final SimpleParticleType f_235902_ = reg("f_235902_", new SimpleParticleType(false));
    /**
     * Only this type is registered under a name Minecraft uses. Every other type's key is
     * minecraft: followed by its field id, which differs from Minecraft, where each particle type
     * has a plain name such as minecraft:flame.
     */
    public static final ParticleType<DustParticleOptions> f_123805_ = reg("dust", new ParticleType<>(false));

    private static <T extends ParticleType<?>> T reg(String name, T type) {
        BuiltInRegistries.f_257034_.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
