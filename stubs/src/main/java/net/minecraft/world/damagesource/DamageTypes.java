// Stand-in of Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageTypes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The damage types, registered in the shared damage_type registry as the vanilla datapack would. */
public class DamageTypes {
    /**
     * Static initialization registers each type in this registry while the key constants below are
     * built, so these entries exist only once DamageTypes has loaded. In the game the constants
     * are bare keys, and the types themselves come from the data pack.
     */
    private static final MappedRegistry<DamageType> REGISTRY = BuiltInRegistries.hostRegistry(Registries.f_268580_);
    public static final ResourceKey<DamageType> f_268631_ = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> f_268450_ = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> f_268468_ = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> f_268546_ = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> f_268576_ = register("hot_floor", "hotFloor", 0.1F);
    public static final ResourceKey<DamageType> f_268612_ = register("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> f_268613_ = register("cramming", "cramming", 0.0F);
    public static final ResourceKey<DamageType> f_268722_ = register("drown", "drown", 0.0F);
    public static final ResourceKey<DamageType> f_268526_ = register("cactus", "cactus", 0.1F);
    public static final ResourceKey<DamageType> f_268671_ = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> f_268659_ = register("fly_into_wall", "flyIntoWall", 0.0F);
    public static final ResourceKey<DamageType> f_268724_ = register("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> f_268433_ = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> f_268515_ = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> f_268493_ = register("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> f_268641_ = register("dragon_breath", "dragonBreath", 0.0F);
    public static final ResourceKey<DamageType> f_268469_ = register("dry_out", "dryout", 0.1F);
    public static final ResourceKey<DamageType> f_268444_ = register("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> f_268482_ = register("stalagmite", "stalagmite", 0.0F);
    public static final ResourceKey<DamageType> f_268585_ = register("falling_block", "fallingBlock", 0.1F);
    public static final ResourceKey<DamageType> f_268566_ = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> f_268714_ = register("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> f_268530_ = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> f_268440_ = register("thorns", "thorns", 0.1F);
    public static final ResourceKey<DamageType> f_268565_ = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> f_286979_ = register("generic_kill", "genericKill", 0.0F);
    /**
     * These are package-private here, whereas the game's DamageTypes is an interface whose
     * constants are all public.
     */
    static final ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    static final ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F);
    static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    static final ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom", 0.0F);
    static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceLocation location = new ResourceLocation("minecraft", name);
        REGISTRY.register(location, new DamageType(msgId, exhaustion));
        return ResourceKey.m_135785_(Registries.f_268580_, location);
    }
}
