// Stand-in for Mojang's PoseStack (not the game's code): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    /** pushPose */
    public void m_85836_() { poses.push(new Pose(new Matrix4f(poses.peek().pose))); }

    /** popPose */
    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    /** translate */
    public void m_85837_(double x, double y, double z) { poses.peek().pose.translate((float) x, (float) y, (float) z); }

    /** scale */
    public void m_85841_(float x, float y, float z) { poses.peek().pose.scale(x, y, z); }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) { poses.peek().pose.rotate(rotation); }

    /** last */
    public Pose m_85850_() { return poses.peek(); }

    /**
     * Each pose here holds only the position matrix, whereas the game's Pose also carries a normal
     * matrix that translate, scale and rotate update.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
    }
}
