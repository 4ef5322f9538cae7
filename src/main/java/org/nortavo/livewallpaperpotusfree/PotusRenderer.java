/*
 * Renders an OpenGL ES live-wallpaper scene: a scrolling wireframe terrain under drifting clouds,
 * sky lines, dust and particles spawned by taps, with an optional bloom, blur or film-dirt
 * overlay. Each frame, onDrawFrame updates yaw from the rotation impulse and updateRotations
 * advances the wrapped 0..1 timers by the time since lastFrameTime. drawObjects then handles any
 * pending tap, renders bloom objects into a 256×256 offscreen framebuffer, ping-pong blurs them
 * through a second framebuffer, draws the full scene and composites the blurred texture over the
 * screen. Particle arrays, timers and lastFrameTime are shared by every draw method, so clouds and
 * tap particles advance in only one pass per frame. initBloom, run from onSurfaceCreated, must
 * create the framebuffers and the quad buffer before any frame draws.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import com.actionlauncher.api.LiveWallpaperSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpaperpotusfree.shaders.ColorShader;
import org.nortavo.livewallpaperpotusfree.shaders.DiffuseShader;
import org.nortavo.livewallpaperpotusfree.shaders.EdgeShader;
import org.nortavo.livewallpaperpotusfree.shaders.FastBlurShader;
import org.nortavo.livewallpaperpotusfree.shaders.FilmDirtShader;
import org.nortavo.livewallpaperpotusfree.shaders.IDiffuseScaledLMShader;
import org.nortavo.livewallpaperpotusfree.shaders.IDiffuseShader;
import org.nortavo.livewallpaperpotusfree.shaders.INormalShader;
import org.nortavo.livewallpaperpotusfree.shaders.SphericalMapLMShader;
import org.nortavo.livewallpaperpotusfree.shaders.StoneShader;
import org.nortavo.livewallpaperpotusfree.shaders.TerrainShader;
import org.nortavo.livewallpaperpotusfree.shaders.VertexVignetteShader;
import org.nortavo.livewallpapertulips.common.AnimationContainer;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.IntersectionsUtil;
import org.nortavo.livewallpapertulips.common.ModelContainer;
import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * Camera and timing state not declared here (angleYaw, anglePitch, cameraTimer, lastFrameTime and
 * the mMMatrix, mVMatrix, mProjMatrix, mMVPMatrix and mOrthoMatrix matrices) is inherited from
 * BaseRenderer and is read and overwritten by nearly every draw method below.
 */
public class PotusRenderer extends BaseRenderer {

    /**
     * Milliseconds of frame time per degree of yaw at unit impulse: an impulse of 15 over a 30 ms
     * frame turns the yaw by 30 / 150 × 15 = 3 degrees.
     */
    private static final float YAW_COEFF_NORMAL = 150.0f;

    /**
     * Ceiling on the magnitude of rotationImpulse, applied in onDrawFrame after the decay step.
     */
    private static final float ROTATION_IMPULSE = 40.0f;
    /**
     * Impulse magnitude that changeSpeed sets, divided by autoRotationSpeed.
     */
    private static final float CAMERA_ROTATION_IMPULSE = 15.0f;
    /**
     * Yaw is clamped to ±30 degrees after every update.
     */
    private static final float CAMERA_ROTATION_LIMIT = 30.0f;
    /**
     * Amplitude of the eye and target offsets positionCamera adds while bShake is on.
     */
    private static final float CAMERA_SHAKE_OFFSET = 1.1f;
    /**
     * Peak xOffset of the aberrated edge pass, which swings over ±0.0045.
     */
    private static final float ABERRATION_OFFSET = 0.0045f;

    /**
     * Length along y of one terrain tile. Two tiles are drawn, at cameraTimer × 14400 and one
     * length behind it, so the pair repeats seamlessly once per cameraTimer cycle.
     */
    private static final float TERRAIN_LENGTH = 14400;
    /**
     * The terrain highlight sweeps outward over TERRAIN_FAR − TERRAIN_NEAR = 6980 units per
     * highlightRotationTimer cycle.
     */
    private static final float TERRAIN_FAR = 7000;
    private static final float TERRAIN_NEAR = 20;
    private TerrainShader shaderTerrain;
    private ColorShader shaderColor;

    /**
     * Dust moves along y by this many units per elapsed millisecond, from -7000 up to 0, and then
     * restarts at -7000.
     */
    private static final float DUST_SPEED = 1.0f;
    private static final float DUST_DIST_MIN = 0;
    private static final float DUST_DIST_MAX = -7000;
    private static final float DUST_SPREAD_X = 350;
    private static final float DUST_SPREAD_Z = 110;
    /**
     * Tap particles move 0.85 units of y per millisecond. From -2000 to -1100 they play the circle
     * animation, and from -1100 up to 0 the cross animation. At y ≥ 0 a slot is idle and checkTaps
     * can reuse it.
     */
    private static final float PARTICLE_TAP_SPEED = 0.85f;
    private static final float PARTICLE_TAP_DIST_MAX = -2000.0f;
    private static final float PARTICLE_TAP_DIST_MIN = 0;
    private static final float PARTICLE_TAP_DIST_HALF = -1100;

    private static final float TERRAIN_TINT_DIST = 500;

    private static final float FOV_NORMAL = 1.00f;

    /**
     * Spacing in z between sky lines, and the distance they slide during one skyRotationTimer
     * cycle.
     */
    private static final float SKYLINE_GAP = 385;

    /**
     * highlightRotationTimer × 1.8 drives the highlight color interpolator, so its color reaches
     * the end of the interpolation once the timer passes about 0.556 and stays there for the rest
     * of the cycle.
     */
    private static final float TERRAIN_HIGHLIGHT_FADE_COEFF = 1.8f;
    private static final float TERRAIN_HIGHLIGHT_WIDTH = 100;

    /**
     * Clouds rise in z from CLOUD_START_Z and respawn once past CLOUD_MAX_Z with a new x in
     * ±CLOUD_X_RANGE. CLOUD_WANDER is the amplitude of their sideways sway, and CLOUD_FADE_DIST is
     * the span over which fading clouds shrink to nothing.
     */
    private static final float CLOUD_SPEED = 0.8f;
    private static final float CLOUD_X_RANGE = 5500;
    private static final float CLOUD_START_Z = -1500;
    private static final float CLOUD_MAX_Z = 8000;
    private static final float CLOUD_WANDER = 400;
    private static final float CLOUD_FADE_DIST = 1000.0f;
    /**
     * Offsets of the colored aberration copies drawn beside each cloud at qualities above Low.
     */
    private static final float CLOUD_ABERRATION_OFFSET = 30.0f;
    private static final float CLOUD_ABERRATION_DIST = 50.0f;
    /**
     * Depths of the two cloud layers. They lie beyond the 10000 far plane of setCameraFOV, which
     * is why clouds are drawn with the 14000 far plane of setCameraFOVSky.
     */
    private static final float CLOUD1_DIST = -11500;
    private static final float CLOUD1_SCALE = 3.5f;
    private static final float CLOUD2_DIST = -11000;
    private static final float CLOUD2_SCALE = 1.0f;

    /**
     * The sky background and sky lines also lie beyond 10000, so they need the sky projection too.
     */
    private static final float SKY_BACKGROUND_DIST = -13000;
    private static final float SKYLINE_DIST = -12500;

    private static final float SKYLINE_THICKNESS = 1.2f;

    /**
     * Lists for glInvalidateFramebuffer. Framebuffer objects name their depth attachment, while
     * the default framebuffer takes the GL_DEPTH enum instead.
     */
    private static final int[] invalid_attachments = {GLES20.GL_DEPTH_ATTACHMENT};
    private static final int[] invalid_default = {GLES30.GL_DEPTH};

    private FullModel fmTerrain;
    private FullModel fmTerrainEdges1;
    private FullModel fmTerrainEdges2;
    private FullModel fmFloorEdges;

    private FullModel fmSkyLine;
    private FullModel fmSkyBackground;

    private FullModel fmCloud;

    private DiffuseShader shaderDiffuse;
    private EdgeShader shaderEdge;
    private VertexVignetteShader shaderVertexVignette;
    private FastBlurShader shaderFastBlur;
    private FilmDirtShader shaderFilmDirt;

