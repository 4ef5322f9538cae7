/*
 * Renders an animated wireframe landscape wallpaper with OpenGL ES and an optional bloom glow.
 * onDrawFrame steers the camera yaw from a decaying impulse, and updateRotations advances a set of
 * cyclic timers kept in [0,1). drawObjects renders the glow layer into a 256×256 offscreen
 * framebuffer, blurs it by ping-ponging between two framebuffers, draws the full scene on screen,
 * then blends the blurred layer over it. The scene is two scrolling terrain tiles with edge lines,
 * dust, two cloud layers, sky lines, a textured sky and tap particles. The draw helpers share the
 * inherited mMMatrix, mMVPMatrix and mProjMatrix, so each call overwrites what the previous one
 * left. Setters and tapScreenUp only store flags and values, which the next frame reads.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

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
 * Uses inherited state and helpers (mVMatrix, mProjMatrix, mOrthoMatrix, angleYaw, anglePitch,
 * cameraTimer, lastFrameTime, setFOV, setTexture2D, clamp, rotateMatrix). In this scene y is
 * depth, with negative y in front of the camera, and z points up, as set by positionCamera.
 */
public class PotusRendererFree extends BaseRenderer
{
	/**
	 * Amplitude in world units of the camera sway that positionCamera adds to the eye x and z when
	 * shaking is enabled.
	 */
	private static final float CAMERA_SHAKE_OFFSET = 1.1f;
	
	/**
	 * Depth (y) of the sky background model. It lies inside the sky projection's far plane of
	 * TERRAIN_FAR * 2 = 14000.
	 */
	private static final float SKY_BACKGROUND_DIST = -13000;

	/**
	 * Number of z units over which a fading cloud shrinks from full size to zero once it passes
	 * its fade height.
	 */
	private static final float	CLOUD_FADE_DIST			= 1000;

	/**
	 * Amplitude of the sideways sway added to each cloud's x at draw time. The sway is never
	 * stored in the cloud position.
	 */
	private static final float	CLOUD_WANDER			= 400;

	/**
	 * Depth at which clouds2 spawn and respawn. It is nearer to the camera than CLOUD1_DIST.
	 */
	private static final float	CLOUD2_DIST				= -11000;

	/**
	 * Depth at which clouds1 spawn and respawn.
	 */
	private static final float	CLOUD1_DIST				= -11500;

	/**
	 * The coloured fringe copies of a cloud are drawn this much farther away (pos.y minus 50).
	 * With depth testing on, they only show where they stick out past the cloud.
	 */
	private static final float	CLOUD_ABERRATION_DIST	= 50;

	/**
	 * Sideways x shift of each fringe copy. The right copy gets +30, and the optional left copy
	 * gets -30.
	 */
	private static final float	CLOUD_ABERRATION_OFFSET	= 30;

	/**
	 * Once a cloud's z exceeds this height, drawClouds respawns it with a new random x at
	 * CLOUD_START_Z.
	 */
	private static final float	CLOUD_MAX_Z				= 8000;

	/**
	 * Starting height for new and respawned clouds. Clouds rise from here toward CLOUD_MAX_Z, a
	 * 9500-unit climb.
	 */
	private static final float	CLOUD_START_Z			= -1500;

	/**
	 * Half-width of the spawn band. A random x is mapped to [-5500, 5500).
	 */
	private static final float	CLOUD_X_RANGE			= 5500;

	private static final int	CLOUDS2_COUNT			= 10;

	private static final int	CLOUDS1_COUNT			= 4;

	/**
	 * Base size of a clouds2 cloud, later multiplied by a random factor in [0.75, 1.75).
	 */
	private static final float	CLOUD2_SCALE			= 1.0f;

	/**
	 * Base size of a clouds1 cloud. Times the random factor [0.75, 1.75), this gives scales in
	 * [2.625, 6.125).
	 */
	private static final float	CLOUD1_SCALE			= 3.5f;

	/**
	 * Rise rate in z units per millisecond, multiplied per cloud by a factor in [0.75, 1.25) and
	 * by speedMultiplier. For example, at factor 1 and speedMultiplier 3 the rate is 2.4 units/ms,
	 * so a 9500-unit climb takes about 3958 ms.
	 */
	private static final float	CLOUD_SPEED				= 0.8f;

	/**
	 * 2*PI
	 */
	static private final double	PI2						= Math.PI * 2.;

	/**
	 * Spacing in z between neighbouring sky lines. skyRotationTimer shifts every line by up to one
	 * gap, so the pattern repeats seamlessly when the timer wraps.
	 */
	static private final float	SKYLINE_GAP				= 385;

	/**
	 * Height scale of the first sky line. Each later line is thinner, by a factor of (1 - (i + 1)
	 * / SKYLINE_COUNT).
	 */
	static private final float	SKYLINE_THICKNESS		= 1.2f;

	/**
	 * Depth (y) at which all sky lines are drawn.
	 */
	static private final float	SKYLINE_DIST			= -12500;

	static private final int	SKYLINE_COUNT			= 15;

	/**
	 * Depth where a dust particle respawns after crossing DUST_DIST_MIN. At DUST_SPEED of 1
	 * unit/ms, each pass takes about 7 seconds.
	 */
	static private final float	DUST_DIST_MAX			= -7000;

	static private final float	DUST_DIST_MIN			= 0;

	/**
	 * Depth units per millisecond that each dust particle moves toward the camera.
	 */
	static private final float	DUST_SPEED				= 1;

	/**
	 * Dust x spans [-350, 350).
	 */
	private static final float	DUST_SPREAD_X			= 350f;

	/**
	 * Dust z is (rand - 0.5) * 2 * 110 + 110, which spans [0, 220), so dust sits at or above the
	 * ground plane.
	 */
	private static final float	DUST_SPREAD_Z			= 110f;

	private static final int	DUST_COUNT				= 10;

	/**
	 * Depth at which a tap particle switches from the circle animation to the cross animation.
	 */
	private static final float	PARTICLE_TAP_DIST_HALF	= -1100;

	/**
	 * Depth that maps to fraction 0 of the circle animation. A tap placed farther away than this
	 * keeps the fraction clamped at 0 until it comes closer.
	 */
	private static final float	PARTICLE_TAP_DIST_MAX	= -2000;

	/**
	 * A tap particle slot is active while its y is below this value, and free once y reaches it.
	 */
	private static final float	PARTICLE_TAP_DIST_MIN	= 0;

	/**
	 * Depth units per millisecond that an active tap particle moves toward the camera.
	 */
	private static final float	PARTICLE_TAP_SPEED		= 0.85f;

	private static final float	PARTICLE_CIRCLE_SCALE	= 0.15f;

	private static final float	PARTICLE_CROSS_SCALE	= 0.08f;

	/**
	 * Number of tap particle slots. animCircle and animCross have one entry per slot, so each slot
	 * keeps its own animation frame.
	 */
	private static final int	PARTICLE_TAP_COUNT		= 7;

	/**
	 * Attachment list for glInvalidateFramebuffer when an offscreen bloom framebuffer is bound.
	 */
	private static final int[]	invalid_attachments		= { GLES20.GL_DEPTH_ATTACHMENT };

	/**
	 * For the default framebuffer, glInvalidateFramebuffer names the depth buffer as GL_DEPTH
	 * rather than as an attachment point, hence the separate list.
	 */
	private static final int[]	invalid_default			= { GLES30.GL_DEPTH };

	/**
	 * Peak horizontal shift, fed to the edge shader's xOffset uniform, for the coloured aberration
	 * copy of the terrain edges.
	 */
	private static final float	ABERRATION_OFFSET		= 0.0045f;

	/**
	 * Length in y of one terrain tile. Two copies are drawn, at TERRAIN_LENGTH * cameraTimer and
	 * one tile behind it, so the wrap of cameraTimer from 1 to 0 is seamless. At cameraTimer 0.25
	 * the copies sit at 3600 and -10800.
	 */
	private static final float	TERRAIN_LENGTH			= 14400f;

	/**
	 * Depth width of the moving highlight band on the terrain.
	 */
	private static final float	TERRAIN_HIGHLIGHT_WIDTH	= 100f;

	/**
	 * Scales highlightRotationTimer into the colour interpolator. With a factor of 1.8, the colour
	 * reaches its end value when the timer is about 0.556 and stays there for the rest of the
	 * cycle.
	 */
	private static final float	TERRAIN_HIGHLIGHT_FADE_COEFF	= 1.8f;

	private static final float	TERRAIN_TINT_DIST		= 500f;

	/**
	 * Far limit of the highlight sweep. TERRAIN_FAR * 2 is also used as the sky projection's far
	 * plane.
	 */
	private static final float	TERRAIN_FAR				= 7000f;

	/**
	 * Near plane of the startup projection. TERRAIN_NEAR * 3.5 = 70 is the near plane used while
	 * drawing.
	 */
	private static final float	TERRAIN_NEAR			= 20;

	private static final float	FOV_NORMAL				= 1.0f;

	/**
	 * Upper bound on the magnitude of rotationImpulse, applied each frame in onDrawFrame.
	 */
	private static final float	ROTATION_IMPULSE		= 40f;

	/**
	 * Milliseconds per degree of yaw at impulse 1. For example, a 16 ms frame at impulse 15 turns
	 * the camera by 16 / 150 * 15 = 1.6 degrees.
	 */
	private static final float	YAW_COEFF_NORMAL		= 150f;

	/**
	 * Yaw is clamped to ±30 degrees after each update.
	 */
	private static final float	CAMERA_ROTATION_LIMIT	= 30f;

	/**
	 * Impulse magnitude that changeSpeed sets. onDrawFrame then decays it toward the neutral
	 * speed.
	 */
	private static final float	CAMERA_ROTATION_IMPULSE	= 15f;

	/**
	 * Frames for the far (circle) look of each tap particle slot, indexed by slot.
	 */
	private AnimationContainer[]	animCircle;

	/**
	 * Frames for the near (cross) look of each tap particle slot. These frames carry normals and
	 * are drawn with the edge shader.
	 */
	private AnimationContainer[]	animCross;

	private TerrainShader			shaderTerrain;

	private EdgeShader				shaderEdge;

	private ColorShader				shaderColor;

	private FullModel				fmIntersectionPlane;

	private FullModel				fmSkyLine;

	private FullModel				fmSkyBackground;

	private FullModel				fmTest;

	private FullModel				fmCloud;

	private FullModel				fmDust;

	private FullModel				fmTerrain;

	private FullModel				fmFloorEdges;

	private FullModel				fmTerrainEdges1;

