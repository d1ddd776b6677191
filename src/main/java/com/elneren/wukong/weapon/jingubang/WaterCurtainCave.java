package com.elneren.wukong.weapon.jingubang;

import com.elneren.wukong.journey.JourneyLayout;
import com.elneren.wukong.journey.JourneyRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>The Water Curtain Cave · building it.</b>
 *
 * <p>Built once in the journey level when a player comes near: the cliff with grass on top, the
 * ground before it, a pool with a rim, the water curtain falling from the cliff top, a passage
 * behind the curtain and the hall with its seat.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class WaterCurtainCave {
    public static final int CHAPTER = 5;

    /** Where the shrine stands; the cave's height is taken here. */
    public static final int SHRINE_X = 8180;
    public static final int SHRINE_Z = 24;

    /** The first column of the pool. */
    public static final int POOL_X1 = 8191;

    /** The last column of the pool, at the foot of the fall. */
    public static final int FALL_X = 8195;

    /** The cliff face, from whose top the water curtain falls. */
    public static final int FACE_X = 8196;

    public static final int CURTAIN_HALF = 4;
    public static final int CLIFF_HEIGHT = 14;

    /** The centre of the hall behind the curtain. */
    public static final int HALL_X = 8208;

    /** Half the hall's width. */
    private static final int HALL_HALF = 6;

    /** How close a player must come before the cave is built. */
    private static final double BUILD_NEAR = 96.0;
    /** How close to the fall a player must be for the hall to host the scene. */
    private static final double CURTAIN_NEAR = 12.0;

    /** The ground height at the shrine, on which the cave is built. */
    public static int baseY() {
        // The whole cave takes its height from this one column, and every part is built relative
        // to it.
        return JourneyLayout.height(SHRINE_X, SHRINE_Z);
    }

    /** Where the hall's scene is anchored: one block above its floor, at its centre. */
    public static Vec3 hallCentre() {
        // The hall floor lies at baseY(), so this is the first layer above it.
        return new Vec3(HALL_X + 0.5, baseY() + 1, SHRINE_Z + 0.5);
    }

    /** The top of the cliff face, where the water curtain starts. */
    public static BlockPos curtainTop() {
        // This is 14 above the base, the grass-topped layer of the cliff.
        return new BlockPos(FACE_X, baseY() + CLIFF_HEIGHT, SHRINE_Z);
    }

    // ---------------------------------------------------------------- the shrine

    /** The hall's centre if the player stands near the fall in the journey level, else null. */
    @Nullable
    public static Vec3 hallSpot(Player player) {
        if (player.m_9236_().m_46472_() != JourneyRegistry.LEVEL) return null;

        // Only close to the fall, and near the cave's floor height.
        double dx = player.m_20185_() - (FALL_X + 0.5);
        double dz = player.m_20189_() - (SHRINE_Z + 0.5);
        // Compared squared: the player must be within 12 blocks horizontally of the fall column's
        // centre.
        if (dx * dx + dz * dz > CURTAIN_NEAR * CURTAIN_NEAR) return null;
        if (Math.abs(player.m_20186_() - baseY()) > 8.0) return null;

        return hallCentre();
    }

    // ---------------------------------------------------------------- building

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Runs once a second, on the tick where the count modulo 20 is 7. WaterCurtain's hint
        // check uses 0, so the two never fall on the same tick.
        if (!(event.player instanceof ServerPlayer player) || event.player.f_19797_ % 20 != 7) return;
        if (player.m_9236_().m_46472_() != JourneyRegistry.LEVEL) return;

        double dx = player.m_20185_() - FACE_X;
        double dz = player.m_20189_() - SHRINE_Z;
        // 96 blocks horizontally from the cliff face; height is ignored.
        if (dx * dx + dz * dz < BUILD_NEAR * BUILD_NEAR) buildIfNeeded(player.m_284548_());
    }

    public static boolean isBuilt(ServerLevel journey) {
        return Save.of(journey).built;
    }

    public static boolean buildIfNeeded(ServerLevel journey) {
        Save save = Save.of(journey);
        // Build only once, and only when the chunks across the whole cave are loaded.
        if (save.built || !journey.m_151572_(8184, 12, 8218, 36)) return false;
        build(journey);
        // The flag is set only after build returns. Marking the data dirty is what gets it written
        // out.
        save.built = true;
        save.m_77762_();
        return true;
    }

    private WaterCurtainCave() {}

    static void build(ServerLevel level) {
        // Order matters because later steps overwrite earlier ones. The cliff must stand before
        // the passage and hall are cut into it, and water goes in last, after the rim, bed and
        // cliff that hold it.
        final int h = baseY();
        final int z0 = SHRINE_Z;

        // 1. THE CLIFF, from the face back past the hall, grass on top.
        for (int x = FACE_X; x <= 8218; x++) {
            for (int z = z0 - 12; z <= z0 + 12; z++) {
                for (int y = h - 4; y <= h + CLIFF_HEIGHT; y++) {
                    set(level, x, y, z, y == h + CLIFF_HEIGHT
                            ? Blocks.f_50440_.m_49966_()
                            : rock(x, y, z, x == FACE_X));
                }
            }
        }

        // 2. THE GROUND BEFORE THE CLIFF, cleared above.
        for (int x = 8184; x < FACE_X; x++) {
            for (int z = z0 - 12; z <= z0 + 12; z++) {
                for (int y = h - 4; y < h; y++) set(level, x, y, z, rock(x, y, z, false));
                set(level, x, h, z, Blocks.f_50440_.m_49966_());

                // Clears up to h+20, six layers above the cliff top.
                for (int y = h + 1; y <= h + CLIFF_HEIGHT + 6; y++) {
                    set(level, x, y, z, Blocks.f_50016_.m_49966_());
                }
            }
        }

        // 3. THE POOL'S RIM, on three sides.
        BlockState rim = Blocks.f_50645_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
        // The rim sits on the column just before the pool and on the rows at z ±6. The fourth side
        // is the cliff face.
        for (int z = z0 - CURTAIN_HALF - 2; z <= z0 + CURTAIN_HALF + 2; z++) {
            set(level, POOL_X1 - 1, h, z, rim);
        }
        for (int x = POOL_X1; x <= FALL_X; x++) {
            set(level, x, h, z0 - CURTAIN_HALF - 2, rim);
            set(level, x, h, z0 + CURTAIN_HALF + 2, rim);
        }

        // 4. THE PASSAGE behind the curtain, into the cliff, lit on both sides.
        BlockState floor = Blocks.f_50411_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
        // The passage runs over x 8196–8201 and is three wide with three blocks of headroom. It
        // starts in the face column itself, behind the curtain.
        for (int x = FACE_X; x < FACE_X + 6; x++) {
            for (int z = z0 - 1; z <= z0 + 1; z++) {
                set(level, x, h, z, floor);
                for (int y = h + 1; y <= h + 3; y++) {
                    set(level, x, y, z, Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Both torch columns lie inside the passage's x range, one torch against each side wall.
        for (int x : new int[]{8198, 8201}) {
            var torch = Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.SOUTH);
            set(level, x, h + 2, z0 - 1, torch);
            set(level, x, h + 2, z0 + 1, torch.m_61124_(WallTorchBlock.f_58119_, Direction.NORTH));
        }

        // 5. THE HALL. Floor with a ring two blocks out from the centre, open up to the build limit.
        for (int x = HALL_X - HALL_HALF; x <= HALL_X + HALL_HALF; x++) {
            for (int z = z0 - HALL_HALF; z <= z0 + HALL_HALF; z++) {
                int dx = Math.abs(x - HALL_X);
                int dz = Math.abs(z - z0);
                // A Chebyshev distance of 2 picks out the outline of a 5 × 5 square, which is 16
                // blocks.
                boolean ring = Math.max(dx, dz) == 2;
                set(level, x, h, z, ring ? Blocks.f_50225_.m_49966_() : Blocks.f_50387_.m_49966_());
                // Cleared up to y 319, so the hall is open to the sky through the cliff.
                for (int y = h + 1; y < 320; y++) set(level, x, y, z, Blocks.f_50016_.m_49966_());
            }
        }
        // A light at each corner of the hall.
        for (int dx : new int[]{-5, 5}) {
            for (int dz : new int[]{-5, 5}) {
                set(level, HALL_X + dx, h + 1, z0 + dz, Blocks.f_50681_.m_49966_());
            }
        }
        // The seat at the hall's far side, flanked on both sides, lit from behind.
        int seat = HALL_X + 5;
        set(level, seat, h + 1, z0,
                Blocks.f_50707_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST));
        set(level, seat, h + 1, z0 - 1, Blocks.f_50074_.m_49966_());
        set(level, seat, h + 1, z0 + 1, Blocks.f_50074_.m_49966_());
        set(level, seat + 1, h + 1, z0, Blocks.f_50734_.m_49966_());
        set(level, seat + 1, h + 2, z0, Blocks.f_50734_.m_49966_());

        // 6. THE POOL, on a rock bed.
        for (int x = POOL_X1; x <= FALL_X; x++) {
            // The pool covers x 8191–8195 and z 19–29, one block inside the rim on each side.
            for (int z = z0 - CURTAIN_HALF - 1; z <= z0 + CURTAIN_HALF + 1; z++) {
                set(level, x, h - 1, z, rock(x, h - 1, z, false));
                setFlowing(level, x, h, z, Blocks.f_49990_.m_49966_());
            }
        }

        // 7. THE CURTAIN: water placed at the cliff top, left to fall.
        for (int z = z0 - CURTAIN_HALF; z <= z0 + CURTAIN_HALF; z++) {
            // Nine columns, z 20–28, placed in the face column's grass layer.
            setFlowing(level, FACE_X, h + CLIFF_HEIGHT, z, Blocks.f_49990_.m_49966_());
        }
    }

    /** A few shades of stone, chosen by position; the cliff face gets more of the first two. */
    private static BlockState rock(int x, int y, int z, boolean wet) {
        // floorMod keeps n in 0–99 even when the products overflow negative. The same position
        // always gives the same stone, so a rebuild repeats the pattern. Off the face the shares
        // are 12, 10, 14, 8 and 56 in every 100. On the face they are 30, 8, none of the third, 6
        // and 56.
        int n = Math.floorMod(x * 734287 ^ y * 912931 ^ z * 438289, 100);
        if (n < (wet ? 30 : 12)) return Blocks.f_50079_.m_49966_();
        if (n < (wet ? 38 : 22)) return Blocks.f_152544_.m_49966_();
        if (n < 36) return Blocks.f_50334_.m_49966_();
        if (n < 44) return Blocks.f_50652_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.m_7731_(new BlockPos(x, y, z), state, 18);
    }

    /** Sets with neighbour and client updates, so placed water starts to flow. */
    private static void setFlowing(ServerLevel level, int x, int y, int z, BlockState state) {
        level.m_7731_(new BlockPos(x, y, z), state, 3);
    }

    private static final class Save extends SavedData {
        private static final String NAME = "wukong_w6_water_curtain";
        private boolean built;

        static Save of(ServerLevel journey) {
            // Loaded from this level's data storage under NAME, or created empty, so there is one
            // flag per level.
            return journey.m_8895_().m_164861_(Save::load, Save::new, NAME);
        }

        static Save load(CompoundTag tag) {
            Save save = new Save();
            // A missing key reads false, so empty data means the cave is not built.
            save.built = tag.m_128471_("built");
            return save;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("built", built);
            return tag;
        }
    }
}
