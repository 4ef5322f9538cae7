package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A model in two GL buffers: vertex floats and 16-bit triangle indices. numIndeces counts
 * triangles, so draw calls pass three times that many indices.
 */
public class FullModel {
    private FloatBuffer vertices;
    private ShortBuffer indices;
    private int bufferCoordsID;
    private int bufferIndecesID;
    private int numIndeces;
    private int diffuseID;
    private ModelContainer model;

    /**
     * Reads the asset: a big-endian int count of floats and the vertex floats, then an int count
     * of indices and the 16-bit indices. A previous model keeps the data it read and is only
     * uploaded again, since each new GL context needs new buffers.
     */
    public static FullModel loadModel(FullModel previous, Context context, String fileName) {
        FullModel fm = previous;
        if (fm == null) {
            fm = new FullModel();
            ByteBuffer data = ModelContainer.readAsset(context, fileName, false);
            fm.vertices = ByteBuffer.allocateDirect(data.getInt() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            while (fm.vertices.hasRemaining()) {
                fm.vertices.put(data.getFloat());
            }
            fm.indices = ByteBuffer.allocateDirect(data.getInt() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            while (fm.indices.hasRemaining()) {
                fm.indices.put(data.getShort());
            }
            fm.numIndeces = fm.indices.capacity() / 3;
        }

        int[] ids = new int[2];
        GLES20.glGenBuffers(2, ids, 0);
        fm.bufferCoordsID = ids[0];
        fm.bufferIndecesID = ids[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fm.bufferCoordsID);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fm.vertices.capacity() * 4, fm.vertices.position(0), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, fm.bufferIndecesID);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, fm.indices.capacity() * 2, fm.indices.position(0), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        return fm;
    }

    public int getBufferCoordsID() {
        return bufferCoordsID;
    }

    public int getBufferIndecesID() {
        return bufferIndecesID;
    }

    public int getNumIndeces() {
        return numIndeces;
    }

    public void setNumIndeces(int numIndeces) {
        this.numIndeces = numIndeces;
    }

    public int getDiffuseID() {
        return diffuseID;
    }

    public void setDiffuseID(int diffuseID) {
        this.diffuseID = diffuseID;
    }

    /**
     * Plain vertex data kept beside the GL buffers, for work on the CPU such as tap tests.
     */
    public ModelContainer getModel() {
        return model;
    }

    public void setModel(ModelContainer model) {
        this.model = model;
    }
}
