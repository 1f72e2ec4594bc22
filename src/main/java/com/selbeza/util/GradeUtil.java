package com.selbeza.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Rating the app in a software store.
 */
public class GradeUtil {

	/**
	 * The market intent for this app's own page.
	 */
	public static Intent getIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	/**
	 * True when no installed app can take the intent.
	 */
	public static boolean judge(Context context, Intent intent) {
		// Note the sense: true means the query found no activity, so the intent would have no
		// target.
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

}
