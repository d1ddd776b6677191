// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.util.IBlacklistedFromStatues), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity.util;

public interface IBlacklistedFromStatues {
    boolean canBeTurnedToStone();
}
