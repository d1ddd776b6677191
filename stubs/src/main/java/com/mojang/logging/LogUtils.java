// Stand-in of Mojang's libraries (com.mojang.logging.LogUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.logging;

public class LogUtils {
}
