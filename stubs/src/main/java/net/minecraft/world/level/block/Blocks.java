// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.Blocks), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered under minecraft:<name> (or minecraft:<field id> where the stand-in gives no name). */
public class Blocks {
    public static final Block f_50016_ = reg("air", new AirBlock(props().m_60910_().m_280658_()));
    public static final Block f_152496_ = reg("f_152496_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152537_ = reg("f_152537_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152544_ = reg("f_152544_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152548_ = reg("f_152548_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152549_ = reg("f_152549_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152550_ = reg("f_152550_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152551_ = reg("f_152551_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_152559_ = reg("f_152559_", new Block(props().m_60913_(1.5F, 6.0F)));
    /**
     * Only noOcclusion is set here, so pointed dripstone breaks instantly with destroy time 0; the
     * game's pointed dripstone has strength 1.5/3.0.
     */
    public static final Block f_152588_ = reg("pointed_dripstone", new PointedDripstoneBlock(props().m_60955_()));
    public static final Block f_220843_ = reg("f_220843_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_220844_ = reg("f_220844_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_220862_ = reg("f_220862_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_220864_ = reg("f_220864_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.f_76193_, props().m_60910_().m_280658_().m_278788_().m_60978_(100.0F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluids.f_76195_, props().m_60910_().m_280658_().m_278788_().m_60978_(100.0F)));
    /**
     * Sand, red sand and gravel are plain blocks here with the shared 1.5/6.0 strength, so they
     * never fall; in the game they are falling blocks with strength 0.5 for sand and 0.6 for
     * gravel.
     */
    public static final Block f_49992_ = reg("sand", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_49993_ = reg("red_sand", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_49994_ = reg("gravel", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50006_ = reg("f_50006_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50033_ = reg("cobweb", new Block(props().m_60910_().m_60978_(4.0F)));
    public static final Block f_50046_ = reg("f_50046_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50062_ = reg("sandstone", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50064_ = reg("f_50064_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50069_ = reg("stone", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50073_ = reg("f_50073_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50074_ = reg("f_50074_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50079_ = reg("f_50079_", new Block(props().m_60913_(1.5F, 6.0F)));
    /**
     * The wall torch and fire below emit no light here because lightEmission keeps its default of
     * 0; in the game the wall torch gives level 14 and fire gives level 15.
     */
    public static final Block f_50082_ = reg("wall_torch", new WallTorchBlock(props().m_60910_().m_60966_()));
    public static final Block f_50083_ = reg("fire", new FireBlock(props().m_60910_().m_280658_().m_60966_()));
    public static final Block f_50090_ = reg("f_50090_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50093_ = reg("f_50093_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50122_ = reg("granite", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50125_ = reg("snow", new Block(props().m_60978_(0.1F).m_280658_()));
    public static final Block f_50126_ = reg("ice", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50127_ = reg("snow_block", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50134_ = reg("f_50134_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50183_ = reg("f_50183_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50197_ = reg("f_50197_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50203_ = reg("f_50203_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50222_ = reg("stone_bricks", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50223_ = reg("f_50223_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50225_ = reg("f_50225_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50268_ = reg("f_50268_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50291_ = reg("f_50291_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50333_ = reg("f_50333_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50334_ = reg("andesite", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50354_ = reg("packed_ice", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50387_ = reg("polished_andesite", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50411_ = reg("f_50411_", new SlabBlock(props().m_60913_(2.0F, 6.0F)));
    public static final Block f_50440_ = reg("grass_block", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50450_ = reg("f_50450_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50451_ = reg("f_50451_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50452_ = reg("f_50452_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50453_ = reg("f_50453_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50471_ = reg("f_50471_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50493_ = reg("dirt", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50504_ = reg("f_50504_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50546_ = reg("coarse_dirt", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50568_ = reg("blue_ice", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50578_ = reg("turtle_egg", new TurtleEggBlock(props().m_60978_(0.5F).m_60955_()));
    public static final Block f_50599_ = reg("podzol", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50645_ = reg("f_50645_", new SlabBlock(props().m_60913_(2.0F, 6.0F)));
    public static final Block f_50652_ = reg("cobblestone", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50654_ = reg("f_50654_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50679_ = reg("f_50679_", new Block(props().m_60913_(1.5F, 6.0F)));
    /**
     * The lantern is a plain block here with no light and strength 1.5/6.0; the game's lantern is
     * its own class with light 15 and strength 3.5.
     */
    public static final Block f_50681_ = reg("lantern", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50685_ = reg("sweet_berry_bush", new SweetBerryBushBlock(props().m_60910_().m_60966_()));
    public static final Block f_50693_ = reg("f_50693_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50695_ = reg("f_50695_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50699_ = reg("f_50699_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50707_ = reg("f_50707_", new StairBlock(props().m_60913_(2.0F, 3.0F)));
    public static final Block f_50730_ = reg("f_50730_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50734_ = reg("f_50734_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50745_ = reg("f_50745_", new Block(props().m_60913_(1.5F, 6.0F)));
    public static final Block f_50752_ = reg("bedrock", new Block(props().m_60913_(-1.0F, 3600000.0F)));

    private static BlockBehaviour.Properties props() { return BlockBehaviour.Properties.m_284310_(); }
    private static <B extends Block> B reg(String name, B block) {
        BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
