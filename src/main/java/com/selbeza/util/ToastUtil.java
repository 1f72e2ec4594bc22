/*
 * Shows a short system toast centered on screen, using the application context so it needs no
 * Activity.
 */
package com.selbeza.util;

import android.view.Gravity;
import android.widget.Toast;

import com.selbeza.Application;

public class ToastUtil {
	
	public static void show(String msg) {
		final Toast toast = Toast.makeText(Application.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
