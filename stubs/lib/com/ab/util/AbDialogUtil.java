// Stand-in for AndBase's com.ab.util.AbDialogUtil (no registry serves AndBase): shows views and a progress message
// in real android.app.Dialogs and keeps them in a static list keyed by their context, so they can be removed again.
package com.ab.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows every dialog as a plain Dialog kept in a static list, unlike AndBase, which shows them as
 * DialogFragments through the activity's fragment manager. So here a dialog is not recreated when
 * its activity is.
 */
public class AbDialogUtil {

	private static class Shown {
		Context owner;
		View view;
		Dialog dialog;
	}

	private static final List<Shown> shown = new ArrayList<Shown>();

	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		if (indeterminateDrawable != 0) {
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
		}
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		track(context, null, dialog);
		dialog.show();
	}

	public static void showDialog(View view) {
		showDialog(view, Gravity.CENTER);
	}

	public static void showDialog(View view, int gravity) {
		Dialog dialog = viewDialog(view);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
				|| (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public static void showAlertDialog(View view) {
		Dialog dialog = viewDialog(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	// Dismisses every dialog shown for this context (or for the activity it wraps).
	public static void removeDialog(Context context) {
		Context owner = owner(context);
		for (Shown entry : new ArrayList<Shown>(shown)) {
			if (entry.owner == owner) {
				dismiss(entry);
			}
		}
	}

	// Dismisses the dialog holding this view.
	public static void removeDialog(View view) {
		for (Shown entry : new ArrayList<Shown>(shown)) {
			if (entry.view == view) {
				dismiss(entry);
			}
		}
	}

	private static Dialog viewDialog(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Context context = view.getContext();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		track(context, view, dialog);
		return dialog;
	}

	private static void track(Context context, View view, Dialog dialog) {
		final Shown entry = new Shown();
		entry.owner = owner(context);
		entry.view = view;
		entry.dialog = dialog;
		shown.add(entry);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				shown.remove(entry);
			}
		});
	}

	private static void dismiss(Shown entry) {
		shown.remove(entry);
		if (entry.dialog.isShowing()) {
			try {
				entry.dialog.dismiss();
			} catch (RuntimeException e) {
				// the window is already gone (its activity finished)
			}
		}
	}

	// The activity a context belongs to, or the context itself.
	private static Context owner(Context context) {
		Context c = context;
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return c;
			}
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == null || base == c) {
				break;
			}
			c = base;
		}
		return context;
	}
}
