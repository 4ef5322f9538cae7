package org.nortavo.livewallpapertulips.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Frame loop shared by the renderers: a new surface creates the shaders and loads the GL data,
 * each frame draws the objects and, while the limit is on, holds the rate to maxFPS.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected IWallpaper mWallpaper;
    protected Resources mResources;

    protected float[] mMMatrix = new float[16];
    protected float[] mVMatrix = new float[16];
    protected float[] mProjMatrix = new float[16];
    protected float[] mMVPMatrix = new float[16];
    protected float[] mOrthoMatrix = new float[16];

    /**
     * Degrees the view is turned about its up axis; setFOV applies it to every projection.
     */
    protected float angleYaw;
    protected float anglePitch;
    protected float orientationCoeffY;
    protected double cameraTimer;
    protected long lastFrameTime;
    protected int framesCount;
    protected float yOffset;
    protected int maxFPS;
    protected boolean bDebug;
    protected boolean bTilt;
    protected boolean bVignette;

    private boolean bLimitFPS;
    private GLLoader glLoader;
    private KeyguardManager keyguardManager;

    public BaseRenderer(Context context, IWallpaper wallpaper) {
        mContext = context;
        mWallpaper = wallpaper;
        glLoader = new GLLoader(context);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // A new GL context: textures cached for the old one went with it.
        clearCache();
        createShaders();
        loadGLData();
    }

    /**
     * mOrthoMatrix maps x and y from -1 to 1 onto the screen for anything from z -1 to -10, such
     * as the full-screen quad at z -5.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, 1, 10);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        long frameStart = getSystemTime();
        drawObjects();
        framesCount++;
        if (bLimitFPS) {
            long rest = 1000 / maxFPS - (getSystemTime() - frameStart);
            if (rest > 0) {
                SystemClock.sleep(rest);
            }
        }
    }

    protected abstract void createShaders();

    protected abstract void loadModels();

    protected abstract void loadTextures();

    /**
     * Runs on every new surface. Renderers that load everything in one place override it.
     */
    protected void loadGLData() {
        loadModels();
        loadTextures();
    }

    protected abstract void drawObjects();

    protected abstract void bindBuffers(FullModel model);

    protected abstract void unbindBuffers();

    protected abstract long getSystemTime();

    public abstract void freeGLResources();

    public abstract void setXOffset(float xOffset);

    public abstract void setYOffset(float yOffset);

    protected GLLoader getGLLoader() {
        return glLoader;
    }

    protected void clearCache() {
        glLoader.clearCache();
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public void setLimitFPS(boolean bLimitFPS) {
        this.bLimitFPS = bLimitFPS;
    }

    public void setOrientationCoeffY(float yCoeff) {
        orientationCoeffY = yCoeff;
    }

    protected boolean isLockScreenVisible() {
        return keyguardManager.isKeyguardLocked();
    }

    protected void setTexture2D(int unit, int textureID, int uniform) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(uniform, unit);
    }

    /**
     * Matrix.rotateM, skipped for the many calls that turn by 0.
     */
    protected void rotateMatrix(float[] m, int offset, float angle, float x, float y, float z) {
        if (angle != 0) {
            Matrix.rotateM(m, offset, angle, x, y, z);
        }
    }

    /**
     * Perspective projection into m, turned by angleYaw about the view's up axis.
     */
    protected void setFOV(float[] m, float fovy, float ratio, float near, float far) {
        Matrix.perspectiveM(m, 0, fovy, ratio, near, far);
        rotateMatrix(m, 0, angleYaw, 0.0f, 1.0f, 0.0f);
    }

    /**
     * mMVPMatrix = projection × view × model, the model translated, scaled, then rotated about X,
     * Y and Z.
     */
    protected void calculateMVPMatrix(float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    protected static void checkGlError(String op) {
        BaseShader.checkGlError(op);
    }

    protected static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    protected static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    protected static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
