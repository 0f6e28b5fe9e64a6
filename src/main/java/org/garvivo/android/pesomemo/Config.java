/*
 * Holds app-wide constants: store links built by joining fixed query prefixes with a publisher
 * name or package name, the content URI, preference keys, a broadcast action, and lookup tables of
 * drawable IDs and text colors that are indexed by a selection number. Tables that belong together
 * have equal lengths so that one index picks matching entries, for example right and left images
 * plus their thumbnail. Slots holding 0 have no drawable ID.
 */
package org.garvivo.android.pesomemo;

import android.graphics.Color;
import android.net.Uri;

public class Config {
	private static final String BASE_PUB = "http://market.example/lite/market.php?from=pesomemo&type=pub&val=";
	private static final String BASE_DETAIL = "http://market.example/lite/market.php?from=pesomemo&type=detail&val=";
	/**
	 * Publisher links add a publisher value to BASE_PUB, while the detail links below add a
	 * package name to BASE_DETAIL.
	 */
	public static final String LINK_GARVIVO = BASE_PUB + "peso.apps.pub.arts";
	public static final String LINK_BAROKWARKS = BASE_PUB + "baroqueworks";
	public static final String LINK_URUMADELVI = BASE_PUB + "Sample Artist Works";
	private static final String THIS_APP = "pesomemo";
	private static final String PKG_BASE = "org.garvivo.android.";
	/**
	 * LINK_THIS_APP ends with "val=org.garvivo.android.pesomemo", and LINK_FULL_VERSION appends
	 * "full" to the same package name.
	 */
	public static final String LINK_THIS_APP = BASE_DETAIL + PKG_BASE + THIS_APP;
	public static final String LINK_FULL_VERSION = BASE_DETAIL + PKG_BASE + THIS_APP + "full";
	public static final String LINK_PESO_CLOCK = BASE_DETAIL + PKG_BASE + "pesoclocklite";

	/**
	 * The authority equals the package name "org.garvivo.android.pesomemo".
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + PKG_BASE + THIS_APP);

	/**
	 * Keys for values stored through SharedPreference; PREF_KEY_WALLPAPER holds 0 or 1, which
	 * selects the live wallpaper background.
	 */
	public static final String PREF_KEY_PESO = "pref_key_peso";
	public static final String PREF_KEY_BACK = "pref_key_back";
	public static final String PREF_KEY_VOICE_FLAG = "pref_key_voice_flag";
	public static final String PREF_KEY_ITEM = "pref_key_item";
	public static final String PREF_KEY_MEMO = "pref_key_memo";
	public static final String PREF_KEY_ANGLE = "pref_key_angle";
	public static final String PREF_KEY_WALLPAPER = "pref_key_wallpaper";

	public static final String ACTION_PREF_CHANGED = "action_pref_changed";

