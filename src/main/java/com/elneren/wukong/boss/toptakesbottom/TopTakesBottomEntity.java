/*
 * The husband of the yaksha pair answers true to isHusband and leaves all other behaviour to
 * TopTakesBottomYaksha.
 */
package com.elneren.wukong.boss.toptakesbottom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The husband of the yaksha pair. */
public class TopTakesBottomEntity extends TopTakesBottomYaksha {
    public TopTakesBottomEntity(EntityType<? extends TopTakesBottomEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isHusband() {
        return true;
    }
}
