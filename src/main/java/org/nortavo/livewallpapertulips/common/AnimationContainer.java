package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Keyframe animation blended on the CPU into one buffer that is drawn as plain triangles.
 * Vertices are XYZ UV (5 floats), followed by a normal (8 floats) when loaded with normals.
 */
public class AnimationContainer {
    private float[][] keyframes;
    private FloatBuffer buffer;
    private int stride;

    /**
     * The asset holds the keyframes one after another, all of one size, in the format that
     * ModelContainer reads. The buffer starts at the first keyframe.
     */
    public void loadKeyframes(Context context, boolean bNormals, String fileName, int frames, boolean bCompressed) {
        FloatBuffer all = new ModelContainer(context, fileName, bCompressed).getBuffer();
        stride = bNormals ? 8 : 5;
        keyframes = new float[frames][all.capacity() / frames];
        for (float[] keyframe : keyframes) {
            all.get(keyframe);
        }
        buffer = ByteBuffer.allocateDirect(keyframes[0].length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(keyframes[0]).position(0);
    }

    /**
     * t from 0 (first keyframe) to 1 (last), blending linearly between neighbouring keyframes.
     */
    public void animate(float t) {
        float position = t * (keyframes.length - 1);
        int index = Math.min((int) position, keyframes.length - 2);
        float k = position - index;
        float[] from = keyframes[index];
        float[] to = keyframes[index + 1];
        buffer.position(0);
        for (int i = 0; i < from.length; i++) {
            buffer.put(from[i] + (to[i] - from[i]) * k);
        }
        buffer.position(0);
    }

    /**
     * As animate; blended normals come out shorter than 1, and bNormalize scales them back.
     */
    public void animateWithNormals(float t, boolean bNormalize) {
        animate(t);
        if (!bNormalize) {
            return;
        }
        for (int i = 5; i < buffer.capacity(); i += stride) {
            float length = (float) Math.sqrt(buffer.get(i) * buffer.get(i) + buffer.get(i + 1) * buffer.get(i + 1) + buffer.get(i + 2) * buffer.get(i + 2));
            if (length > 0) {
                buffer.put(i, buffer.get(i) / length).put(i + 1, buffer.get(i + 1) / length).put(i + 2, buffer.get(i + 2) / length);
            }
        }
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }
}
