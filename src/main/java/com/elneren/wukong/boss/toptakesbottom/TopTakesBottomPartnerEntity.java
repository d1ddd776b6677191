/*
 * Second yaksha of the pair: it inherits all behavior from TopTakesBottomYaksha and only answers
 * false to isHusband.
 */
package com.elneren.wukong.boss.toptakesbottom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * 成对夜叉中的另一只 (不是丈夫一方).
 */
public class TopTakesBottomPartnerEntity extends TopTakesBottomYaksha {

    public TopTakesBottomPartnerEntity(EntityType<? extends TopTakesBottomPartnerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isHusband() {
        return false;
    }
}
