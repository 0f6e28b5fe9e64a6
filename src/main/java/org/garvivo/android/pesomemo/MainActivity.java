/*
 * Builds the main screen: it inflates the layout, picks language-specific images and link
 * visibility from Util.isJapan(), loads a banner ad, and routes every tap through one onClick.
 * onCreate must run setupViews before looking up adView, because setContentView there is what
 * makes the layout's views findable. The ad listener reacts only to a failed request, and then
 * adds a MasAdView into LayoutAd as a fallback. Taps either show a dialog, open Share's dialog, or
 * hand a fixed store address to Util.startActivity2.
 */
package org.garvivo.android.pesomemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import zentemex.ad.sdk.android.MasAdView;

public class MainActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//テンプレート機能
		setupViews();

		//AdMob
		AdView adView = (AdView) findViewById(R.id.adView);
		// Only onFailedToReceiveAd has a body; receiving, presenting, leaving and dismissing are
		// ignored.
		adView.setAdListener(new AdListener()
		{
			public void onReceiveAd(Ad ad)
			{
			}
			public void onPresentScreen(Ad ad)
			{
			}
			public void onLeaveApplication(Ad ad)
			{
			}
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
			{
				// AdMob失敗時はmedibaの広告を表示
				LinearLayout layoutAd = (LinearLayout) MainActivity.this.findViewById(R.id.LayoutAd);
				MasAdView mad = new MasAdView(MainActivity.this);
				mad.setRefreshAnimation(0);
				layoutAd.addView(mad);
			}
			public void onDismissScreen(Ad ad)
			{
			}
		});
		// A default request with no extra settings; its outcome comes back only through the
		// listener set above.
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	//テンプレート機能
	private void setupViews()
	{
		// Must come first: every findViewById below returns null until this layout is inflated.
		setContentView(R.layout.main);

		// Read once and used for the whole image and link choice below.
		boolean isJapan = Util.isJapan();

		// The first four images and all four text links depend on the region check; ImagePeso,
		// ImageUrumaDelvi and ImageModel keep their layout images in both cases.
		ImageView imageWidget			= (ImageView) findViewById(R.id.ImageWidget);
		ImageView imageUpdate			= (ImageView) findViewById(R.id.ImageUpdate);
		ImageView imageShare			= (ImageView) findViewById(R.id.ImageShare);
		ImageView imageClockBanner		= (ImageView) findViewById(R.id.ImageClockBanner);
		ImageView imagePeso				= (ImageView) findViewById(R.id.ImagePeso);
		ImageView imageUrumaDelvi		= (ImageView) findViewById(R.id.ImageUrumaDelvi);
		ImageView imageModel			= (ImageView) findViewById(R.id.ImageModel);
		Button buttonFull	= (Button) findViewById(R.id.ButtonFull);
		TextView textLink1	= (TextView) findViewById(R.id.TextLink1);
		TextView textLink2	= (TextView) findViewById(R.id.TextLink2);
		TextView textLink3	= (TextView) findViewById(R.id.TextLink3);
		TextView textLink4	= (TextView) findViewById(R.id.TextLink4);

		if (isJapan)
		{
			imageWidget.setImageResource(R.drawable.btn_set_widget);
			imageUpdate.setImageResource(R.drawable.btn_update);
			imageShare.setImageResource(R.drawable.share);
			imageClockBanner.setImageResource(R.drawable.peso_clock);
			textLink1.setVisibility(View.VISIBLE);
			textLink2.setVisibility(View.VISIBLE);
			textLink3.setVisibility(View.VISIBLE);
			textLink4.setVisibility(View.VISIBLE);
		}
		else
		{
			imageWidget.setImageResource(R.drawable.btn_set_widget_en);
			imageUpdate.setImageResource(R.drawable.btn_update_en);
			imageShare.setImageResource(R.drawable.share_en);
			imageClockBanner.setImageResource(R.drawable.peso_clock_en);
			// GONE rather than INVISIBLE, so the hidden links also take no space in the layout.
			textLink1.setVisibility(View.GONE);
			textLink2.setVisibility(View.GONE);
			textLink3.setVisibility(View.GONE);
			textLink4.setVisibility(View.GONE);
		}

		// All eight views share this activity as listener; the text links get no listener here.
		imageWidget.setOnClickListener(this);
		imageUpdate.setOnClickListener(this);
		imageShare.setOnClickListener(this);
		imageClockBanner.setOnClickListener(this);
		imagePeso.setOnClickListener(this);
		imageUrumaDelvi.setOnClickListener(this);
		imageModel.setOnClickListener(this);
		buttonFull.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Dispatch is by view id alone; an id matching no branch is ignored.
		int id = v.getId();
		if (id == R.id.ImageWidget)
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon).setMessage(R.string.widget_setting_method).create();
			// The empty handler still gives the dialog an OK button, and pressing it closes the
			// dialog.
			dialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which){}
			});
			dialog.show();
		}
		else if (id == R.id.ImageUpdate)
		{
			// The store address names this app's package; the ButtonFull and ImageClockBanner
			// branches use the same form with other package names.
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesomemo");
		}
		else if (id == R.id.ImageShare)
		{
			Share.openDialog(this);
		}
		else if (id == R.id.ButtonFull)
		{
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesomemofull");
		}
		else if (id == R.id.ImagePeso)
		{
			// These three addresses use type=pub with a publisher value instead of a package name.
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=pub&val=sample.publisher.one");
		}
		else if (id == R.id.ImageUrumaDelvi)
		{
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=pub&val=Sample Studio Two");
		}
		else if (id == R.id.ImageModel)
		{
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=pub&val=samplestudiothree");
		}
		else if (id == R.id.ImageClockBanner)
		{
			Util.startActivity2(this, "http://store-link.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesoclocklite");
		}
	}
}
