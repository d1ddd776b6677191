// Stand-in of another mod (com.benji.netherman.entity.WelcomerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

public class WelcomerEntity {
}
