/*
 * Keeps at most one loading dialog in a static field. Showing first dismisses and drops any
 * previous dialog; hiding dismisses the current one and clears the field.
 */
package com.kg.kgj.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kg.kgj.R;

/**
 * 加载中对话框：同一时间只显示一个
 */
public class UIHelper {

	// 当前显示的加载对话框
	private static Dialog mLoadingDialog;

	/**
	 * 显示加载对话框
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            对话框显示内容
	 * @param cancelable
	 *            对话框是否可以取消
	 */
	public static void showDialogForLoading(Context context, String msg,
			boolean cancelable) {
		// 先关闭之前的对话框
		hideDialogForLoading();
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_loading_dialog, null);
		TextView loadingText = (TextView) view
				.findViewById(R.id.id_tv_loading_dialog_text);
		loadingText.setText(msg);

		mLoadingDialog = new Dialog(context, R.style.loading_dialog_style);
		mLoadingDialog.setCancelable(cancelable);
		// Touches outside the dialog never close it; only the back key can, and only when
		// cancelable is true.
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view);
		mLoadingDialog.show();
	}

	/**
	 * 关闭加载对话框，没有对话框时什么也不做
	 */
	public static void hideDialogForLoading() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Cleared even when the dialog is no longer showing (e.g. the user cancelled it), so a
			// later hide does nothing and the old dialog and its Context are released.
			mLoadingDialog = null;
		}
	}
}
