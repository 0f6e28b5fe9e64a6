/*
 * Builds the view for one ad and wires its tap. The MasAdView passed in supplies the colours: the
 * background is set in the constructor, and the two text colours are set in setIconView.
 * setImageView adds a single image. setIconView adds an icon, then a vertical pair of texts that
 * takes the leftover width, then a second icon. Images are fetched and decoded synchronously
 * through a connector, so both setters block until each download ends. Either link setter puts one
 * click listener on the whole container, and that listener opens the URL with ACTION_VIEW.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view that holds one ad: its image, or its two icons and two texts, in the MasAdView's
 * colours. A tap on it opens the ad's click URL.
 */
public class AdContainer extends LinearLayout {
	/**
	 * Connect and read timeout in milliseconds for each image fetch, handed to the connector.
	 */
	private static final int IMAGE_TIMEOUT = 3000;

	AdProxy adproxy;
	private MasAdView masAdView;

	public AdContainer(AdProxy adproxy, Context context, MasAdView masAdView) {
		super(context);
		this.adproxy = adproxy;
		this.masAdView = masAdView;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(masAdView.getBackgroundColor());
	}

	public static double getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public AdProxy getAdProxyInstance() {
		return adproxy;
	}

	public void setImageView(String url) {
		addView(image(url));
	}

	public void setIconView(String text1, String text2, String icon1url, String icon2url) {
		addView(image(icon1url));

		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(getContext());
		title.setText(text1);
		title.setTextColor(masAdView.getPrimaryTextColor());
		title.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(title);
		TextView body = new TextView(getContext());
		body.setText(text2);
		body.setTextColor(masAdView.getSecondaryTextColor());
		texts.addView(body);
		// Width 0 with weight 1 makes the text column take all the space left between the two
		// icons.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		addView(image(icon2url));
	}

	/**
	 * Both modes, "nomal" and "overlay", open the click URL on a tap anywhere on the ad.
	 */
	public void setImageLink(String url, String mode) {
		setLink(url);
	}

	public void setIconLink(String url, String mode) {
		setLink(url);
	}

	private void setLink(final String url) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets the view's context start an activity even when it is not an
				// Activity; a missing handler is only logged, so a tap does not crash the app.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					Log.e("AdContainer", "no activity for " + url);
				}
			}
		});
	}

	private ImageView image(String url) {
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setImageBitmap(loadBitmap(url));
		return image;
	}

	private static Bitmap loadBitmap(String url) {
		// The URL is passed as both key and request name, and the null query makes it a GET; with
		// no listener, the result is read as soon as connect returns.
		AdProxyConnector connector = AdProxyConnectorFactory.createConnector(url, url, null, null, IMAGE_TIMEOUT, null, null);
		if (!connector.connect()) {
			// On failure the ImageView gets a null bitmap and shows nothing.
			return null;
		}
		byte[] buffer = connector.getBuffer();
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
	}
}
