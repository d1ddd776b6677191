package com.elneren.wukong.weapon.jingubang;

import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>The Water Curtain Cave · claiming the Jingu Bang.</b>
 *
 * <p>A player who carries all four Great Sage pieces but not the staff, and walks into a waterfall
 * or claims at a keeper shrine, starts a cut-scene for the Ruyi Jingu Bang.
 *
 * <p>The cut-scene is server-side: the camera is {@code Player.lookAt} aimed at the staff, title and
 * subtitle come from {@code ClientboundSetTitlesAnimationPacket} / {@code ClientboundSetTitleTextPacket} /
 * {@code ClientboundSetSubtitleTextPacket}, and {@link WaterCurtainStaffEntity} carries the scene.
 *
 * <p>Dialogue goes to chat as a system message.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class WaterCurtain {

    /** Set once the staff has been given. */
    public static final String CLAIMED = "wukong.w6.jingubangClaimed";

    /** {@code int} — how many times the staff has been claimed. */
    public static final String CLAIMS = "wukong.w6.jingubangClaims";

    /** Set once the player has been hinted at the water curtain (or has claimed the staff). */
    public static final String HINTED = "wukong.w6.waterCurtainHinted";

    /** Blocks of falling water over the player's feet that count as a waterfall. */
    public static final int MIN_FALL = 3;

    /** Distances to try, in order, when looking for ground for the staff. */
    private static final double[] AHEAD = {8.0, 7.0, 9.0, 6.0, 10.0, 5.0, 4.0};

    /** How long (game ticks) a cut-scene may run before it is presumed dead. */
    private static final long STALE = 20L * 20L;

    /** Who has a cut-scene running, and the game time it began. Held on the server, not in save data. */
    private static final Map<UUID, Long> RUNNING = new HashMap<>();

    private WaterCurtain() {}

    /** The four Great Sage pieces that summon the water curtain. */
    public static List<Item> pieces() {
        return List.of(
                ModItems.GREAT_SAGE_HELMET.get(), ModItems.GREAT_SAGE_CHESTPLATE.get(),
                ModItems.GREAT_SAGE_LEGGINGS.get(), ModItems.GREAT_SAGE_BOOTS.get());
    }

    /** Does the player own all four Great Sage pieces (in the bag, doesn't have to be worn)? */
    public static boolean ownsFourPieces(Player player) {
        // Any inventory slot counts, worn armour included, so the check passes whether the pieces
        // are worn or packed; one stack per piece is enough.
        for (Item piece : pieces()) if (!carries(player, piece)) return false;
        return true;
    }

    /** Is a complete Great Sage set actually <b>worn</b>? Unlike {@link #ownsFourPieces} this is
     * one-per-slot, not a bag count — a duplicate sitting in the inventory does not stand in for
     * a piece that is missing. */
    public static boolean wearsFourPieces(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GREAT_SAGE_HELMET.get())
                && player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.GREAT_SAGE_CHESTPLATE.get())
                && player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.GREAT_SAGE_LEGGINGS.get())
                && player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.GREAT_SAGE_BOOTS.get());
    }

    /** Does the player already have the Ruyi Jingu Bang (inventory, cursor or ender chest)? */
    public static boolean ownsJingubang(Player player) {
        Item staff = ModItems.RUYI_JINGU_BANG.get();
        // A stack held on the cursor in an open menu counts as owned too.
        if (carries(player, staff) || player.f_36096_.m_142621_().m_150930_(staff)) return true;
        for (int i = 0; i < player.m_36327_().m_6643_(); i++)
            if (player.m_36327_().m_8020_(i).m_150930_(staff)) return true;
        return false;
    }

    private static boolean carries(Player player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(item)) return true;
        return false;
    }

    /** How many times the player has claimed the staff. */
    public static int claims(Player player) {
        // Reads 0 when the key has never been written.
        return data(player).m_128451_(CLAIMS);
    }

    // ---------------------------------------------------------------- detection

    private static CompoundTag data(Player player) {
        // Forge keeps the "PlayerPersisted" subtag across death and respawn. A missing subtag
        // comes back as a fresh tag that isn't attached to the player, so every change must go
        // through save().
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void save(Player player, CompoundTag data) {
        player.getPersistentData().m_128365_("PlayerPersisted", data);
    }

    /**
     * Is the player standing in water with at least {@link #MIN_FALL} blocks of falling water
     * over their feet?
     */
    public static boolean inWaterfall(Player player) {
        BlockPos feet = player.m_20183_();
        Level level = player.m_9236_();
        boolean wet =
                level.m_6425_(feet).m_205070_(FluidTags.f_13131_)
                        || level.m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_);
        // Water at the feet or one block above is enough to count as standing in it.
        return wet && fallOver(level, feet) >= MIN_FALL;
    }

    /**
     * The height of the water free-falling over this column, counting up from {@code feet}.
     *
     * <p>Reads the fluid itself, not a blueprint.
     *
     * @return the run of falling water over {@code feet}, or 0 if this column doesn't read as a fall
     */
    public static int fallOver(Level level, BlockPos feet) {
        int falling = 0;
        // The scan gives up after 64 blocks, so a fall never reads higher than 64.
        for (int dy = 0; dy < 64; dy++) {
            FluidState fluid = level.m_6425_(feet.m_6630_(dy));
            if (!fluid.m_205070_(FluidTags.f_13131_)) break;

            if (isFalling(fluid)) {
                falling++;
            } else if (!fluid.m_76170_() || falling != 0) {
                break;
            }
        }
        return falling;
    }

    /** Flowing (not source) water that has the falling flag set. */
    private static boolean isFalling(FluidState fluid) {
        return !fluid.m_76170_()
                && fluid.m_61138_(FlowingFluid.f_75947_)
                && fluid.m_61143_(FlowingFluid.f_75947_);
    }

    /** Polled every tick for each live, non-spectating server player. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, so each player is handled once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_()) return;

        // Hint once when they become eligible; check once a second rather than every tick.
        if (player.f_19797_ % 20 == 0) hint(player);

        // Runs every tick while the player is in the fall; the RUNNING check in mayClaim stops one
        // stay under the fall from starting a second scene.
        if (inWaterfall(player)) walkedIntoWaterfall(player);
    }

    /** Tell a player with four pieces and no staff what they are missing. Returns whether it sent. */
    public static boolean hint(ServerPlayer player) {
        var data = data(player);
        if (data.m_128471_(HINTED) || !ownsFourPieces(player) || ownsJingubang(player)) return false;
        // The flag is set before anything is sent and is never cleared here, so a player is hinted
        // at most once.
        data.m_128379_(HINTED, true);
        save(player, data);
        bajie(player, "gathered");
        player.m_213846_(Component.m_237115_("message.wukong.w6.hint").m_130940_(ChatFormatting.GRAY));
        return true;
    }

    /** The player stepped into a waterfall: start the cut-scene if they may claim. */
    public static boolean walkedIntoWaterfall(ServerPlayer player) {
        if (!mayClaim(player)) return false;

        // At the cave's own fall, the scene plays in the hall; anywhere else, on ground near the player.
        var hall = WaterCurtainCave.hallSpot(player);
        // spotAhead never returns null, so begin always gets a point.
        Vec3 at = hall != null ? hall : spotAhead(player.m_284548_(), player.m_20182_(), player.m_146908_());
        return begin(player, at);
    }

    /** May this player start a claim: four pieces, no staff yet, and no cut-scene running? */
    public static boolean mayClaim(ServerPlayer player) {
        return ownsFourPieces(player) && !ownsJingubang(player) && !isRunning(player);
    }

    /** Is a cut-scene of this player's running <i>now</i>? */
    public static boolean isRunning(Player player) {
        Long began = RUNNING.get(player.m_20148_());
        // A scene older than STALE is presumed lost.
        if (began != null && (player.m_9236_().m_46467_() - began) > STALE) {
            RUNNING.remove(player.m_20148_());
            return false;
        }
        return began != null;
    }

    /** The scene ended: clear the player's running entry. */
    static void finished(UUID player) {
        // Removing an absent entry does nothing, so a second call is harmless.
        RUNNING.remove(player);
    }

    /** The answer to a claim at a shrine. */
    public enum ShrineAnswer {
        /** The ceremony simply ran. */
        BEGUN,
        /** No shrine in reach. */
        NO_SHRINE,
        /** Close, but not the four pieces. */
        NEEDS_PIECES,
        /** She already carries the staff. */
        ALREADY_YOURS,
        /** A cut-scene of hers is already playing. */
        RUNNING
    }

    /**
     * The checks run in a fixed order and the first failure decides the answer: shrine, pieces,
     * staff, running scene. Only the pieces and staff failures send a chat line.
     */
    public static ShrineAnswer claimAtShrine(ServerPlayer player) {
        var shrine = nearestShrine(player);
        if (shrine == null) return ShrineAnswer.NO_SHRINE;

        if (!ownsFourPieces(player)) {
            player.m_213846_(
                    Component.m_237115_("message.wukong.w6.need_pieces").m_130940_(ChatFormatting.GRAY));
            return ShrineAnswer.NEEDS_PIECES;
        }
        if (ownsJingubang(player)) {
            player.m_213846_(
                    Component.m_237115_("message.wukong.w6.already").m_130940_(ChatFormatting.GOLD));
            return ShrineAnswer.ALREADY_YOURS;
        }
        if (isRunning(player)) return ShrineAnswer.RUNNING;

        // Step five blocks out horizontally from the shrine, away from the player, and look for ground there.
        var centre = Vec3.m_82539_(shrine);
        var out = centre.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // A squared length under 0.01 means the player is within 0.1 blocks of the shrine's centre
        // horizontally. That gives no usable direction, so the player's facing is used instead.
        out = out.m_82556_() < 0.01 ? Vec3.m_82498_(0, player.m_146908_()) : out.m_82541_();
        var at = ground(player.m_284548_(), centre.m_82549_(out.m_82490_(5)), centre.f_82480_);
        // With no ground found, the scene still starts at the bare point five blocks out, at the
        // height of the shrine's centre.
        begin(player, at != null ? at : centre.m_82549_(out.m_82490_(5)));
        return ShrineAnswer.BEGUN;
    }

    /** The nearest shrine to stand at, within reach. */
    @Nullable
    public static BlockPos nearestShrine(ServerPlayer player) {
        // span is 8, so the search covers a 17 × 17 × 17 cube around the player's block, which is
        // 4913 positions.
        int span = (int) Math.ceil(8.0);
        var at = player.m_20183_();
        BlockPos best = null;
        // Starting bestD at 64 also caps the reach, because a shrine farther than that by m_20238_
        // can never win. With <=, a later shrine at the same distance replaces an earlier one.
        double bestD = 64.0;
        for (var pos : BlockPos.m_121940_(
                at.m_7918_(-span, -span, -span), at.m_7918_(span, span, span))) {
            if (!player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.KEEPER_SHRINE.get()))
                continue;
            double d = player.m_20238_(Vec3.m_82512_(pos));
            // The iterator reuses one mutable position, so a fixed copy is kept.
            if (d <= bestD) { bestD = d; best = pos.m_7949_(); }
        }
        return best;
    }

    /** Start the cut-scene at {@code at}. Returns false if the scene entity couldn't be created. */
    static boolean begin(ServerPlayer player, Vec3 at) {
        var level = player.m_284548_();
        var staff = WaterCurtainStaffEntity.create(level, player, at);
        if (staff == null) return false;

        // Recorded only after the entity exists, so a failed create leaves no entry behind to
        // block the next claim.
        RUNNING.put(player.m_20148_(), level.m_46467_());

        // Look up above the staff. lookAt() is server-authoritative; no client code needed.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, at.m_82520_(0, 9, 0));

        // Title timings (fade in, stay, fade out), then subtitle and title text.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        // The subtitle is sent before the title because the client shows a subtitle only when a
        // title arrives. The times are in ticks: half a second in, two and a half seconds shown,
        // one second out.
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237115_("title.wukong.w6.water_curtain.sub").m_130940_(ChatFormatting.GRAY)));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237115_("title.wukong.w6.water_curtain").m_130940_(ChatFormatting.GOLD)));

        bajie(player, "hidden");
        return true;
    }

    /** Hand the staff over and close the chapter. */
    static void give(ServerPlayer player) {
        // Into the selected slot if it is empty, else anywhere in the inventory, else dropped.
        var staff = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
        int slot = player.m_150109_().f_35977_;
        // When the inventory can't take the staff, it is dropped at the player instead.
        if (player.m_150109_().m_8020_(slot).m_41619_()) player.m_150109_().m_6836_(slot, staff);
        else if (!player.m_150109_().m_36054_(staff)) player.m_36176_(staff, false);

        var data = data(player);
        data.m_128379_(CLAIMED, true);
        // CLAIMS starts from 0 and counts every hand-over. HINTED is set as well, so a player who
        // later loses the staff is not hinted again.
        data.m_128405_(CLAIMS, data.m_128451_(CLAIMS) + 1);
        data.m_128379_(HINTED, true);
        // Written back because data() may have returned a fresh, unattached tag.
        save(player, data);

        player.m_213846_(
                Component.m_237115_("message.wukong.w6.obtained")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    // ---------------------------------------------------------------- dialogue

    static void bajie(ServerPlayer player, String line) {
        player.m_213846_(
                Component.m_237110_("message.wukong.w6.bajie", Component.m_237115_("message.wukong.w6.bajie." + line))
                        .m_130940_(ChatFormatting.YELLOW));
    }

    // ---------------------------------------------------------------- placement

    /**
     * A point to stand the staff on: ground ahead of the player, else behind, else straight ahead
     * at the first distance.
     */
    static Vec3 spotAhead(ServerLevel level, Vec3 from, float yaw) {
        // Pitch is 0, so this is a level forward vector and looking up or down doesn't tilt the
        // search.
        Vec3 forward = Vec3.m_82498_(0, yaw);
        // 8 is tried first, then alternately nearer and farther: 7, 9, 6, 10, 5, 4.
        for (double d : AHEAD) {
            Vec3 spot = ground(level, from.m_82549_(forward.m_82490_(d)), from.f_82480_);
            if (spot != null) return spot;
        }
        for (double d : AHEAD) {
            Vec3 spot = ground(level, from.m_82546_(forward.m_82490_(d)), from.f_82480_);
            if (spot != null) return spot;
        }
        // The fallback is 8 blocks ahead at the player's own height, whether or not there is
        // ground there.
        return from.m_82549_(forward.m_82490_(AHEAD[0]));
    }

    /** A point directly above solid ground near {@code nearY}, or null if there is none. */
    @Nullable
    static Vec3 ground(ServerLevel level, Vec3 at, double nearY) {
        int x = Mth.m_14107_(at.f_82479_);
        int z = Mth.m_14107_(at.f_82481_);
        int start = Mth.m_14107_(nearY) + 4;

        // From a little above the given height down to eight blocks below it.
        for (int y = start; y >= Mth.m_14107_(nearY) - 8; y--) {
            var below = new BlockPos(x, y, z);
            // The block's top face must be sturdy for the staff to stand on.
            if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue;
            // Three clear blocks above, for the staff's bulk, not merely for its hitbox.
            if (open(level, below.m_7494_()) && open(level, below.m_6630_(2)) && open(level, below.m_6630_(3)))
                return new Vec3(x + 0.5, y + 1, z + 0.5);
        }
        return null;
    }

    private static boolean open(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A block counts as open when it doesn't block movement or when it holds any fluid, so the
        // pool and the curtain don't keep the staff out.
        return !state.m_280555_() || !state.m_60819_().m_76178_();
    }
}
