package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentemex.ad.sdk.android.MasAdView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsAndPutsTheFallbackBannerIntoLayoutAd() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);
		assertTrue(layoutAd.getChildAt(layoutAd.getChildCount() - 1) instanceof MasAdView);
	}
}