	private FullModel				fmTerrainEdges2;

	private Point3D[]				particlesDust;

	private Point3D[]				particlesTap;

	/**
	 * UV step of one texel in the 256-pixel bloom target (1/256). It is set in initBloom and
	 * scaled per blur pass.
	 */
	private float					m_fTexelOffset;


	/**
	 * Milliseconds for one full cycle of cameraTimer at speedMultiplier 1. At the default
	 * multiplier of 3, the terrain scrolls one tile every 8333 ms.
	 */
	protected double				rotationSpeed			= 25000;

	/**
	 * Slow rotation speed
	 */
	protected double				slowRotationSpeed		= 30000;

	protected double				slowRotationTimer		= 0;

	/**
	 * Fraction of the highlight sweep, in [0,1). It sets both the highlight depth and its colour
	 * in drawTerrain.
	 */
	protected double				highlightRotationTimer	= 0;

	/**
	 * Milliseconds per highlight sweep. The sweep does not depend on speedMultiplier.
	 */
	protected double				highlightRotationSpeed	= 8370;

	/**
	 * Fraction of a sky-line gap by which all sky lines are shifted. It advances at
	 * speedMultiplier / 600 per millisecond.
	 */
	protected float					skyRotationTimer		= 0;

	protected float					skyRotationSpeed		= 600;

	/**
	 * Cyclic timer with a 2000 ms period. It drives cloud sway and decides when a shake window is
	 * open.
	 */
	protected float					shakeTimer				= 0;

	protected float					shakeSpeed				= 2000;

	/**
	 * Length of the shake window as a fraction of the shake cycle: 0.2 of 2000 ms, or 400 ms. If
	 * shakePhase is above 0.8, the window is cut short at the wrap.
	 */
	protected float					shakeDuration			= 0.2f;

	/**
	 * Start of the shake window within the cycle. updateRotations re-randomises it each time
	 * shakeTimer wraps.
	 */
	protected float					shakePhase				= 0.3f;

	/**
	 * Phase passed to positionCamera while a shake window is open. It cycles every
	 * cameraShakeSpeed ms.
	 */
	protected float					cameraShakeTimer		= 0;

	protected float					cameraShakeSpeed		= 1000;

	/**
	 * Phase of the terrain edge aberration. sin(timer * 4π) makes two sideways swings per 300 ms
	 * cycle.
	 */
	protected float					aberrationTimer			= 0;

	protected float					aberrationSpeed			= 300;

	protected float					animationTimer			= 0;

	protected float					animationSpeed			= 1000;
	
	/**
	 * Each wrap of this timer picks the next dirt texture and a new mirroring and offset. With
	 * dirtSpeed 50, that happens about every 50 ms.
	 */
	protected float					dirtTimer				= 0;

	protected float					dirtSpeed				= 50;

	/**
	 * Scratch matrix that holds the inverse of the view matrix while a tap is mapped to world
	 * space.
	 */
	private float[]					mInvMatrix				= new float[16];

	/**
	 * Milliseconds for anglePitch to step through [0,1) while rotation or auto-rotation is on.
	 */
	private float					rotationSpeedPitch		= 61100;

	private Boolean					bCleanUpCache			= false;

	private Boolean					bRotation				= true;

	/**
	 * Multiplier on the yaw rate. The neutral values are ±1 / autoRotationSpeed, and the magnitude
	 * is capped at ROTATION_IMPULSE.
	 */
	private float					rotationImpulse;

	private boolean					bAutoRotate				= false;

	private float					autoRotationSpeed		= 1;

	/**
	 * Set by setColor. loadGLData consumes it by clearing the cache before reloading, so the sky
	 * texture for the new scene is loaded.
	 */
	private boolean					bResetScene				= false;

	/**
	 * Full-screen quad made of four vertices of five floats each (position XYZ, then UV), drawn as
	 * a triangle strip with the orthographic matrix.
	 */
	private float[]					mQuadTriangles			= {
			// X, Y, Z, U, V
			-1, -1, -5, 0, 0, 1, -1, -5, 1, 0, -1, 1, -5, 0, 1, 1, 1, -5, 1, 1								};

	private Cloud[]					clouds1;

	private Cloud[]					clouds2;

	/**
	 * z (height) scale applied to both terrain tiles and all edge models.
	 */
	private float					terrainScale			= 1.0f;

	private Point3D					pointIntersection		= new Point3D();

	/**
	 * Holds the world-space tap point that the inverse view matrix produces in checkTaps.
	 */
	private float[]					tempVector				= new float[4];

	/**
	 * Set by tapScreenUp and cleared by checkTaps on the render thread. It is volatile so that a
	 * flag raised on another thread is seen by the next frame.
	 */
	private volatile boolean		bTap					= false;

	private boolean					bShake;

	private boolean					bDirt;

	/**
	 * Depth renderbuffer attached to framebufferHandle, sized mBloomFBWidth × mBloomFBHeight.
	 */
	private int						depthbufferHandle;

	/**
	 * Offscreen framebuffer whose colour target is mBloomTextureID. The glow layer is drawn into
	 * it first.
	 */
	private int						framebufferHandle;

	/**
	 * Second offscreen framebuffer, whose colour target is mBloomVertTextureID. With every pass
	 * count used here, the last blur pass writes into it.
	 */
	private int						framebufferVertHandle;

	private VertexVignetteShader	shaderVertexVignette;

	private FastBlurShader			shaderFastBlur;

	private FloatBuffer				mTriangleVerticesVignette;

	/**
	 * Colour texture of framebufferHandle. It is sampled by the horizontal, diagonal and second
	 * extra blur passes.
	 */
	private int						mBloomTextureID;

	/**
	 * Colour texture of framebufferVertHandle. It holds the finished blur that is blended onto the
	 * screen.
	 */
	private int						mBloomVertTextureID;

	/**
	 * Size of both bloom framebuffers. initBloom fixes it at 256 × 256, and every offscreen pass
	 * sets the viewport to it.
	 */
	private int						mBloomFBWidth;

	private int						mBloomFBHeight;

	private int						depthbufferVertHandle;

	private DiffuseShader			shaderDiffuse;

	private FilmDirtShader			shaderFilmDirt;

	/**
	 * Four ETC1 dirt textures, loaded from dirt1 to dirt4 in loadGLData.
	 */
	private int[]					dirtTextures;

	/**
	 * Index into dirtTextures. It cycles 0 to 3 on each wrap of dirtTimer.
	 */
	private int						currentDirtNum			= 0;

	/**
	 * dirtU and dirtV are each ±1 and are sent as the dirt texture scale, so the texture can
	 * appear mirrored on either axis.
	 */
	private float					dirtU					= 1;

	private float					dirtV					= 1;

	/**
	 * dirtX and dirtY are random offsets in [-0.5, 0.5), sent as the dirt texture offset.
	 */
	private float					dirtX					= 0;

	private float					dirtY					= 0;

	/**
	 * Index into Scenes.getScenes(), which supplies all scene colours. It also selects the file
	 * textures/background<index>.png.
	 */
	private int						currentScene			= 0;

	/**
	 * Scales how fast the terrain, sky lines and clouds move. setSpeed replaces it, and a value of
	 * 0 stops all three.
	 */
	private float					speedMultiplier			= 3f;

	/**
	 * When true, the on-screen scene pass is skipped. Only the blurred bloom layer is shown, and
	 * the bloom pass animates clouds and particles instead.
	 */
	private boolean					bBlurredOnly			= false;

	/**
	 * Off skips the whole bloom path unless bBlurredOnly is set. Low skips dust and cloud fringes
	 * and uses no extra blur passes. Medium adds one extra blur pass. High adds two, plus the
	 * shaking aberration edges.
	 */
	private VisualQuality			visualQuality			= VisualQuality.Low;

	/**
	 * Target frame duration in milliseconds. onDrawFrame sleeps when a frame comes in sooner than
	 * this.
	 */
	private long					MAX_FRAME_TIME			= 33;

	/**
	 * Upper bound on a single sleep, so one frame never waits more than 30 ms.
	 */
	private long					MAX_SLEEP_TIME			= 30;

	private Random					random					= new Random();

	/**
	 * Reset to zero in loadGLData. It is added to the loader's count only for the debug log.
	 */
	private long					memoryUsed;

	/**
	 * Time of the last frame-counter reset. drawObjects resets framesCount after 3,000,000 ms,
	 * which is 50 minutes.
	 */
	private long					startTimeMillis;

	private int						screenWidth;

	private int						screenHeight;

	private float					tapX;

	private float					tapY;

	private IntersectionsUtil		intersectionsUtil		= new IntersectionsUtil();


	/**
	 * Sets the inherited options before any GL work. fillParticles runs here so that the cloud,
	 * dust and tap arrays exist before the first frame.
	 */
	public PotusRendererFree(Context context, IWallpaper wallpaper)
	{
		super(context, wallpaper);
		yOffset = 0.5f;
		bDebug = false;
		maxFPS = 35;
		anglePitch = 0;
		bTilt = true;
		bVignette = false;
		fillParticles();
	}


	/**
	 * Creates every particle with randomised placement. It needs no GL context, because only
	 * positions, scales and speeds are stored.
	 */
	private void fillParticles()
	{
		clouds1 = new Cloud[CLOUDS1_COUNT];
		for (int i = 0; i < CLOUDS1_COUNT; i++)
		{
			// clouds1 all start at CLOUD_START_Z with x in [-5500, 5500) and a speed factor in
			// [0.75, 1.25). Their trailing value is 0, where clouds2 pass a fade height. For
			// example, a random 0.8 gives x = 0.3 * 2 * 5500 = 3300.
			clouds1[i] = new Cloud(new Point3D((random.nextFloat() - 0.5f) * 2 * CLOUD_X_RANGE, CLOUD1_DIST,
					CLOUD_START_Z), (random.nextFloat() + 0.75f) * CLOUD1_SCALE, (0.75f + random.nextFloat() * 0.5f)
					* CLOUD_SPEED, 0);
		}

		clouds2 = new Cloud[CLOUDS2_COUNT];
		for (int i = 0; i < CLOUDS2_COUNT; i++)
		{
			// The trailing value (0.2 to 0.6) * CLOUD_MAX_Z is the height where the cloud starts
			// to fade, in [1600, 4800). drawClouds reads it as getFadeHeight only for clouds2.
			clouds2[i] = new Cloud(new Point3D((random.nextFloat() - 0.5f) * 2 * CLOUD_X_RANGE, CLOUD2_DIST,
					CLOUD_START_Z), (random.nextFloat() + 0.75f) * CLOUD2_SCALE, (0.75f + random.nextFloat() * 0.5f)
					* CLOUD_SPEED, (0.2f + random.nextFloat() * 0.4f) * CLOUD_MAX_Z);
		}

		particlesDust = new Point3D[DUST_COUNT];
		for (int i = 0; i < particlesDust.length; i++)
		{
			// Dust depth starts anywhere in [-7000, 0), so the particles are spread out rather
			// than arriving together.
			particlesDust[i] = new Point3D((random.nextFloat() - 0.5f) * 2 * DUST_SPREAD_X, random.nextFloat()
					* DUST_DIST_MAX, (random.nextFloat() - 0.5f) * 2 * DUST_SPREAD_Z + DUST_SPREAD_Z);
		}

		particlesTap = new Point3D[PARTICLE_TAP_COUNT];
		for (int i = 0; i < particlesTap.length; i++)
		{
			// y = 0 marks a slot as free, because drawParticles and checkTaps treat y >= 0 as
			// unused.
			particlesTap[i] = new Point3D(0, 0, 0);
		}

	}


