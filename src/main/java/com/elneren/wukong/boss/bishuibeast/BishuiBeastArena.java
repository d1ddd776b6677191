package com.elneren.wukong.boss.bishuibeast;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The arena laid out behind the {@link BishuiBeastEntity}: an ice wall, and behind it the ice
 * room, a fire wall and the lava room, plus some pools.
 *
 * <p>States are sequential: breaking the <em>ice</em> wall opens the ice room and raises the
 * <em>fire</em> wall beyond it; breaking the <em>fire</em> wall opens the lava room.
 * Distances along the arena are scaled by its size.
 *
 * <p>Saved to and loaded from the {@code "Arena"} compound tag.
 */
public final class BishuiBeastArena {
    /* ── Build steps ─────────────────────── */

    /** No arena is built. */
    public static final int NOTHING = 0;
    /** The ice wall stands; nothing behind it exists yet. */
    public static final int SEALED = 1;
    /** Ice wall broken: the ice room is open, the fire wall stands beyond it. */
    public static final int ICE_ROOM = 2;
    /** Fire wall broken: the lava room is open. */
    public static final int LAVA_ROOM = 3;

    /* ── Layout, in blocks behind the anchor (scaled by size) ────────────── */

    /** Distance from the beast to the ice wall when the arena is built. */
    public static final double BEHIND_BEAST = 7.0;
    public static final double ICE_ROOM_AT = 11.0;
    public static final double ICE_ROOM_RADIUS = 10.0;
    public static final double FIRE_WALL_AT = 22.0;
    public static final double LAVA_ROOM_AT = 36.0;
    public static final double LAVA_ROOM_RADIUS = 13.0;

    private int state = NOTHING;

    private Vec3 anchor = Vec3.f_82478_;
    /** Quarter-turns of the arena's facing. */
    private int facing;
    private double size = 1.0;

    /** Where the ground stood when each piece was first placed, so respawns line the pieces up. */
    private double fireWallY = Double.NaN;
    private double iceRoomY = Double.NaN;
    private double lavaRoomY = Double.NaN;

    @Nullable
    private BishuiBeastWallEntity iceWall;
    @Nullable
    private BishuiBeastWallEntity fireWall;
    @Nullable
    private BishuiBeastFloorEntity iceRoom;
    @Nullable
    private BishuiBeastFloorEntity lavaRoom;
    /** The pools spawned alongside the arena pieces. */
    private final List<BishuiBeastFloorEntity> pools = new ArrayList<>();

    /* ── Queries ── */

    public int state() {
        return state;
    }

    public boolean built() {
        return state != NOTHING;
    }

    public Vec3 anchor() {
        return anchor;
    }

    /** The arena's facing direction; the rooms lie opposite it. */
    public Vec3 front() {
        return Vec3.m_82498_(0.0F, facing * 90.0F);
    }

    /** The point {@code blocks} (scaled by size) behind the anchor, opposite {@link #front}. */
    public Vec3 beyond(double blocks) {
        return anchor.m_82546_(front().m_82490_(blocks * size));
    }

    public double iceRoomRadius() {
        return ICE_ROOM_RADIUS * size;
    }

    public double lavaRoomRadius() {
        return LAVA_ROOM_RADIUS * size;
    }

    @Nullable public BishuiBeastWallEntity iceWall() { return iceWall; }
    @Nullable public BishuiBeastWallEntity fireWall() { return fireWall; }
    @Nullable public BishuiBeastFloorEntity iceRoom() { return iceRoom; }
    @Nullable public BishuiBeastFloorEntity lavaRoom() { return lavaRoom; }

    /* ── Build / tear down ────────────────────────────────────────────────── */

    public boolean build(ServerLevel level, BishuiBeastEntity beast) {
        // Snaps the beast's yaw to the nearest quarter-turn. floorMod keeps negative yaws in 0..3;
        // for example, yaw -100 gives round(-1.11) = -1, which becomes 3.
        int quarters = Math.floorMod(Math.round(beast.m_146908_() / 90.0F), 4);
        Vec3 step = Vec3.m_82498_(0.0F, quarters * 90.0F);
        // The point sits BEHIND_BEAST blocks back along the snapped facing, unscaled, because
        // build always uses size 1.
        Vec3 at = beast.m_20182_().m_82546_(step.m_82490_(BEHIND_BEAST));
        return buildAt(level, beast, at, quarters, 1.0);
    }

