package com.lanrario;

import android.content.DialogInterface;

public class DialogUtils {
	public static void dismiss(DialogInterface dialog) {
		dialog.dismiss();
	}
}
