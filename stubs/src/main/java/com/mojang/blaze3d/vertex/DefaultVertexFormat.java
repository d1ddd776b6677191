// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.DefaultVertexFormat), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Elements are plain names in this stub, unlike Minecraft, where they are VertexFormatElement
     * objects with a type and a size.
     */
    public static final String f_85804_ = "Position";
    public static final String f_85805_ = "Color";
    public static final String f_85806_ = "UV0";
    public static final String f_85807_ = "UV1";
    public static final String f_85808_ = "UV2";
    public static final String f_85809_ = "Normal";
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY", f_85804_, f_85805_, f_85806_, f_85807_, f_85808_, f_85809_);
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", f_85804_, f_85805_);
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", f_85804_, f_85806_);
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR", f_85804_, f_85806_, f_85805_);
}
