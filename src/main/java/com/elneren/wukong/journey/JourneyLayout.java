package com.elneren.wukong.journey;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The journey world as one pure, deterministic function of position: surface height, surface
 * and filler blocks, fluids, and the boxes of every built landmark. No world state, no
 * randomness.
 *
 * <p>The road runs east. Six zones — one per chapter — sit end to end along x, and the
 * heights are blended across each seam so neighbouring zones meet at the same grade.
 */
public final class JourneyLayout {

    // ---- Dimensions ------------------------------------------------------------------

    public static final int CHAPTERS   = 6;
    /**
     * Zone k covers x from k*1600 up to (k+1)*1600; six zones give a 9600-block road from x=0.
     */
    public static final int ZONE_WIDTH = 1_600;
    /** End to end. */
    public static final int LENGTH     = CHAPTERS * ZONE_WIDTH;
    /** Half width of the playable strip. */
    public static final int HALF_WIDTH = 440;

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public static final int WATER_LEVEL = 62;
    public static final int LAVA_LEVEL  = 58;
    /** Surface height everywhere off the playable strip. */
    public static final int CLIFF_Y = 200;

    /** Where new arrivals land. */
    public static final int ARRIVAL_X = 40;
    public static final int ARRIVAL_Z = 0;

    // ---- Seams -----------------------------------------------------------------------

    /** Half width of the band either side of a seam where two zones' heights are blended. */
    private static final int BLEND = 80;
    /**
     * Blocks of linear falloff past a pad's radius: at radius+4 the pad holds half weight, and
     * from radius+8 outward it has no effect.
     */
    private static final double FADE = 8.0;

    // ---- Landmarks -------------------------------------------------------------------

    /** Zone-local x of each zone's monument on the road. */
    public static final int LANDMARK_OFFSET = 800;

    // ---- Keeper shrines --------------------------------------------------------------

    /** Zone-local x of each zone's keeper shrine. */
    public static final int SHRINE_OFFSET_X = 180;

    /** How far off the line every shrine sits. */
    public static final int SHRINE_Z = 24;

    /** Half of an arena's span. */
    public static final int ARENA_HALF = 18;

    /** Centre to centre of neighbouring boss camps. */
    public static final int ARENA_SPACING = 80;

    /** Camps per row along x before the next row starts. */
    public static final int ARENAS_PER_ROW = 18;

    /**
     * First camp centre sits 100 blocks into its zone, so its pad spans 82..118. The 18th camp
     * sits at 100+17*80=1460, and its pad ends at 1478, short of the seam blend band starting at
     * 1520.
     */
    private static final int ARENA_FIRST_X = ARENA_HALF + 82;
    /**
     * Row 0 is centred at z=70, so its pad (52..88) stays clear of the shrine at z=24. Rows 8 and
     * 9 sit at |z|=390 (pad edge 408); a row 10 would be centred at 470, past HALF_WIDTH.
     */
    private static final int ARENA_FIRST_Z = 70;

    /**
     * Static holder only.
     */
    private JourneyLayout() {}

    // ---- Noise -----------------------------------------------------------------------

    private static double hash(int x, int z, int salt) {
        // Int multiplies wrap silently; the result depends only on (x, z, salt).
        int h = x * 668265261 ^ z * 374761393 ^ salt * -1640531527;
        h = (h ^ (h >>> 15)) * -2048144789;
        h = (h ^ (h >>> 13)) * -1028477387;
        h ^= h >>> 16;
        // Keeps the low 24 bits and maps 0..16777215 onto [-1, 1].
        return ((h & 0x00FFFFFF) / 16_777_215.0) * 2.0 - 1.0;
    }

