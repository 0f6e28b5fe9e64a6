/*
 * Plays a short frame-by-frame capsule animation inside an ImageView, picking one of the image
 * sets at random for each run. startAnimation resets the state, shows the first frame and starts a
 * chain in which scheduleNextFrame posts a delayed task that advances frameIndex, swaps the image
 * and posts itself again until the set's last entry. At that point it clears animating and
 * notifies the registered end listener. The fields frameIndex, setIndex, animating and listener
 * are shared between the start call and the posted tasks, and animating keeps a second start from
 * running while a chain is active.
 */
package org.garvivo.android.pesomemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.pesomemo.R;
import org.garvivo.android.pesomemo.common.HandlerUtil;
import org.garvivo.android.pesomemo.common.RandomUtil;

/**
 * The animation is done by calling setImageResource with a different drawable on each tick, so the
 * view keeps whatever the last frame set once a run ends.
 */
public class GachaAnimImageView extends ImageView {
    /**
     * Each row is one image set and each entry is one 200 ms tick, so repeated IDs set how long an
     * image is held. Every row has 13 entries: indices 0–2 use the _01 image, 3–5 _02, 6–8 _03 and
     * 9–12 _04. Traced at 200 ms per tick, _01 holds for 600 ms, _04 appears at 1800 ms, and the
     * run ends at index 12 after 2400 ms. Adding a row adds a set to the random pick, and any row
     * must keep at least two entries for the end check to work.
     */
    private static final int[][] frameTable = {
            {
                R.drawable.img_capsule_01,
                R.drawable.img_capsule_01,
                R.drawable.img_capsule_01,
                R.drawable.img_capsule_02,
                R.drawable.img_capsule_02,
                R.drawable.img_capsule_02,
                R.drawable.img_capsule_03,
                R.drawable.img_capsule_03,
                R.drawable.img_capsule_03,
                R.drawable.img_capsule_04,
                R.drawable.img_capsule_04,
                R.drawable.img_capsule_04,
                R.drawable.img_capsule_04
            },
            {
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04
            },
            {
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04
            },
            {
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04
            },
            {
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04
            },
            {
                    R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_04,
                    R.drawable.img_capsule_06_04,
                    R.drawable.img_capsule_06_04,
                    R.drawable.img_capsule_06_04
            },
            {
                    R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_04,
                    R.drawable.img_capsule_07_04,
                    R.drawable.img_capsule_07_04,
                    R.drawable.img_capsule_07_04
            },
            {
                    R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_04,
                    R.drawable.img_capsule_08_04,
                    R.drawable.img_capsule_08_04,
                    R.drawable.img_capsule_08_04
            },
            {
                    R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_04,
                    R.drawable.img_capsule_09_04,
                    R.drawable.img_capsule_09_04,
                    R.drawable.img_capsule_09_04
            },
            {
                    R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_04,
                    R.drawable.img_capsule_10_04,
                    R.drawable.img_capsule_10_04,
                    R.drawable.img_capsule_10_04
            },
            {
                    R.drawable.img_capsule_11_01,
                    R.drawable.img_capsule_11_01,
                    R.drawable.img_capsule_11_01,
                    R.drawable.img_capsule_11_02,
                    R.drawable.img_capsule_11_02,
                    R.drawable.img_capsule_11_02,
                    R.drawable.img_capsule_11_03,
                    R.drawable.img_capsule_11_03,
                    R.drawable.img_capsule_11_03,
                    R.drawable.img_capsule_11_04,
                    R.drawable.img_capsule_11_04,
                    R.drawable.img_capsule_11_04,
                    R.drawable.img_capsule_11_04
            },
            {
                    R.drawable.img_capsule_12_01,
                    R.drawable.img_capsule_12_01,
                    R.drawable.img_capsule_12_01,
                    R.drawable.img_capsule_12_02,
                    R.drawable.img_capsule_12_02,
                    R.drawable.img_capsule_12_02,
                    R.drawable.img_capsule_12_03,
                    R.drawable.img_capsule_12_03,
                    R.drawable.img_capsule_12_03,
                    R.drawable.img_capsule_12_04,
                    R.drawable.img_capsule_12_04,
                    R.drawable.img_capsule_12_04,
                    R.drawable.img_capsule_12_04
            },
            {
                    R.drawable.img_capsule_13_01,
                    R.drawable.img_capsule_13_01,
                    R.drawable.img_capsule_13_01,
                    R.drawable.img_capsule_13_02,
                    R.drawable.img_capsule_13_02,
                    R.drawable.img_capsule_13_02,
                    R.drawable.img_capsule_13_03,
                    R.drawable.img_capsule_13_03,
                    R.drawable.img_capsule_13_03,
                    R.drawable.img_capsule_13_04,
                    R.drawable.img_capsule_13_04,
                    R.drawable.img_capsule_13_04,
                    R.drawable.img_capsule_13_04
            },
            {
                    R.drawable.img_capsule_14_01,
                    R.drawable.img_capsule_14_01,
                    R.drawable.img_capsule_14_01,
                    R.drawable.img_capsule_14_02,
                    R.drawable.img_capsule_14_02,
                    R.drawable.img_capsule_14_02,
                    R.drawable.img_capsule_14_03,
                    R.drawable.img_capsule_14_03,
                    R.drawable.img_capsule_14_03,
                    R.drawable.img_capsule_14_04,
                    R.drawable.img_capsule_14_04,
                    R.drawable.img_capsule_14_04,
                    R.drawable.img_capsule_14_04
            },
            {
                    R.drawable.img_capsule_15_01,
                    R.drawable.img_capsule_15_01,
                    R.drawable.img_capsule_15_01,
                    R.drawable.img_capsule_15_02,
                    R.drawable.img_capsule_15_02,
                    R.drawable.img_capsule_15_02,
                    R.drawable.img_capsule_15_03,
                    R.drawable.img_capsule_15_03,
                    R.drawable.img_capsule_15_03,
                    R.drawable.img_capsule_15_04,
                    R.drawable.img_capsule_15_04,
                    R.drawable.img_capsule_15_04,
                    R.drawable.img_capsule_15_04
            },
            {
                    R.drawable.img_capsule_16_01,
                    R.drawable.img_capsule_16_01,
                    R.drawable.img_capsule_16_01,
                    R.drawable.img_capsule_16_02,
                    R.drawable.img_capsule_16_02,
                    R.drawable.img_capsule_16_02,
                    R.drawable.img_capsule_16_03,
                    R.drawable.img_capsule_16_03,
                    R.drawable.img_capsule_16_03,
                    R.drawable.img_capsule_16_04,
                    R.drawable.img_capsule_16_04,
                    R.drawable.img_capsule_16_04,
                    R.drawable.img_capsule_16_04
            },
            {
                    R.drawable.img_capsule_17_01,
                    R.drawable.img_capsule_17_01,
                    R.drawable.img_capsule_17_01,
                    R.drawable.img_capsule_17_02,
                    R.drawable.img_capsule_17_02,
                    R.drawable.img_capsule_17_02,
                    R.drawable.img_capsule_17_03,
                    R.drawable.img_capsule_17_03,
                    R.drawable.img_capsule_17_03,
                    R.drawable.img_capsule_17_04,
                    R.drawable.img_capsule_17_04,
                    R.drawable.img_capsule_17_04,
                    R.drawable.img_capsule_17_04
            },
            {
                    R.drawable.img_capsule_18_01,
                    R.drawable.img_capsule_18_01,
                    R.drawable.img_capsule_18_01,
                    R.drawable.img_capsule_18_02,
                    R.drawable.img_capsule_18_02,
                    R.drawable.img_capsule_18_02,
                    R.drawable.img_capsule_18_03,
                    R.drawable.img_capsule_18_03,
                    R.drawable.img_capsule_18_03,
                    R.drawable.img_capsule_18_04,
                    R.drawable.img_capsule_18_04,
                    R.drawable.img_capsule_18_04,
                    R.drawable.img_capsule_18_04
            },
            {
                    R.drawable.img_capsule_19_01,
                    R.drawable.img_capsule_19_01,
                    R.drawable.img_capsule_19_01,
                    R.drawable.img_capsule_19_02,
                    R.drawable.img_capsule_19_02,
                    R.drawable.img_capsule_19_02,
                    R.drawable.img_capsule_19_03,
                    R.drawable.img_capsule_19_03,
                    R.drawable.img_capsule_19_03,
                    R.drawable.img_capsule_19_04,
                    R.drawable.img_capsule_19_04,
                    R.drawable.img_capsule_19_04,
                    R.drawable.img_capsule_19_04
            },
            {
                    R.drawable.img_capsule_20_01,
                    R.drawable.img_capsule_20_01,
                    R.drawable.img_capsule_20_01,
                    R.drawable.img_capsule_20_02,
                    R.drawable.img_capsule_20_02,
                    R.drawable.img_capsule_20_02,
                    R.drawable.img_capsule_20_03,
                    R.drawable.img_capsule_20_03,
                    R.drawable.img_capsule_20_03,
                    R.drawable.img_capsule_20_04,
                    R.drawable.img_capsule_20_04,
                    R.drawable.img_capsule_20_04,
                    R.drawable.img_capsule_20_04
            },
            {
                    R.drawable.img_capsule_21_01,
                    R.drawable.img_capsule_21_01,
                    R.drawable.img_capsule_21_01,
                    R.drawable.img_capsule_21_02,
                    R.drawable.img_capsule_21_02,
                    R.drawable.img_capsule_21_02,
                    R.drawable.img_capsule_21_03,
                    R.drawable.img_capsule_21_03,
                    R.drawable.img_capsule_21_03,
                    R.drawable.img_capsule_21_04,
                    R.drawable.img_capsule_21_04,
                    R.drawable.img_capsule_21_04,
                    R.drawable.img_capsule_21_04
            },
    };

