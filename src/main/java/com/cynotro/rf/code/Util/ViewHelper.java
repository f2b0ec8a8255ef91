package com.cynotro.rf.code.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Static helpers for screens, files and dialogs. Layouts are drawn for an 800x480 screen and
 * scaled to the real one.
 */
public class ViewHelper {
	private static final String MAIN_FONT = "fonts/main.ttf";
	/**
	 * Filled by the first CreateMainFont call and shared afterwards.
	 */
	private static Typeface mainFont;

	/**
	 * The screen size in pixels.
	 */
	public static PointF GetScreenSize() {
		// Reads StaticHelper's resources, not those of the caller's context.
		DisplayMetrics dm = StaticHelper.getRes().getDisplayMetrics();
		return new PointF(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Scales the view's margins and fixed sizes from a baseWidth x baseHeight layout to the
	 * screen.
	 */
	public static void UpdatePosition(Activity activity, View view, int baseWidth, int baseHeight) {
		PointF screen = GetScreenSize();
		// Each axis scales on its own, so shapes stretch. For example, 1280x720 against 800x480
		// gives kw 1.6 and kh 1.5.
		float kw = screen.x / baseWidth, kh = screen.y / baseHeight;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
			m.leftMargin = (int) (m.leftMargin * kw);
			m.rightMargin = (int) (m.rightMargin * kw);
			m.topMargin = (int) (m.topMargin * kh);
			m.bottomMargin = (int) (m.bottomMargin * kh);
		}
		if (params != null) {
			// Only fixed sizes scale. MATCH_PARENT and WRAP_CONTENT are negative and stay as they
			// are.
			if (params.width > 0) {
				params.width = (int) (params.width * kw);
			}
			if (params.height > 0) {
				params.height = (int) (params.height * kh);
			}
			// Setting the params again makes the view lay out with the new values.
			view.setLayoutParams(params);
		}
	}

	/**
	 * Scales the view's fixed size from a baseWidth x baseHeight screen, keeping its proportions,
	 * and centres it in its RelativeLayout parent.
	 */
	public static void UpdatePosition2(Activity activity, View view, int baseWidth, int baseHeight) {
		PointF screen = GetScreenSize();
		// One factor for both axes keeps the shape. 1280x720 against 800x480 uses 1.5.
		float k = Math.min(screen.x / baseWidth, screen.y / baseHeight);
		// The parent must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = (int) (params.width * k);
		params.height = (int) (params.height * k);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
	}

	/**
	 * A text size in sp that is size pixels on an 800 pixel wide screen, scaled to this one.
	 */
	public static float GetTextScaled(Context context, int size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Size 30 on a 1280 wide screen with scaledDensity 2 gives 30 * 1.6 / 2 = 24 sp, which is
		// 48 pixels.
		return size * (GetScreenSize().x / 800f) / dm.scaledDensity;
	}

	/**
	 * The pixel text size in sp, scaled to the screen width when that width lies between minWidth
	 * and maxWidth pixels.
	 */
	public static float GetTextScaled(Context context, float textSize, int minWidth, int maxWidth) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = GetScreenSize().x;
		// Outside the range the size is not scaled, only converted to sp.
		float k = width >= minWidth && width <= maxWidth ? width / 800f : 1f;
		return textSize * k / dm.scaledDensity;
	}

	public static int PxlsToDensity(int pixels, Resources res) {
		// Multiplies by density: 10 at density 1.5 gives 15. The cast truncates.
		return (int) (pixels * res.getDisplayMetrics().density);
	}

	/**
	 * EXACTLY takes the spec's size, AT_MOST caps the default at it, and UNSPECIFIED takes the
	 * default.
	 */
	public static int MeasureDim(int measureSpec, int defaultSize) {
		int size = View.MeasureSpec.getSize(measureSpec);
		switch (View.MeasureSpec.getMode(measureSpec)) {
			case View.MeasureSpec.EXACTLY:
				return size;
			case View.MeasureSpec.AT_MOST:
				return Math.min(size, defaultSize);
			default:
				return defaultSize;
		}
	}

	/**
	 * Sets the paint's text size so the text fills width, but not above maxSize.
	 */
	public static void SetTextSizeForWidth(Paint paint, int width, String text, int maxSize) {
		final float probe = 48f;
		paint.setTextSize(probe);
		float measured = paint.measureText(text);
		// Text width grows in proportion to size, so one measurement is enough. Text 200 wide at
		// 48 and a width of 100 give 24. Empty text measures 0 and gets maxSize.
		float size = measured > 0 ? probe * width / measured : maxSize;
		paint.setTextSize(Math.min(size, maxSize));
	}

	public static Typeface CreateMainFont(AssetManager assets) {
		if (mainFont == null) {
			// Loaded once, so later calls return the same Typeface whatever AssetManager they
			// pass.
			mainFont = Typeface.createFromAsset(assets, MAIN_FONT);
		}
		return mainFont;
	}

