/*
 * Live wallpaper that draws one of two background bitmaps, chosen by a stored preference and
 * panned sideways with the home-screen scroll offset. The engine loads the bitmap on creation and
 * works out the pan range and vertical centering once the surface size is known. It redraws on
 * offset changes, on becoming visible and on a double-tap command; a double-tap flips the
 * preference and reloads the bitmap. The bitmap is recycled when the engine is destroyed.
 */
package org.garvivo.android.pesomemo;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Date;

public class LiveWallpaperService extends WallpaperService {
	public class WallpaperEngine extends Engine {
		private Rect mScreenRect;			// 画面サイズのRectオブジェクト
		private Bitmap mBitmapBack;			// 背景画像

		/**
		 * The width of the bitmap beyond the surface: a 960-wide bitmap on a 480-wide surface
		 * gives 480, so an offset from 0 to 1 shifts the image left by 0 to 480 pixels.
		 */
		private int mBackFactor = 0;		// 背景スクロール用補正値
		/**
		 * This is negative when the bitmap is taller than the surface, which centers the bitmap
		 * vertically.
		 */
		private int mBackYPos = 0;
		private int mScreenWidth = 0;
		private int mScreenHeight = 0;

		/**
		 * 0.5 centers the image until the first scroll arrives.
		 */
		private float mOffset = 0.5f;		// スクロール位置で変化する画面位置補正値

		private long mTouchTime = 0;		// 前回のタッチ時刻

		public WallpaperEngine() {
		}

		/**
		 * 起動時処理
		 */
		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);

			// Touch events are turned off, so taps reach the engine only through onCommand.
			setTouchEventsEnabled(false);
			int type = SharedPreference.read(LiveWallpaperService.this, Config.PREF_KEY_WALLPAPER, 0);

			mBitmapBack = getStageBitmap(LiveWallpaperService.this, type);
		}

		/**
		 * 終了時処理
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();

			if(mBitmapBack != null) {
				mBitmapBack.recycle();
			}
		}

		/**
		 * Surface生成処理
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		/**
		 * Surface変更処理
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// 画面サイズを保持
			mScreenWidth = width;
			mScreenHeight = height;
			// The whole-screen rectangle is painted black before the bitmap, covering any area the
			// bitmap leaves uncovered.
			mScreenRect = new Rect(0, 0, width, height);
			// If the bitmap did not decode, both factors stay 0.
			if(mBitmapBack != null) {
				mBackFactor =  mBitmapBack.getWidth() - width;
				mBackYPos =  (height - mBitmapBack.getHeight()) / 2 ;
			}
		}

		/**
		 * Surface破棄時処理
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDesiredSizeChanged(int allWidth, int allHeight) {
			super.onDesiredSizeChanged(allWidth, allHeight);
		}

		/**
		 * 画面スクロール時処理
		 */
		@Override
		public void onOffsetsChanged(float xOffset,	float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

			// The preview is always drawn centered, whatever the launcher offset.
			if(isPreview()) {
				mOffset = 0.5f;
			} else {
				mOffset = xOffset;
			}
			drawFrame();
		}

		/**
		 * 画面表示状態変更時処理
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			if(visible == true) {
				drawFrame();
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			// Every tap goes through isDoubletap, which also records the tap time.
			if(action.equals(WallpaperManager.COMMAND_TAP)) {
				if(isDoubletap()){
					changeStageBitmap(LiveWallpaperService.this);
					drawFrame();
				}
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		private boolean isDoubletap() {
			boolean ret = false;

			long time = new Date().getTime();
			// Each tap is compared only with the previous one: taps at 1000 ms and 1150 ms count
			// as a double-tap, and a third tap at 1400 ms does not.
			if((time - mTouchTime) < 200) {
				ret = true;
			}
			mTouchTime = time;

			return ret;
		}

		/**
		 * 画面1フレーム処理
		 */
		private void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// 黒を指定
					Paint p = new Paint();
					p.setARGB(255, 0, 0, 0);
					canvas.drawRect(mScreenRect, p);

					// In landscape the image is always centered, ignoring the scroll offset.
					if(mScreenWidth > mScreenHeight) {
						canvas.drawBitmap(mBitmapBack,  -0.5f * mBackFactor , mBackYPos, null);
					} else {
						canvas.drawBitmap(mBitmapBack,  -mOffset * mBackFactor , mBackYPos, null);
					}
				}
			}
			finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * 背景画像を切り替え
		 */
		private void changeStageBitmap(Context context) {
			int type = SharedPreference.read(context, Config.PREF_KEY_WALLPAPER, 0);
			type++;
			// The stored type cycles 0, 1, 0, so each double-tap switches to the other background.
			if(type > 1) type = 0;

			SharedPreference.write(context, Config.PREF_KEY_WALLPAPER, type);

			// A new bitmap is loaded only when one already existed.
			if(mBitmapBack != null) {
				mBitmapBack.recycle();
				mBitmapBack = getStageBitmap(context, type);
			}
		}

		/**
		 * 背景画像を取得
		 */
		private Bitmap getStageBitmap(Context context, int type) {
			// Any type other than 0 selects livewall02.
			Bitmap bitmap = null;
			if(type == 0) {
				bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.livewall01);
			} else {
				bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.livewall02);
			}
			return bitmap;
		}
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
}