    /**
     * Build the arena at an explicit point, facing the given quarter-turns, at the given size.
     * Fails when no ground is found near the point.
     */
    public boolean buildAt(ServerLevel level, BishuiBeastEntity beast, Vec3 at, int quarters, double size) {
        Vec3 ground = groundAt(level, at, 4, 8);
        if (ground == null) {
            return false;
        }
        this.size = size;
        // The anchor is centred on its block horizontally and sits on the found ground top.
        this.anchor = new Vec3(Mth.m_14107_(ground.f_82479_) + 0.5, ground.f_82480_, Mth.m_14107_(ground.f_82481_) + 0.5);
        this.facing = Math.floorMod(quarters, 4);
        this.fireWallY = this.iceRoomY = this.lavaRoomY = Double.NaN;
        // State must be set before spawnPieces, which spawns nothing while the state is NOTHING.
        this.state = SEALED;
        spawnPieces(level, beast, true);
        return true;
    }

    /**
     * Discard and re-spawn every piece for the current state at the stored placement.
     */
    private void spawnPieces(ServerLevel level, BishuiBeastEntity beast, boolean fresh) {
        // Discarding first means a respawn never leaves duplicate pieces, and the pool list starts
        // empty.
        discardPieces();
        if (state == NOTHING) {
            return;
        }
        // The open flag comes from the state, so a respawned ice wall stays open once it has been
        // broken. Respawns pass fresh = false; only the first build and a strike that opens a room
        // pass true.
        this.iceWall = BishuiBeastWallEntity.spawn(
                level, beast, 0, anchor, facing, state >= ICE_ROOM, fresh);

        // The pool beside the ice wall, at a fixed offset so a respawn lines up.
        Vec3 side = new Vec3(front().f_82481_, 0, -front().f_82479_);
        pools.add(BishuiBeastFloorEntity.spawn(level, beast, 2,
                anchor.m_82549_(front().m_82490_(4.5 * size)).m_82549_(side.m_82490_(-6.5 * size)),
                3.2 * size, 0, 0.2F));
        if (state >= ICE_ROOM) {
            openIceRoom(level, beast, false);
        }
        if (state >= LAVA_ROOM) {
            openLavaRoom(level, beast, false);
        }
    }

    /** Spawns the ice room and the fire wall beyond it. */
    private void openIceRoom(ServerLevel level, BishuiBeastEntity beast, boolean fresh) {
        // Records the height, so later respawns reuse it even if the terrain has since changed.
        Vec3 room = ground(level, beyond(ICE_ROOM_AT), iceRoomY);
        this.iceRoomY = room.f_82480_;
        this.iceRoom = BishuiBeastFloorEntity.spawn(level, beast, 3,
                room, iceRoomRadius(), 0, 0.0F);

        // The fire wall stays closed until the state reaches LAVA_ROOM.
        Vec3 wall = ground(level, beyond(FIRE_WALL_AT), fireWallY);
        this.fireWallY = wall.f_82480_;
        this.fireWall = BishuiBeastWallEntity.spawn(
                level, beast, 1, wall, facing, state >= LAVA_ROOM, fresh);
    }

    /** Spawns the lava room and the three pools in it. */
    private void openLavaRoom(ServerLevel level, BishuiBeastEntity beast, boolean fresh) {
        Vec3 room = ground(level, beyond(LAVA_ROOM_AT), lavaRoomY);
        this.lavaRoomY = room.f_82480_;
        this.lavaRoom = BishuiBeastFloorEntity.spawn(level, beast, 4,
                room, lavaRoomRadius(), 0, 0.0F);

        Vec3 side = new Vec3(front().f_82481_, 0, -front().f_82479_);
        // At size 1, r = 13, so the first pool sits 7.15 blocks to the side and 2.6 blocks toward
        // the front.
        double r = lavaRoomRadius();
        pools.add(BishuiBeastFloorEntity.spawn(level, beast, 2,
                room.m_82549_(side.m_82490_(r * 0.55)).m_82549_(front().m_82490_(r * 0.2)), 2.6 * size, 0, 0.2F));
        pools.add(BishuiBeastFloorEntity.spawn(level, beast, 2,
                room.m_82549_(side.m_82490_(-r * 0.5)).m_82546_(front().m_82490_(r * 0.35)), 2.4 * size, 0, 0.2F));
        pools.add(BishuiBeastFloorEntity.spawn(level, beast, 2,
                room.m_82546_(front().m_82490_(r * 0.7)).m_82549_(side.m_82490_(r * 0.1)), 2.2 * size, 0, 0.2F));
    }

