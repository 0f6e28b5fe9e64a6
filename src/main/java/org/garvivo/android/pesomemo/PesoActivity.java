/*
 * Settings screen for one memo widget. It reads the widget's ID from the launching intent's data
 * URI and shows previews and pickers for item, background, peso picture, angle and memo text. Each
 * choice is stored under a preference key that ends with that ID. In each picker the lower indexes
 * are saved as soon as they are clicked, while the rest open a dialog that offers a store page
 * instead; the memo is saved only by the OK or clear buttons, not while typing. Each pause sends a
 * broadcast with the widget ID to PesoWidgetProvider, and voice input fills the memo through
 * startActivityForResult and onActivityResult once a stored flag allows it.
 */
package org.garvivo.android.pesomemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

import zentemex.ad.sdk.android.MasAdView;

/**
 * ぺそめもの設定アクティビティ
 */
public class PesoActivity extends Activity implements View.OnClickListener{
	//**************************************************************************
	//定数
	//**************************************************************************
	/**音声入力リクエストコード*/
	private static final int REQUEST_CODE_RECOGNIZE_SPEECH = 1480;
	/**メモの最大文字数*/
	private static final int MEMO_MAX_LENGTH = 140;

	//**************************************************************************
	//変数
	//**************************************************************************
	/**ウィジットID*/
	private int mAppWidgetId;


	/**
	 * 生成
	 * @param savedInstanceState 保存インスタンス
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the intent has no data URI, 0 is kept, and settings then use keys such as
		// pref_key_memo0.
		mAppWidgetId = 0;

		//WidgetIDの取得
		Intent intent = getIntent();
		if(intent != null){
			Uri uri = intent.getData();
			if (uri != null) {
				// parseId reads the trailing numeric path segment as a long; a URI ending in /12
				// gives 12 and keys like pref_key_item12. The cast narrows it to int.
				mAppWidgetId = (int)ContentUris.parseId(uri);
			}
		}

		//ビューの初期化
		setupViews();

		//広告のセットアップ
		AdView adView = (AdView)findViewById(R.id.adView);
		// Only the failure callback does anything: when the primary banner gets no ad, a MasAdView
		// with refresh animation 0 is added to the LayoutAd container as a fallback.
		adView.setAdListener(new AdListener(){
			public void onReceiveAd(Ad ad) {}
			public void onPresentScreen(Ad ad) {}
			public void onLeaveApplication(Ad ad) {}
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
				//広告が取得できなかった場合mediba
				LinearLayout layout_ad = (LinearLayout)findViewById(R.id.LayoutAd);
				MasAdView mad = new MasAdView(PesoActivity.this);
				mad.setRefreshAnimation(0);
				layout_ad.addView(mad);
			}
			public void onDismissScreen(Ad ad) {}
		});
		// The listener is attached before loadAd so that a failure on this first request already
		// reaches it.
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	/**
	 * 破棄
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 一時停止
	 */
	@Override
	protected void onPause() {
		// Runs on every pause, including after ButtonClose moves the task back, so the provider
		// gets the widget ID each time the screen leaves the foreground. Memo text typed but not
		// confirmed with OK has not been written at this point.
		super.onPause();
		//WidgetProviderに設定変更を通知
		sendIntentToWidgetProvider();
	}

