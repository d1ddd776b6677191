// Stand-in of Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializers), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.joml.Vector3f;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.simple(v -> v);
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple(v -> v);
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple(v -> v);
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple(v -> v);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.simple(v -> v);
    public static final EntityDataSerializer<CompoundTag> f_135042_ = EntityDataSerializer.simple(CompoundTag::m_6426_);
    public static final EntityDataSerializer<Vector3f> f_268676_ = EntityDataSerializer.simple(Vector3f::new);
}