    /**
     * Two cloud layers. clouds1 never fades, while each clouds2 cloud fades from its own height.
     */
    private Cloud clouds1[];
    private Cloud clouds2[];
    private Point3D particlesDust[];
    /**
     * Fixed pool of tap particles. animCircle[i] and animCross[i] belong to particlesTap[i], so
     * all three arrays share PARTICLE_TAP_COUNT.
     */
    private Point3D particlesTap[];
    private AnimationContainer animCircle[];
    private AnimationContainer animCross[];
    /**
     * Vertex-only plane that taps are ray-tested against in checkTaps.
     */
    private FullModel fmIntersectionPlane;
    private FullModel fmTest;
    private FullModel fmDust;

    /**
     * Four ETC1 dirt textures, cycled by currentDirtNum every time dirtTimer wraps.
     */
    private int[] dirtTextures;

    /**
     * framebufferHandle renders into mBloomTextureID and framebufferVertHandle into
     * mBloomVertTextureID. Each has its own 256×256 16-bit depth renderbuffer.
     */
    private int framebufferHandle;
    private int framebufferVertHandle;
    private int depthbufferHandle;
    private int depthbufferVertHandle;
    private int mBloomFBHeight;
    private int mBloomFBWidth;
    private int mBloomTextureID;
    private int mBloomVertTextureID;
    /**
     * One texel of the 256-wide bloom texture: 1 / 256 = 0.00390625 in texture coordinates.
     */
    private float m_fTexelOffset;

    private int screenWidth;
    private int screenHeight;
    private long startTimeMillis;
    private float rotationImpulse;

