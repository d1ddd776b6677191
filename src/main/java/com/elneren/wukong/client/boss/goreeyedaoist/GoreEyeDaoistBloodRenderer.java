/*
 * Draws the blood projectile with its texture at full brightness, and draws nothing while the
 * entity reports waiting. The render method works out the motion from the previous position to the
 * current one. It then draws either a pulsing square that faces the camera or two crossed strips
 * aimed along the motion, and both shapes go through the vertex helper, which writes through the
 * current pose matrices.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistBloodEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** 血眼道人血液弹体的发光渲染：移动时画成交叉拖尾，静止或 kind 为 1 时画成朝向镜头的血团。 */
public class GoreEyeDaoistBloodRenderer extends EntityRenderer<GoreEyeDaoistBloodEntity> {
    private static final ResourceLocation BLOB = GoreEyeDaoistRenderer.tex("blood");
    private static final RenderType GLOW = RenderType.m_234338_(BLOB);
    public GoreEyeDaoistBloodRenderer(EntityRendererProvider.Context c){super(c);}
    /**
     * The projectile is never drawn while waiting, so it skips the frustum check and is culled
     * straight away.
     */
    @Override public boolean m_5523_(GoreEyeDaoistBloodEntity i,Frustum f,double x,double y,double z){ return !i.waiting()&&super.m_5523_(i,f,x,y,z);}
    @Override public void m_7392_(GoreEyeDaoistBloodEntity i,float entityYaw,float tick,PoseStack p,MultiBufferSource b,int l){
        if(i.waiting()) return;
        VertexConsumer v=b.m_6299_(GLOW);
        // This is the displacement since the last tick; a squared length below 1e-4 (under 0.01
        // blocks per tick) counts as standing still.
        Vec3 m=new Vec3(i.m_20185_()-i.f_19854_,i.m_20186_()-i.f_19855_,i.m_20189_()-i.f_19856_);
        float age=i.f_19797_+tick;
        p.m_85836_();
        if(i.kind()==1||m.m_82556_()<1.0e-4){
            // Kind 1 pulses between about 0.78 (0.85×0.92) and 0.92 (0.85×1.08), and the others
            // between about 0.41 and 0.49; the quad's half-size of 0.5 makes these the full side
            // lengths.
            float size=i.kind()==1?.85f:.45f; size*=1f+.08f*Mth.m_14031_(age*.9f);
            p.m_252781_(f_114476_.m_253208_()); p.m_252781_(Axis.f_252403_.m_252977_(age*13));
            p.m_85841_(size,size,size); quad(v,p,.5f,.5f);
        }else{
            // 按运动方向转向，弧度转角度
            Vec3 d=m.m_82541_(); float yaw=(float)(Mth.m_14136_(d.f_82479_,d.f_82481_)*57.2957763671875); float pitch=(float)(Mth.m_14136_(d.f_82480_,Math.sqrt(d.f_82479_*d.f_82479_+d.f_82481_*d.f_82481_))*57.2957763671875);
            p.m_252781_(Axis.f_252436_.m_252977_(yaw)); p.m_252781_(Axis.f_252529_.m_252977_(-pitch));
            float len=i.kind()==2?1.30f:.95f; float w=i.kind()==2?.45f:.28f;
            // Two strips sit 90 degrees apart around the travel axis and spin 20 degrees per tick.
            // Each strip gets its own push and pop so the second one starts from the same aimed
            // pose. A strip runs from len behind to 0.3 ahead, so kind 2 is 1.6 long and 0.9 wide.
            for(int axis=0;axis<2;axis++){ p.m_85836_(); p.m_252781_(Axis.f_252403_.m_252977_(axis*90+age*20)); var pose=p.m_85850_(); Matrix4f mm=pose.m_252922_(); Matrix3f mn=pose.m_252943_(); vertex(v,mm,mn,-w,0,-len,0,0); vertex(v,mm,mn,-w,0,.3f,0,1); vertex(v,mm,mn,w,0,.3f,1,1); vertex(v,mm,mn,w,0,-len,1,0); p.m_85849_(); }
        }
        p.m_85849_(); super.m_7392_(i,entityYaw,tick,p,b,l);
    }
    private static void quad(VertexConsumer v,PoseStack p,float hx,float hy){ var pose=p.m_85850_(); Matrix4f m=pose.m_252922_(); Matrix3f n=pose.m_252943_(); vertex(v,m,n,-hx,-hy,0,0,1); vertex(v,m,n,hx,-hy,0,1,1); vertex(v,m,n,hx,hy,0,1,0); vertex(v,m,n,-hx,hy,0,0,0); }
    // 全亮光照
    private static void vertex(VertexConsumer v,Matrix4f m,Matrix3f n,float x,float y,float z,float u,float vv){ v.m_252986_(m,x,y,z).m_6122_(255,255,255,255).m_7421_(u,vv).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n,0,1,0).m_5752_(); }
    @Override public ResourceLocation m_5478_(GoreEyeDaoistBloodEntity i){return BLOB;}
}