    /** Reuse the recorded ground height when we have it; search fresh otherwise. */
    private static Vec3 ground(ServerLevel level, Vec3 at, double knownY) {
        // NaN means the piece has never been placed, including after loading a save without the
        // key.
        if (!Double.isNaN(knownY)) {
            return new Vec3(at.f_82479_, knownY, at.f_82481_);
        }
        Vec3 g = groundAt(level, at, 6, 10);
        // With no ground found, the unadjusted point is used, which keeps the anchor's height.
        return g == null ? at : g;
    }

    /** Every second, re-spawns the pieces if any went missing and the anchor's chunk is loaded. */
    public void tick(ServerLevel level, BishuiBeastEntity beast) {
        // Runs only on every 20th tick of the beast.
        if (state == NOTHING || beast.f_19797_ % 20 != 0) {
            return;
        }
        // Only the walls and rooms count. Missing pools alone never trigger a respawn, but they
        // are re-spawned whenever the others are.
        boolean lost = iceWall == null || iceWall.m_213877_()
                || (state >= ICE_ROOM && (fireWall == null || fireWall.m_213877_()
                        || iceRoom == null || iceRoom.m_213877_()))
                || (state >= LAVA_ROOM && (lavaRoom == null || lavaRoom.m_213877_()));
        // After load() every piece reference is null, so this is also what restores the pieces
        // once the chunk is back.
        if (lost && level.m_46749_(BlockPos.m_274446_(anchor))) {
            spawnPieces(level, beast, false);
        }
    }

    /** Vanish every piece. */
    public void discardPieces() {
        if (iceWall != null) iceWall.m_146870_();
        if (fireWall != null) fireWall.m_146870_();
        if (iceRoom != null) iceRoom.m_146870_();
        if (lavaRoom != null) lavaRoom.m_146870_();
        pools.forEach(Entity::m_146870_);
        pools.clear();
        iceWall = null;
        fireWall = null;
        iceRoom = null;
        lavaRoom = null;
    }

    /* ── Combat hooks ─── */

    /**
     * Strikes every closed wall that the breath line from {@code from} to {@code to}, widened
     * by {@code width}, passes through.
     */
    public void breathReaches(BishuiBeastEntity beast, Vec3 from, Vec3 to, double width, int element) {
        for (BishuiBeastWallEntity wall : walls()) {
            // The box grows by 0.6 × width on every side. The breath counts if it starts inside
            // the box or its segment crosses it.
            AABB box = wall.m_20191_().m_82400_(width * 0.6);
            if (wall.isOpen()) {
                continue;
            }
            if (box.m_82390_(from) || box.m_82371_(from, to).isPresent()) {
                strike(beast, wall, element, true);
            }
        }
    }

    /**
     * Strikes every closed wall within {@code radius} of {@code at}. Returns whether any wall
     * was struck.
     */
    public boolean pointReaches(BishuiBeastEntity beast, Vec3 at, double radius, int element) {
        boolean struck = false;
        for (BishuiBeastWallEntity wall : walls()) {
            if (!wall.isOpen() && wall.m_20191_().m_82400_(radius).m_82390_(at)) {
                strike(beast, wall, element, false);
                struck = true;
            }
        }
        return struck;
    }

    /**
     * Strikes every wall the given body touches.
     */
    public void bodyReaches(BishuiBeastEntity beast, AABB body, int element) {
        for (BishuiBeastWallEntity wall : walls()) {
            if (wall.touches(body)) {
                strike(beast, wall, element, false);
            }
        }
    }

    private BishuiBeastWallEntity[] walls() {
        if (iceWall == null && fireWall == null) {
            return new BishuiBeastWallEntity[0];
        }
        if (fireWall == null) {
            return new BishuiBeastWallEntity[] {iceWall};
        }
        if (iceWall == null) {
            return new BishuiBeastWallEntity[] {fireWall};
        }
        return new BishuiBeastWallEntity[] {iceWall, fireWall};
    }

