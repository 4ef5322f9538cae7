package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Floats read from an asset that holds nothing but big-endian floats, gzip-compressed when
 * bCompressed is set. The buffer is direct and in native order, so it can also be handed to
 * glVertexAttribPointer.
 */
public class ModelContainer {
    private FloatBuffer buffer;

    public ModelContainer(Context context, String fileName, boolean bCompressed) {
        ByteBuffer data = readAsset(context, fileName, bCompressed);
        buffer = ByteBuffer.allocateDirect(data.remaining()).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data.asFloatBuffer()).position(0);
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    /**
     * The whole asset, big-endian. A missing asset throws, since nothing can be drawn without it.
     */
    static ByteBuffer readAsset(Context context, String fileName, boolean bCompressed) {
        try (InputStream asset = context.getAssets().open(fileName);
             InputStream in = bCompressed ? new GZIPInputStream(asset) : asset) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return ByteBuffer.wrap(out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + fileName, e);
        }
    }
}
