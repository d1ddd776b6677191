// Stand-in of Minecraft 1.20.1 (net.minecraft.network.syncher.SynchedEntityData), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }

        public EntityDataAccessor<T> accessor() { return accessor; }
        public T value() { return value; }
    }

    private final Entity entity;
    /**
     * A plain map with no locking, where the game guards its items with a read-write lock.
     */
    private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    // defineId: ids run on from the nearest superclass that defined any, as in the game.
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id;
            if (ID_POOL.containsKey(clazz)) {
                id = ID_POOL.get(clazz) + 1;
            } else {
                int last = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    if (ID_POOL.containsKey(c)) { last = ID_POOL.get(c); break; }
                }
                // The game refuses any id above 254 with an IllegalArgumentException; this stub
                // hands out ids of any size.
                id = last + 1;
            }
            ID_POOL.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // Only the duplicate check is kept; the game's define also refuses an id above 254.
        if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        items.put(key.id(), new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown data item " + key + " on " + entity.getClass().getName());
        return item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        DataItem<T> item = item(key);
        if (!java.util.Objects.equals(value, item.value)) {
            item.value = value;
            entity.m_7350_(key);
            item.dirty = true;
            isDirty = true;
        }
    }


    /** host: the items changed since the last call, copied, and clears the dirty marks (what the game would send). */
    public List<DataItem<?>> hostPackDirty() {
        List<DataItem<?>> out = new ArrayList<>();
        if (!isDirty) return out;
        for (DataItem<?> item : items.values()) {
            if (item.dirty) { item.dirty = false; out.add(copy(item)); }
        }
        isDirty = false;
        return out;
    }

    /** host: every item, copied. */
    public List<DataItem<?>> hostAll() {
        List<DataItem<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) out.add(copy(item));
        return out;
    }

    /** host: take values from another side's items (the client copy), calling onSyncedDataUpdated. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void hostAssign(List<DataItem<?>> values) {
        for (DataItem<?> v : values) {
            DataItem mine = items.get(v.accessor.id());
            if (mine == null) continue;
            mine.value = ((EntityDataSerializer) v.accessor.serializer()).copy(v.value);
            entity.m_7350_(v.accessor);
        }
    }

    private static <T> DataItem<T> copy(DataItem<T> item) {
        return new DataItem<>(item.accessor, item.accessor.serializer().copy(item.value));
    }
}