    /**
     * Milliseconds per cameraTimer cycle before speedMultiplier. At the default multiplier of 3
     * the terrain loops every 25000 / 3 ≈ 8333 ms.
     */
    protected double rotationSpeed = 25000;
    protected double slowRotationSpeed = 30000;
    protected double slowRotationTimer = 0;
    protected double highlightRotationTimer = 0;
    /**
     * highlightRotationTimer completes one cycle every 8370 ms and ignores speedMultiplier.
     */
    protected double highlightRotationSpeed = 8370;
    protected float skyRotationTimer = 0;
    /**
     * skyRotationTimer cycles every 600 / speedMultiplier ms, which is 200 ms at the default of 3,
     * moving the sky lines one SKYLINE_GAP per cycle.
     */
    protected float skyRotationSpeed = 600;
    protected float shakeTimer = 0;
    /**
     * shakeTimer cycles every 2000 ms. Shaking lasts while it sits between shakePhase and
     * shakePhase + 0.2, which is up to 400 ms per cycle and less when shakePhase is above 0.8.
     */
    protected float shakeSpeed = 2000;
    protected float shakeDuration = 0.2f;
    protected float shakePhase = 0.3f;
    protected float cameraShakeTimer = 0;
    /**
     * Cycle lengths in milliseconds of the camera-shake wobble, edge aberration swing, animation
     * timer and dirt swap. The dirt texture changes every 50 ms.
     */
    protected float cameraShakeSpeed = 1000;
    protected float aberrationTimer = 0;
    protected float aberrationSpeed = 300;
    protected float animationTimer = 0;
    protected float animationSpeed = 1000;
    protected float dirtTimer = 0;
    protected float dirtSpeed = 50;
    private float[] mInvMatrix = new float[16];
    /**
     * anglePitch grows by one unit every 61100 ms while rotation or auto-rotation is on.
     */
    private float rotationSpeedPitch = 61100;
    private Boolean bCleanUpCache = false;
    private Boolean bRotation = true;
    private boolean bAutoRotate = false;
    /**
     * Every impulse is divided by this value. At 1.0 the auto-rotate impulse is exactly ±1, a
     * value onDrawFrame exempts from decay.
     */
    private float autoRotationSpeed = 1.0f;
    private boolean bResetScene = false;
    /**
     * Full-screen quad for a triangle strip, five floats per vertex (xyz then uv), giving a
     * 20-byte stride. drawVignette and drawBloom read it through mTriangleVerticesVignette.
     */
    private float mQuadTriangles[] = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, -5.00f, 0.f, 0.f,
            1.0f, -1.0f, -5.00f, 1.f, 0.f,
            -1.0f, 1.0f, -5.00f, 0.f, 1.f,
            1.0f, 1.0f, -5.00f, 1.f, 1.f,};
    private FloatBuffer mTriangleVerticesVignette;
    private float terrainScale = 1.0f;

    private static final int CLOUDS1_COUNT = 4;
    private static final int CLOUDS2_COUNT = 10;
    private static final int DUST_COUNT = 10;
    private static final int PARTICLE_TAP_COUNT = 7;

    private static final int SKYLINE_COUNT = 15;
    private static final float PARTICLE_CIRCLE_SCALE = 0.15f;
    private static final float PARTICLE_CROSS_SCALE = 0.08f;

    /**
     * Scratch values reused by checkTaps on each tap.
     */
    private Point3D pointIntersection = new Point3D();
    private float[] tempVector = new float[4];
    /**
     * Set by tapScreenUp and cleared by checkTaps, so each tap is handled once on the next drawn
     * frame. tapX and tapY carry its screen position.
     */
    private volatile boolean bTap = false;
    private float tapX;
    private float tapY;
    private boolean bShake;

    /**
     * Current dirt texture index plus the random flip (±1) and offset (-0.5..0.5) applied to it in
     * the dirt composite.
     */
    private int currentDirtNum = 0;
    private float dirtU = 1.0f;
    private float dirtV = 1.0f;
    private float dirtX = 0.0f;
    private float dirtY = 0.0f;

    /**
     * Index into Scenes.getScenes() and the number in the background and screenshot asset names.
     * It has no bounds check, so it must be a valid scene index.
     */
    private int currentScene = 0;
    /**
     * Scales the advance of cameraTimer, skyRotationTimer and the cloud rise. It leaves the other
     * timers alone.
     */
    private float speedMultiplier = 3.0f;
    private boolean bBlurredOnly = false;
    private boolean bDirt;
    /**
     * Defaults to true, so the blurred-only composite is used whenever the lock screen is visible.
     */
    private boolean bBlurredLock = true;
    private boolean bDrawClouds = true;

    /**
     * Low skips the cloud aberration copies and dust and uses the lightest blur. Off skips the
     * bloom pass entirely unless blurred mode is on.
     */
    private VisualQuality visualQuality = VisualQuality.Low;

    private static final double PI2 = Math.PI * 2.0D;
    private long MAX_FRAME_TIME = 33;
    private long MAX_SLEEP_TIME = 300;

    /**
     * Overrides base-class defaults, then seeds the particles. The random field declared below is
     * already set when fillParticles runs, because Java runs field initializers before the
     * constructor body wherever they appear in the class.
     */
    public PotusRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);

        yOffset = 0.5f;
        bDebug = false;
        maxFPS = 35;
        anglePitch = 0.0f;
        bTilt = true;
        bVignette = false;
        fillParticles();
    }

    private Random random = new Random();
    private IntersectionsUtil intersectionsUtil = new IntersectionsUtil();
    private long memoryUsed;

    /**
     * Gives every cloud, dust and tap particle its starting state. It is called once from the
     * constructor, so positions persist across GL context reloads.
     */
    private void fillParticles() {
        clouds1 = new Cloud[CLOUDS1_COUNT];
        for (int i = 0; i < clouds1.length; i++) {
            // x is in ±5500. The CLOUD1_SCALE term spans 2.625 to 6.125 and the CLOUD_SPEED term
            // 0.6 to 1.0. The last argument is 0 here.
            clouds1[i] = new Cloud(new Point3D((random.nextFloat() - 0.5f) * 2.0f * CLOUD_X_RANGE, CLOUD1_DIST, CLOUD_START_Z), (random.nextFloat() + 0.75f) * CLOUD1_SCALE, (random.nextFloat() * 0.5f + 0.75f) * CLOUD_SPEED, 0);
        }
        clouds2 = new Cloud[CLOUDS2_COUNT];
        for (int i = 0; i < clouds2.length; i++) {
            // Same ranges as clouds1 with CLOUD2_SCALE (0.75 to 1.75). The last argument spans
            // 1600 to 4800, the z height at which drawClouds starts shrinking this cloud.
            clouds2[i] = new Cloud(new Point3D((random.nextFloat() - 0.5f) * 2.0f * CLOUD_X_RANGE, CLOUD2_DIST, CLOUD_START_Z), (random.nextFloat() + 0.75f) * CLOUD2_SCALE, (random.nextFloat() * 0.5f + 0.75f) * CLOUD_SPEED, (random.nextFloat() * 0.4f + 0.2f) * CLOUD_MAX_Z);
        }
        particlesDust = new Point3D[DUST_COUNT];
        for (int i = 0; i < particlesDust.length; i++) {
            // x is in ±350 and y in (-7000, 0]. z is (rand − 0.5) × 220 + 110, so it falls in 0 to
            // 220.
            particlesDust[i] = new Point3D((random.nextFloat() - 0.5f) * 2.0f * DUST_SPREAD_X, random.nextFloat() * DUST_DIST_MAX, (random.nextFloat() - 0.5f) * 2.0f * DUST_SPREAD_Z + (DUST_SPREAD_Z));
        }
        particlesTap = new Point3D[PARTICLE_TAP_COUNT];
        for (int i = 0; i < particlesTap.length; i++) {
            // y = 0 marks a slot as idle, so all seven tap slots start free.
            particlesTap[i] = new Point3D(0, 0, 0);
        }
    }

    /**
     * Creates the seven shader wrappers that the draw paths below use.
     */
    @Override
    protected void createShaders() {
        shaderDiffuse = new DiffuseShader();
        shaderVertexVignette = new VertexVignetteShader();
        shaderFastBlur = new FastBlurShader();
        shaderEdge = new EdgeShader();
        shaderTerrain = new TerrainShader();
        shaderColor = new ColorShader();
        shaderFilmDirt = new FilmDirtShader();
    }

    /**
     * Drops the base class caches, then asks the JVM for a collection to reclaim the freed buffers
     * sooner.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        System.gc();
    }

    /**
     * Left empty; models are loaded in loadGLData.
     */
    @Override
    protected void loadModels() {

    }

    /**
     * Left empty; textures are loaded in loadGLData.
     */
    @Override
    protected void loadTextures() {

    }

    /**
     * Loads every model, animation and texture for the current scene. Because setColor sets
     * bResetScene, a scene change empties the cache here before reloading, so the background
     * texture is taken from the new scene.
     */
    @Override
    protected void loadGLData() {
        memoryUsed = 0;
        long startTime = getSystemTime();
        if (bResetScene) {
            clearCache();
            bResetScene = false;
        }

        fmTerrain = FullModel.loadModel(fmTerrain, mWallpaper.getContext(), "models/terrain");
        fmTerrainEdges1 = FullModel.loadModel(fmTerrainEdges1, mWallpaper.getContext(), "models/edges_terrain1");
        fmTerrainEdges2 = FullModel.loadModel(fmTerrainEdges2, mWallpaper.getContext(), "models/edges_terrain2");

        fmFloorEdges = FullModel.loadModel(fmFloorEdges, mWallpaper.getContext(), "models/edges_floor");

        fmSkyLine = FullModel.loadModel(fmSkyLine, mWallpaper.getContext(), "models/sky_line");

        fmSkyBackground = FullModel.loadModel(fmSkyBackground, mWallpaper.getContext(), "models/sky_background");
        // The sky background texture is the only asset chosen by currentScene.
        fmSkyBackground.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/background" + currentScene + ".png", true, false, true));

        fmCloud = FullModel.loadModel(fmCloud, mWallpaper.getContext(), "models/sky_cloud");

        fmDust = FullModel.loadModel(fmDust, mWallpaper.getContext(), "models/particle_dust");

        fmIntersectionPlane = FullModel.loadModel(fmIntersectionPlane, mWallpaper.getContext(), "models/particles_plane-verts");
        // Swaps in a raw position-only model for ray testing. Its triangle count is floats / 3 per
        // vertex / 3 vertices, so a 900-float buffer gives 100 triangles, and the ×3 in the draw
        // calls turns that back into 300 indices.
        fmIntersectionPlane.setModel(new ModelContainer(mContext, "models/particles_plane-verts.bin", false));
        fmIntersectionPlane.setNumIndeces(fmIntersectionPlane.getModel().getBuffer().capacity() / 3 / 3);

        fmTest = FullModel.loadModel(fmTest, mWallpaper.getContext(), "models/particles_plane");

        // The animations are loaded only once, so they survive scene resets. Each tap slot has its
        // own container because each one animates at its own progress.
        if (animCircle == null) {
            animCircle = new AnimationContainer[PARTICLE_TAP_COUNT];
            for (int i = 0; i < animCircle.length; i++) {
                animCircle[i] = new AnimationContainer();
                animCircle[i].loadKeyframes(mContext, false, "anims/particle_circle", 3, false);
            }
        }
        if (animCross == null) {
            animCross = new AnimationContainer[PARTICLE_TAP_COUNT];
            for (int i = 0; i < animCross.length; i++) {
                animCross[i] = new AnimationContainer();
                animCross[i].loadKeyframes(mContext, true, "anims/particle_cross", 3, false);
            }
        }

        // Reloaded on each call, replacing the previous handles in the array.
        dirtTextures = new int[4];
        for (int i = 0; i < 4; i++) {
            dirtTextures[i] = getGLLoader().loadETC1Texture("textures/dirt" + (i + 1) + ".pkm", false);
        }

        if (bDebug) {
            Log.d(TAG, "============================================ Loading time:" + (getSystemTime() - startTime) + " ms.");
            Log.d(TAG, "Memory used for textures:" + (getGLLoader().getMemoryUsed() + memoryUsed) / 1024 + " kB");
        }
        checkGlError("loadGLData");
    }

    /**
     * Binds the model's vertex and index buffers, so the attribute pointers and glDrawElements
     * calls that follow use byte offsets into them.
     */
    @Override
    protected void bindBuffers(FullModel model) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID());
    }

    /**
     * Must run before any draw that passes a client-side FloatBuffer to glVertexAttribPointer,
     * since while an array buffer is bound GL treats that pointer as an offset into the buffer.
     */
    @Override
    public void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Wall-clock milliseconds. Every timer and motion step is scaled by the difference from
     * lastFrameTime.
     */
    @Override
    protected long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Updates yaw, advances the timers and draws. lastFrameTime is set only after
     * super.onDrawFrame returns, so any code reading it during that call still sees the previous
     * frame's start time and gets the full frame delta.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        long startTime = getSystemTime();
        // With both rotation and auto-rotation off, yaw is pinned to 0 and the impulse is left
        // untouched.
        if (!bRotation && !bAutoRotate) {
            angleYaw = 0;
        } else {
            // Auto-rotation alone re-applies +1 / autoRotationSpeed each frame, which (at speed 1)
            // is exempt from the decay below.
            if (!bRotation && bAutoRotate) {
                rotationImpulse = 1.0f / autoRotationSpeed;
            }

            // Any other impulse decays by (1 − dt / 600) per frame. At 15 with dt = 30 ms it
            // becomes 15 × 0.95 = 14.25.
            if (rotationImpulse != 1.0f && rotationImpulse != -1.0f) {
                rotationImpulse *= (1.0f - (float) (getSystemTime() - lastFrameTime) / 600.0f);
                // Once the impulse drops below the auto-rotate rate, it snaps to that rate with
                // its sign kept when auto-rotation is on, and to 0 otherwise. An impulse of
                // exactly 0 counts as positive here.
                if (Math.abs(rotationImpulse) < 1.0f / autoRotationSpeed) {
                    if (bAutoRotate) {
                        if (rotationImpulse < 0) {
                            rotationImpulse = -1.0f / autoRotationSpeed;
                        } else {
                            rotationImpulse = 1.0f / autoRotationSpeed;
                        }
                    } else {
                        rotationImpulse = 0;
                    }
                }
            }

            // Caps the impulse at ±40 before it is applied to yaw.
            if (Math.abs(rotationImpulse) > ROTATION_IMPULSE) {
                if (rotationImpulse < 0) {
                    rotationImpulse = -ROTATION_IMPULSE;
                } else {
                    rotationImpulse = ROTATION_IMPULSE;
                }
            }

            // Yaw advances by dt / 150 × impulse degrees and is then held within ±30.
            angleYaw += ((getSystemTime() - lastFrameTime) / YAW_COEFF_NORMAL) * rotationImpulse;
            angleYaw %= 360;

            if (angleYaw > CAMERA_ROTATION_LIMIT) {
                angleYaw = CAMERA_ROTATION_LIMIT;
            }

            if (angleYaw < -CAMERA_ROTATION_LIMIT) {
                angleYaw = -CAMERA_ROTATION_LIMIT;
            }
        }

        // updateRotations must run before super.onDrawFrame so the timers the draw code reads
        // already include this frame's delta.
        updateRotations();
        super.onDrawFrame(glUnused);
        lastFrameTime = startTime;
    }

    /**
     * Fetches the color set for currentScene on each call. Every draw method goes through this for
     * its colors.
     */
    private SceneConfig getScene() {
        return Scenes.getScenes()[currentScene];
    }

    /**
     * Advances each animation timer by the elapsed milliseconds divided by its cycle length,
     * wrapping to [0, 1). lastFrameTime is still the previous frame's time here.
     */
    private void updateRotations() {
        long newTime = getSystemTime();
        highlightRotationTimer = (highlightRotationTimer + ((double) (newTime - lastFrameTime) / highlightRotationSpeed)) % 1.0f;
        skyRotationTimer = (float) (skyRotationTimer + ((double) (newTime - lastFrameTime) / skyRotationSpeed) * speedMultiplier) % 1.0f;
        // pick a new shake phase each time the shake timer wraps around
        if (shakeTimer > (shakeTimer = (float) (shakeTimer + ((double) (newTime - lastFrameTime) / shakeSpeed)) % 1.0f)) {
            // The if above compares the old shakeTimer, read before the assignment in the same
            // expression, with the new wrapped value. It is true only in the frame where the timer
            // wraps, so a new shake window start is drawn once per 2000 ms cycle.
            shakePhase = random.nextFloat();
        }
        // The aberration swing repeats every 300 ms.
        aberrationTimer = (float) (aberrationTimer + ((double) (newTime - lastFrameTime) / aberrationSpeed)) % 1.0f;

        // At speedMultiplier 3 and a 30 ms frame, cameraTimer grows by 30 / 25000 × 3 = 0.0036.
        cameraTimer += ((newTime - lastFrameTime) / rotationSpeed) * speedMultiplier;
        cameraTimer %= 1.0f;

        cameraShakeTimer = ((float) (cameraShakeTimer + ((double) (newTime - lastFrameTime) / cameraShakeSpeed))) % 1.0f;
        animationTimer = ((float) (animationTimer + ((double) (newTime - lastFrameTime) / animationSpeed))) % 1.0f;
        // switch to the next dirt texture each time the dirt timer wraps around
        if (dirtTimer > (dirtTimer = (float) (dirtTimer + ((double) (newTime - lastFrameTime) / dirtSpeed)) % 1.0f)) {
            // Same wrap test as the shake timer: every 50 ms the next of the four dirt textures is
            // chosen, with a random mirror on each axis and an offset in [-0.5, 0.5).
            currentDirtNum = (currentDirtNum + 1) % 4;
            dirtU = random.nextBoolean() ? 1.0f : -1.0f;
            dirtV = random.nextBoolean() ? 1.0f : -1.0f;
            dirtX = random.nextFloat() - 0.5f;
            dirtY = random.nextFloat() - 0.5f;
        }

        // Without rotation the pitch is fixed at 0.5. Otherwise it grows by dt / 61100 and wraps
        // at 1, replacing any value setOrientationCoeffY stored.
        if (!bRotation && !bAutoRotate) {
            anglePitch = 0.5f;
        } else {
            anglePitch += ((newTime - lastFrameTime)) / rotationSpeedPitch;
            anglePitch %= 1.0f;
        }
    }

    /**
     * Renders one frame: pending tap, bloom pass into the offscreen buffers with blur, scene pass
     * to the screen, then a composite of the blurred texture whose blend mode depends on blurred
     * mode and bDirt.
     */
    @Override
    protected void drawObjects() {
        long currentTime = getSystemTime();
        // After 3,000,000 ms (50 minutes) the start time and frame counter restart from this
        // frame.
        if (currentTime - startTimeMillis > 3000000)
        {
            startTimeMillis = currentTime;
            framesCount = 0;
        }

        // Runs first because it overwrites the projection and view matrices, which the
        // positionCamera and setCameraFOV calls below then rebuild for drawing.
        checkTaps();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        // The camera shakes only inside the shake window, using cameraShakeTimer as the wobble
        // phase, and only when bShake is set (checked in positionCamera).
        if (shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration) {
            positionCamera(cameraShakeTimer);
        } else {
            positionCamera(0.0f);
        }

        if (isBlurredMode() || visualQuality != VisualQuality.Off) {
            // Render the bloom objects into the offscreen framebuffer and blur them.
            invalidateDepthDefault();
            // Renders into mBloomTextureID at 256×256. The viewport must match the framebuffer
            // size, not the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
            GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            drawBloomObjects(currentTime);
            unbindBuffers();

            // The blur strength depends on the mode: blurred mode with two extra passes (bloom
            // factor 0.82 on the lock screen, 0.85 elsewhere), High with two, Medium with one, and
            // Low with none at 0.75. The result always ends up in mBloomVertTextureID.
            if (isBlurredMode()) {
                if (isLockScreenVisible()) {
                    blurBloomHQ(0.82f, 2, 2.5f);
                } else {
                    blurBloomHQ(0.85f, 2, 2.5f);
                }
            } else if (visualQuality == VisualQuality.High) {
                blurBloomHQ(0.85f, 2, 2.5f);
            } else if (visualQuality == VisualQuality.Medium) {
                blurBloomHQ(0.85f, 1, 2.5f);
            } else {
                blurBloomHQ(0.75f, 0, 2.5f);
            }

            // Discards the depth of the framebuffer bound last, whose depth is never read.
            invalidateDepthAttachment();
        }

        // Draw to the screen

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Switches back to the screen at its full size, stored in onSurfaceChanged.
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Blurred mode skips the full scene; only the blurred texture is shown. Otherwise this
        // restores the opaque, depth-tested, back-face-culled state the scene pass needs.
        if (!isBlurredMode()) {
            GLES20.glDepthMask(true);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            if (shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration) {
                positionCamera(cameraShakeTimer);
            } else {
                positionCamera(0.0f);
            }
            drawSceneObjects(currentTime);
        }
        if (isBlurredMode() || visualQuality != VisualQuality.Off) {
            if (isBlurredMode()) {
                unbindBuffers();
                // Blending is still off from the start of the frame here, so the blurred 256×256
                // texture, stretched over the viewport, replaces the cleared screen.
                shaderDiffuse.use();
                setTexture2D(0, mBloomVertTextureID, shaderDiffuse.getSTexture());
                drawVignette(shaderDiffuse);
            } else if (bDirt) {
                unbindBuffers();
                // Combines bloom and dirt in one shader. With GL_ONE, GL_SRC_ALPHA the output is
                // shader color + screen × shader alpha.
                shaderFilmDirt.use();
                GLES20.glUniform2f(shaderFilmDirt.getDirtScale(), dirtU, dirtV);
                GLES20.glUniform2f(shaderFilmDirt.getDirtOffset(), dirtX, dirtY);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_SRC_ALPHA);
                setTexture2D(0, mBloomVertTextureID, shaderFilmDirt.getSTexture());
                setTexture2D(1, dirtTextures[currentDirtNum], shaderFilmDirt.getsDirt());
                drawVignette(shaderFilmDirt);
            } else {
                // GL_ONE, GL_ONE_MINUS_SRC_COLOR gives a screen blend, src + dst × (1 − src),
                // which brightens the scene without exceeding 1.
                unbindBuffers();
                shaderDiffuse.use();
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
                setTexture2D(0, mBloomVertTextureID, shaderDiffuse.getSTexture());
                drawVignette(shaderDiffuse);
            }
        }
    }

    /**
     * True when blur is forced on, or when the lock screen is visible and bBlurredLock is set.
     */
    private boolean isBlurredMode() {
        return bBlurredOnly || (bBlurredLock && isLockScreenVisible());
    }

    /**
     * Turns a pending tap into a tap particle. It ray-tests the tap against the intersection plane
     * with the unshaken camera and, on a hit, moves the first idle slot to the hit point.
     */
    private void checkTaps() {
        if (bTap) {
            bTap = false;
            //check tap

            setCameraFOV(FOV_NORMAL);
            // Builds the view with no shake, so a tap hits the same point whether or not the
            // camera is shaking.
            positionCamera(0.0f);
            // Identity model matrix. This leaves mMVPMatrix as view × model only, without
            // projection, and that is the matrix handed to the intersection helper.
            prepareMatricesForIntersectionCheck(0, 0, 0, 0, 0, 0, 1, 1, 1);
            intersectionsUtil.setmMMatrix(mMMatrix);
            intersectionsUtil.setmMVPMatrix(mMVPMatrix);
            intersectionsUtil.setmProjMatrix(mProjMatrix);
            intersectionsUtil.setScreenWidth(screenWidth);
            intersectionsUtil.setScreenHeight(screenHeight);
            // Nothing happens if the tap misses the plane, and the tap is dropped either way.
            if (intersectionsUtil.checkIntersection(fmIntersectionPlane, tapX, tapY)) {
                pointIntersection.x = -intersectionsUtil.getIntersectionCoords()[0];
                pointIntersection.z = intersectionsUtil.getIntersectionCoords()[1];
                pointIntersection.y = intersectionsUtil.getIntersectionCoords()[2];

                intersectionsUtil.getIntersectionCoords()[3] = 1.0f;
                // The hit coordinates, with w set to 1, are multiplied by the inverse of the view
                // × model matrix from above. The result is what pointIntersection and the particle
                // slot receive.
                Matrix.invertM(mInvMatrix, 0, mMVPMatrix, 0);
                Matrix.multiplyMV(tempVector, 0, mInvMatrix, 0, intersectionsUtil.getIntersectionCoords(), 0);

                pointIntersection.x = tempVector[0];
                pointIntersection.y = tempVector[1];
                pointIntersection.z = tempVector[2];

                // Only the first slot with y ≥ 0 (idle) is taken. When all seven are in flight,
                // the tap adds no particle.
                for (int i = 0; i < particlesTap.length; i++) {
                    if (particlesTap[i].y >= 0.0f) {
                        particlesTap[i].x = tempVector[0];
                        particlesTap[i].y = tempVector[1];
                        particlesTap[i].z = tempVector[2];
                        break;
                    }
                }
            }

        }
    }

    /**
     * Draws both terrain tiles, then their wireframe edges, with an extra offset, recolored edge
     * pass in High quality while shaking. scaleCoeff scales line thickness: 1 on screen and 4 in
     * the 256×256 bloom buffer.
     */
    private void drawTerrain(float scaleCoeff) {
        // At highlightRotationTimer 0.5 the highlight band starts 0.5 × 6980 = 3490 units out and,
        // with the width added, ends at 20 + 3490 + 100 = 3610.
        float distance = (float) (highlightRotationTimer * (TERRAIN_FAR - TERRAIN_NEAR));
        GLColor colorHighlight2 = getScene().getInterpolatorTerrainHighlight().animate((float) clamp(highlightRotationTimer * TERRAIN_HIGHLIGHT_FADE_COEFF, 0.0, 1.0));

        shaderTerrain.use();
        GLES20.glUniform4f(shaderTerrain.getColor1(), getScene().getColorHighlightEnd().r, getScene().getColorHighlightEnd().g, getScene().getColorHighlightEnd().b, 1.0f);
        GLES20.glUniform4f(shaderTerrain.getColor2(), colorHighlight2.r, colorHighlight2.g, colorHighlight2.b, 1.0f);
        GLES20.glUniform1f(shaderTerrain.getDistance1(), 0.002f);
        GLES20.glUniform1f(shaderTerrain.getDistance2(), 0.003f);
        GLES20.glUniform1f(shaderTerrain.getDistance1(), distance);
        GLES20.glUniform1f(shaderTerrain.getDistance2(), TERRAIN_NEAR + distance + TERRAIN_HIGHLIGHT_WIDTH);
        GLES20.glUniform1f(shaderTerrain.getMixDist(), TERRAIN_TINT_DIST);
        GLES20.glUniform4f(shaderTerrain.getColor3(), getScene().getColorTerrainTint().r, getScene().getColorTerrainTint().g, getScene().getColorTerrainTint().b, 1.0f);

        // At cameraTimer 0.25 the tiles sit at y 3600 and -10800, and at 1.0 they reach 14400 and
        // 0, exactly where the pair stood at 0, so the wrap is invisible.
        drawTerrainVBOTranslatedRotatedScaled(shaderTerrain, fmTerrain, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
        drawTerrainVBOTranslatedRotatedScaled(shaderTerrain, fmTerrain, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);

        shaderEdge.use();
        GLES20.glUniform1f(shaderEdge.getMixDist(), 2000f);
        // Thickness is 0.002 × scaleCoeff: 0.002 on screen and 0.008 in the bloom buffer.
        GLES20.glUniform1f(shaderEdge.getuThickness1(), 0.002f * scaleCoeff);
        // The aberration pass draws the same edges first, in the aberration color and shifted
        // sideways, so the normal edges drawn next overlay it.
        if (visualQuality == VisualQuality.High) { //aberration
            if (shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration) {
                GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.1f);
                GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorWireframeAberration().r, getScene().getColorWireframeAberration().g, getScene().getColorWireframeAberration().b, 1.0f);
                GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorWireframeAberration().r, getScene().getColorWireframeAberration().g, getScene().getColorWireframeAberration().b, 1.0f);
                // sin(aberrationTimer × 4π) completes two swings per 300 ms aberrationTimer cycle,
                // so the offset oscillates within ±0.0045.
                float offset = (float) (ABERRATION_OFFSET * Math.sin(aberrationTimer * PI2 * 2.0D));
                GLES20.glUniform1f(shaderEdge.getxOffset(), offset);
                // Edge meshes are drawn only within these cameraTimer ranges. The same thresholds
                // are repeated in the normal pass below, so both passes show the same segments.
                if (cameraTimer < 0.32) {
                    drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
                }
                if (cameraTimer < 0.82) {
                    drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
                }
                if (cameraTimer > 0.45) {
                    drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
                    if (cameraTimer > 0.85) {
                        drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
                    }
                }

                // Floor edges are drawn for both tiles at every cameraTimer value.
                drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
                drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
            }
        }