	/**
	 * There are 20 entries: the first seven are drawables and the other thirteen are 0. sPesoLeft
	 * and sPesoThumbs follow the same layout, so one index selects matching images.
	 */
	public static int[] sPesoRight = {
		  R.drawable.peso01_r
		, R.drawable.peso02_r
		, R.drawable.peso03_r
		, R.drawable.peso04_r
		, R.drawable.peso05_r
		, R.drawable.peso06_r
		, R.drawable.peso07_r
		, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sPesoLeft = {
		  R.drawable.peso01_l
		, R.drawable.peso02_l
		, R.drawable.peso03_l
		, R.drawable.peso04_l
		, R.drawable.peso05_l
		, R.drawable.peso06_l
		, R.drawable.peso07_l
		, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * There are 16 entries, and index 3 and indexes 9 to 15 are 0 in all three background tables.
	 * The right and left tables differ only at indexes 4 and 5, where the thumbnails follow the
	 * right-side images.
	 */
	public static int[] sBackRight = {
		  R.drawable.memo_back01
		, R.drawable.memo_back02
		, R.drawable.memo_back03
		, 0
		, R.drawable.memo_back05
		, R.drawable.memo_back07
		, R.drawable.memo_back09
		, R.drawable.memo_back10
		, R.drawable.memo_back11
		, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sBackLeft = {
		  R.drawable.memo_back01
		, R.drawable.memo_back02
		, R.drawable.memo_back03
		, 0
		, R.drawable.memo_back06
		, R.drawable.memo_back08
		, R.drawable.memo_back09
		, R.drawable.memo_back10
		, R.drawable.memo_back11
		, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sBackThumbs = {
		  R.drawable.memo_back01_thumb
		, R.drawable.memo_back02_thumb
		, R.drawable.memo_back03_thumb
		, 0
		, R.drawable.memo_back05_thumb
		, R.drawable.memo_back07_thumb
		, R.drawable.memo_back09_thumb
		, R.drawable.memo_back10_thumb
		, R.drawable.memo_back11_thumb
		, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sPesoThumbs = {
		  R.drawable.peso_thumb_01
		, R.drawable.peso_thumb_02
		, R.drawable.peso_thumb_03
		, R.drawable.peso_thumb_04
		, R.drawable.peso_thumb_05
		, R.drawable.peso_thumb_06
		, R.drawable.peso_thumb_07
		, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * There are 16 colors, matching the length of the background tables; indexes 4, 9 and 12 are
	 * white and all others are black.
	 */
	public static int[] sTextColor = {
		  Color.BLACK
		, Color.BLACK
		, Color.BLACK
		, Color.BLACK
		, Color.WHITE

		, Color.BLACK
		, Color.BLACK
		, Color.BLACK
		, Color.BLACK
		, Color.WHITE

		, Color.BLACK
		, Color.BLACK
		, Color.WHITE
		, Color.BLACK
		, Color.BLACK
		, Color.BLACK

	};

	/**
	 * There are 20 entries with no 0 slots. sItemThumbEn differs from this table only at indexes 8
	 * to 15, and indexes 16 to 19 are shared.
	 */
	public static int[] sItemThumb = {
		  R.drawable.item_000_thumb
		, R.drawable.item_01_thumb
		, R.drawable.item_02_thumb
		, R.drawable.item_03_thumb
		, R.drawable.item_04_thumb
		, R.drawable.item_05_thumb
		, R.drawable.item_06_thumb
		, R.drawable.item_07_thumb
		, R.drawable.item_08_thumb_rewkey
		, R.drawable.item_09_thumb_rewkey
		, R.drawable.item_10_thumb_rewkey
		, R.drawable.item_11_thumb_rewkey
		, R.drawable.item_12_thumb_key
		, R.drawable.item_13_thumb_key
		, R.drawable.item_14_thumb_key
		, R.drawable.item_15_thumb_key
		, R.drawable.item_16_thumb_key
		, R.drawable.item_17_thumb_key
		, R.drawable.item_18_thumb_key
		, R.drawable.item_19_thumb_key
	};

	public static int[] sItemThumbEn = {
		  R.drawable.item_000_thumb
		, R.drawable.item_01_thumb
		, R.drawable.item_02_thumb
		, R.drawable.item_03_thumb
		, R.drawable.item_04_thumb
		, R.drawable.item_05_thumb
		, R.drawable.item_06_thumb
		, R.drawable.item_07_thumb
		, R.drawable.item_08_thumb_en_rewkey
		, R.drawable.item_09_thumb_en_rewkey
		, R.drawable.item_10_thumb_en_rewkey
		, R.drawable.item_11_thumb_en_rewkey
		, R.drawable.item_12_thumb_en_key
		, R.drawable.item_13_thumb_en_key
		, R.drawable.item_14_thumb_en_key
		, R.drawable.item_15_thumb_en_key
		, R.drawable.item_16_thumb_key
		, R.drawable.item_17_thumb_key
		, R.drawable.item_18_thumb_key
		, R.drawable.item_19_thumb_key
	};
	/**
	 * Index 0 uses the same drawable on both sides, and indexes 8 to 19 are 0. The En variants
	 * hold the same contents as their plain tables.
	 */
	public static int[] sItemRight = {
		R.drawable.item_00
	  , R.drawable.item_01_r
	  , R.drawable.item_02_r
	  , R.drawable.item_03_r
	  , R.drawable.item_04_r
	  , R.drawable.item_05_r
	  , R.drawable.item_06_r
	  , R.drawable.item_07_r
	  , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sItemRightEn = {
		R.drawable.item_00
	  , R.drawable.item_01_r
	  , R.drawable.item_02_r
	  , R.drawable.item_03_r
	  , R.drawable.item_04_r
	  , R.drawable.item_05_r
	  , R.drawable.item_06_r
	  , R.drawable.item_07_r
	  , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sItemLeft = {
		R.drawable.item_00
	  , R.drawable.item_01_l
	  , R.drawable.item_02_l
	  , R.drawable.item_03_l
	  , R.drawable.item_04_l
	  , R.drawable.item_05_l
	  , R.drawable.item_06_l
	  , R.drawable.item_07_l
	  , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int[] sItemLeftEn = {
		R.drawable.item_00
	  , R.drawable.item_01_l
	  , R.drawable.item_02_l
	  , R.drawable.item_03_l
	  , R.drawable.item_04_l
	  , R.drawable.item_05_l
	  , R.drawable.item_06_l
	  , R.drawable.item_07_l
	  , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
}