	/**
	 * Creates the seven shader objects that the bloom, blur, composite and scene passes switch
	 * between with use().
	 */
	@Override
	protected void createShaders()
	{
		shaderDiffuse = new DiffuseShader();
		shaderVertexVignette = new VertexVignetteShader();
		shaderFastBlur = new FastBlurShader();

		shaderEdge = new EdgeShader();
		shaderTerrain = new TerrainShader();
		shaderColor = new ColorShader();
		shaderFilmDirt = new FilmDirtShader();
	}


	/**
	 * Releases nothing itself. The GL objects created in initBloom and loadGLData are not deleted
	 * here.
	 */
	@Override
	public void freeGLResources()
	{

	}


	/**
	 * Model loading is done in loadGLData instead.
	 */
	@Override
	protected void loadModels()
	{
	}


	/**
	 * Texture loading is done in loadGLData and initBloom instead.
	 */
	@Override
	protected void loadTextures()
	{
	}


	@Override
	protected void clearCache()
	{
		super.clearCache();
		// Requests a garbage collection after the base class has dropped its cached data, so the
		// released buffers can be reclaimed before reloading.
		System.gc();
	}


	/**
	 * Loads every model and texture the passes need. The cache is cleared first when a scene
	 * change is pending, so the background texture for the new currentScene is not taken from the
	 * cache.
	 */
	@Override
	protected void loadGLData()
	{
		memoryUsed = 0;

		long millis = getSystemTime();
		// bResetScene is set by setColor. It is cleared here after one cache clear, so later
		// reloads reuse the cache.
		if (bResetScene)
		{
			clearCache();
			bResetScene = false;
		}

		fmTerrain = FullModel.loadModel(fmTerrain, mWallpaper.getContext(), "models/terrain");
		fmTerrainEdges1 = FullModel.loadModel(fmTerrainEdges1, mWallpaper.getContext(), "models/edges_terrain1");
		fmTerrainEdges2 = FullModel.loadModel(fmTerrainEdges2, mWallpaper.getContext(), "models/edges_terrain2");
		fmFloorEdges = FullModel.loadModel(fmFloorEdges, mWallpaper.getContext(), "models/edges_floor");
		fmSkyLine = FullModel.loadModel(fmSkyLine, mWallpaper.getContext(), "models/sky_line");
		fmSkyBackground = FullModel.loadModel(fmSkyBackground, mWallpaper.getContext(), "models/sky_background");
		// The sky background texture depends on currentScene. The other models are the same for
		// every scene.
		fmSkyBackground.setDiffuseID(getGLLoader().loadTextureNonPremultiplied(
				"textures/background" + currentScene + ".png", true, false, true));
		fmCloud = FullModel.loadModel(fmCloud, mWallpaper.getContext(), "models/sky_cloud");
		fmDust = FullModel.loadModel(fmDust, mWallpaper.getContext(), "models/particle_dust");
		// This plane is only used for tap hit tests. Its raw vertices come from a separate .bin
		// file, read as an unindexed triangle list.
		fmIntersectionPlane = FullModel.loadModel(fmIntersectionPlane, mWallpaper.getContext(), "models/particles_plane-verts");
		fmIntersectionPlane.setModel(new ModelContainer(mContext, "models/particles_plane-verts.bin", false));
		// The triangle count is the number of floats / 3 coordinates / 3 vertices. For example, a
		// buffer of 54 floats gives 6 triangles.
		fmIntersectionPlane.setNumIndeces(fmIntersectionPlane.getModel().getBuffer().capacity() / 3 / 3);
		fmTest = FullModel.loadModel(fmTest, mWallpaper.getContext(), "models/particles_plane");

		// Keyframes are loaded only once, because they do not change with the scene. Later reloads
		// keep the existing containers.
		if (animCircle == null)
	 {
			animCircle = new AnimationContainer[PARTICLE_TAP_COUNT];
			for (int i = 0; i < PARTICLE_TAP_COUNT; i++)
			{
				animCircle[i] = new AnimationContainer();
				animCircle[i].loadKeyframes(mContext, false, "anims/particle_circle", 3, false);
			}
		}

		if (animCross == null)
		{
			animCross = new AnimationContainer[PARTICLE_TAP_COUNT];
			for (int i = 0; i < PARTICLE_TAP_COUNT; i++)
			{
				animCross[i] = new AnimationContainer();
				// The cross frames are read with an 8-float stride including normals by
				// drawEdgeAnimated. Circle frames are read with a 5-float stride.
				animCross[i].loadKeyframes(mContext, true, "anims/particle_cross", 3, false);
			}
		}

		// A fresh array is created on each load. currentDirtNum indexes it, so it must hold at
		// least four entries.
		dirtTextures = new int[4];
		for (int i = 0; i < 4; i++)
		{
			dirtTextures[i] = getGLLoader().loadETC1Texture("textures/dirt" + (i + 1) + ".pkm", false);
		}

		if (bDebug)
		{
			Log.d(TAG, "============================================ Loading time:" + (getSystemTime() - millis) + " ms.");
			Log.d(TAG, "Memory used for textures:" + (getGLLoader().getMemoryUsed() + memoryUsed) / 1024 + " kB");
		}

		checkGlError("loadGLData");
	}