    /**
     * This (Context, AttributeSet) form is the constructor the layout inflater calls when the view
     * is declared in XML, and it is the only constructor this class defines.
     */
    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once per completed run, from inside the posted frame task, after animating has
     * already been cleared.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Index into the current row; it is 0 after a start and is raised once per tick until it
     * reaches the row's last index, 12.
     */
    private int frameIndex = 0;
    /**
     * Row of frameTable chosen at start; it stays fixed for the whole run so every tick reads from
     * the same set.
     */
    private int setIndex = 0;
    /**
     * True from startAnimation until the last frame is shown; startAnimation checks it to ignore
     * calls made during a run.
     */
    private boolean animating = false;
    /**
     * Optional; null simply means no one is told when a run ends.
     */
    private GachaAnimImageView.OnAnimationEndListener listener = null;

    /**
     * Posts one tick; each tick that is not the last posts the next, so a full run is a sequence
     * of 12 posted tasks. The task reads frameIndex, setIndex and listener when it runs, not when
     * it is posted.
     */
    private void scheduleNextFrame() {
        HandlerUtil.post(new HandlerUtil.DelayedTask() {
            @Override
            public void run() {
                // 次のフレームに進む
                ++frameIndex;
                // The index is increased before the image is set, so this task shows frames 1
                // through 12 and relies on startAnimation having already shown frame 0.
                setImageResource(GachaAnimImageView.frameTable[setIndex][frameIndex]);
                // The stop test uses length - 1, so the task that shows index 12 is the last one
                // and frameIndex never reaches 13, which would be outside the row. With the
                // 13-entry rows that is the twelfth tick.
                if (frameIndex >= GachaAnimImageView.frameTable[setIndex].length - 1) {
                    // 最後のフレームで停止
                    animating = false;

                    // animating is cleared before this callback, so a listener may call
                    // startAnimation again and begin a new run right away.
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }

                } else {
                    setImageResource(GachaAnimImageView.frameTable[setIndex][frameIndex]);
                    // Continues the chain only while frames remain, and the end branch posts
                    // nothing more, so the chain stops by itself.
                    scheduleNextFrame();
                }
            }
        }, 200L); // 200ms後に次のフレーム
    }

    /**
     * Starts a run from frame 0 of a randomly chosen set. Calls made while a run is in progress do
     * nothing and do not restart the run.
     */
    public void startAnimation() {
        // アニメ実行中の場合は何もしない
        if (animating) {
            // Without this return, a second chain would run alongside the first and both would
            // increase the shared frameIndex. That would skip frames, and one chain could step
            // past index 12 before its end check.
            return;
        }
        // アニメの状態リセット
        frameIndex = 0;
        // The bound passed is frameTable.length (21 rows). The result is used directly as a row
        // index, so it must fall in 0..20 or the frameTable lookups throw
        // ArrayIndexOutOfBoundsException.
        setIndex = RandomUtil.randomInt(frameTable.length, -1);
        // Set before the first frame is shown and before anything is posted, so the guard above
        // covers the whole run.
        animating = true;

        // Frame 0 has to be shown here because each posted task increases the index before
        // drawing; without this line the first entry would never appear and the first 200 ms would
        // keep the previous image.
        setImageResource(GachaAnimImageView.frameTable[setIndex][frameIndex]);

        // Starts the timed chain; the first change of image happens one tick (200 ms) after this
        // call.
        scheduleNextFrame();
    }

    /**
     * Replaces any earlier listener, and passing null stops notifications. The field is read only
     * when the last frame is reached, so a listener set during a run is still called at that run's
     * end.
     */
    public void setOnListener(GachaAnimImageView.OnAnimationEndListener listener) {
        this.listener = listener;
    }
}
