// Stand-in of another mod (com.legacy.rediscovered.data.RediscoveredTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.data;

public class RediscoveredTags {
    public static class Entities {
    }
}
