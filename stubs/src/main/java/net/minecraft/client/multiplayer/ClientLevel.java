// Stand-in of Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import net.minecraft.nbt.ListTag;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel server;
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();
    private final Map<Entity, ListTag> attributes = new HashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Consumer<Entity> onAdd = this::copyOf;
    private final BiConsumer<Entity, Byte> onEvent = this::entityEvent;
    private int soundsSeen;
    private double[] local;

    public ClientLevel(Minecraft minecraft, ServerLevel server) {
        super(server.m_46472_(), server.m_6042_(), true, server.f_46441_.m_188505_());
        this.minecraft = minecraft;
        this.server = server;
        this.soundsSeen = server.hostCalls.size();
        server.hostOnAdd.add(onAdd);
        server.hostOnEntityEvent.add(onEvent);
    }

    /** The server level this client level mirrors. */
    public ServerLevel hostServerLevel() { // host
        return server;
    }

    /** Stops listening to the server level (the client left it). */
    public void hostClose() { // host
        server.hostOnAdd.remove(onAdd);
        server.hostOnEntityEvent.remove(onEvent);
    }

    public void hostAddPlayer(LocalPlayer player, ServerPlayer serverPlayer) { // host
        copies.put(serverPlayer, player);
        players.add(player);
        hostPut(player);
    }

    /** The client copy of a server entity, or null. */
    public Entity hostCopyOf(Entity serverEntity) { // host
        return copies.get(serverEntity);
    }

    private Entity copyOf(Entity entity) {
        Entity copy = copies.get(entity);
        if (copy != null || entity.m_213877_()) return copy;
        LocalPlayer local = minecraft.f_91074_;
        if (entity instanceof ServerPlayer player && local != null && player != local.hostServerPlayer()
                && player.m_20148_().equals(local.m_20148_())) {
            minecraft.m_6937_(() -> minecraft.hostJoin(player));
            return null;
        }
        if (entity instanceof ServerPlayer player) {
            copy = new AbstractClientPlayer(this, player.hostName()) {
            };
        } else {
            copy = entity.m_6095_().m_20615_(this);
            if (copy == null) return null;
        }
        copy.m_20234_(entity.m_19879_());
        copy.m_20084_(entity.m_20148_());
        copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        copy.m_20088_().hostAssign(entity.m_20088_().hostAll());
        copyState(entity, copy);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(copy, this))) return null;
        copies.put(entity, copy);
        if (copy instanceof AbstractClientPlayer player) players.add(player);
        hostPut(copy);
        return copy;
    }

    private void entityEvent(Entity entity, Byte event) {
        Entity copy = copyOf(entity);
        if (copy != null) copy.m_7822_(event);
    }

    /**
     * One client tick of the level: time from the server; copies made for new server entities and removed with them; each copy
     * moved toward its server entity over its tick, then given its rotations, motion, equipment and changed synched data;
     * the sounds the server played near the player are played.
     */
    public void hostSync() { // host
        hostSetTime(server.m_46467_(), server.m_46468_());
        for (Entity entity : server.hostEntities()) copyOf(entity);
        for (Map.Entry<Entity, Entity> entry : List.copyOf(copies.entrySet())) {
            Entity origin = entry.getKey(), copy = entry.getValue();
            if (origin.m_213877_() || origin.m_9236_() != server) {
                copies.remove(origin);
                attributes.remove(origin);
                if (copy != minecraft.f_91074_) {
                    players.remove(copy);
                    copy.m_142687_(Entity.RemovalReason.DISCARDED);
                    hostTake(copy);
                }
                continue;
            }
            double x = copy.m_20185_(), y = copy.m_20186_(), z = copy.m_20189_();
            float yRot = copy.m_146908_(), xRot = copy.m_146909_();
            if (copy == minecraft.f_91074_ && local != null && (local[0] != x || local[1] != y || local[2] != z || local[3] != yRot
                    || local[4] != xRot)) {
                // The client moved or turned its own player since the last tick: it tells the server, as sendPosition does.
                origin.m_6034_(x, y, z);
                origin.m_146922_(yRot);
                origin.m_146926_(xRot);
            }
            copy.m_6453_(origin.m_20185_(), origin.m_20186_(), origin.m_20189_(), origin.m_146908_(), origin.m_146909_(), 1, false);
            copy.m_20256_(Vec3.f_82478_);
            if (!copy.m_20159_() || copy instanceof Player) copy.hostTick(); // a rider ticks through its vehicle
            copy.f_19854_ = copy.f_19790_ = x;
            copy.f_19855_ = copy.f_19791_ = y;
            copy.f_19856_ = copy.f_19792_ = z;
            copy.f_19859_ = yRot;
            copy.f_19860_ = xRot;
            copyState(origin, copy);
            if (copy == minecraft.f_91074_) {
                local = new double[]{copy.m_20185_(), copy.m_20186_(), copy.m_20189_(), copy.m_146908_(), copy.m_146909_()};
            }
        }
        playEffects();
    }

    private void copyState(Entity origin, Entity copy) {
        copy.m_6034_(origin.m_20185_(), origin.m_20186_(), origin.m_20189_());
        copy.m_146922_(origin.m_146908_());
        copy.m_146926_(origin.m_146909_());
        copy.m_20256_(origin.m_20184_());
        copy.m_6853_(origin.m_20096_());
        copy.m_20088_().hostAssign(origin.m_20088_().hostPackDirty());
        Entity vehicle = origin.m_20202_() == null ? null : copies.get(origin.m_20202_());
        if (copy.m_20202_() != vehicle) {
            if (vehicle == null) copy.m_8127_();
            else copy.m_7998_(vehicle, true);
        }
        if (origin instanceof LivingEntity from && copy instanceof LivingEntity to) {
            to.f_20883_ = from.f_20883_;
            to.f_20885_ = from.f_20885_;
            to.f_20916_ = from.f_20916_;
            to.f_20917_ = from.f_20917_;
            to.f_20919_ = from.f_20919_;
            to.f_20911_ = from.f_20911_;
            to.f_20912_ = from.f_20912_;
            to.f_20913_ = from.f_20913_;
            ListTag values = from.m_21204_().m_22180_();
            if (!values.equals(attributes.get(origin))) {
                to.m_21204_().m_22168_(values);
                attributes.put(origin, values);
            }
            if (from instanceof Player fromPlayer && to instanceof Player toPlayer) {
                Inventory a = fromPlayer.m_150109_(), b = toPlayer.m_150109_();
                for (int i = 0; i < a.m_6643_(); i++) {
                    if (!ItemStack.m_41728_(a.m_8020_(i), b.m_8020_(i))) b.m_6836_(i, a.m_8020_(i).m_41777_());
                }
                b.f_35977_ = a.f_35977_;
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!ItemStack.m_41728_(from.m_6844_(slot), to.m_6844_(slot))) to.m_8061_(slot, from.m_6844_(slot).m_41777_());
            }
            if (from.m_6117_() && !to.m_6117_()) to.m_6672_(from.m_7655_());
            else if (!from.m_6117_() && to.m_6117_()) to.m_5810_();
            if (copy == minecraft.f_91074_) {
                for (MobEffectInstance effect : List.copyOf(to.m_21220_())) {
                    if (!from.m_21023_(effect.m_19544_())) to.m_21195_(effect.m_19544_());
                }
                for (MobEffectInstance effect : from.m_21220_()) {
                    MobEffectInstance mine = to.m_21124_(effect.m_19544_());
                    if (mine == null || mine.m_19557_() != effect.m_19557_() || mine.m_19564_() != effect.m_19564_()) {
                        to.m_7292_(new MobEffectInstance(effect));
                    }
                }
            }
        }
    }

    private void playEffects() {
        List<HostCall> calls = server.hostCalls;
        int size = calls.size();
        if (size < soundsSeen) soundsSeen = 0;
        LocalPlayer player = minecraft.f_91074_;
        for (int i = soundsSeen; i < size; i++) {
            HostCall call = calls.get(i);
            if (player == null) continue;
            Object[] a = call.args();
            if (call.kind().equals("particle") && a.length >= 9) {
                if (a.length > 9 && a[9] != player.hostServerPlayer()) continue;
                particles(a);
                continue;
            }
            if (!call.kind().equals("sound")) continue;
            if (a[7] == player.hostServerPlayer()) continue;
            SoundEvent sound = (SoundEvent) a[0];
            double x = (Double) a[2], y = (Double) a[3], z = (Double) a[4];
            float volume = (Float) a[5];
            double range = sound.m_215668_(volume);
            if (player.m_20275_(x, y, z) > range * range) continue;
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, (SoundSource) a[1], volume, (Float) a[6],
                    RandomSource.m_216335_(f_46441_.m_188505_()), x, y, z));
        }
        soundsSeen = size;
    }

    /** Server sendParticles, as the client spawns them from the particles packet. */
    private void particles(Object[] a) {
        ParticleOptions type = (ParticleOptions) a[0];
        double x = (Double) a[1], y = (Double) a[2], z = (Double) a[3];
        double dx = (Double) a[4], dy = (Double) a[5], dz = (Double) a[6], speed = (Double) a[8];
        int count = (Integer) a[7];
        LocalPlayer player = minecraft.f_91074_;
        if (player.m_20275_(x, y, z) > 32.0 * 32.0) return;
        if (count == 0) {
            m_7106_(type, x, y, z, speed * dx, speed * dy, speed * dz);
            return;
        }
        for (int i = 0; i < count; i++) {
            m_7106_(type, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy, z + f_46441_.m_188583_() * dz,
                    f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
        }
    }

    /** The entities to draw this frame. */
    public Iterable<Entity> m_104735_() {
        return hostEntities();
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public Difficulty hostDifficulty() {
        return server.hostDifficulty();
    }

    @Override
    public GameRules m_46469_() {
        return server.m_46469_();
    }

    /**
     * Block states and light levels are read straight from the server level; the real client level
     * reads its own chunk storage, which server packets fill.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    /**
     * Every block change is dropped and reported as failed; the real client level, through Level,
     * writes the state into its loaded chunk and returns true on a change.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return server.m_45517_(layer, pos);
    }

    /**
     * Each particle goes straight on to f_91061_; the real client level passes it through the
     * level renderer, which drops particles by the particles setting and by distance from the
     * camera.
     */
    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        super.m_7106_(options, x, y, z, dx, dy, dz);
        minecraft.f_91061_.m_107370_(options, x, y, z, dx, dy, dz);
    }

    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        if (except == minecraft.f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    /**
     * The delayed flag is ignored here; the real client level postpones a delayed sound more than
     * 10 blocks from the camera by one tick per two blocks, so a sound 60 blocks away starts 30
     * ticks late.
     */
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216335_(f_46441_.m_188505_()),
                x, y, z));
    }

    /** Sky colour: a day-lit blue dimmed by the time of day. */
    public Vec3 m_171660_(Vec3 pos, float partialTick) {
        // The position is ignored and no weather or lightning applies; the real client level
        // blends biome sky colours around the position, dims them for rain and thunder, and
        // brightens them during a lightning flash.
        float light = m_104805_(partialTick);
        return new Vec3(0.47 * light, 0.65 * light, 1.0 * light);
    }

    /** How lit the sky is over the day: 0.2 at night to 1 by day, from the time of day as the sun moves. */
    public float m_104805_(float partialTick) {
        // Same curve as the real sky darkening, but without the rain and thunder factors that each
        // take up to 5/16 off there, and without a dimension's fixed time; at day time 6000 this
        // gives 1.0, and at 18000 timeOfDay is 0.5, dark clamps to 1 and the result is 0.2.
        double d0 = ((m_46468_() + partialTick) / 24000.0 - 0.25) % 1.0;
        if (d0 < 0) d0 += 1.0;
        double d1 = 0.5 - Math.cos(d0 * Math.PI) / 2.0;
        float timeOfDay = (float) (d0 * 2.0 + d1) / 3.0F;
        float dark = 1.0F - (float) (Math.cos(timeOfDay * Math.PI * 2.0) * 2.0 + 0.2);
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return (1.0F - dark) * 0.8F + 0.2F;
    }
}
