/*
 * Tests the live wallpaper engine under Robolectric. startEngine creates the service, an engine
 * and a 480 by 800 surface, and wallpaper reads which drawable resource the engine's private
 * mBitmapBack was decoded from. An absent or 0 stored choice gives livewall01, and 1 gives
 * livewall02. The tap test checks three cases: a lone tap stores nothing, a second tap soon after
 * toggles both the stored choice and the image, and a tap after a pause does not.
 */
package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static WallpaperService.Engine startEngine() {
		LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		return engine;
	}

	private static int wallpaper(WallpaperService.Engine engine) {
		// Reads the field by name through reflection, so renaming it in the engine breaks this
		// test.
		Bitmap bitmap = ReflectionHelpers.getField(engine, "mBitmapBack");
		return shadowOf(bitmap).getCreatedFromResId();
	}

	private static void tap(WallpaperService.Engine engine) {
		engine.onCommand(WallpaperManager.COMMAND_TAP, 10, 10, 0, null, false);
	}

	@Test
	public void loadsTheStoredWallpaper() {
		assertEquals(R.drawable.livewall01, wallpaper(startEngine()));
		SharedPreference.write(context, Config.PREF_KEY_WALLPAPER, 1);
		assertEquals(R.drawable.livewall02, wallpaper(startEngine()));
	}

	@Test
	public void quickSecondTapsFlipTheWallpaperAndSlowOnesDoNot() throws Exception {
		WallpaperService.Engine engine = startEngine();
		tap(engine);
		// After one tap nothing is stored yet, so the read returns the -1 default.
		assertEquals(-1, SharedPreference.read(context, Config.PREF_KEY_WALLPAPER, -1));
		tap(engine);
		assertEquals(1, SharedPreference.read(context, Config.PREF_KEY_WALLPAPER, 0));
		assertEquals(R.drawable.livewall02, wallpaper(engine));
		tap(engine);
		// The default of 1 makes this assertion prove that 0 was really written.
		assertEquals(0, SharedPreference.read(context, Config.PREF_KEY_WALLPAPER, 1));
		assertEquals(R.drawable.livewall01, wallpaper(engine));
		// The pause puts this tap far enough after the previous one that it does not count as a
		// second tap, so the stored 0 and livewall01 stay.
		Thread.sleep(250);
		tap(engine);
		assertEquals(0, SharedPreference.read(context, Config.PREF_KEY_WALLPAPER, 1));
		assertEquals(R.drawable.livewall01, wallpaper(engine));
	}
}