    /**
     * Apply a hit to a wall: the fire wall only yields to breath. If the element opens the
     * wall, the next room opens with it and the beast announces it.
     */
    private void strike(BishuiBeastEntity beast, BishuiBeastWallEntity wall, int element, boolean fromBreath) {
        // Point and body hits can therefore only ever open the ice wall.
        if (wall == fireWall && !fromBreath) {
            return;
        }
        // tryOpen decides whether the element breaks this wall. If it does not, nothing changes.
        if (!(beast.m_9236_() instanceof ServerLevel level) || !wall.tryOpen(element)) {
            return;
        }
        // The state checks mean a wall that is struck again never re-spawns its room. The state
        // advances before the room opens.
        if (wall == iceWall && state == SEALED) {
            state = ICE_ROOM;
            openIceRoom(level, beast, true);
            beast.announce("message.wukong.bishui_golden_eyed_beast.ice_wall", ChatFormatting.AQUA);
        } else if (wall == fireWall && state == ICE_ROOM) {
            state = LAVA_ROOM;
            openLavaRoom(level, beast, true);
            beast.announce("message.wukong.bishui_golden_eyed_beast.fire_wall", ChatFormatting.GOLD);
        }
    }

    /** Breaks the next standing wall in order, the ice wall first. */
    public void openNext(ServerLevel level, BishuiBeastEntity beast) {
        if (state == SEALED && iceWall != null) {
            // Passed as breath so the fire wall branch would accept it.
            strike(beast, iceWall, 0, true);
        } else if (state == ICE_ROOM && fireWall != null) {
            strike(beast, fireWall, 1, true);
        }
    }

    /**
     * Whether {@code pos} lies inside the open ice room.
     */
    public boolean inIceRoom(Vec3 pos) {
        return state >= ICE_ROOM && iceRoom != null && !iceRoom.m_213877_()
                && iceRoom.covers(pos, 0.0);
    }

    public boolean inLavaRoom(Vec3 pos) {
        return state >= LAVA_ROOM && lavaRoom != null && !lavaRoom.m_213877_()
                && lavaRoom.covers(pos, 0.0);
    }

    /* ── Persistence ───────────────────────────────────────── */

    public void save(CompoundTag tag) {
        CompoundTag arena = new CompoundTag();
        arena.m_128405_("State", state);
        arena.m_128347_("X", anchor.f_82479_);
        arena.m_128347_("Y", anchor.f_82480_);
        arena.m_128347_("Z", anchor.f_82481_);
        arena.m_128405_("Facing", facing);
        arena.m_128347_("Size", size);
        // Heights that were never recorded are saved as NaN and come back as NaN.
        arena.m_128347_("FireWallY", fireWallY);
        arena.m_128347_("IceRoomY", iceRoomY);
        arena.m_128347_("LavaRoomY", lavaRoomY);
        tag.m_128365_("Arena", arena);
    }

    public void load(CompoundTag tag) {
        CompoundTag arena = tag.m_128469_("Arena");
        // A missing tag yields state 0, which is NOTHING.
        state = arena.m_128451_("State");
        anchor = new Vec3(arena.m_128459_("X"), arena.m_128459_("Y"), arena.m_128459_("Z"));
        facing = arena.m_128451_("Facing");
        // Saves without the key fall back to size 1 and to unrecorded heights.
        size = arena.m_128441_("Size") ? arena.m_128459_("Size") : 1.0;
        fireWallY = arena.m_128441_("FireWallY") ? arena.m_128459_("FireWallY") : Double.NaN;
        iceRoomY = arena.m_128441_("IceRoomY") ? arena.m_128459_("IceRoomY") : Double.NaN;
        lavaRoomY = arena.m_128441_("LavaRoomY") ? arena.m_128459_("LavaRoomY") : Double.NaN;
    }

    /* ── Shared ground pick ─────────────────────────────────────────────── */

    /**
     * Find standing ground in the column at {@code at}, searching from {@code climb} blocks
     * above down to {@code dig} blocks below: a block with collision below and two free blocks
     * above it. Returns the top of that block, or null when none fits.
     */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 at, int climb, int dig) {
        BlockPos feet = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Scans from top to bottom, so the highest standing spot in the range wins. With climb 4
        // and dig 8, that is 13 positions.
        for (int dy = climb; dy >= -dig; dy--) {
            BlockPos body = feet.m_6630_(dy);
            BlockPos under = body.m_7495_();
            if (level.m_8055_(under).m_60812_(level, under).m_83281_()) {
                continue; // no floor
            }
            if (!level.m_8055_(body).m_60812_(level, body).m_83281_()
                    || !level.m_8055_(body.m_7494_()).m_60812_(level, body.m_7494_()).m_83281_()) {
                continue; // no room to stand
            }
            // Uses the block's collision top, so a bottom slab at y = 63 gives 63.5.
            double topY = under.m_123342_() + level.m_8055_(under).m_60812_(level, under).m_83297_(Direction.Axis.Y);
            return new Vec3(at.f_82479_, topY, at.f_82481_);
        }
        return null;
    }
}