    /**
     * Value noise: the smoothstep weights u and v blend the four lattice hashes. At integer points
     * it returns the hash exactly. The output stays in [-1, 1] because every lerp is a convex mix.
     */
    private static double value(double x, double z, int salt) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        double u = fx * fx * (3 - 2 * fx);
        double v = fz * fz * (3 - 2 * fz);
        double a = hash(x0,     z0,     salt);
        double b = hash(x0 + 1, z0,     salt);
        double c = hash(x0,     z0 + 1, salt);
        double d = hash(x0 + 1, z0 + 1, salt);
        return lerp(lerp(a, b, u), lerp(c, d, u), v);
    }

    /** Fractal noise, {@code [-1,1]}. The sum is divided by the octave weights so output stays in range. */
    private static double fbm(double x, double z, int salt, int octaves) {
        double sum = 0.0;
        double amp = 1.0;
        double norm = 0.0;
        double freq = 1.0;
        // octaves must be at least 1, or norm stays 0 and the result is NaN. With 3 octaves, norm
        // = 1 + 0.5 + 0.25 = 1.75.
        for (int o = 0; o < octaves; o++) {
            // Each octave takes its own salt (step 131), so layers draw different lattices.
            sum += amp * value(x * freq, z * freq, salt + o * 131);
            norm += amp;
            amp *= 0.5;
            freq *= 2.03;
        }
        return sum / norm;
    }

    /** Sharp crest noise: {@code 0} in the valley, {@code 1} on the ridge line. */
    private static double ridge(double x, double z, int salt) {
        double f = fbm(x, z, salt, 2);
        // Positive only where |f| < 0.4: f=0 gives 1, f=0.2 gives 0.25, and |f| >= 0.4 gives 0.
        // Range [0, 1].
        return Math.pow(Math.max(0.0, 1.0 - Math.abs(f) * 2.5), 2.0);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double smooth(double t) {
        double c = Math.max(0.0, Math.min(1.0, t));
        return c * c * (3.0 - 2.0 * c);
    }

    // ---- Heightfield -----------------------------------------------------------------

    /** Raw height for zone {@code chapter}, evaluated at a continuous {@code x}. */
    private static double raw(int chapter, double x, double z) {
        // Cases 0..4 are the first five zones; default serves the sixth (chapter 5) and any
        // out-of-range index.
        return switch (chapter) {
            default -> 100 + 34 * fbm(x / 230, z / 230, 61, 3)
                    + 62 * ridge(x / 210, z / 210, 62)
                    + 10 * fbm(x / 60, z / 60, 63, 2);
            case 0 -> 84 + 22 * fbm(x / 260, z / 260, 11, 3)
                    + 56 * ridge(x / 190, z / 190, 12)
                    +  5 * fbm(x / 22, z / 22, 13, 2);
            case 1 -> 70 + 10 * fbm(x / 300, z / 300, 21, 3)
                    +  9 * Math.sin((x / 23) + 3 * fbm(x / 140, z / 140, 22, 2))
                    + 24 * ridge(x / 170, z / 170, 23);
            case 2 -> 88 + 30 * fbm(x / 200, z / 200, 31, 3)
                    + 40 * ridge(x / 150, z / 150, 33)
                    +  6 * fbm(x / 50, z / 50, 32, 2);
            case 3 -> 68 + 12 * fbm(x / 120, z / 120, 41, 3)
                    +  4 * fbm(x / 25, z / 25, 42, 2);
            case 4 -> 68 + 20 * fbm(x / 140, z / 140, 51, 3)
                    + 16 * ridge(x / 70, z / 70, 52);
        };
    }

    /** The height of the field at continuous {@code x}: raw noise on a zone's interior,
     *  smoothly ceded to the neighbour through the band around each seam. At a seam it is
     *  exactly the average of the two zones. */
    private static double blended(double x, double z) {
        // k is the nearest seam index. Seams 0 and 6 are the ends of the road, so they are never
        // blended.
        int k = (int) Math.round(x / ZONE_WIDTH);
        if (k >= 1 && k < CHAPTERS && Math.abs(x - k * ZONE_WIDTH) < BLEND) {
            // t goes from 0 at seam-80 through 0.5 at the seam to 1 at seam+80. Example: x=1560
            // gives smooth(40/160) = 0.15625.
            double t = smooth((x - (k * ZONE_WIDTH - BLEND)) / (2.0 * BLEND));
            return lerp(raw(k - 1, x, z), raw(k, x, z), t);
        }
        return raw(chapterAt((int) Math.floor(x)), x, z);
    }

    /** Integer surface of the field, before pads and flattens. */
    private static int groundAt(int x, int z) {
        // Ignores pads, so site plateaus, camp floors and structure bases all share this reading
        // of the bare field.
        return (int) Math.round(blended(x, z));
    }

    // ---- Sculpted sites --------------------------------------------------------------

    /** A plateau: holds {@code baseY} inside {@code radius}, then falls back to terrain over
     *  {@link #FADE} blocks. Chebyshev distance, so pads are squares. */
    private record Site(int x, int z, int radius, int baseY) {}

    /**
     * The plateau height is the bare field at the site centre.
     */
    private static Site site(int x, int z, int radius) {
        return new Site(x, z, radius, groundAt(x, z));
    }

    /**
     * A boss's camp: one per boss in each chapter's {@link BossRoster} list.
     */
    public record Arena(int chapter, int order, int x, int z, int groundY,
                        Supplier<? extends EntityType<? extends Mob>> type) {}

    /**
     * Static fields initialise in source order: ARENAS must stay above SITES and BOXES, which both
     * read it.
     */
    private static final List<Arena> ARENAS = buildArenas();

    private static List<Arena> buildArenas() {
        List<Arena> out = new ArrayList<>();
        for (int chapter = 1; chapter <= CHAPTERS; chapter++) {
            List<BossRoster.Entry> bosses = BossRoster.chapter(chapter);
            for (int k = 0; k < bosses.size(); k++) {
                BossRoster.Entry boss = bosses.get(k);
                int row = k / ARENAS_PER_ROW;
                // Arena.chapter is 1-based here, unlike chapterAt, which is 0-based.
                int x = (chapter - 1) * ZONE_WIDTH + ARENA_FIRST_X + (k % ARENAS_PER_ROW) * ARENA_SPACING;
                // Rows alternate sides of the road, stepping outward every second row
                int z = (row % 2 == 0 ? 1 : -1) * (ARENA_FIRST_Z + (row / 2) * ARENA_SPACING);
                out.add(new Arena(chapter, boss.order(), x, z, groundAt(x, z), boss.type()));
            }
        }
        // Immutable, so arenas() can hand it out directly.
        return List.copyOf(out);
    }

    /** Every boss camp on the continent. */
    public static List<Arena> arenas() {
        return ARENAS;
    }

    private static final List<Site> SITES = buildSites();

    private static List<Site> buildSites() {
        List<Site> sites = new ArrayList<>();
        // Gate platforms on every seam
        for (int k = 1; k < CHAPTERS; k++) {
            // Seam pad radius 10 covers the gate's widest part, the lintel at z=±10.
            sites.add(site(k * ZONE_WIDTH, 0, 10));
        }
        // Monument plateaus and their shrine pads
        for (int i = 0; i < CHAPTERS; i++) {
            sites.add(site(i * ZONE_WIDTH + LANDMARK_OFFSET, 0, 8));
            sites.add(site(i * ZONE_WIDTH + SHRINE_OFFSET_X, SHRINE_Z, 3));
        }
        // Boss camps, flattened across the whole arena
        for (Arena arena : ARENAS) {
            // Camps are flattened to the ground read at their centre, the same y the pad box in
            // arena() uses.
            sites.add(new Site(arena.x(), arena.z(), ARENA_HALF, arena.groundY()));
        }
        // Arrivals platform
        sites.add(site(ARRIVAL_X, ARRIVAL_Z, 4));
        return List.copyOf(sites);
    }

    // ---- Column queries --------------------------------------------------------------

    /** Chapter index at an x, clamped to the ends of the journey. Not blend-aware. */
    public static int chapterAt(int x) {
        // x below 0 reads as zone 0, and x at or past LENGTH reads as zone 5.
        return Math.min(CHAPTERS - 1, Math.max(0, Math.floorDiv(x, ZONE_WIDTH)));
    }

    /** True off the playable strip. */
    public static boolean isOutside(int x, int z) {
        // Playable strip: 0 <= x < 9600 and |z| < 440.
        return x < 0 || x >= LENGTH || Math.abs(z) >= HALF_WIDTH;
    }

    /** Exact surface Y. Pads read {@code baseY} through their radius, linear-falloff ring
     *  after it. Off the strip is the cliff plateau. */
    public static int height(int x, int z) {
        if (isOutside(x, z)) {
            return CLIFF_Y;
        }
        double h = blended(x, z);
        for (Site s : SITES) {
            int d = Math.max(Math.abs(x - s.x()), Math.abs(z - s.z()));
            // Chebyshev distance d: a pad of radius 10 holds baseY to d=10, gives weight 0.5 at
            // d=14, and nothing from d=18.
            double w = d <= s.radius() ? 1.0 : 1.0 - (d - s.radius()) / FADE;
            if (w > 0) {
                h = lerp(h, s.baseY(), Math.min(1.0, w));
            }
        }
        return (int) Math.round(h);
    }

    /** Surface block for a column of surface height {@code h}. */
    public static Block top(int x, int z, int h) {
        if (isOutside(x, z)) {
            // Off the strip the surface matches the cliff plateau regardless of h.
            return Blocks.f_50069_;
        }
        int chapter = chapterAt(x);
        // Accent patches vary the surface within a zone
        double patch = value(x / 9.0, z / 9.0, 900 + chapter);
        return switch (chapter) {
            // Chapter here is 0-based: cases 0..4 and default for the last zone. Each has a height
            // cutoff (none in zones 2 and 3 pick by patch only) and a patch threshold.
            default -> h >= 150 ? Blocks.f_50069_ : (patch > 0.35 ? Blocks.f_49994_ : Blocks.f_50440_);
            case 0 -> h >= 128 ? Blocks.f_50069_ : (patch > 0.25 ? Blocks.f_50599_ : Blocks.f_50440_);
            case 1 -> h >= 104 ? Blocks.f_50062_ : (patch > 0.45 ? Blocks.f_50291_ : Blocks.f_49992_);
            case 2 -> h >= 124 ? Blocks.f_50069_ : Blocks.f_50127_;
            case 3 -> patch > 0.30 ? Blocks.f_152549_ : Blocks.f_152544_;
            case 4 -> h >= 100 ? Blocks.f_50730_ : (patch > 0.20 ? Blocks.f_50450_ : Blocks.f_49993_);
        };
    }

    /** Sub-surface block of each zone. */
    public static Block filler(int x) {
        // Picked per column by x alone, with no blending across seams.
        return switch (chapterAt(x)) {
            case 1 -> Blocks.f_50062_;
            case 2 -> Blocks.f_50354_;
            case 4 -> Blocks.f_50134_;
            default -> Blocks.f_50493_;
        };
    }

    /** Fluid that fills carved lakes: one kind in zone 4, the other everywhere else. */
    public static Block fluid(int x) {
        // Zone 4 is also the one flooded to LAVA_LEVEL instead of WATER_LEVEL in fluidLevel.
        return chapterAt(x) == 4 ? Blocks.f_49991_ : Blocks.f_49990_;
    }

    /** Flood line for carved fluid. */
    public static int fluidLevel(int x) {
        return chapterAt(x) == 4 ? LAVA_LEVEL : WATER_LEVEL;
    }

    /** Bed block under carved fluid. */
    public static Block bed(int x) {
        return switch (chapterAt(x)) {
            case 1 -> Blocks.f_49992_;
            case 3 -> Blocks.f_220864_;
            case 4 -> Blocks.f_50134_;
            default -> Blocks.f_49994_;
        };
    }

    public static int arrivalY() {
        // Arrival site is last in SITES, so height() at the centre equals this ground. The +1
        // stands on top of the paved square.
        return groundAt(ARRIVAL_X, ARRIVAL_Z) + 1;
    }

    // ---- Structures ------------------------------------------------------------------

    /** A filled region, inclusive. The one primitive every landmark is built from. */
    public record Box(int x1, int y1, int z1, int x2, int y2, int z2, Supplier<BlockState> state) {
        boolean touches(int minX, int minZ, int maxX, int maxZ) {
            // Inclusive overlap on x and z only; y is ignored.
            return x2 >= minX && x1 <= maxX && z2 >= minZ && z1 <= maxZ;
        }
    }

    private record Palette(Supplier<BlockState> foundation, Supplier<BlockState> wall,
                           Supplier<BlockState> roof, Supplier<BlockState> accent) {}

    private static final Supplier<BlockState> RED        = () -> Blocks.f_50504_.m_49966_();
    private static final Supplier<BlockState> BLACK      = () -> Blocks.f_50730_.m_49966_();
    private static final Supplier<BlockState> STONE_BRICKS = () -> Blocks.f_50222_.m_49966_();
    private static final Supplier<BlockState> KEEPER     = () -> ModBlocks.KEEPER_SHRINE.get().m_49966_();
    private static final Supplier<BlockState> LANTERN    = () -> Blocks.f_50681_.m_49966_();
    private static final Supplier<BlockState> STONE_STAND = () -> ModBlocks.JOURNEY_STONE.get().m_49966_();

    /** One palette per zone — same pagoda and camps, different materials. */
    private static final Palette[] PALETTES = {
            /* 1 */ new Palette(() -> Blocks.f_50222_.m_49966_(),
                                () -> Blocks.f_50745_.m_49966_(),
                                () -> Blocks.f_152559_.m_49966_(),
                                () -> Blocks.f_50074_.m_49966_()),
            /* 2 */ new Palette(() -> Blocks.f_50062_.m_49966_(),
                                () -> Blocks.f_50471_.m_49966_(),
                                () -> Blocks.f_50064_.m_49966_(),
                                () -> Blocks.f_50074_.m_49966_()),
            /* 3 */ new Palette(() -> Blocks.f_50354_.m_49966_(),
                                () -> Blocks.f_50333_.m_49966_(),
                                () -> Blocks.f_50568_.m_49966_(),
                                () -> Blocks.f_50090_.m_49966_()),
            /* 4 */ new Palette(() -> Blocks.f_50223_.m_49966_(),
                                () -> Blocks.f_50079_.m_49966_(),
                                () -> Blocks.f_152544_.m_49966_(),
                                () -> Blocks.f_50268_.m_49966_()),
            /* 5 */ new Palette(() -> Blocks.f_50730_.m_49966_(),
                                () -> Blocks.f_50452_.m_49966_(),
                                () -> Blocks.f_50197_.m_49966_(),
                                () -> Blocks.f_50074_.m_49966_()),
            /* 6 */ new Palette(() -> Blocks.f_50069_.m_49966_(),
                                () -> Blocks.f_50222_.m_49966_(),
                                () -> Blocks.f_152559_.m_49966_(),
                                () -> Blocks.f_50074_.m_49966_()),
    };

    private static final List<Box> BOXES = buildBoxes();

    private static List<Box> buildBoxes() {
        List<Box> out = new ArrayList<>();
        // A gate on every seam
        for (int k = 1; k < CHAPTERS; k++) {
            standingStones(out, k * ZONE_WIDTH, groundAt(k * ZONE_WIDTH, 0));
        }
        // Monuments: a pagoda per zone, plus the zone's keeper shrine
        for (int i = 0; i < CHAPTERS; i++) {
            int cx = i * ZONE_WIDTH + LANDMARK_OFFSET;
            // PALETTES is 0-based here, so zone i uses entry i.
            pagoda(out, cx, groundAt(cx, 0), PALETTES[i]);
            int sx = i * ZONE_WIDTH + SHRINE_OFFSET_X;
            int sy = groundAt(sx, SHRINE_Z) + 1;
            // Shrine block sits one above the ground at its 3-radius pad centre.
            out.add(new Box(sx, sy, SHRINE_Z, sx, sy, SHRINE_Z, KEEPER));
        }
        // Boss camps
        for (Arena arena : ARENAS) {
            arena(out, arena);
        }
        // Arrivals: a paved square with the journey stone at its centre
        int base = groundAt(ARRIVAL_X, ARRIVAL_Z);
        out.add(new Box(ARRIVAL_X - 3, base, -3, ARRIVAL_X + 3, base, 3, STONE_BRICKS));
        out.add(new Box(ARRIVAL_X, base + 1, 0, ARRIVAL_X, base + 1, 0, STONE_STAND));
        return List.copyOf(out);
    }

    /** A camp: pad, a one-high rim, and lantern posts near the corners. */
    private static void arena(List<Box> out, Arena a) {
        Palette p = PALETTES[a.chapter() - 1];
        int x = a.x();
        int z = a.z();
        // Pad box replaces the surface block across the whole 37x37 footprint (x±18, z±18).
        int y = a.groundY();              // pad top; floor is y+1

        // Pad
        out.add(new Box(x - ARENA_HALF, y, z - ARENA_HALF, x + ARENA_HALF, y, z + ARENA_HALF,
                p.foundation()));

        // Rim on all four sides
        out.add(new Box(x - ARENA_HALF, y + 1, z - ARENA_HALF, x + ARENA_HALF, y + 1, z - ARENA_HALF, p.roof()));
        // Rim boxes share their corner blocks; overlapping boxes are expected.
        out.add(new Box(x - ARENA_HALF, y + 1, z + ARENA_HALF, x + ARENA_HALF, y + 1, z + ARENA_HALF, p.roof()));
        out.add(new Box(x - ARENA_HALF, y + 1, z - ARENA_HALF, x - ARENA_HALF, y + 1, z + ARENA_HALF, p.roof()));
        out.add(new Box(x + ARENA_HALF, y + 1, z - ARENA_HALF, x + ARENA_HALF, y + 1, z + ARENA_HALF, p.roof()));

        // Corner posts carrying lanterns
        for (int dx : new int[]{-ARENA_HALF + 2, ARENA_HALF - 2}) {
            for (int dz : new int[]{-ARENA_HALF + 2, ARENA_HALF - 2}) {
                // Posts sit 2 in from each corner (±16), three high, with the lantern on the
                // fourth block.
                out.add(new Box(x + dx, y + 1, z + dz, x + dx, y + 3, z + dz, p.wall()));
                out.add(new Box(x + dx, y + 4, z + dz, x + dx, y + 4, z + dz, LANTERN));
            }
        }
    }

    /** A seam gate: two red uprights, a red crossbar, and a wider black lintel on top. */
    private static void standingStones(List<Box> out, int x, int base) {
        int half = 8;
        out.add(new Box(x, base + 1, -half, x, base + 9, -half, RED));
        out.add(new Box(x, base + 1, half, x, base + 9, half, RED));
        out.add(new Box(x, base + 8, -half - 1, x, base + 8, half + 1, RED));
        // Lintel spans z -10..10, the crossbar -9..9, and the uprights stand at ±8.
        out.add(new Box(x, base + 10, -half - 2, x, base + 10, half + 2, BLACK));
    }

    /**
     * With base b, the plinth is at b+1. Tiers of half width 5, 4, 3 fill b+2..b+5, b+7..b+10 and
     * b+12..b+15, with eaves at b+6, b+11 and b+16. The finial spans b+17..b+20.
     */
    private static void pagoda(List<Box> out, int cx, int base, Palette p) {
        int cz = 0;
        // Plinth
        out.add(new Box(cx - 6, base + 1, cz - 6, cx + 6, base + 1, cz + 6, p.foundation()));
        int y = base + 2;
        int wall;
        int top;
        for (int tier = 0; tier < 3; tier++) {
            wall = 5 - tier;
            top = y + 3;
            // Shell: four walls, with a one-wide door gap in the middle of the +z face
            out.add(new Box(cx - wall, y, cz - wall, cx + wall, top, cz - wall, p.wall()));
            // These two boxes leave x=cx open on the +z face for the full tier height.
            out.add(new Box(cx - wall, y, cz + wall, cx - 1, top, cz + wall, p.wall()));
            out.add(new Box(cx + 1, y, cz + wall, cx + wall, top, cz + wall, p.wall()));
            out.add(new Box(cx - wall, y, cz - wall + 1, cx - wall, top, cz + wall - 1, p.wall()));
            out.add(new Box(cx + wall, y, cz - wall + 1, cx + wall, top, cz + wall - 1, p.wall()));
            // Eaves: one wider than the walls so a shadow line reads
            out.add(new Box(cx - wall - 1, top + 1, cz - wall - 1, cx + wall + 1, top + 1, cz + wall + 1, p.roof()));
            // The next tier starts right above this eave.
            y = top + 2;
        }
        // Finial above the top eave
        out.add(new Box(cx, y, cz, cx, y + 3, cz, p.accent()));
    }

    /** Boxes whose footprint touches the given x/z square. */
    public static List<Box> boxesTouching(int minX, int minZ, int maxX, int maxZ) {
        List<Box> hits = new ArrayList<>();
        // Linear scan over every box; returns a new mutable list, empty when nothing touches.
        for (Box b : BOXES) {
            if (b.touches(minX, minZ, maxX, maxZ)) {
                hits.add(b);
            }
        }
        return hits;
    }

}