	/**
	 * Binds the model's vertex and index VBOs. The attribute offsets that follow are then byte
	 * offsets into these buffers.
	 */
	protected void bindBuffers(FullModel model)
	{
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID());
	}


	/**
	 * Must be called before drawing from client-side FloatBuffers (the quad and animation frames).
	 * While a GL_ARRAY_BUFFER is bound, attribute pointers are treated as offsets into that
	 * buffer.
	 */
	protected void unbindBuffers()
	{
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}


	/**
	 * Returns current time in milliseconds.
	 * 
	 * @return
	 */
	protected long getSystemTime()
	{
		return System.currentTimeMillis();
	}


	/**
	 * The per-frame order matters: yaw update, timer update, optional sleep, base drawing, and
	 * only then lastFrameTime = millis. Every delta in this frame is therefore measured against
	 * the start of the previous frame.
	 */
	@Override
	public void onDrawFrame(GL10 glUnused)
	{
		long millis = getSystemTime();

		// With rotation on, a fast impulse decays by (1 - dt/600) per frame until it falls below
		// neutral. It then snaps to ±neutral when auto-rotating, or to 0 otherwise. For example,
		// impulse 15 after a 30 ms frame becomes 14.25.
		if (bRotation || bAutoRotate)
		{

			/**
			 * When only auto-rotating, use neutral auto-rotation impulse.
			 */
			if (!bRotation && bAutoRotate)
			{
				// Without manual rotation, auto-rotation runs at exactly the neutral speed, so the
				// decay branch is skipped.
				rotationImpulse = 1 / autoRotationSpeed;
			}

			/**
			 * Accelerate yaw angle (angleYaw). Fade out impulse towards neutral
			 * speed.
			 */
			if (rotationImpulse != 1 && rotationImpulse != -1)
			{
				// Fading out coeff
				rotationImpulse *= 1 - (float) (getSystemTime() - lastFrameTime) / 600;

				// Impulse has faded below neutral speed
				if (StrictMath.abs(rotationImpulse) < 1 / autoRotationSpeed)
				{
					// Reset to neutral speed
					if (bAutoRotate)
					{
						if (rotationImpulse < 0)
						{
							rotationImpulse = -1 / autoRotationSpeed;
						}
						else
						{
							rotationImpulse = 1 / autoRotationSpeed;
						}
					}
					else
					{
						rotationImpulse = 0;
					}
				}
			}

			// Set impulse limits
			if (StrictMath.abs(rotationImpulse) > ROTATION_IMPULSE)
			{
				// Keeps the sign while capping the magnitude at ROTATION_IMPULSE.
				if (rotationImpulse < 0)
				{
					rotationImpulse = -ROTATION_IMPULSE;
				}
				else
				{
					rotationImpulse = ROTATION_IMPULSE;
				}
			}

			// Adjust yaw
			angleYaw += ((float) (getSystemTime() - lastFrameTime) / YAW_COEFF_NORMAL) * rotationImpulse;
			// The modulo keeps the sign. The clamp that follows then limits the view to ±30
			// degrees.
			angleYaw %= 360;
			if (angleYaw > CAMERA_ROTATION_LIMIT)
			{
				angleYaw = CAMERA_ROTATION_LIMIT;
			}
			if (angleYaw < -CAMERA_ROTATION_LIMIT)
			{
				angleYaw = -CAMERA_ROTATION_LIMIT;
			}
		}
		else
		{
			// Turning rotation off recentres the camera immediately rather than easing back.
			angleYaw = 0;
		}

		// Runs before lastFrameTime is updated, so the timers see the same delta as the yaw step.
		updateRotations();

		/**
		 * LIMIT FRAME RATE
		 */

		long diff = millis - lastFrameTime;
		// Sleeps only when the last frame came in under 33 ms, and never for more than 30 ms. For
		// example, a diff of 10 sleeps 23 ms, and a diff of 1 sleeps 30 ms instead of 32.
		if (diff < MAX_FRAME_TIME)
		{
			try
			{
				// An interrupted sleep is ignored and the frame is drawn at once.
				Thread.sleep(clamp(MAX_FRAME_TIME - diff, 0, MAX_SLEEP_TIME));
			}
			catch (InterruptedException e)
			{
			}
		}

		// The drawing code still sees the previous lastFrameTime here. Cloud, dust and particle
		// motion is therefore based on the same delta as the timers.
		super.onDrawFrame(glUnused);
		// Remember the time
		lastFrameTime = millis;
	}


	private SceneConfig getScene()
	{
		return Scenes.getScenes()[currentScene];
	}


	/**
	 * Each timer gains elapsed ms / period and is reduced modulo 1, so it holds the fraction of
	 * its cycle. For example, a 30 ms frame adds 30 / 8370 ≈ 0.0036 to the highlight timer.
	 */
	private void updateRotations()
	{
		long currTimeMillis = getSystemTime();

		/** HIGHLIGHT ROTATION **/
		highlightRotationTimer += ((double) currTimeMillis - lastFrameTime) / highlightRotationSpeed;
		// Wrapping keeps the timers small and makes each one loop. Code that needs to detect a
		// wrap compares the value before and after.
		highlightRotationTimer = highlightRotationTimer % 1;

		/** SKY LINES ROTATION **/
		skyRotationTimer += ((double) currTimeMillis - lastFrameTime) / skyRotationSpeed * speedMultiplier;
		skyRotationTimer = skyRotationTimer % 1;

		/** SHAKE **/
		float prevTimer = shakeTimer;
		shakeTimer += ((double) currTimeMillis - lastFrameTime) / shakeSpeed;
		shakeTimer = shakeTimer % 1;
		// Change shake phase if timer was looped
		if (prevTimer > shakeTimer)
		{
			// A drop in value means the timer wrapped, so a new random window start is chosen for
			// the next shake cycle.
			shakePhase = random.nextFloat();
		}

		/** ABERRATION ROTATION **/
		aberrationTimer += ((double) currTimeMillis - lastFrameTime) / aberrationSpeed;
		aberrationTimer = aberrationTimer % 1;

		/** TERRAIN ROTATION **/
		cameraTimer += ((double) currTimeMillis - lastFrameTime) / rotationSpeed * speedMultiplier;
		cameraTimer = cameraTimer % 1;

		cameraShakeTimer += ((double) currTimeMillis - lastFrameTime) / cameraShakeSpeed;
		cameraShakeTimer = cameraShakeTimer % 1;

		/** Animations **/
		animationTimer += ((double) currTimeMillis - lastFrameTime) / animationSpeed;
		animationTimer = animationTimer % 1;
		
		prevTimer = dirtTimer;
		dirtTimer += ((double) currTimeMillis - lastFrameTime) / dirtSpeed;
		dirtTimer = dirtTimer % 1;
		// Change dirt texture and placement if timer was looped
		if (prevTimer > dirtTimer)
		{
			// On each wrap, the next dirt texture is picked, mirrored at random on either axis and
			// placed at a new offset.
			currentDirtNum++;
			currentDirtNum = currentDirtNum % 4;
			dirtU = random.nextBoolean() ? 1 : -1;
			dirtV = random.nextBoolean() ? 1 : -1;
			dirtX = random.nextFloat() - 0.5f;
			dirtY = random.nextFloat() - 0.5f;
		}

		/** CAMERA PITCH ROTATION **/
		if (bRotation || bAutoRotate)
		{
			// While rotating, anglePitch sweeps through [0,1) once every rotationSpeedPitch
			// milliseconds.
			anglePitch += ((float) (currTimeMillis - lastFrameTime)) / rotationSpeedPitch;
			anglePitch = anglePitch % 1;
		}
		else
		{
			// Without rotation, pitch is held at the middle of its range.
			anglePitch = 0.5f;
		}
	}


	/**
	 * Renders one frame: the bloom pass into the offscreen buffers, then the on-screen scene, then
	 * the blend of the blurred layer. The depth, blend and cull states are reset here, because the
	 * composite at the end leaves blending enabled.
	 */
	@Override
	protected void drawObjects()
	{
		long time = getSystemTime();

		// Periodically reset the frame counter
		if (time - startTimeMillis > 3000000)
		{
			// The frame count is reset every 50 minutes, measured from the last reset or surface
			// change.
			startTimeMillis = time;
			framesCount = 0;
		}

		/**
		 * HANDLE PENDING TAP
		 */

		checkTaps();

		// Set the background frame color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		// Clears the default framebuffer first. checkTaps has already run and rebuilt the
		// matrices, and the passes below set their own projections.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		// The camera shakes only while shakeTimer is inside the current shake window. Outside the
		// window, cycle 0 is used.
		if (shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration)
		{
			positionCamera(cameraShakeTimer);
		}
		else
		{
			positionCamera(0);
		}
		
		if (bBlurredOnly || visualQuality != VisualQuality.Off)
		{
        // The default depth is dropped before the offscreen work, so the driver need not keep it
        // while the bloom framebuffer is bound.
        invalidateDepthDefault();
        // The glow layer is rendered at 256 × 256 into mBloomTextureID. The viewport must match
        // the target until the screen is bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        drawBloomObjects(time);
        unbindBuffers();

			// The pass count is chosen by quality. Blurred-only and High use 2 extra passes,
			// Medium uses 1, and Low uses none with a lower bloom factor of 0.75.
			if (bBlurredOnly)
        blurBloomHQ(0.85f, 2, 2.5f);
			else
			if (visualQuality == VisualQuality.High)
				blurBloomHQ(0.85f, 2, 2.5f);
			else
			if (visualQuality == VisualQuality.Medium)
				blurBloomHQ(0.85f, 1, 2.5f);
		else
			blurBloomHQ(0.75f, 0, 2.5f);
		// After blurring, the depth of the bloom framebuffer that is still bound is no longer
		// needed.
		invalidateDepthAttachment();
		}

        // Back to the screen at full size. blurBloomHQ leaves the 256 × 256 viewport set.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, screenWidth, screenHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// The states are set again because the bloom pass may have changed them.
		if (!bBlurredOnly)
		{
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		if (shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration)
		{
			positionCamera(cameraShakeTimer);
		}
		else
		{
			positionCamera(0);
		}

		drawSceneObjects(time);
		}
		

		if (bBlurredOnly || visualQuality != VisualQuality.Off)
		{
			// Blurred-only mode draws the bloom texture opaquely over the cleared screen, with no
			// blending.
			if (bBlurredOnly)
			{
        unbindBuffers();
			shaderDiffuse.use();
				setTexture2D(0, mBloomVertTextureID, shaderDiffuse.getSTexture());
			drawVignette(shaderDiffuse);
			}
			else
			if (bDirt)
			{
	        unbindBuffers();
			shaderFilmDirt.use();
			GLES20.glUniform2f(shaderFilmDirt.getDirtScale(), dirtU, dirtV);
			GLES20.glUniform2f(shaderFilmDirt.getDirtOffset(), dirtX, dirtY);
			GLES20.glEnable(GLES20.GL_BLEND);
			// The premultiplied-alpha blend lets the film dirt shader add the glow and the dirt
			// over the scene.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			setTexture2D(0, mBloomVertTextureID, shaderFilmDirt.getSTexture());
			setTexture2D(1, dirtTextures[currentDirtNum], shaderFilmDirt.getsDirt());

			drawVignette(shaderFilmDirt);
			}
			else
		{
        unbindBuffers();
		shaderDiffuse.use();
		GLES20.glEnable(GLES20.GL_BLEND);
		// ONE, ONE_MINUS_SRC_COLOR gives a screen blend: result = glow + scene * (1 - glow).
		// Bright areas brighten without overflowing.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
			setTexture2D(0, mBloomVertTextureID, shaderDiffuse.getSTexture());
		drawVignette(shaderDiffuse);
		}
		}
	}


	/**
	 * Handles at most one pending tap per frame. It maps the touch onto the intersection plane and
	 * starts the first free particle slot at that point.
	 */
	private void checkTaps()
	{


		if (bTap)
		{
			// The flag is cleared before the work, so a tap raised during this call is kept for
			// the next frame.
			bTap = false;
			// Uses the normal projection and an unshaken camera, so a tap lands in the same place
			// however the frame is animated.
			setCameraFOV(FOV_NORMAL);
			positionCamera(0);
			// With an identity model matrix, mMVPMatrix here is the view matrix alone, without
			// projection.
			prepareMatricesForIntersectionCheck(0, 0, 0, 0, 0, 0, 1, 1, 1);

			intersectionsUtil.setmMMatrix(mMMatrix);
			intersectionsUtil.setmMVPMatrix(mMVPMatrix);
			intersectionsUtil.setmProjMatrix(mProjMatrix);
			intersectionsUtil.setScreenWidth(screenWidth);
			intersectionsUtil.setScreenHeight(screenHeight);

			// Check whether the tap hits the intersection plane
			if (intersectionsUtil.checkIntersection(fmIntersectionPlane, tapX, tapY))
			{
				// If the tap misses the plane, nothing is spawned.
				pointIntersection.x = -intersectionsUtil.getIntersectionCoords()[0];
				pointIntersection.z = intersectionsUtil.getIntersectionCoords()[1];
				pointIntersection.y = intersectionsUtil.getIntersectionCoords()[2];
				// Sets w = 1 so the hit is treated as a point, and the view translation applies
				// when multiplying by the inverse.
				intersectionsUtil.getIntersectionCoords()[3] = 1;

				// Now to get camera space coordinates, multiply them by inverse
				// modelview matrix
				Matrix.invertM(mInvMatrix, 0, mMVPMatrix, 0);
				// The inverse of the view matrix takes the hit from camera space back to world
				// space, where the particles live.
				Matrix.multiplyMV(tempVector, 0, mInvMatrix, 0, intersectionsUtil.getIntersectionCoords(), 0);
				pointIntersection.x = tempVector[0];
				pointIntersection.y = tempVector[1];
				pointIntersection.z = tempVector[2];


				// Place first free particle at tap position
				for (int i = 0; i < particlesTap.length; i++)
				{
					// A slot is free when y >= 0. If all seven are active, the tap is dropped. A
					// hit with y >= 0 also leaves the slot looking free, so no particle starts.
					if (particlesTap[i].y >= 0)
					{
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
	 * Draws both terrain tiles and then their edge lines. lineThickness scales the edge width; it
	 * is 4 in the bloom pass and 1 on screen, so the glow spreads beyond the visible lines.
	 */
	private void drawTerrain(float lineThickness)
	{
		// The highlight band sweeps from near to far. For example, a timer of 0.5 gives offset
		// 3490 and end 20 + 3490 + 100 = 3610.
		float highlightOffset = (float) (highlightRotationTimer * (TERRAIN_FAR - TERRAIN_NEAR));
		float highlightEnd = TERRAIN_NEAR + highlightOffset + TERRAIN_HIGHLIGHT_WIDTH;
		// The colour interpolation factor is clamp(timer * 1.8, 0, 1). It is 0.9 at timer 0.5 and
		// stays at 1 from about 0.556 onward.
		GLColor colorHighlight = getScene().getInterpolatorTerrainHighlight().animate(
				(float) clamp(highlightRotationTimer * TERRAIN_HIGHLIGHT_FADE_COEFF, 0, 1));

		/** DRAW TERRAIN **/
		shaderTerrain.use();
		GLES20.glUniform4f(shaderTerrain.getColor1(), getScene().getColorHighlightEnd().r,
				getScene().getColorHighlightEnd().g, getScene().getColorHighlightEnd().b, 1);
		GLES20.glUniform4f(shaderTerrain.getColor2(), colorHighlight.r, colorHighlight.g, colorHighlight.b, 1);
		GLES20.glUniform1f(shaderTerrain.getDistance1(), 0.002f);
		GLES20.glUniform1f(shaderTerrain.getDistance2(), 0.003f);
		GLES20.glUniform1f(shaderTerrain.getDistance1(), highlightOffset);
		GLES20.glUniform1f(shaderTerrain.getDistance2(), highlightEnd);
		GLES20.glUniform1f(shaderTerrain.getMixDist(), TERRAIN_TINT_DIST);
		GLES20.glUniform4f(shaderTerrain.getColor3(), getScene().getColorTerrainTint().r,
				getScene().getColorTerrainTint().g, getScene().getColorTerrainTint().b, 1);
		// The near tile sits at TERRAIN_LENGTH * cameraTimer. The next call places the second tile
		// one length behind it.
		drawTerrainVBOTranslatedRotatedScaled(shaderTerrain, fmTerrain, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0,
				0, 0, 0, 1, 1, terrainScale);
		drawTerrainVBOTranslatedRotatedScaled(shaderTerrain, fmTerrain, 0, (float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1,
				1, terrainScale);

		// Uniforms stay on the edge program between draws. The values set here hold for both edge
		// passes below until changed.
		shaderEdge.use();
		GLES20.glUniform1f(shaderEdge.getMixDist(), TERRAIN_FAR / 3.5f);

		// Edge line thickness
		GLES20.glUniform1f(shaderEdge.getuThickness1(), 0.002f * lineThickness);
		/**
		 * DRAW ABERRATION TERRAIN EDGES (while shaking)
		 */
		if (visualQuality == VisualQuality.High && shakeTimer > shakePhase && shakeTimer < shakePhase + shakeDuration)
		{
			// The aberration copy is drawn first, with a different depth offset and a sideways
			// xOffset, only at High quality inside a shake window.
			GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.1f);
			GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorWireframeAberration().r, getScene()
					.getColorWireframeAberration().g, getScene().getColorWireframeAberration().b, 1);
			GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorWireframeAberration().r, getScene()
					.getColorWireframeAberration().g, getScene().getColorWireframeAberration().b, 1);

			// The shift follows sin(aberrationTimer * 4π) * 0.0045, giving two full swings per
			// aberration cycle.
			float offset = (float) (Math.sin(aberrationTimer * PI2 * 2) * ABERRATION_OFFSET);
			GLES20.glUniform1f(shaderEdge.getxOffset(), offset);
			// Each edge model copy is drawn only within a cameraTimer window. For example, at 0.5
			// the near tile draws edges2 only, and the far tile draws edges1 but not edges2, which
			// needs a value above 0.85.
			if (cameraTimer < 0.32)
				drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0,
						0, 1, 1, terrainScale);
			if (cameraTimer < 0.82)
				drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0,
						0, 1, 1, terrainScale);
			if (cameraTimer > 0.45)
			{
				drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0,
						(float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
		
				if (cameraTimer > 0.85)
					drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0,
							(float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
			}

			// Floor edges
			drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0, 0, 1, 1, terrainScale);
			drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
		}
		// This is the normal edge pass. xOffset must be reset to 0 because the aberration pass may
		// have left a shift on the program.
		GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.3f);
		GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorWireframeStart().r,
				getScene().getColorWireframeStart().g, getScene().getColorWireframeStart().b, 1);
		GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorWireframeEnd().r,
				getScene().getColorWireframeEnd().g, getScene().getColorWireframeEnd().b, 1);
		GLES20.glUniform1f(shaderEdge.getxOffset(), 0);
		if (cameraTimer < 0.32)
			drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0, 0,
					1, 1, terrainScale);
		if (cameraTimer < 0.82)
			drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0, 0,
					1, 1, terrainScale);
		if (cameraTimer > 0.45)
		{
			drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges1, 0, (float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0,
					1, 1, terrainScale);
	
			if (cameraTimer > 0.85)
				drawEdgeVBOTranslatedRotatedScaled(fmTerrainEdges2, 0,
						(float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
		}

		// Floor edges
		drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (TERRAIN_LENGTH * cameraTimer), 0, 0, 0, 0, 1, 1, terrainScale);
		drawEdgeVBOTranslatedRotatedScaled(fmFloorEdges, 0, (float) (TERRAIN_LENGTH * cameraTimer - TERRAIN_LENGTH), 0, 0, 0, 0, 1, 1, terrainScale);
	}


	/**
	 * Moves (when animate is true) and draws one cloud layer with the colour shader, which the
	 * caller must already have made current. Only one pass per frame animates, so clouds advance
	 * exactly once.
	 */
	private void drawClouds(Cloud[] clouds, float dist, GLColor color, boolean bFadeOut, boolean bTwoSidesAberration, boolean animate)
		{
		float offset;
		float scale;
		Point3D pos;
		Cloud cloud;
		long time = getSystemTime();
		for (int i = 0; i < clouds.length; i++)
	 {
			cloud = clouds[i];
			pos = cloud.getPosition();
			// Sway clouds across X axis
			offset = (float) Math.sin(shakeTimer * PI2 + i) * CLOUD_WANDER;
			// Only the animating pass moves the clouds, so they advance once per frame.
			if (animate)
				pos.z += (time - lastFrameTime) * cloud.getSpeed() * speedMultiplier;
			// A cloud that rises past CLOUD_MAX_Z is respawned at a new random x, the layer's
			// depth and CLOUD_START_Z. It keeps its size and speed.
			if (pos.z > CLOUD_MAX_Z)
				{
				pos.x = (random.nextFloat() - 0.5f) * 2 * CLOUD_X_RANGE;
				pos.y = dist;
				pos.z = CLOUD_START_Z;
			}
			// The fade factor starts at 1 and is then multiplied by the cloud's own size.
			scale = 1;
			if (bFadeOut)
				{
				// Past the fade height, the size shrinks linearly to zero over CLOUD_FADE_DIST.
				// For example, with a fade height of 2000, z = 2500 gives a scale of 0.5, and z >=
				// 3000 gives 0.
				if (pos.z >= cloud.getFadeHeight())
					scale = clamp((cloud.getFadeHeight() + CLOUD_FADE_DIST - pos.z) / CLOUD_FADE_DIST, 0, 1);
			}
			scale *= cloud.getScale();
			// The colour is set for every cloud, because the fringe copies below leave a different
			// colour on the shader.
			GLES20.glUniform4f(shaderColor.getColor(), color.r, color.g, color.b, 1);
			drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, pos.x + offset, pos.y, pos.z, 0, 0, 0, scale,
					scale, scale);

			/**
			 * Draw cloud aberrations
			 */
			if (visualQuality != VisualQuality.Low)
			{
				// draw to the right side
				GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorCloudAberration1().r,
						getScene().getColorCloudAberration1().g, getScene().getColorCloudAberration1().b, 1);
				// The right fringe is drawn whenever quality is not Low. bTwoSidesAberration adds
				// the left one, which only clouds1 request.
				drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, CLOUD_ABERRATION_OFFSET + (pos.x + offset),
						pos.y - CLOUD_ABERRATION_DIST, pos.z, 0, 0, 0, scale, scale, scale);

				// draw to the left side
				if (bTwoSidesAberration)
				{
					GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorCloudAberration2().r,
							getScene().getColorCloudAberration2().g, getScene().getColorCloudAberration2().b, 1);
					drawColoredVBOTranslatedRotatedScaled(shaderColor, fmCloud, pos.x + offset - CLOUD_ABERRATION_OFFSET,
							pos.y - CLOUD_ABERRATION_DIST, pos.z, 0, 0, 0, scale, scale, scale);
				}
			}
		}
		}


	/**
	 * Draws everything per frame.
	 * 
	 * @param time
	 */
	private void drawSceneObjects(long time)
	{
		/** DRAW TERRAIN AND EDGES **/
		setCameraFOV(FOV_NORMAL);
		// The terrain uses the ground projection, with a far plane of 10000, before the sky
		// elements switch projections.
		drawTerrain(1);

		/** DRAW DUST PARTICLES **/
		shaderColor.use();
		// Dust is drawn only at Medium and High quality, and it only moves when drawn.
		if (visualQuality == VisualQuality.High || visualQuality == VisualQuality.Medium)
		{
			GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorDust().r, getScene().getColorDust().g,
					getScene().getColorDust().b, 1);

			Point3D pos;
			for (int i = 0; i < particlesDust.length; i++)
			{
				pos = particlesDust[i];
				pos.y += (time - lastFrameTime) * DUST_SPEED;
				// A particle that passes DUST_DIST_MIN respawns at DUST_DIST_MAX with the same x
				// and z.
				if (pos.y > DUST_DIST_MIN)
				{
					pos.y = DUST_DIST_MAX;
				}

				drawColoredVBOTranslatedRotatedScaled(shaderColor, fmDust, pos.x, pos.y, pos.z, 0, 0, 0, 1, 1, 1);
			}
		}

		/** DRAW CLOUDS **/

		setCameraFOVSky(FOV_NORMAL);

		// Fade out clouds beyond the certain height
		drawClouds(clouds2, CLOUD2_DIST, getScene().getColorClouds2(), true, false, true);

		// Draw clouds on front
		drawClouds(clouds1, CLOUD1_DIST, getScene().getColorClouds1(), false, true, true);

		/** DRAW SKY LINES **/
		GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorSkyLines().r, getScene().getColorSkyLines().g,
				getScene().getColorSkyLines().b, 1);
		for (int i = 0; i < SKYLINE_COUNT; i++)
		{

			drawColoredVBOTranslatedRotatedScaled(shaderColor, fmSkyLine, 0, SKYLINE_DIST, skyRotationTimer * SKYLINE_GAP
					+ (-SKYLINE_GAP + i * SKYLINE_GAP), 0, 0, 0, 1, 1, (1 - (i + 1) / (float) SKYLINE_COUNT) * SKYLINE_THICKNESS);
		}

		/** DRAW SKY BACKGROUND **/
		shaderDiffuse.use();
		// The sky background is drawn after the sky lines and clouds, so depth testing hides it
		// behind them.
		setTexture2D(0, fmSkyBackground.getDiffuseID(), shaderDiffuse.getSTexture());
		drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSkyBackground, 0, SKY_BACKGROUND_DIST, 0, 0, 0, 0, 1, 1, 1);

		// Particles are drawn last, with depth testing off, so they are never hidden by the
		// terrain. This on-screen pass is the one that advances them.
		drawParticles(time, true);
	}


	/**
	 * Renders the glow source into the bound bloom framebuffer. It uses thicker edges and skips
	 * dust and sky lines. Motion is advanced here only when bBlurredOnly, because then the
	 * on-screen pass does not run.
	 */
	private void drawBloomObjects(long time)
	{
		/** DRAW TERRAIN AND EDGES **/
		setCameraFOV(FOV_NORMAL);
		// Thickness 4 makes the glow wider than the lines drawn on screen with thickness 1.
		drawTerrain(4);

		/**
		 * SKY ELEMENTS. EXTENDED FAR PLANE
		 */
		setCameraFOVSky(FOV_NORMAL);

		/** DRAW CLOUDS **/
		shaderColor.use();

		// Fade out clouds beyond the certain height
		drawClouds(clouds2, CLOUD2_DIST, getScene().getColorClouds2(), true, false, bBlurredOnly);

		// Draw clouds on front
		drawClouds(clouds1, CLOUD1_DIST, getScene().getColorClouds1(), false, true, bBlurredOnly);

		/** DRAW SKY BACKGROUND **/
		shaderDiffuse.use();
		setTexture2D(0, fmSkyBackground.getDiffuseID(), shaderDiffuse.getSTexture());
		drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSkyBackground, 0, SKY_BACKGROUND_DIST, 0, 0, 0, 0, 1, 1, 1);

		// Outside blurred-only mode this pass shows the particles' previous frame. The on-screen
		// pass advances them afterwards.
		if (bBlurredOnly)
			drawParticles(time, true);
		else
			drawParticles(time, false);
	}


	/**
	 * Draw particles
	 */
	private void drawParticles(long time, boolean animate)
	{
		// Depth writes and tests are turned off so the particles overlay everything. Both are
		// restored at the end.
		GLES20.glDepthMask(false);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// The animation frames are client-side buffers, so any bound VBO must be released first.
		unbindBuffers();
		for (int i = 0; i < particlesTap.length; i++)
		{
			Point3D pos = particlesTap[i];

			// Skip not animating particles
			if (pos.y < 0)
			{
				// The circle fraction is (-2000 - y) / -900, so y = -1550 gives 0.5. The cross
				// fraction is (-1100 - y) / -900, so y = -650 gives 0.5. Both are clamped to [0,
				// 1]. Once y reaches 0, the slot is free again.
				if (animate)
					pos.y += (time - lastFrameTime) * PARTICLE_TAP_SPEED;

				/**
				 * far particles are drawn as circles, near ones as crosses
				 */
				if (pos.y <= PARTICLE_TAP_DIST_HALF)
				{
				// The shader is switched per particle, because neighbouring slots may use the
				// circle and cross programs alternately.
				shaderColor.use();
				GLES20.glUniform4f(shaderColor.getColor(), getScene().getColorParticles().r,
						getScene().getColorParticles().g, getScene().getColorParticles().b, 1);
					if (animate)
				animCircle[i].animate(clamp((PARTICLE_TAP_DIST_MAX - pos.y) / (PARTICLE_TAP_DIST_MAX - PARTICLE_TAP_DIST_HALF), 0, 1));
				drawColoredAnimated(animCircle[i], pos.x, pos.y, pos.z, 0, 0, 0, PARTICLE_CIRCLE_SCALE,
						PARTICLE_CIRCLE_SCALE, PARTICLE_CIRCLE_SCALE);
				}
				else
				{
					// The cross is drawn as edge geometry, so every edge uniform is set again for
					// the particle colour, with no sideways offset.
					shaderEdge.use();
					GLES20.glUniform1f(shaderEdge.getMixDist(), TERRAIN_FAR / 3.5f);
					GLES20.glUniform1f(shaderEdge.getuThickness1(), 0.012f);
			GLES20.glUniform1f(shaderEdge.getuDepthHack(), -0.3f);
					GLES20.glUniform4f(shaderEdge.getColor1(), getScene().getColorParticles().r,
							getScene().getColorParticles().g, getScene().getColorParticles().b, 1);
					GLES20.glUniform4f(shaderEdge.getColor2(), getScene().getColorParticles().r,
							getScene().getColorParticles().g, getScene().getColorParticles().b, 1);
					GLES20.glUniform1f(shaderEdge.getxOffset(), 0);
					if (animate)
						animCross[i].animateWithNormals(clamp((PARTICLE_TAP_DIST_HALF - pos.y)
						/ (PARTICLE_TAP_DIST_MAX - PARTICLE_TAP_DIST_HALF), 0, 1), false);
					drawEdgeAnimated(animCross[i], pos.x, pos.y, pos.z, 0, 0, 0, PARTICLE_CROSS_SCALE, PARTICLE_CROSS_SCALE,
							PARTICLE_CROSS_SCALE);
				
				}
						}
		}
		// Restores the depth state that the scene and bloom passes expect.
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}


	/**
	 * Draws the full-screen quad with the given shader and the orthographic matrix. Callers must
	 * first unbind the VBOs and set the texture.
	 */
	protected void drawVignette(IDiffuseShader shader)
			{
		// The pointer is taken from the buffer's current position, so position 0 selects XYZ.
		// Position 3 selects UV, with a 20-byte stride for both.
		mTriangleVerticesVignette.position(0);
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 4 * 5, mTriangleVerticesVignette);
		mTriangleVerticesVignette.position(3);
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		// pass uv's
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);

		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		// Load the orthographic projection matrix
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

		// Draw the vignette plane
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		checkGlError("glDrawArrays");
	}


	/**
	 * Blurs the bloom framebuffer in several passes. Be sure to reset viewport
	 * dimensions afterwards.
	 */

	private void blurBloomHQ(float bloomFactor, int additionalPasses, float strengthCoeff)
	{
		/**********
		 * First pass - horizontal blur
		 */

		shaderFastBlur.use();

		// Sets up the blur program. The bloom factor applies to the first three passes, and the
		// later passes reset it to 1.
		GLES20.glUniform1i(shaderFastBlur.getsTexture(), 0);
		GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), bloomFactor);
	// Drops the depth of the framebuffer that is bound before switching, here the one just drawn
	// into, since depth is not needed for blurring.
	invalidateDepthAttachment();
		// Horizontal pass: it reads mBloomTextureID and writes into the vertical framebuffer. Each
		// pass then swaps source and target, so the last pass ends in mBloomVertTextureID.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
		GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset);
		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0);

		setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
		drawBloom();

		// Vertical blur
	invalidateDepthAttachment();
        // Vertical pass: it reads the result just written and writes back into mBloomTextureID.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
		GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0);
		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset);
		setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
		drawBloom();

		/**********
		 * Diagonal blur pass
		 */
	invalidateDepthAttachment();

			// Diagonal pass with half a texel on each axis. It reads mBloomTextureID and writes
			// mBloomVertTextureID.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
		GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset / 2);
		GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset / 2);
		setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
		drawBloom();

		// The extra passes keep the factor at 1. Only the first three passes apply bloomFactor.
		GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), 1);

		// Additional vertical and horizontal passes with stronger offsets
		for (int i = 0; i < additionalPasses; i++)
		{
	// Each extra iteration does a vertical and a horizontal pass at strengthCoeff times the
	// offset. For example, 2.5 / 256 ≈ 0.0098 in UV, and it finishes in mBloomVertTextureID.
	invalidateDepthAttachment();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
			GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0);
			GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset * strengthCoeff);
			setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
			drawBloom();

	invalidateDepthAttachment();
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
			GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset * strengthCoeff);
			GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0);
			setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
			drawBloom();
		}
	}


	/**
	 * Lets the GPU drop the default framebuffer's depth instead of keeping it.
	 */
	private void invalidateDepthDefault()
	{
		// glInvalidateFramebuffer is a GLES 3.0 call, so this path needs an OpenGL ES 3.0 context.
		GLES30.glInvalidateFramebuffer(GLES30.GL_FRAMEBUFFER, invalid_default.length, invalid_default, 0);
	}


	/**
	 * Lets the GPU drop the bound framebuffer's depth attachment instead of keeping it.
	 */
	private void invalidateDepthAttachment()
	{
		// Acts on whichever framebuffer is currently bound, so it must be called before rebinding.
		GLES30.glInvalidateFramebuffer(GLES30.GL_FRAMEBUFFER, invalid_attachments.length, invalid_attachments, 0);
	}


	/**
	 * Same quad as drawVignette, but the attribute and matrix handles come from the blur shader,
	 * which must be in use.
	 */
	private void drawBloom()
	{
		// Transfer vertices
		mTriangleVerticesVignette.position(0);
		GLES20.glVertexAttribPointer(shaderFastBlur.getA_position(), 3, GLES20.GL_FLOAT, false, 4 * 5, mTriangleVerticesVignette);

		mTriangleVerticesVignette.position(3);
		GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_position());

		// Transfer UV's
		GLES20.glVertexAttribPointer(shaderFastBlur.getA_texCoord(), 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);

		GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_texCoord());

		// Load the orthographic projection matrix
		GLES20.glUniformMatrix4fv(shaderFastBlur.getuMVPMatrix(), 1, false, mOrthoMatrix, 0);

		// Draw the plane
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		checkGlError("glDrawArrays");
	}


	/**
	 * This version uses ready animation frames
	 * 
	 * @param anim
	 *            Animation object
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	private void drawColoredAnimated(AnimationContainer anim, float tx, float ty, float tz, float rx, float ry, float rz,
			float sx, float sy, float sz)
	{
		// Frames are 5 floats per vertex, and only the position is read. The vertex count is
		// capacity / 5.
		anim.getBuffer().position(0);
		// shaderColor must be current, and no GL_ARRAY_BUFFER may be bound, for this client-side
		// pointer to be used.
		GLES20.glVertexAttribPointer(shaderColor.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shaderColor.getRm_Vertex());

		/**
		 * Build model matrix
		 */

		Matrix.setIdentityM(mMMatrix, 0);
		// setRotateM by 0 degrees leaves the identity. The model matrix becomes T·S·Rx·Ry·Rz, so
		// vertices are rotated first, then scaled, then moved.
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
		rotateMatrix(mMMatrix, 0, rx, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, ry, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, rz, 0, 0, 1);

		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		// The result is P·V·M, stored in mMVPMatrix and overwriting the previous draw's value.
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shaderColor.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw the current animation frame
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity() / 5);

		checkGlError("glDrawArrays");
	}


	/**
	 * Draws one cross animation frame with the edge shader. The frame layout is 8 floats per
	 * vertex, with position at float 0 and normal at float 5. The vertex count is capacity / 8.
	 */
	private void drawEdgeAnimated(AnimationContainer anim, float tx, float ty, float tz, float rx, float ry, float rz,
			float sx, float sy, float sz)
	{
		anim.getBuffer().position(0);
		GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 8 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());
		// Moving the position to float 5 makes the normal pointer start 20 bytes into each 32-byte
		// vertex.
		anim.getBuffer().position(5);
		GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 8 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());

		/**
		 * Build model matrix
		 */

		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
		rotateMatrix(mMMatrix, 0, rx, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, ry, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, rz, 0, 0, 1);

		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw the current animation frame
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity() / 8);

		checkGlError("glDrawArrays");
	}


	/**
	 * Draws an indexed edge model with the edge shader, which must be current. The index count is
	 * triangles × 3, read as unsigned shorts, so each model can address at most 65536 vertices.
	 */
	protected void drawEdgeVBOTranslatedRotatedScaled(FullModel model, float tx, float ty, float tz, float rx, float ry,
			float rz, float sx, float sy, float sz)
	{
		bindBuffers(model);

		/**
		 * Set up vertices data
		 */
		GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());
		// Enable/disable vertex array and set attributes poiners
		GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());

		// The VBO holds 6 floats per vertex: the position, then the normal at byte 12.
		GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 6 * 4, 0);
		GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 6 * 4, 3 * 4);

		/**
		 * Build model matrix
		 */

		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
		rotateMatrix(mMMatrix, 0, rx, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, ry, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, rz, 0, 0, 1);

		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw the model using the currently bound VBOs.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}


	/**
	 * Draws a vertex colored vignette model using the orthographic matrix.
	 * 
	 * @param model
	 */
	protected void drawVertexColorVignette(FullModel model)
	{
		// Uses 9-float vertices: the position at float 0 and one ambient-occlusion value at float
		// 8. The orthographic matrix is used instead of the camera.
		bindBuffers(model);
		GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());

		// Vertex information
		GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 9 * 4, 0);
		// Ambient occlusion information
		GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, 9 * 4, 8 * 4);

		// Load the orthographic projection matrix
		GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Layout of 5 floats per vertex: position, then UV at byte 12.
	 */
	protected void setAttribsIDiffuseVT(IDiffuseShader shader)
	{
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		// Enable/disable vertex array and set attributes poiners
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
	}


	/**
	 * Layout of 8 floats per vertex. Only position and UV are enabled; the trailing normal is
	 * skipped by the stride.
	 */
	protected void setAttribsIDiffuseVTN(IDiffuseShader shader)
	{
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		// Enable/disable vertex array and set attributes pointers
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 8 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 8 * 4, 3 * 4);
	}


	/**
	 * Same 8-float layout, but it also feeds the normal at byte 20 to a shader that uses it.
	 */
	protected void setAttribsIDiffuseVTN(StoneShader shader)
	{
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		// Enable/disable vertex array and set attributes pointers
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 8 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 8 * 4, 3 * 4);
		GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 8 * 4, 5 * 4);
	}


	/**
	 * Layout of 8 floats: position, UV at byte 12, normal at byte 20.
	 */
	protected void setAttribsINormalVTN(INormalShader shader)
	{
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		// Enable/disable vertex array and set attributes pointers
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 8 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 8 * 4, 3 * 4);
		GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 8 * 4, 5 * 4);
	}


	/**
	 * Used for spherical mapping
	 * 
	 * @param shader
	 */
	protected void setAttribsCoin(SphericalMapLMShader shader)
	{
		// Enable vertex array and set attributes pointers
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		// Layout of 10 floats: position, first UV at byte 12, second UV at byte 20, normal at byte
		// 28.
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
		GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 10 * 4, 5 * 4);
		GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 10 * 4, 7 * 4);
	}


	/**
	 * Builds M = T·S·Rx·Ry·Rz and then P·V·M into mMVPMatrix. For example, a translation of (0,
	 * 3600, 0) with a z scale of 1.5 maps the vertex (10, 0, 2) to (10, 3600, 3).
	 */
	protected void calculateMVPMatrix(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy,
			float sz)
	{
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
		rotateMatrix(mMMatrix, 0, rx, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, ry, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, rz, 0, 0, 1);

		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
	}


	/**
	 * Builds the same model matrix but stops at V·M. Callers that draw with the result get no
	 * projection, and checkTaps inverts it as a pure view transform.
	 */
	protected void prepareMatricesForIntersectionCheck(float tx, float ty, float tz, float rx, float ry, float rz,
			float sx, float sy, float sz)
	{
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
		rotateMatrix(mMMatrix, 0, rx, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, ry, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, rz, 0, 0, 1);

		// Only the modelview matrix, projection is not applied
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
	}


	/**
	 * Draws objects with diffuse and lightmap texture coordinates.
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawLMVBOTranslatedRotatedScaled(IDiffuseScaledLMShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)
	{
		// Vertices are 7 floats (position, two UV sets), and the matrix comes from
		// calculateMVPMatrix.
		bindBuffers(model);
		setAttribsILM_VTL(shader);

		calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);
		
		// Load the projection matrix (stored in mMVPMatrix as a result from
		// calculateMVPMatrix)
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	// Setup attribs for 2 texture coordinates
	private void setAttribsILM_VTL(IDiffuseScaledLMShader shader)
	{
		// Layout of 7 floats: position, first UV at byte 12, second UV at byte 20.
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 7 * 4, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 7 * 4, 3 * 4);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 7 * 4, 5 * 4);
	}


	/**
	 * Draws diffuse textured objects.
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)
	{
		// The shader must be in use and its texture already set. Only the position and UV of each
		// 5-float vertex are read.
		bindBuffers(model);

		/**
		 * Set up vertices data
		 */
		// Enable/disable vertex array and set attributes poiners
		setAttribsIDiffuseVT(shader);

		calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);

		// Load the projection matrix (stored in mMVPMatrix as a result from
		// calculateMVPMatrix)
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws terrain model using vertex positions only.
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawTerrainVBOTranslatedRotatedScaled(TerrainShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)

	{
		// The terrain VBO has 5 floats per vertex, but only the position is fed, so the stride
		// skips the remaining two floats.
		bindBuffers(model);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);

		calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws diffuse textured objects with vertex, UV and normal data.
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled2(IDiffuseShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)
	{
		// Same as drawDiffuseVBOTranslatedRotatedScaled, but for 8-float vertices with a trailing
		// normal.
		bindBuffers(model);

		/**
		 * Set up vertices data
		 */
		// Enable/disable vertex array and set attributes poiners
		setAttribsIDiffuseVTN(shader);

		calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Isolated object as interface parameter
	 * 
	 * @param shader
	 * @param model
	 */
	protected void drawGenericObjectVBO(DummyShader shader, FullModel model)
	{
		// Draws with no transform parameters: the model matrix stays the identity and only V and P
		// are applied. Vertices are 5 floats (position, UV).
		bindBuffers(model);
		/**
		 * Set up vertices data
		 */
		// Enable/disable vertex array and set attributes pointers
		GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
		GLES20.glEnableVertexAttribArray(shader.maTextureHandle);

		GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		GLES20.glVertexAttribPointer(shader.maTextureHandle, 2,
				GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);

		/**
		 * Build model matrix
		 */

		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		// Pass the MVP matrix
		GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// Draw full model
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws coloured objects.
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawColoredVBOTranslatedRotatedScaled(ColorShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)
	{
		// The colour comes from the shader's colour uniform, which the caller sets before each
		// draw. Only the position of each 5-float vertex is read.
		bindBuffers(model);
		/**
		 * Set up vertices data
		 */
		// Enable/disable vertex array and set attributes poiners
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);

		// Load the MVP matrix
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws coloured objects but recalculates mMMatrix for touch intersections
	 * 
	 * @param shader
	 * @param model
	 * @param tx
	 * @param ty
	 * @param tz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	protected void drawColoredVBOTranslatedRotatedScaled2(ColorShader shader, FullModel model, float tx, float ty,
			float tz, float rx, float ry, float rz, float sx, float sy, float sz)
	{
		// Like drawColoredVBOTranslatedRotatedScaled, but the uploaded matrix is V·M without
		// projection, and that value is left in mMVPMatrix.
		bindBuffers(model);
		/**
		 * Set up vertices data
		 */
		// Enable/disable vertex array and set attributes poiners
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		prepareMatricesForIntersectionCheck(tx, ty, tz, rx, ry, rz, sx, sy, sz);

		// Load the modelview matrix
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		// Draw full object
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}


	/**
	 * Positions camera, optionally shaken by the given cycle value.
	 * 
	 * @param cycle
	 */
	protected void positionCamera(double cycle)
	{
		// Without shaking, the eye stays at (0, 0, 20).
		float x = 0, y = 0;
		if (bShake)
		{
			// x swings 3 times and z 6 times per cycle. At cycle 0.25 both are -1.1. At cycle 0, z
			// is cos 0 × 1.1, so with shaking enabled even the resting camera sits at z = 21.1.
			x = (float) Math.sin(cycle * (Math.PI * 2) * 3) * CAMERA_SHAKE_OFFSET;
			y = (float) Math.cos(cycle * (Math.PI * 2) * 6) * CAMERA_SHAKE_OFFSET;
		}
		// The camera looks along -y, tilted slightly upward by 0.139 in z per unit, with z as up.
		Matrix.setLookAtM(mVMatrix, 0, 0.0f + x, 0.0f, 20.0f + y, 0.0f + x, -1.0f, 20.139f
				+ y, 0.0f, 0.0f, 1.0f);
	}


	/**
	 * Sets camera perspective. INTERNAL VERSION FOR INITIALIZATION
	 * 
	 * @param glUnused
	 * @param width
	 * @param height
	 */
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// This projection is only a starting value. Every frame replaces it through setCameraFOV
		// and setCameraFOVSky.
		super.onSurfaceChanged(glUnused, width, height);

		// Resets frame counter
		startTimeMillis = getSystemTime();
		framesCount = 0;

		// Set camera orientation parameters

		float ratio = 1.0f;
		// A ratio of 1 is kept when the height is 0, avoiding a division by zero.
		if (height > 0)
		{
			ratio = (float) width / height;
		}

		// Change FOV according to orientation
		if (width >= height)
		{
			// Landscape uses the narrower 25 and portrait the wider 40, both with a far plane of
			// 1000.
			setFOV(mProjMatrix, 25f, ratio, TERRAIN_NEAR, 1000f);
		}
		else
		{
			setFOV(mProjMatrix, 40f, ratio, TERRAIN_NEAR, 1000f);
		}

		// Prepare screen with black color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		// Saved for viewport and tap intersection checks
		screenWidth = width;
		screenHeight = height;

		// The saved size feeds the viewport and the tap mapping. lastFrameTime is then reset so
		// the first frame's delta does not include time spent away from the surface.
		intersectionsUtil.setScreenWidth(screenWidth);
		intersectionsUtil.setScreenHeight(screenHeight);

		// Save start time
		lastFrameTime = getSystemTime();
	}


	/**
	 * Ground projection: near 70, far 10000. Landscape uses 33 and portrait 41, times the
	 * multiplier.
	 */
	private void setCameraFOV(float multiplier)
	{
		float ratio = 1.0f;
		if (screenHeight > 0)
		{
			ratio = (float) screenWidth / screenHeight;
		}

		// Change FOV according to orientation
		if (screenWidth >= screenHeight)
		{
			setFOV(mProjMatrix, 33f * multiplier, ratio, TERRAIN_NEAR * 3.5f, 10000f);
		}
		else
		{
			setFOV(mProjMatrix, 41f * multiplier, ratio, TERRAIN_NEAR * 3.5f, 10000f);
		}
	}


	/**
	 * Same as setCameraFOV, but with a far plane of TERRAIN_FAR * 2 = 14000, so the clouds and the
	 * sky at -13000 are not clipped.
	 */
	private void setCameraFOVSky(float multiplier)
	{
		float ratio = 1.0f;
		if (screenHeight > 0)
		{
			ratio = (float) screenWidth / screenHeight;
		}

		// Change FOV according to orientation
		if (screenWidth >= screenHeight)
		{
			setFOV(mProjMatrix, 33f * multiplier, ratio, TERRAIN_NEAR * 3.5f, TERRAIN_FAR * 2f);
		}
		else
		{
			setFOV(mProjMatrix, 41f * multiplier, ratio, TERRAIN_NEAR * 3.5f, TERRAIN_FAR * 2f);
		}
	}


	/**
	 * Initializes GL environment and bloom framebuffers.
	 */
	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		// The base class is set up first. The bloom framebuffers need the new context, and the old
		// GL objects are lost with a new surface.
		super.onSurfaceCreated(glUnused, config);

		if (bCleanUpCache)
		{
			clearCache();
			bCleanUpCache = false;
		}

		// The bloom targets and the full-screen quad must exist before drawObjects runs.
		initBloom();
	}


	/**
	 * Creates two 256 × 256 offscreen framebuffers, each with a colour texture and a 16-bit depth
	 * renderbuffer, plus the quad buffer shared by the blur and composite passes.
	 */
	private void initBloom()
	{
		if (bCleanUpCache)
		{
			clearCache();
			bCleanUpCache = false;
		}

		// Textures used as bloom render targets
		mBloomTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256.png", true, false, false);
		// The two loaded textures become the colour targets. They must be 256 × 256 to match the
		// depth renderbuffers, or the framebuffers will be incomplete.
		mBloomVertTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256_2.png", true, false, false);

		// Blur size multiplier
		int w, h;
		// The target size is fixed rather than taken from the screen. The texel offset below is
		// 1/256 ≈ 0.0039.
		w = 256;
		h = 256;
		float blurMultiplier = 1.0f;
		m_fTexelOffset = 1.0f / w / blurMultiplier;

			mBloomFBHeight = h;
			mBloomFBWidth = w;

			// Create a framebuffer for the first bloom texture
			ByteBuffer tmpFB = ByteBuffer.allocateDirect(4);
			// GL bindings require direct buffers in native byte order to receive the generated
			// names.
			tmpFB.order(ByteOrder.nativeOrder());
			IntBuffer handle = tmpFB.asIntBuffer();
			GLES20.glGenFramebuffers(1, handle);
			framebufferHandle = handle.get(0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomTextureID);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
			// Attaches the texture's level 0 as colour, so the glow drawn into this framebuffer is
			// later read back as mBloomTextureID.
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomTextureID,
					0);
			checkGlError("FB 1");

			ByteBuffer tmpRB = ByteBuffer.allocateDirect(4);
			tmpRB.order(ByteOrder.nativeOrder());
			IntBuffer renderbuffers = tmpRB.asIntBuffer();
			GLES20.glGenRenderbuffers(1, renderbuffers);
			checkGlError("FB 1 - glGenRenderbuffers");
			depthbufferHandle = renderbuffers.get(0);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);
			checkGlError("FB 1 - glBindRenderbuffer");
			// Depth storage is sized to the bloom target so the terrain lines are depth tested in
			// the glow pass as well.
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);
			checkGlError("FB 1 - glRenderbufferStorage");
			int err;
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
					depthbufferHandle);
			checkGlError("FB 1 - glFramebufferRenderbuffer");
			// An incomplete framebuffer is only logged. Setup continues and later passes still
			// bind it.
			if ((err = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)) != GLES20.GL_FRAMEBUFFER_COMPLETE)
			{
				Log.d(TAG, "Error creating framebufer 1: " + err);
			}

			// Cleanup
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			// Everything is unbound so the next framebuffer's setup starts from a clean state.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			// Now create a framebuffer for the second bloom texture
			tmpFB = ByteBuffer.allocateDirect(4);
			// Builds the same arrangement around mBloomVertTextureID, with its own depth
			// renderbuffer.
			tmpFB.order(ByteOrder.nativeOrder());
			handle = tmpFB.asIntBuffer();
			GLES20.glGenFramebuffers(1, handle);
			framebufferVertHandle = handle.get(0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomVertTextureID);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
					mBloomVertTextureID, 0);
			checkGlError("FB 2");

			renderbuffers = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
			GLES20.glGenRenderbuffers(1, renderbuffers);
			checkGlError("FB 2 - glGenRenderbuffers");
			depthbufferVertHandle = renderbuffers.get(0);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferVertHandle);
			checkGlError("FB 2 - glBindRenderbuffer");
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);
			checkGlError("FB 2 - glRenderbufferStorage");
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
					depthbufferVertHandle);
			checkGlError("FB 2 - glFramebufferRenderbuffer");
			if ((err = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)) != GLES20.GL_FRAMEBUFFER_COMPLETE)
			{
				Log.d(TAG, "Error creating framebufer 2: " + err);
			}

			// Cleanup
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		// Copies the quad into a direct float buffer, rewound to 0, for use as client-side vertex
		// data.
		mTriangleVerticesVignette = ByteBuffer.allocateDirect(mQuadTriangles.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mTriangleVerticesVignette.put(mQuadTriangles).position(0);
	}


	/**
	 * Horizontal offset changes are ignored, so the view does not follow page scrolling.
	 */
	@Override
	public void setXOffset(float xOffset)
	{
	}


	@Override
	public void setYOffset(float yOffset)
	{
		this.yOffset = yOffset;
	}


	/**
	 * Only the sign of impulse matters, and 0 counts as positive. The result is ±15 /
	 * autoRotationSpeed, which onDrawFrame then decays back toward neutral.
	 */
	public void changeSpeed(float impulse)
	{
		if (impulse < 0)
		{
			rotationImpulse = -CAMERA_ROTATION_IMPULSE / autoRotationSpeed;
		}
		else
		{
			rotationImpulse = CAMERA_ROTATION_IMPULSE / autoRotationSpeed;
		}
	}


	@Override
	public void setOrientationCoeffY(float orientationCoeffY)
	{
		// Maps the coefficient to degrees and limits the result to [-10, 85]. For example, 0.25
		// gives 45, 0 gives 90 and is capped to 85, and 1 gives -90 and is raised to -10.
		super.setOrientationCoeffY(orientationCoeffY);
		// Limit pitch angle
		anglePitch = clamp(-180 * (orientationCoeffY - 0.5f), -10, 85);
	}


	public void setAutoRotate(boolean bAutoRotate)
	{
		this.bAutoRotate = bAutoRotate;
	}


	/**
	 * Multiplies the terrain, sky-line and cloud speeds. The highlight, shake and dirt timers are
	 * unaffected.
	 */
	public void setSpeed(float speed)
	{
		speedMultiplier = speed;
	}


	public void setRotation(Boolean bRotation)
	{
		this.bRotation = bRotation;
	}


	/**
	 * Asks the next loadGLData call to clear the cache before reloading.
	 */
	public void setResetScene(boolean bResetScene)
	{
		this.bResetScene = bResetScene;
	}


	/**
	 * Sets the z scale applied to the terrain tiles and their edges.
	 */
	public void setTerrainHeight(float terrainScale)
	{
		this.terrainScale = terrainScale;
	}


	/**
	 * Only the last tap before the next frame is kept. The coordinates are written before the flag
	 * so that checkTaps reads a complete tap.
	 */
	public void tapScreenUp(float x, float y)
	{
		tapX = x;
		tapY = y;
		bTap = true;
	}


	public void setDirt(boolean bDirt)
	{
		this.bDirt = bDirt;
	}


	/**
	 * Selects the scene colours immediately. The matching sky texture is loaded on the next
	 * loadGLData call, which bResetScene forces to clear the cache first.
	 */
	public void setColor(int currentScene)
	{
		this.currentScene = currentScene;
		bResetScene = true;
	}


	/**
	 * Enables the camera sway in positionCamera, which also raises the resting camera by
	 * CAMERA_SHAKE_OFFSET.
	 */
	public void setShake(boolean bShake)
	{
		this.bShake = bShake;
	}


	/**
	 * When set, the on-screen scene is skipped and only the blurred layer is drawn, even at
	 * quality Off.
	 */
	public void setBlurred(boolean bBlurredOnly)
	{
		this.bBlurredOnly = bBlurredOnly;
	}


	/**
	 * Read at draw time by the bloom, blur-pass, dust, cloud-fringe and aberration-edge choices.
	 */
	public void setQuality(VisualQuality quality)
	{
		this.visualQuality = quality;
	}
}
