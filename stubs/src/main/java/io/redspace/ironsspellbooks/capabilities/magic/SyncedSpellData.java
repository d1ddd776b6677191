// Stand-in of another mod (io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

/** What a caster shows others of its cast: the spell being cast, its level and slot. */
public class SyncedSpellData {
    private final int serverPlayerId;
    private boolean isCasting;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private String castingEquipmentSlot = "";

    public SyncedSpellData(int serverPlayerId) {
        this.serverPlayerId = serverPlayerId;
    }

    public SyncedSpellData(LivingEntity entity) {
        this(entity == null ? -1 : entity.m_19879_());
    }

    public void setIsCasting(boolean isCasting, String castingSpellId, int castingSpellLevel, String castingEquipmentSlot) {
        this.isCasting = isCasting;
        this.castingSpellId = castingSpellId;
        this.castingSpellLevel = castingSpellLevel;
        this.castingEquipmentSlot = castingEquipmentSlot;
    }

    public int getServerPlayerId() {
        return serverPlayerId;
    }

    public boolean isCasting() {
        return isCasting;
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public String getCastingEquipmentSlot() {
        return castingEquipmentSlot;
    }
}