	/**
	 * Sets the typeface on every TextView inside the group.
	 */
	public static void applyCustomFont(ViewGroup group, Typeface typeface) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// TextView subclasses such as Button get the font too, and nested groups are searched
			// to any depth.
			if (child instanceof TextView) {
				((TextView) child).setTypeface(typeface);
			} else if (child instanceof ViewGroup) {
				applyCustomFont((ViewGroup) child, typeface);
			}
		}
	}

	/**
	 * Applies the device's language to the activity's resources.
	 */
	public static void setLocale(Activity activity) {
		Resources res = activity.getResources();
		// Works on a copy, so the live configuration is not changed before updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(Locale.getDefault());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void showAlert(Context context, String title, String message) {
		Util.showAlert(context, title, message);
	}

	public static void showAlertIcon(Activity activity, int iconId, String title, String message) {
		new AlertDialog.Builder(activity)
				.setIcon(iconId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.lab_ok, null)
				.show();
	}

	public static void showAlertBillingNotSupported(Activity activity) {
		Util.showAlert(activity, activity.getString(R.string.billing_not_supported_title),
				activity.getString(R.string.billing_not_supported_message));
	}

	public static boolean CheckInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the device is set to the United States.
	 */
	public static boolean checkIsUSAUser(Context context) {
		// Goes by the configured locale, not by the SIM or the network.
		return "US".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
	}

	public static Uri UriFromRes(Resources res, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(resId) + "/" + resId);
	}

	/**
	 * The uri of the app's drawable with that name.
	 */
	public static String GetDrawablePathURI(String resName) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + StaticHelper.getContext().getPackageName() + "/drawable/" + resName;
	}

	/**
	 * The drawable scaled so its longer side is size pixels.
	 */
	public static Bitmap GetThumbnail(Context context, Resources res, int resId, int size) {
		return scaleToSize(BitmapFactory.decodeResource(res, resId), size);
	}

	/**
	 * The image at uri scaled so its longer side is size pixels; null when it can't be read.
	 */
	public static Bitmap GetThumbnail(Context context, Uri uri, int size) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// An image that can't be decoded gives a null bitmap, and so a null result.
			in.close();
			return scaleToSize(bitmap, size);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * A sticker drawable with its mask, scaled so its longer side is size pixels.
	 */
	public static Bitmap DecodeRes(Resources res, int resId, String resName, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the file's own pixel size, not adjusted for screen density, since scaleToSize
		// sets the final size anyway.
		options.inScaled = false;
		return scaleToSize(StaticGraphicManager.getBitmapFactory().decodeResource(res, resId, resName, options), size);
	}

	private static Bitmap scaleToSize(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		// 400x200 with size 100 gives k = 0.25 and a 100x50 result. Smaller images are scaled up.
		float k = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Math.max keeps a thin side from rounding down to 0 pixels.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * k)), Math.max(1, (int) (bitmap.getHeight() * k)), true);
	}

	public static Bitmap convertToMutable(Bitmap bitmap) {
		// getConfig can be null, and ARGB_8888 is used then. The copy is mutable and the original
		// is left as it was.
		return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true);
	}

	/**
	 * Where the app keeps its projects, without a trailing "/".
	 */
	public static String GetApplicationDataPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + StaticHelper.getContext().getPackageName();
	}

	public static boolean IsValidPath(String path) {
		// A directory, a missing file or null all give false.
		return path != null && new File(path).isFile();
	}

	public static void SaveBitmapToFile(Bitmap bitmap, File file) {
		save(bitmap, file, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * name is appended to the folder's path as it is, so it starts with "/".
	 */
	public static void SaveBitmapToFile(Bitmap bitmap, File folder, String name) {
		// Plain concatenation: folder /x and name "/y.jpg" give /x/y.jpg.
		save(bitmap, new File(folder.getPath() + name), Bitmap.CompressFormat.JPEG);
	}

	public static void SaveBitmapToFilePNG(Bitmap bitmap, File folder, String name) {
		// Here File adds the separator itself, so name needs no leading "/".
		save(bitmap, new File(folder, name), Bitmap.CompressFormat.PNG);
	}

	private static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			// Creates any missing folders on the way to the file.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 90. PNG ignores the quality value.
			bitmap.compress(format, 90, out);
			out.close();
		} catch (Throwable e) {
			// Failures are reported, not thrown, so the caller can't tell whether the file was
			// written.
			GAHelper.SendE(e, true);
		}
	}

	/**
	 * The key of the project file, bound to this device.
	 */
	public static String getIMEICrypt(ContentResolver resolver) {
		// Contains ANDROID_ID, so the same project gets a different key on another device.
		return StaticHelper.APP_PATH + ":" + Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
	}

	/**
	 * Opens a mail app with the image attached.
	 */
	public static void SendMail(String imagePath, String subject, String text, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		Intent chooser = Intent.createChooser(intent, subject);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
