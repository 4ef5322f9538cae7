package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Loads textures from the assets into the current GL context and counts the bytes it uploads.
 * Textures loaded with bCache are handed out again for the same name until clearCache.
 */
public class GLLoader {
    private Context context;
    private HashMap<String, Integer> cache = new HashMap<String, Integer>();
    private long memoryUsed;

    public GLLoader(Context context) {
        this.context = context;
    }

    /**
     * A PNG decoded with its alpha not premultiplied. bClamp clamps at the edges, else the
     * texture repeats; bMipmap adds mipmaps.
     */
    public int loadTextureNonPremultiplied(String fileName, boolean bClamp, boolean bMipmap, boolean bCache) {
        Integer cached = cache.get(fileName);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPremultiplied = false;
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + fileName, e);
        }
        int id = newTexture(bClamp, bMipmap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (bMipmap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        memoryUsed += bitmap.getByteCount();
        bitmap.recycle();
        if (bCache) {
            cache.put(fileName, id);
        }
        return id;
    }

    /**
     * An ETC1 texture from a .pkm file: a 16-byte header whose last four bytes are the width and
     * height (big-endian), then the compressed blocks.
     */
    public int loadETC1Texture(String fileName, boolean bClamp) {
        ByteBuffer data = ModelContainer.readAsset(context, fileName, false);
        int width = data.getShort(12) & 0xffff;
        int height = data.getShort(14) & 0xffff;
        data.position(16);
        ByteBuffer blocks = ByteBuffer.allocateDirect(data.remaining()).order(ByteOrder.nativeOrder());
        blocks.put(data).position(0);
        int id = newTexture(bClamp, false);
        GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0, blocks.capacity(), blocks);
        memoryUsed += blocks.capacity();
        return id;
    }

    private int newTexture(boolean bClamp, boolean bMipmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, bMipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        int wrap = bClamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        return ids[0];
    }

    public long getMemoryUsed() {
        return memoryUsed;
    }

    /**
     * Deletes the cached textures, so the next load of each name reads its asset again.
     */
    public void clearCache() {
        for (int id : cache.values()) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }
        cache.clear();
    }
}
