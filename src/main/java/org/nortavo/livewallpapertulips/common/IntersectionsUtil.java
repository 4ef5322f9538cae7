package org.nortavo.livewallpapertulips.common;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Casts the ray through a screen point against a model's triangles, in eye space.
 */
public class IntersectionsUtil {
    private float[] mMMatrix;
    private float[] mMVPMatrix;
    private float[] mProjMatrix;
    private int screenWidth;
    private int screenHeight;
    private float[] intersectionCoords = new float[4];

    /**
     * The model's getModel() holds XYZ floats, three vertices a triangle, for getNumIndeces()
     * triangles. mMVPMatrix must hold view × model with no projection, as the renderers'
     * prepareMatricesForIntersectionCheck leaves it; mProjMatrix gives the ray. The nearest hit is
     * kept, in eye space, in getIntersectionCoords().
     */
    public boolean checkIntersection(FullModel model, float x, float y) {
        float[] invProj = new float[16];
        Matrix.invertM(invProj, 0, mProjMatrix, 0);
        float[] near = unproject(invProj, x, y, -1);
        float[] dir = subtract(unproject(invProj, x, y, 1), near);

        FloatBuffer vertices = model.getModel().getBuffer();
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < model.getNumIndeces(); i++) {
            float[] a = toEye(vertices, i * 9);
            float[] edge1 = subtract(toEye(vertices, i * 9 + 3), a);
            float[] edge2 = subtract(toEye(vertices, i * 9 + 6), a);
            // Möller–Trumbore: u and v place the hit within the triangle, t along the ray.
            float[] p = cross(dir, edge2);
            float det = dot(edge1, p);
            if (det == 0) {
                continue;
            }
            float[] s = subtract(near, a);
            float u = dot(s, p) / det;
            float[] q = cross(s, edge1);
            float v = dot(dir, q) / det;
            float t = dot(edge2, q) / det;
            if (u >= 0 && v >= 0 && u + v <= 1 && t >= 0 && t < nearest) {
                nearest = t;
            }
        }
        if (nearest == Float.MAX_VALUE) {
            return false;
        }
        for (int k = 0; k < 3; k++) {
            intersectionCoords[k] = near[k] + dir[k] * nearest;
        }
        return true;
    }

    private float[] unproject(float[] invProj, float x, float y, float ndcZ) {
        float[] point = new float[4];
        Matrix.multiplyMV(point, 0, invProj, 0, new float[]{2.0f * x / screenWidth - 1.0f, 1.0f - 2.0f * y / screenHeight, ndcZ, 1.0f}, 0);
        return new float[]{point[0] / point[3], point[1] / point[3], point[2] / point[3]};
    }

    private float[] toEye(FloatBuffer vertices, int offset) {
        float[] point = new float[4];
        Matrix.multiplyMV(point, 0, mMVPMatrix, 0, new float[]{vertices.get(offset), vertices.get(offset + 1), vertices.get(offset + 2), 1.0f}, 0);
        return point;
    }

    private static float[] subtract(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * XYZ of the last hit; the caller may set the fourth value, w, for its own matrix work.
     */
    public float[] getIntersectionCoords() {
        return intersectionCoords;
    }

    public void setmMMatrix(float[] mMMatrix) {
        this.mMMatrix = mMMatrix;
    }

    public void setmMVPMatrix(float[] mMVPMatrix) {
        this.mMVPMatrix = mMVPMatrix;
    }

    public void setmProjMatrix(float[] mProjMatrix) {
        this.mProjMatrix = mProjMatrix;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