//Terrain
        GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.3f);
        // Shader uniforms keep their values between draws, so the normal pass must reset the
        // colors and set xOffset back to 0 after any aberration pass.
        GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorWireframeStart().r, getScene().getColorWireframeStart().g, getScene().getColorWireframeStart().b, 1.0f);
        GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorWireframeEnd().r, getScene().getColorWireframeEnd().g, getScene().getColorWireframeEnd().b, 1.0f);
        GLES20.glUniform1f(shaderEdge.getxOffset(), 0.0f);
        if (cameraTimer < 0.32) {
            drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
        }
        if (cameraTimer < 0.82) {
            drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
        }
        if (cameraTimer > 0.45) {

            drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
            if (cameraTimer > 0.85) {
                drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
            }
        }
        drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (cameraTimer * TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
        drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (cameraTimer * TERRAIN_LENGTH - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
    }

    /**
     * Draws each cloud in the given layer color and rises it when bUpdate is set. Respawn and fade
     * apply whether or not it moves. Callers must have shaderColor in use.
     */
    private void drawClouds(Cloud[] clouds, float cloudHeight, GLColor color, boolean bFade, boolean bAberration2, boolean bUpdate) {
        long startTime = getSystemTime();

        for (int i = 0; i < clouds.length; i++) {
            Cloud cloud = clouds[i];
            Point3D point = cloud.getPosition();
            // Each cloud sways by sin(shakeTimer × 2π + i) × 400, so neighbors are one radian out
            // of phase and sway over the 2000 ms shake cycle.
            float offset = (float) Math.sin(shakeTimer * PI2 + i) * CLOUD_WANDER;
            // Only the updating pass advances the clouds, by elapsed ms × speed × speedMultiplier,
            // so they move once per frame. Past z 8000 a cloud restarts at z -1500 with a new
            // random x in ±5500.
            if (bUpdate) {
                point.z += (startTime - lastFrameTime) * cloud.getSpeed() * speedMultiplier;
            }
            if (point.z > CLOUD_MAX_Z) {
                point.x = (random.nextFloat() - 0.5f) * 2.0f * CLOUD_X_RANGE;
                point.y = cloudHeight;
                point.z = CLOUD_START_Z;
            }
            float localScale;
            // A fading cloud past its fade height shrinks linearly to zero over 1000 units. With
            // fade height 2000 at z 2500 its scale is halved, and at 3000 or more it is 0.
            if (bFade && point.z >= cloud.getFadeHeight()) {
                localScale = cloud.getScale() * (clamp((cloud.getFadeHeight() + CLOUD_FADE_DIST - point.z) / CLOUD_FADE_DIST, 0, 1));
            } else {
                localScale = cloud.getScale();
            }
            // Set for every cloud because the aberration copies below change the same color
            // uniform.
            GLES20.glUniform4f(shaderColor.getColor(), color.r, color.g, color.b, 1.0f);
            drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, point.x + offset, point.y, point.z, 0, 0, 0, localScale, localScale, localScale);

            // Above Low quality a copy 30 right and 50 nearer the camera is drawn in the first
            // aberration color. clouds1 also gets a copy 30 left in the second color.
            if (visualQuality != VisualQuality.Low) {
                GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorCloudAberration1().r, getScene().getColorCloudAberration1().g, getScene().getColorCloudAberration1().b, 1.0f);
                drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, point.x + offset + CLOUD_ABERRATION_OFFSET, point.y - CLOUD_ABERRATION_DIST, point.z, 0, 0, 0, localScale, localScale, localScale);
                if (bAberration2) {
                    GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorCloudAberration2().r, getScene().getColorCloudAberration2().g, getScene().getColorCloudAberration2().b, 1.0f);
                    drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, point.x + offset - CLOUD_ABERRATION_OFFSET, point.y - CLOUD_ABERRATION_DIST, point.z, 0, 0, 0, localScale, localScale, localScale);
                }
            }
        }
    }

    /**
     * Draws the full scene to the screen and advances dust, clouds and tap particles. Terrain and
     * dust use the 10000 far plane, while clouds, sky lines, background and particles use the
     * 14000 one.
     */
    private void drawSceneObjects(long currentTime) {
        setCameraFOV(FOV_NORMAL);
        drawTerrain(1.0f);

        shaderColor.use();

        // Dust is drawn and moved only at High or Medium quality and only in this pass, so it
        // stays still while blurred mode skips the scene.
        if (visualQuality == VisualQuality.High || visualQuality == VisualQuality.Medium) {
            GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorDust().r, getScene().getColorDust().g, getScene().getColorDust().b, 1.0f);
            for (int i = 0; i < particlesDust.length; i++) {
                Point3D particle = particlesDust[i];
                particle.y += (currentTime - lastFrameTime) * DUST_SPEED;
                if (particle.y > DUST_DIST_MIN) {
                    particle.y = DUST_DIST_MAX;
                }
                drawColoredVBOTranslatedRotatedScaled(shaderColor, fmDust, particle.x, particle.y, particle.z, 0, 0, 0, 1, 1, 1);
            }
        }

        // From here on the projection reaches 14000 so the distant sky layers are not clipped.
        setCameraFOVSky(FOV_NORMAL);

        if (bDrawClouds) {
            drawClouds(clouds2, CLOUD2_DIST, getScene().getColorClouds2(), true, false, true);
            drawClouds(clouds1, CLOUD1_DIST, getScene().getColorClouds1(), false, true, true);
        }
        GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorSkyLines().r, getScene().getColorSkyLines().g, getScene().getColorSkyLines().b, 1.0f);
        // Line i sits at z = (i − 1 + skyRotationTimer) × 385 with thickness (1 − (i + 1) / 15) ×
        // 1.2. The thickness runs from 1.12 at i = 0 down to 0 at i = 14, with i = 7 giving 0.56.
        for (int i = 0; i < SKYLINE_COUNT; i++) {
            drawColoredVBOTranslatedRotatedScaled(shaderColor, fmSkyLine, 0, SKYLINE_DIST, i * SKYLINE_GAP - SKYLINE_GAP + skyRotationTimer * SKYLINE_GAP, 0, 0, 0, 1, 1, (1.0f - (i + 1.0f) / SKYLINE_COUNT) * SKYLINE_THICKNESS);
        }

        shaderDiffuse.use();
        setTexture2D(0, fmSkyBackground.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSkyBackground, 0, SKY_BACKGROUND_DIST, 0, 0, 0, 0, 1, 1, 1);

        // Particles are drawn last with depth testing off, so they appear over every layer.
        drawParticles(currentTime, true);
    }

    /**
     * Draws what feeds the bloom: thicker terrain edges, clouds, sky background and tap particles,
     * with no dust or sky lines. Objects advance here only in blurred mode, when the scene pass
     * does not run.
     */
    private void drawBloomObjects(long currentTime) {
        //all objects
        setCameraFOV(FOV_NORMAL);
        drawTerrain(4.0f);

        setCameraFOVSky(FOV_NORMAL);
        if (bDrawClouds) {
            shaderColor.use();
            drawClouds(clouds2, CLOUD2_DIST, getScene().getColorClouds2(), true, false, isBlurredMode());
            drawClouds(clouds1, CLOUD1_DIST, getScene().getColorClouds1(), false, true, isBlurredMode());
        }

        shaderDiffuse.use();
        setTexture2D(0, fmSkyBackground.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSkyBackground, 0, SKY_BACKGROUND_DIST, 0, 0, 0, 0, 1, 1, 1);

        // Updating only in blurred mode keeps tap particles from moving twice per frame.
        if (isBlurredMode()) {
            drawParticles(currentTime, true);
        } else {
            drawParticles(currentTime, false);
        }
    }

    /**
     * Draws active tap particles (y below 0) as circles or crosses, moving them and their
     * animations only when bUpdate is set. Depth writes and depth test are switched off for the
     * loop and switched back on afterwards.
     */
    private void drawParticles(long currentTime, boolean bUpdate) {
//Particles
        GLES20.glDepthMask(false);
        // Unbinding is needed because the animated draws below pass client-side buffers.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        unbindBuffers();
        for (int i = 0; i < particlesTap.length; i++) {
            Point3D particle = particlesTap[i];
            // Idle slots (y ≥ 0) are skipped.
            if (particle.y < PARTICLE_TAP_DIST_MIN) {
                if (bUpdate) {
                    particle.y += (currentTime - lastFrameTime) * PARTICLE_TAP_SPEED;
                }
                // Drawing circles
                if (particle.y <= PARTICLE_TAP_DIST_HALF) {
                    shaderColor.use();
                    GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorParticles().r, getScene().getColorParticles().g, getScene().getColorParticles().b, 1.0f);
                    if (bUpdate) {
                        // Circle progress is (-2000 − y) / -900, clamped to 0..1: 0 at y = -2000,
                        // 0.5 at -1550 and 1 at -1100.
                        animCircle[i].animate(clamp((PARTICLE_TAP_DIST_MAX - particle.y) / (PARTICLE_TAP_DIST_MAX - PARTICLE_TAP_DIST_HALF), 0f, 1f));
                    }
                    drawColoredAnimated(animCircle[i], particle.x, particle.y, particle.z, 0, 0, 0, PARTICLE_CIRCLE_SCALE, PARTICLE_CIRCLE_SCALE, PARTICLE_CIRCLE_SCALE);
                } else // Drawing crosses
                {
                    // The cross uses the edge shader with its own thickness and colors, so all its
                    // uniforms are set here and not inherited from the terrain pass.
                    shaderEdge.use();
                    GLES20.glUniform1f(shaderEdge.getMixDist(), 2000f);
                    GLES20.glUniform1f(shaderEdge.getuThickness1(), 0.012f);
                    GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.3f);
                    GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorParticles().r, getScene().getColorParticles().g, getScene().getColorParticles().b, 1.0f);
                    GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorParticles().r, getScene().getColorParticles().g, getScene().getColorParticles().b, 1.0f);
                    GLES20.glUniform1f(shaderEdge.getxOffset(), 0.0f);
                    if (bUpdate) {
                        // Cross progress is (-1100 − y) / -900, clamped to 0..1: 0 at -1100, 0.5
                        // at -650 and 1 from -200 up.
                        animCross[i].animateWithNormals(clamp((PARTICLE_TAP_DIST_HALF - particle.y) / (PARTICLE_TAP_DIST_MAX - PARTICLE_TAP_DIST_HALF), 0f, 1f), false);
                    }
                    drawEdgeAnimated(animCross[i], particle.x, particle.y, particle.z, 0, 0, 0, PARTICLE_CROSS_SCALE, PARTICLE_CROSS_SCALE, PARTICLE_CROSS_SCALE);
                }
            }
        }
        // Restores the depth state the next draws expect.
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Draws the full-screen quad with any diffuse-style shader, using the orthographic matrix. It
     * needs no VBO bound and the quad buffer from initBloom.
     */
    protected void drawVignette(IDiffuseShader shader) {
        mTriangleVerticesVignette.position(0);
        // glVertexAttribPointer reads from the buffer's current position, so position 0 feeds xyz
        // and position 3 feeds uv. Both use the 20-byte stride of five floats.
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Blurs the bloom image by ping-ponging between the two framebuffers so no pass reads the
     * texture it writes. Passes go horizontal, vertical, then diagonal at half a texel, followed
     * by extraPasses pairs at mult texels. Every pair ends with a write to mBloomVertTextureID,
     * which is why the composite reads that texture.
     */
    private void blurBloomHQ(float bloomFactor, int extraPasses, float mult) {
        shaderFastBlur.use();
        GLES20.glUniform1i(shaderFastBlur.getsTexture(), 0);
        GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), bloomFactor);
        // Discards the depth of the framebuffer just rendered before binding the next one.
        invalidateDepthAttachment();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Pass 1: mBloomTextureID is read with a one-texel horizontal offset (1/256) and written
        // to mBloomVertTextureID.
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0.0f);
        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        drawBloom();
        invalidateDepthAttachment();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Pass 2: the result is read back vertically into mBloomTextureID.
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0.0f);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset);
        setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
        drawBloom();
        invalidateDepthAttachment();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Pass 3: diagonal half-texel offset (1/512 on each axis), written to mBloomVertTextureID.
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset / 2.0f);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset / 2.0f);
        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        drawBloom();

        // Only the first three passes apply bloomFactor. The extra passes only spread the image
        // further, at m_fTexelOffset × mult, which is about 0.0098 for mult 2.5.
        GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), 1.0f);
        for (int i = 0; i < extraPasses; i++) {
            //BLUR second texture
            invalidateDepthAttachment();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
            GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0.0f);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset * mult);
            setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
            drawBloom();
            invalidateDepthAttachment();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
            GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset * mult);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0.0f);
            setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
            drawBloom();
        }
    }

    /**
     * Lets the GPU drop the default framebuffer's depth instead of keeping it.
     */
    private void invalidateDepthDefault() {
        // glInvalidateFramebuffer is an OpenGL ES 3.0 call, so this renderer needs a 3.0 context.
        // It is called while the default framebuffer is still bound.
        GLES30.glInvalidateFramebuffer(GLES30.GL_FRAMEBUFFER, invalid_default.length, invalid_default, 0);
    }

    /**
     * Lets the GPU drop the bound framebuffer's depth attachment instead of keeping it.
     */
    private void invalidateDepthAttachment() {
        // Acts on whichever framebuffer is bound at the time of the call.
        GLES30.glInvalidateFramebuffer(GLES30.GL_FRAMEBUFFER, invalid_attachments.length, invalid_attachments, 0);
    }

    /**
     * Same quad as drawVignette, but fed through the blur shader's attribute and matrix handles.
     */
    private void drawBloom()
    {
        mTriangleVerticesVignette.position(0);
        GLES20.glVertexAttribPointer(shaderFastBlur.getA_position(), 3, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_position());
        GLES20.glVertexAttribPointer(shaderFastBlur.getA_texCoord(), 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_texCoord());
        GLES20.glUniformMatrix4fv(shaderFastBlur.getuMVPMatrix(), 1, false, mOrthoMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Draws an animation's current triangles straight from its client-side buffer. Each vertex is
     * five floats, of which only xyz is used, so the vertex count is capacity / 5.
     */
    private void drawColoredAnimated(AnimationContainer animationContainer, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        animationContainer.getBuffer().position(0);
        GLES20.glVertexAttribPointer(shaderColor.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, animationContainer.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderColor.getRm_Vertex());

        // Translation is applied before scaling, so the position is not scaled and the scale acts
        // in the object's own space.
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        // The final matrix is projection × view × model.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(shaderColor.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, animationContainer.getBuffer().capacity() / 5);
        checkGlError("glDrawArrays");
    }

    private void drawEdgeAnimated(AnimationContainer animationContainer, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        animationContainer.getBuffer().position(0);

        // Vertices here are eight floats (32 bytes), and the normal starts at float 5. That is why
        // the buffer position jumps to 5 before the normal pointer and the vertex count is
        // capacity / 8.
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, animationContainer.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());
        animationContainer.getBuffer().position(5);
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 32, animationContainer.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());

        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, animationContainer.getBuffer().capacity() / 8);
        checkGlError("glDrawArrays");
    }

    /**
     * Draws an edge mesh from its VBO. Each vertex is position then normal, 24 bytes, with the
     * normal at byte 12.
     */
    protected void drawEdgeVBOTranslatedRotatedScaled(FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());

        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());

        GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 24, 0);

        GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 24, 12);
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        // getNumIndeces holds the triangle count, so ×3 gives the number of indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a model in screen space with the orthographic matrix. Its vertices are 36 bytes, of
     * which only position (byte 0) and one AO float (byte 32) are read.
     */
    protected void drawVertexColorVignette(FullModel fm) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());

        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());

        GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);

        GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Vertex layout of 20 bytes: position at 0 and uv at 12.
     */
    protected void setAttribsIDiffuseVT(IDiffuseShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
    }

    /**
     * Same pair in a 32-byte layout. Any normal at byte 20 is skipped.
     */
    protected void setAttribsIDiffuseVTN(IDiffuseShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
    }

    /**
     * Full 32-byte layout: position 0, uv 12, normal 20.
     */
    protected void setAttribsIDiffuseVTN(StoneShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 32, 20);
    }

    protected void setAttribsINormalVTN(INormalShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 32, 20);
    }

    /**
     * 40-byte layout: position 0, first uv 12, second uv 20, normal 28.
     */
    protected void setAttribsCoin(SphericalMapLMShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 40, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 40, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 40, 20);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 40, 28);
    }

    /**
     * Builds the model matrix in the same order as the draw helpers, but stops at view × model in
     * mMVPMatrix without applying projection.
     */
    protected void prepareMatricesForIntersectionCheck(float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
    }

    protected void drawLMVBOTranslatedRotatedScaled(IDiffuseScaledLMShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        setAttribsILM_VTL(shader);
        calculateMVPMatrix(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * 28-byte layout: position 0, first uv 12, second uv 20.
     */
    private void setAttribsILM_VTL(IDiffuseScaledLMShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 28, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 28, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 28, 20);
    }

    protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        setAttribsIDiffuseVT(shader);
        calculateMVPMatrix(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Terrain vertices are 20 bytes, and only the position is read.
     */
    protected void drawTerrainVBOTranslatedRotatedScaled(TerrainShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        calculateMVPMatrix(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    protected void drawDiffuseVBOTranslatedRotatedScaled2(IDiffuseShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        setAttribsIDiffuseVTN(shader);

        calculateMVPMatrix(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a model with an identity model matrix, so the uploaded matrix is projection × view.
     */
    protected void drawGenericObjectVBO(DummyShader shader, FullModel fm) {
        // Set the ModelViewProjection matrix for this object
        bindBuffers(fm);

        // Pass in the position information
        GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
        GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
        GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shader.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, 12);

        // Multiply the view matrix by the model matrix, then by the projection matrix.
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);

        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

        GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a VBO model in the solid color already set on the shader, reading positions from a
     * 20-byte layout.
     */
    protected void drawColoredVBOTranslatedRotatedScaled(ColorShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);

        calculateMVPMatrix(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);

        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Uploads the view × model product from prepareMatricesForIntersectionCheck, which is never
     * multiplied by mProjMatrix.
     */
    protected void drawColoredVBOTranslatedRotatedScaled2(ColorShader shader, FullModel fm, float x, float y, float z, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);

        prepareMatricesForIntersectionCheck(x, y, z, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);

        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Sets mVMatrix to look from (offsetX, 0, 20 + offsetY) toward -y with z as up. This makes y
     * the depth axis, with negative y in front of the camera.
     */
    protected void positionCamera(double timer) {
        float offsetX = 0;
        float offsetY = 0;
        if (bShake) {
            // With bShake, the eye moves through 3 sideways and 6 vertical cycles per timer cycle,
            // within ±1.1. The target moves by the same amount, so the view direction never
            // changes.
            offsetX = CAMERA_SHAKE_OFFSET * (float) Math.sin(PI2 * timer * 3.0D);
            offsetY = CAMERA_SHAKE_OFFSET * (float) Math.cos(PI2 * timer * 6.0D);
        }
        // Position the eye in front of the origin.
        float eyeX = offsetX;
        float eyeY = 0.0f;
        float eyeZ = 20 + offsetY;

        // We are looking toward the distance
        float lookX = offsetX;
        // The target sits 1 unit ahead and 0.139 up from the eye, a fixed slight upward tilt.
        float lookY = -1;
        float lookZ = 20.139f + offsetY;

        // Set our up vector. This is where our head would be pointing were we holding the camera.
        float upX = 0.0f;
        float upY = 0.0f;
        float upZ = 1.0f;

        // Set the view matrix. This matrix can be said to represent the camera position.
        Matrix.setLookAtM(mVMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
    }

    /**
     * Records the screen size used by every later viewport, projection and tap test, and resets
     * lastFrameTime so the first frame's delta is not inflated by setup time.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        super.onSurfaceChanged(glUnused, width, height);
        startTimeMillis = getSystemTime();
        framesCount = 0;

        float ratio = 1;
        // A zero height would divide by zero, so the aspect ratio then stays 1.
        if (height > 0) {
            ratio = (float) width / height;
        }
        // The projection built here is replaced before drawing by setCameraFOV or setCameraFOVSky.
        if (width >= height) {
            setFOV(mProjMatrix, 25, ratio, TERRAIN_NEAR, 1000);
        } else {
            setFOV(mProjMatrix, 40, ratio, TERRAIN_NEAR, 1000);
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        this.screenWidth = width;
        this.screenHeight = height;
        intersectionsUtil.setScreenWidth(width);
        intersectionsUtil.setScreenHeight(screenHeight);

        lastFrameTime = getSystemTime();
    }

    /**
     * Terrain projection: 33 degrees wide screens, 41 degrees tall screens (times fovCoeff), near
     * 70, far 10000.
     */
    private void setCameraFOV(float fovCoeff) {
        float ratio = 1;
        if (screenHeight > 0) {
            ratio = (float) screenWidth / screenHeight;
        }
        if (screenWidth >= screenHeight) {
            setFOV(mProjMatrix, 33 * fovCoeff, ratio, 70, 10000);
        } else {
            setFOV(mProjMatrix, 41 * fovCoeff, ratio, 70, 10000);
        }
    }

    /**
     * Same angles as setCameraFOV, but the far plane of 14000 keeps the background at y -13000 and
     * the skyline at -12500 inside the view.
     */
    private void setCameraFOVSky(float fovCoeff) {
        float ratio = 1;
        if (screenHeight > 0) {
            ratio = (float) screenWidth / screenHeight;
        }
        if (screenWidth >= screenHeight) {
            setFOV(mProjMatrix, 33 * fovCoeff, ratio, 70, 14000);
        } else {
            setFOV(mProjMatrix, 41 * fovCoeff, ratio, 70, 14000);
        }
    }

    @Override
    public void freeGLResources() {
    }

    @Override
    public void setXOffset(float xChange) {
    }

    /**
     * A new GL context invalidates all earlier framebuffers and textures, so the bloom targets are
     * rebuilt here each time.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        super.onSurfaceCreated(glUnused, config);
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }

        initBloom();
    }

    /**
     * Creates the two 256×256 render targets and the shared quad buffer. It must run before
     * drawObjects, which binds these framebuffers and draws the quad.
     */
    private void initBloom() {
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }

        // Textures loaded from assets provide the color storage each framebuffer renders into.
        mBloomTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256.png", true, false, false);
        mBloomVertTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256_2.png", true, false, false);

        mBloomFBHeight = 256;
        mBloomFBWidth = 256;

        // One texel is 1 / 256, and the blur passes scale their offsets from it.
        m_fTexelOffset = 1.0f / mBloomFBWidth;

        // GL writes the generated name into this native-order direct buffer, and it is read back
        // with get(0).
        ByteBuffer mTempBuffer = ByteBuffer.allocateDirect(4);
        mTempBuffer.order(ByteOrder.nativeOrder());
        IntBuffer mTempID = mTempBuffer.asIntBuffer();

        GLES20.glGenFramebuffers(1, mTempID);
        framebufferHandle = mTempID.get(0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomTextureID);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        // mBloomTextureID becomes the color target of framebufferHandle.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomTextureID, 0);

        checkGlError("FB 1");

        IntBuffer mDepthBufferID = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glGenRenderbuffers(1, mDepthBufferID);

        checkGlError("FB 1 - glGenRenderbuffers");

        depthbufferHandle = mDepthBufferID.get(0);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);

        checkGlError("FB 1 - glBindRenderbuffer");

        // 16-bit depth at the same 256×256 size, since all attachments must match.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);

        checkGlError("FB 1 - glRenderbufferStorage");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferHandle);

        checkGlError("FB 1 - glFramebufferRenderbuffer");


        // An incomplete framebuffer is only logged. Setup continues and later frames still bind
        // it.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "Error creating framebufer 1: " + status);
        }

        // Unbinds everything so later setup and draws start from the default framebuffer.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        ByteBuffer mTempBuffer2 = ByteBuffer.allocateDirect(4);
        mTempBuffer2.order(ByteOrder.nativeOrder());
        IntBuffer mTempID2 = mTempBuffer2.asIntBuffer();

        GLES20.glGenFramebuffers(1, mTempID2);
        framebufferVertHandle = mTempID2.get(0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomVertTextureID);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomVertTextureID, 0);

        checkGlError("FB 2");

        IntBuffer mDepthBufferID2 = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glGenRenderbuffers(1, mDepthBufferID2);

        checkGlError("FB 2 - glGenRenderbuffers");

        depthbufferVertHandle = mDepthBufferID2.get(0);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferVertHandle);

        checkGlError("FB 2 - glBindRenderbuffer");

        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);

        checkGlError("FB 2 - glRenderbufferStorage");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferVertHandle);

        checkGlError("FB 2 - glFramebufferRenderbuffer");

        int status2 = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status2 != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "Error creating framebufer 2: " + status2);
        }

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Four bytes per float, native byte order as GL expects. The position is reset to 0 after
        // filling.
        mTriangleVerticesVignette = ByteBuffer.allocateDirect(mQuadTriangles.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVerticesVignette.put(mQuadTriangles).position(0);
    }

    /**
     * Stores the offset as given, replacing the constructor's 0.5.
     */
    @Override
    public void setYOffset(float yChange) {
        yOffset = yChange;
    }

    /**
     * A swipe sets the impulse to ±15 depending only on the sign of dX. onDrawFrame then decays it
     * back toward the auto-rotate rate or 0.
     */
    public void changeSpeed(float dX) {
        if (dX < 0) {
            rotationImpulse = -CAMERA_ROTATION_IMPULSE / autoRotationSpeed;
        } else {
            rotationImpulse = CAMERA_ROTATION_IMPULSE / autoRotationSpeed;
        }
    }

    /**
     * Sends the current scene's screenshot asset to the launcher API as a bitmap. It runs
     * synchronously on the calling thread.
     */
    private void updateActionLauncherColor() {
        AssetManager assetManager = mWallpaper.getContext().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("screenshots/" + currentScene + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset could not be opened, a null stream is passed to the decoder.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Memory and argument or state errors from the launcher call are swallowed, so a failed
        // color update never stops the scene change.
        try {
            LiveWallpaperSource.with(mWallpaper.getContext()).setBitmapSynchronous(bitmap).run();
        } catch (OutOfMemoryError e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        }
        // The bitmap is freed right after the synchronous call, since nothing else holds it.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Maps the sensor coefficient to a pitch in degrees, clamped to -10..85. 0.25 gives 45, 0
     * gives 90 clamped to 85, and 1 gives -90 clamped to -10.
     */
    @Override
    public void setOrientationCoeffY(float yCoeff) {
        super.setOrientationCoeffY(yCoeff);
        anglePitch = clamp(-(yCoeff - 0.5f) * 180.0f, -10, 85);
    }

    public void setAutoRotate(boolean bAutoRotate) {
        this.bAutoRotate = bAutoRotate;
    }

    /**
     * Scales cameraTimer, the sky lines and cloud rise. 0 freezes them, while highlights, shake
     * and dirt keep running.
     */
    public void setSpeed(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public void setRotation(Boolean bRotation) {
        this.bRotation = bRotation;
    }

    /**
     * The reset is done at the start of the next loadGLData call.
     */
    public void setResetScene(boolean bResetScene) {
        this.bResetScene = bResetScene;
    }

    /**
     * Passed as the z scale of the terrain and all its edge meshes.
     */
    public void setTerrainHeight(float terrainScale) {
        this.terrainScale = terrainScale;
    }

    /**
     * Only stores the position. The ray test runs in checkTaps on the next drawn frame, and a
     * second tap before then replaces this one.
     */
    public void tapScreenUp(float tapX, float tapY) {
        this.tapX = tapX;
        this.tapY = tapY;
        bTap = true;
    }

    public void setDirt(boolean bDirt) {
        this.bDirt = bDirt;
    }

    /**
     * Takes effect once loadGLData reloads with the new index. The launcher color is updated right
     * away.
     */
    public void setColor(int currentScene) {
        this.currentScene = currentScene;
        bResetScene = true;

        updateActionLauncherColor();
    }

    public void setShake(boolean bShake) {
        this.bShake = bShake;
    }

    /**
     * Forces blurred-only rendering whether or not the lock screen is showing.
     */
    public void setBlurred(boolean bBlurred) {
        this.bBlurredOnly = bBlurred;
    }

    public void setBlurredLock(boolean bBlurredLock) {
        this.bBlurredLock = bBlurredLock;
    }

    /**
     * Read every frame, so a new quality applies from the next frame.
     */
    public void setQuality(VisualQuality quality) {
        visualQuality = quality;
    }

    public void setDrawClouds(boolean bDrawClouds) {
        this.bDrawClouds = bDrawClouds;
    }
}