	/**
	 * 再開
	 */
	@Override
	protected void onResume(){
		super.onResume();
	}
	//**************************************************************************
	//ビュー
	//**************************************************************************
	/**
	 * ビューの初期化
	 */
	private void setupViews(){
		//ソフトキーボードを隠す
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The layout is inflated after the soft input mode is set, so the keyboard stays hidden
		// when the screen opens even though the memo EditText is present.
		setContentView(R.layout.peso);

		// The locale check decides, here and again in onSelectedItem, whether the Japanese or
		// English image set is used and whether the three text links are shown.
		boolean isJapan = Util.isJapan();

		ImageView peso = (ImageView)findViewById(R.id.ImagePeso);
		ImageView urumadelvi = (ImageView)findViewById(R.id.ImageUrumaDelvi);
		ImageView model = (ImageView)findViewById(R.id.ImageModel);
		ImageView share = (ImageView)findViewById(R.id.ImageShare);
		ImageView clock_banner = (ImageView)findViewById(R.id.ImageClockBanner);
		ImageView update_button = (ImageView)findViewById(R.id.ImageUpdate);
		TextView link1 = (TextView)findViewById(R.id.TextLink1);
		TextView link2 = (TextView)findViewById(R.id.TextLink2);
		TextView link3 = (TextView)findViewById(R.id.TextLink3);
		
		// In the other branch the links are set to GONE, so they take up no layout space.
		if(isJapan){
			share.setImageResource(R.drawable.share);
			clock_banner.setImageResource(R.drawable.peso_clock);
			update_button.setImageResource(R.drawable.btn_update);
			link1.setVisibility(View.VISIBLE);
			link2.setVisibility(View.VISIBLE);
			link3.setVisibility(View.VISIBLE);
		}else{
			share.setImageResource(R.drawable.share_en);
			clock_banner.setImageResource(R.drawable.peso_clock_en);
			update_button.setImageResource(R.drawable.btn_update_en);
			link1.setVisibility(View.GONE);
			link2.setVisibility(View.GONE);
			link3.setVisibility(View.GONE);			
		}
		

		// Every tappable view routes to this activity's onClick, which dispatches by view ID.
		peso.setOnClickListener(this);
		urumadelvi.setOnClickListener(this);
		model.setOnClickListener(this);
		share.setOnClickListener(this);
		clock_banner.setOnClickListener(this);
		update_button.setOnClickListener(this);

		//アイテムの初期化
		{
			//保存しているアイテム
			int itemSelect = SharedPreference.read(getApplicationContext(), "pref_key_item" + mAppWidgetId, 0);

			//選択中アイテムのプレビュー
			ImageView itemPreview = (ImageView)findViewById(R.id.ImageItemPreview);
			ImageView item00 = (ImageView)findViewById(R.id.ImageItem00);
			ImageView item01 = (ImageView)findViewById(R.id.ImageItem01);
			ImageView item02 = (ImageView)findViewById(R.id.ImageItem02);
			ImageView item03 = (ImageView)findViewById(R.id.ImageItem03);
			ImageView item04 = (ImageView)findViewById(R.id.ImageItem04);
			ImageView item05 = (ImageView)findViewById(R.id.ImageItem05);
			ImageView item06 = (ImageView)findViewById(R.id.ImageItem06);
			ImageView item07 = (ImageView)findViewById(R.id.ImageItem07);
			ImageView item08 = (ImageView)findViewById(R.id.ImageItem08);
			ImageView item09 = (ImageView)findViewById(R.id.ImageItem09);
			ImageView item10 = (ImageView)findViewById(R.id.ImageItem10);
			ImageView item11 = (ImageView)findViewById(R.id.ImageItem11);
			ImageView item12 = (ImageView)findViewById(R.id.ImageItem12);
			ImageView item13 = (ImageView)findViewById(R.id.ImageItem13);
			ImageView item14 = (ImageView)findViewById(R.id.ImageItem14);
			ImageView item15 = (ImageView)findViewById(R.id.ImageItem15);
			ImageView item16 = (ImageView)findViewById(R.id.ImageItem16);
			ImageView item17 = (ImageView)findViewById(R.id.ImageItem17);
			ImageView item18 = (ImageView)findViewById(R.id.ImageItem18);
			ImageView item19 = (ImageView)findViewById(R.id.ImageItem19);

			// All 20 thumbnails get the listener, but onClick saves only ImageItem00–07 as indexes
			// 0–7; ImageItem08–19 lead to onSelectedLimited.
			item00.setOnClickListener(this);
			item01.setOnClickListener(this);
			item02.setOnClickListener(this);
			item03.setOnClickListener(this);
			item04.setOnClickListener(this);
			item05.setOnClickListener(this);
			item06.setOnClickListener(this);
			item07.setOnClickListener(this);
			item08.setOnClickListener(this);
			item09.setOnClickListener(this);
			item10.setOnClickListener(this);
			item11.setOnClickListener(this);
			item12.setOnClickListener(this);
			item13.setOnClickListener(this);
			item14.setOnClickListener(this);
			item15.setOnClickListener(this);
			item16.setOnClickListener(this);
			item17.setOnClickListener(this);
			item18.setOnClickListener(this);
			item19.setOnClickListener(this);

			if(isJapan){
				// The saved index, 0 by default, is used directly as an array index;
				// onSelectedItem only ever stores values from 0 to 7.
				itemPreview.setImageResource(Config.sItemThumb[itemSelect]);
				
				// Thumbnails 0–19 map one to one onto ImageItem00–ImageItem19.
				item00.setImageResource(Config.sItemThumb[0]);
				item01.setImageResource(Config.sItemThumb[1]);
				item02.setImageResource(Config.sItemThumb[2]);
				item03.setImageResource(Config.sItemThumb[3]);
				item04.setImageResource(Config.sItemThumb[4]);
				item05.setImageResource(Config.sItemThumb[5]);
				item06.setImageResource(Config.sItemThumb[6]);
				item07.setImageResource(Config.sItemThumb[7]);
				item08.setImageResource(Config.sItemThumb[8]);
				item09.setImageResource(Config.sItemThumb[9]);
				item10.setImageResource(Config.sItemThumb[10]);
				item11.setImageResource(Config.sItemThumb[11]);
				item12.setImageResource(Config.sItemThumb[12]);
				item13.setImageResource(Config.sItemThumb[13]);
				item14.setImageResource(Config.sItemThumb[14]);
				item15.setImageResource(Config.sItemThumb[15]);
				item16.setImageResource(Config.sItemThumb[16]);
				item17.setImageResource(Config.sItemThumb[17]);
				item18.setImageResource(Config.sItemThumb[18]);
				item19.setImageResource(Config.sItemThumb[19]);				
			}else{
				itemPreview.setImageResource(Config.sItemThumbEn[itemSelect]);
				
				item00.setImageResource(Config.sItemThumbEn[0]);
				item01.setImageResource(Config.sItemThumbEn[1]);
				item02.setImageResource(Config.sItemThumbEn[2]);
				item03.setImageResource(Config.sItemThumbEn[3]);
				item04.setImageResource(Config.sItemThumbEn[4]);
				item05.setImageResource(Config.sItemThumbEn[5]);
				item06.setImageResource(Config.sItemThumbEn[6]);
				item07.setImageResource(Config.sItemThumbEn[7]);
				item08.setImageResource(Config.sItemThumbEn[8]);
				item09.setImageResource(Config.sItemThumbEn[9]);
				item10.setImageResource(Config.sItemThumbEn[10]);
				item11.setImageResource(Config.sItemThumbEn[11]);
				item12.setImageResource(Config.sItemThumbEn[12]);
				item13.setImageResource(Config.sItemThumbEn[13]);
				item14.setImageResource(Config.sItemThumbEn[14]);
				item15.setImageResource(Config.sItemThumbEn[15]);
				item16.setImageResource(Config.sItemThumbEn[16]);
				item17.setImageResource(Config.sItemThumbEn[17]);
				item18.setImageResource(Config.sItemThumbEn[18]);
				item19.setImageResource(Config.sItemThumbEn[19]);					
			}
		}

		//背景の初期化
		{
			//保存された背景
			int backSelect = SharedPreference.read(getApplicationContext(), "pref_key_back" + mAppWidgetId, 0);
			//背景のプレビュー
			ImageView backPreview = (ImageView)findViewById(R.id.ImageBackPreview);
			// The saved background index indexes sBackThumbs directly. onClick stores only 0–2 and
			// 4–8, so ImageBack05 saves 4 and ImageBack11 saves 8.
			backPreview.setImageResource(Config.sBackThumbs[backSelect]);
			// The layout IDs skip 06 and 08, so the 16 buttons here do not match their stored
			// index by number; see the mapping in onClick.
			findViewById(R.id.ImageBack01).setOnClickListener(this);
			findViewById(R.id.ImageBack02).setOnClickListener(this);
			findViewById(R.id.ImageBack03).setOnClickListener(this);
			findViewById(R.id.ImageBack04).setOnClickListener(this);
			findViewById(R.id.ImageBack05).setOnClickListener(this);
			findViewById(R.id.ImageBack07).setOnClickListener(this);
			findViewById(R.id.ImageBack09).setOnClickListener(this);
			findViewById(R.id.ImageBack10).setOnClickListener(this);
			findViewById(R.id.ImageBack11).setOnClickListener(this);
			findViewById(R.id.ImageBack12).setOnClickListener(this);
			findViewById(R.id.ImageBack13).setOnClickListener(this);
			findViewById(R.id.ImageBack14).setOnClickListener(this);
			findViewById(R.id.ImageBack15).setOnClickListener(this);
			findViewById(R.id.ImageBack16).setOnClickListener(this);
			findViewById(R.id.ImageBack17).setOnClickListener(this);
			findViewById(R.id.ImageBack18).setOnClickListener(this);
		}
		//ぺその初期化
		{
			//保存されたぺそ
			int pesoSelect = SharedPreference.read(getApplicationContext(), "pref_key_peso" + mAppWidgetId, 0);
			//ぺそのプレビュー
			ImageView pesoPreview = (ImageView)findViewById(R.id.ImagePesoPreview);
			// The peso picture uses the same scheme: ImagePeso01–07 store 0–6, and ImagePeso08–20
			// open the limited dialog.
			pesoPreview.setImageResource(Config.sPesoThumbs[pesoSelect]);
			findViewById(R.id.ImagePeso01).setOnClickListener(this);
			findViewById(R.id.ImagePeso02).setOnClickListener(this);
			findViewById(R.id.ImagePeso03).setOnClickListener(this);
			findViewById(R.id.ImagePeso04).setOnClickListener(this);
			findViewById(R.id.ImagePeso05).setOnClickListener(this);
			findViewById(R.id.ImagePeso06).setOnClickListener(this);
			findViewById(R.id.ImagePeso07).setOnClickListener(this);
			findViewById(R.id.ImagePeso08).setOnClickListener(this);
			findViewById(R.id.ImagePeso09).setOnClickListener(this);
			findViewById(R.id.ImagePeso10).setOnClickListener(this);
			findViewById(R.id.ImagePeso11).setOnClickListener(this);
			findViewById(R.id.ImagePeso12).setOnClickListener(this);
			findViewById(R.id.ImagePeso13).setOnClickListener(this);
			findViewById(R.id.ImagePeso14).setOnClickListener(this);
			findViewById(R.id.ImagePeso15).setOnClickListener(this);
			findViewById(R.id.ImagePeso16).setOnClickListener(this);
			findViewById(R.id.ImagePeso17).setOnClickListener(this);
			findViewById(R.id.ImagePeso18).setOnClickListener(this);
			findViewById(R.id.ImagePeso19).setOnClickListener(this);
			findViewById(R.id.ImagePeso20).setOnClickListener(this);
		}
		//角度の初期化
		{
			// A stored 0 means right, and any other stored value checks left.
			int angleSelect = SharedPreference.read(getApplicationContext(), "pref_key_angle" + mAppWidgetId, 0);

			//保存された角度を選択する
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.RadioGroup01);
			if(angleSelect == 0){
				radioGroup.check(R.id.RadioRight);
			}else{
				radioGroup.check(R.id.RadioLeft);
			}

			// The listener is attached after the initial check, so restoring the saved angle does
			// not write it back. Later changes save 0 for right and 1 for left at once.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				public void onCheckedChanged(RadioGroup group, int checkedId){
					if(checkedId == R.id.RadioRight){
						//右
						onSelectedAngle(0);
					}else{
						//左
						onSelectedAngle(1);
					}
				}
			});
		}

		//メモの初期化
		{
			//保存されたメモを表示
			String memo = SharedPreference.read(getApplicationContext(), "pref_key_memo" + mAppWidgetId, "");
			//メモの残りの文字
			final TextView textRest = (TextView)findViewById(R.id.TextLimit);
			//残り文字数を表示
			textRest.setText(String.format(getString(R.string.limit), MEMO_MAX_LENGTH - memo.length()));

			//メモの入力部
			final EditText editText = (EditText)findViewById(R.id.EditMemo);
			// The text is set before the watcher is added; the remaining count for the loaded text
			// was already shown just above.
			editText.setText(memo);
			editText.addTextChangedListener(new TextWatcher(){
				// Recomputes 140 minus the current length on every edit: 40 characters show 100,
				// and a memo longer than 140 gives a negative number. It only updates the label
				// and does not save the memo.
				public void afterTextChanged(Editable s) {
					//残りの文字更新
					String m = editText.getText().toString();
					textRest.setText(String.format(getString(R.string.limit), MEMO_MAX_LENGTH - m.length()));
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s,int start, int before, int count) {
				}
			});

			//OKボタン
			findViewById(R.id.ButtonOK).setOnClickListener(this);
			//クリアボタン
			findViewById(R.id.ButtonClear).setOnClickListener(this);
			//シェアボタン
			findViewById(R.id.ButtonShare).setOnClickListener(this);
			//音声入力ボタン
			findViewById(R.id.ButtonVoice).setOnClickListener(this);
			//サイズ変更ボタン
			findViewById(R.id.ButtonSize).setOnClickListener(this);
			//閉じるボタン
			findViewById(R.id.ButtonClose).setOnClickListener(this);
		}
	}

	/**
	 * アイテムが選択された
	 * @param index 選択アイテムインデックス
	 */
	private void onSelectedItem(int index){
		// Checks the locale again so the preview uses the same array as setupViews, then stores
		// the index under pref_key_item plus the widget ID. The widget hears of the change only
		// through the broadcast sent in onPause.
		ImageView itemPreview = (ImageView)findViewById(R.id.ImageItemPreview);		
		if(Util.isJapan()){
			itemPreview.setImageResource(Config.sItemThumb[index]);
		}else{
			itemPreview.setImageResource(Config.sItemThumbEn[index]);
		}
		//保存
		SharedPreference.write(getApplicationContext(), "pref_key_item" + mAppWidgetId, index);

	}

	/**
	 * 背景が選択された
	 * @param index 選択背景インデックス
	 */
	private void onSelectedBack(int index){
		// Updates the preview and writes pref_key_back for this widget at once.
		ImageView backPreview = (ImageView)findViewById(R.id.ImageBackPreview);		
		backPreview.setImageResource(Config.sBackThumbs[index]);
		//保存
		SharedPreference.write(getApplicationContext(), "pref_key_back" + mAppWidgetId, index);
	}

	/**
	 * ぺそが選択された
	 * @param index 選択ぺそインデックス
	 */
	private void onSelectedPeso(int index){
		// Updates the preview and writes pref_key_peso for this widget at once.
		ImageView pesoPreview = (ImageView)findViewById(R.id.ImagePesoPreview);		
		pesoPreview.setImageResource(Config.sPesoThumbs[index]);
		//保存
		SharedPreference.write(getApplicationContext(), "pref_key_peso" + mAppWidgetId, index);
	}

	/**
	 * 角度が選択された
	 * @param index 選択された角度インデックス
	 */
	private void onSelectedAngle(int index){
		// Stores 0 for right or 1 for left; no view needs updating because the RadioGroup already
		// shows the choice.
		SharedPreference.write(getApplicationContext(), "pref_key_angle" + mAppWidgetId, index);
	}

	/**
	 * メモが変更された
	 */
	private void onMemoChanged(){
		// Reads the EditText's current text and saves it as it is, empty string included. It is
		// called from OK and from the clear dialog's yes button.
		EditText edit = (EditText)findViewById(R.id.EditMemo);
		String memo = edit.getText().toString();
		SharedPreference.write(getApplicationContext(), "pref_key_memo" + mAppWidgetId, memo);
	}

	/**
	 * 制限された機能を選択された
	 */
	private void onSelectedLimited(){
		// Shown for every option past the selectable ones. It saves nothing; yes passes a store
		// URL to Util.startActivity2, and no only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.app_name)
							.setIcon(R.drawable.icon)
							.setMessage(R.string.confirm_full_version)
							.create();

		//マーケットでフル版を表示
		dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Util.startActivity2(
						PesoActivity.this,
					"http://apps.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesomemofull");
			}
		});

		// The second (negative) button has an empty handler, so tapping it only dismisses the
		// dialog.
		dialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();
	}

	/**
	 * クリック時
	 * @param v ビュー
	 */
	public void onClick(View v) {
		// Dispatches by view ID. Each picker thumbnail either saves its index or opens
		// onSelectedLimited, and the other IDs run button actions; IDs not listed do nothing.
		switch(v.getId()){

		case R.id.ImageItem00:
			onSelectedItem(0);
			break;
		case R.id.ImageItem01:
			onSelectedItem(1);
			break;
		case R.id.ImageItem02:
			onSelectedItem(2);
			break;
		case R.id.ImageItem03:
			onSelectedItem(3);
			break;
		case R.id.ImageItem04:
			onSelectedItem(4);
			break;
		case R.id.ImageItem05:
			onSelectedItem(5);
			break;
		case R.id.ImageItem06:
			onSelectedItem(6);
			break;
		case R.id.ImageItem07:
			onSelectedItem(7);
			break;
		// From ImageItem08 on, items are not saved; they open the store dialog instead.
		case R.id.ImageItem08:
			onSelectedLimited();
			break;
		case R.id.ImageItem09:
			onSelectedLimited();
			break;
		case R.id.ImageItem10:
			onSelectedLimited();
			break;
		case R.id.ImageItem11:
			onSelectedLimited();
			break;
		case R.id.ImageItem12:
			onSelectedLimited();
			break;
		case R.id.ImageItem13:
			onSelectedLimited();
			break;
		case R.id.ImageItem14:
			onSelectedLimited();
			break;
		case R.id.ImageItem15:
			onSelectedLimited();
			break;
		case R.id.ImageItem16:
			onSelectedLimited();
			break;
		case R.id.ImageItem17:
			onSelectedLimited();
			break;
		case R.id.ImageItem18:
			onSelectedLimited();
			break;
		case R.id.ImageItem19:
			onSelectedLimited();
			break;



		// Background indexes follow button order with the skipped layout IDs left out: 01–03 store
		// 0–2, 04 is limited, 05 stores 4, 07 stores 5, 09–11 store 6–8, and 12–18 are limited.
		case R.id.ImageBack01:
			onSelectedBack(0);
			break;
		case R.id.ImageBack02:
			onSelectedBack(1);
			break;
		case R.id.ImageBack03:
			onSelectedBack(2);
			break;
		case R.id.ImageBack04:
			onSelectedLimited();
			break;
		case R.id.ImageBack05:
			onSelectedBack(4);
			break;
		case R.id.ImageBack07:
			onSelectedBack(5);
			break;
		case R.id.ImageBack09:
			onSelectedBack(6);
			break;
		case R.id.ImageBack10:
			onSelectedBack(7);
			break;
		case R.id.ImageBack11:
			onSelectedBack(8);
			break;
		case R.id.ImageBack12:
			onSelectedLimited();
			break;
		case R.id.ImageBack13:
			onSelectedLimited();
			break;
		case R.id.ImageBack14:
			onSelectedLimited();
			break;
		case R.id.ImageBack15:
			onSelectedLimited();
			break;
		case R.id.ImageBack16:
			onSelectedLimited();
			break;
		case R.id.ImageBack17:
			onSelectedLimited();
			break;
		case R.id.ImageBack18:
			onSelectedLimited();
			break;
		// For 01–07, a peso pick stores the button number minus one.
		case R.id.ImagePeso01:
			onSelectedPeso(0);
			break;
		case R.id.ImagePeso02:
			onSelectedPeso(1);
			break;
		case R.id.ImagePeso03:
			onSelectedPeso(2);
			break;
		case R.id.ImagePeso04:
			onSelectedPeso(3);
			break;
		case R.id.ImagePeso05:
			onSelectedPeso(4);
			break;
		case R.id.ImagePeso06:
			onSelectedPeso(5);
			break;
		case R.id.ImagePeso07:
			onSelectedPeso(6);
			break;			
		case R.id.ImagePeso08:
			onSelectedLimited();
			break;
		case R.id.ImagePeso09:
			onSelectedLimited();
			break;
		case R.id.ImagePeso10:
			onSelectedLimited();
			break;
		case R.id.ImagePeso11:
			onSelectedLimited();
			break;
		case R.id.ImagePeso12:
			onSelectedLimited();
			break;
		case R.id.ImagePeso13:
			onSelectedLimited();
			break;
		case R.id.ImagePeso14:
			onSelectedLimited();
			break;
		case R.id.ImagePeso15:
			onSelectedLimited();
			break;
		case R.id.ImagePeso16:
			onSelectedLimited();
			break;
		case R.id.ImagePeso17:
			onSelectedLimited();
			break;
		case R.id.ImagePeso18:
			onSelectedLimited();
			break;
		case R.id.ImagePeso19:
			onSelectedLimited();
			break;
		case R.id.ImagePeso20:
			onSelectedLimited();
			break;



			//メモをシェア
		case R.id.ButtonShare:
			// Shares the text currently in the field, which can differ from the saved memo if OK
			// was not pressed.
			EditText share_edit = (EditText)findViewById(R.id.EditMemo);
			String memo = share_edit.getText().toString();
			Share.openDialog2(this, memo);
			break;
		case R.id.ImageShare:
			// The banner share image opens the plain share dialog without the memo text.
			Share.openDialog(this);
			break;
		case R.id.ImageUpdate:
			Util.startActivity2(
					PesoActivity.this,
				"http://apps.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesomemo");			
			break;

			//ok ボタン
		case R.id.ButtonOK:
			// Saves first, then confirms with a toast and hides the keyboard using the clicked
			// button's window token.
			onMemoChanged();
			Toast.makeText(getApplicationContext(), getString(R.string.reflect_memo), Toast.LENGTH_SHORT).show();
			//キーボードを隠す
			InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

			//クリアボタン
		case R.id.ButtonClear:
			//メモをクリア
			final EditText edit = (EditText)findViewById(R.id.EditMemo);

			//ダイアログを表示
			AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle(R.string.app_name)
								.setIcon(R.drawable.icon)
								.setMessage(R.string.clear_confirm)
								.create();


			// Only yes clears: it empties the field, which makes the watcher show 140, then saves
			// the empty memo at once.
			dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					edit.setText("");
					onMemoChanged();
				}
			});

			dialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//何もしない
				}
			});

			dialog.show();
			break;
		//閉じる
		case R.id.ButtonClose:
			// Moves the whole task to the background instead of finishing the activity; onPause
			// still runs, so the widget is still notified.
			moveTaskToBack(true);
			break;
		case R.id.ButtonSize:
			{
				//サイズ変更
				String[] items = new String[] {
					getString(R.string.size_large),
					getString(R.string.size_middle),
					getString(R.string.size_small),
				};

				//ダイアログの生成
				AlertDialog.Builder select_size_dialog = new AlertDialog.Builder(this);
				select_size_dialog.setTitle(R.string.select_size);
				select_size_dialog.setIcon(R.drawable.icon);
				// Item 1 (middle) is checked at the start and the choice handler ignores taps.
				// Whatever is chosen, OK leads to onSelectedLimited and no size is stored.
				select_size_dialog.setSingleChoiceItems(
						items, 1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//ここでは何もしない
							}
						}
				);
				//ok ボタンが押された
				select_size_dialog.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onSelectedLimited();
						}
					}
				);
				select_size_dialog.setNegativeButton("Cancel", null);
				select_size_dialog.show();
			}
			break;
			//音声入力ボタン
		case R.id.ButtonVoice:

			//レビュー済みなら音声入力が使える
			boolean play_review = SharedPreference.read(getApplicationContext(), "pref_key_voice_flag", false);
			// The flag is shared by all widgets rather than kept per widget. It becomes true only
			// when the user taps yes in the review dialog below, and nothing here resets it.
			if(play_review){
				//音声入力機能の立ち上げ
				try{
					// Asks for free-form speech with at most one result; the reply arrives in
					// onActivityResult under REQUEST_CODE_RECOGNIZE_SPEECH.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.input_speak));
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
					startActivityForResult(intent,REQUEST_CODE_RECOGNIZE_SPEECH);
				}catch(ActivityNotFoundException e){
					// Thrown when no installed activity handles the recognizer intent; a long
					// toast reports it instead.
					Toast.makeText(this, getString(R.string.no_input_speak), Toast.LENGTH_LONG).show();
				}
			}else{
				AlertDialog review_dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.review_dialog_title)
					.setIcon(R.drawable.peso)
					.setMessage(R.string.review_dialog_message)
					.create();

				//はい
				review_dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before the store page opens, so voice input works on
						// the next tap whatever happens on that page.
						SharedPreference.write(getApplicationContext(), "pref_key_voice_flag", true);
						Util.startActivity3(PesoActivity.this,
								"http://apps.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesomemo");

					}
				});
				//いいえ
				review_dialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//何もしない
					}
				});

				review_dialog.show();
			}
			break;
		//ぺそ時計のページにいく
		case R.id.ImageClockBanner:
			// The banner and the three images below each pass a fixed store URL to
			// Util.startActivity2 with this activity.
			Util.startActivity2(
					this,
					"http://apps.example/lite/market.php?from=pesomemo&type=detail&val=org.garvivo.android.pesoclocklite");
			break;

		case R.id.ImagePeso:
			Util.startActivity2(this, "http://apps.example/lite/market.php?from=pesomemo&type=pub&val=sample.apps.pub");
			break;
		case R.id.ImageUrumaDelvi:
			Util.startActivity2(this, "http://apps.example/lite/market.php?from=pesomemo&type=pub&val=Sample Studio");
			break;
		case R.id.ImageModel:
			Util.startActivity2(this, "http://apps.example/lite/market.php?from=pesomemo&type=pub&val=Sample Models");
			break;
		}
	}

	/**
	 * WidgetProviderにIntentを発行
	 */
	private void sendIntentToWidgetProvider() {
		// Explicit intent to PesoWidgetProvider with the custom action action_pref_changed and the
		// widget ID, so the provider can tell which widget's settings changed.
		Intent intent = new Intent(this, PesoWidgetProvider.class);
		intent.setAction("action_pref_changed");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		sendBroadcast(intent);
	}

	/**
	 * アクティビティの結果
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param data インテント
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		//音声入力リクエストコードの場合
		if(requestCode == REQUEST_CODE_RECOGNIZE_SPEECH && resultCode == RESULT_OK){
			//取得した音声結果を文字列化する
			StringBuilder sb = new StringBuilder();
			// All returned strings are joined without separators; with EXTRA_MAX_RESULTS set to 1
			// the list normally holds one entry.
			ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			int count = list.size();
			for(int i=0;i<count;i++){
				sb.append(list.get(i));
			}
			EditText edit = (EditText)findViewById(R.id.EditMemo);

			String org_str = edit.getText().toString();
			String add_str = sb.toString();

			//選択位置があれば選択位置に挿入
			String str1 = "";
			String str2 = "";
			// Inserts at the cursor: for "abcd" with the cursor at 2 and result "XY", str1 is "ab"
			// and str2 is "cd", the field becomes "abXYcd", and the cursor moves to 4, just after
			// the insert. With no cursor (-1) both parts stay empty and the field is set to the
			// result alone.
			int st = edit.getSelectionStart();
			if(st != -1){
				str1 = org_str.substring(0, st);
				str2 = org_str.substring(st, org_str.length());
			}
			String new_str = str1+add_str;
			edit.setText(new_str + str2);
			edit.setSelection(new_str.length());
		}
		// Called for every request code so the superclass still sees results this method does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
