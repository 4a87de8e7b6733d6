/*
 * Payment-input dialog activity: a custom keyboard collects the text, and confirm broadcasts it
 * back to the page that opened it. The caller names itself in the "jsj" intent extra. Confirm maps
 * that name to a broadcast action and, for some callers, a "flag" extra. The typed text goes out
 * as "payment". Confirm stays disabled until the keyboard reports that input is finished, and the
 * dialog closes after each broadcast.
 */
package com.kg.kgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.UIHelper;
import com.kg.kgj.view.KeyboardUtil;

/**
 * Extends plain Activity, not AbActivity, so there is no title bar.
 */
public class JSJDialog extends Activity {

	private Context ctx;
	private Activity act;
	private KeyboardUtil keyBoard;
	LinearLayout layout_input;
	private Button cancle_btn;// 取消按钮
	private Button confirm_btn;// 确定按钮
	Intent intent;
	/**
	 * Last finished input from the keyboard; it stays null until inputHasOver fires, which is why
	 * confirm starts disabled.
	 */
	String texts;
	/**
	 * Message codes for mHandler: BEGIN shows the loading dialog, OVER hides it.
	 */
	private static final int BEGIN = 0x111;
	private static final int OVER = 0x112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_layout);
		MyApplication.getinstance().addActivity(this);
		Window win = getWindow();
		WindowManager.LayoutParams layoutParams = win.getAttributes();
		WindowManager m = getWindowManager();
		// Sets the window width to the display width so the dialog-styled window spans the screen
		// horizontally.
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		layoutParams.width = d.getWidth();
		win.setAttributes(layoutParams);
		initView();
	}

	// 初始化
	private void initView() {
		ctx = this;
		act = this;
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		cancle_btn = (Button) this.findViewById(R.id.cancle_btn);
		confirm_btn = (Button) this.findViewById(R.id.comfir_btn);
		// Enabled only from inputHasOver, so confirm can never broadcast a null payment.
		confirm_btn.setEnabled(false);
		// Kept so the confirm handler can read the caller's "jsj" extra later.
		intent = getIntent();
		addListener();
	}

	private void addListener() {
		// The touch listener reads the keyBoard field, which is assigned a few lines below, before
		// any touch can arrive.
		layout_input.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				// Returning false lets the touch continue to the layout's other handlers.
				return false;
			}
		});

		keyBoard = new KeyboardUtil(JSJDialog.this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {

					@Override
					public void inputHasOver(String text) {
						// Each completed entry replaces the previous one; confirm sends only the
						// latest.
						texts = text;
						confirm_btn.setEnabled(true);

					}
				});
		// The keyboard opens at once, so the user can type without tapping the input area first.
		keyBoard.showKeyboard();

		// 设置取消按钮的点击事件
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 设置确认按钮的点击事件
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first caller names are matched exactly and the later ones by suffix. "shop"
				// is matched but does nothing, so the dialog stays open; an unmatched name also
				// leaves it open.
				String intents = intent.getStringExtra("jsj");
				if (intents.equals("JSJOrderDetail")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsj");
					// setPackage limits delivery to this app's own receivers.
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.equals("onlinegold")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.onlinegold");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.equals("6")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsj6");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.equals("36")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsj36");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.equals("sbm_sell")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.sbmSell");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					// The "sbm" flag goes with the sbmSell action; the buy-side callers share one
					// action and are told apart only by "flag".
					in.putExtra("flag", "sbm");
					sendBroadcast(in);

					finish();
				} else if (intents.equals("sbm_buy")) {

					Intent in = new Intent();
					// sbm_buy, gold_manager, wyj_order, tjshop and gold_buy all broadcast this
					// same action with flag "cash", so receivers cannot tell these callers apart.
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					in.putExtra("flag", "cash");
					sendBroadcast(in);

					finish();

				} else if (intents.equals("gold_manager")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("flag", "cash");
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();

				} else if (intents.equals("wyj_order")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("flag", "cash");
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();

				} else if (intents.equals("shop")) {// 不做处理

				} else if (intents.equals("tjshop")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					in.putExtra("flag", "cash");
					sendBroadcast(in);

					finish();

				} else if (intents.endsWith("gold_buy")) {

					// Suffix match: any extra ending in "gold_buy" lands here, for example
					// "gold_buy" itself or "xgold_buy".
					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("flag", "cash");
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.endsWith("gold_sell")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.goldSell");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				} else if (intents.endsWith("exp_buy")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.jsjdialog");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					// Same action as the cash callers, but sent without a "flag" extra.
					sendBroadcast(in);

					finish();
				} else if (intents.endsWith("exp_sell")) {

					Intent in = new Intent();
					in.setAction("com.kg.kgj.expSell");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					// The "exp" flag goes with the expSell action, which differs from the buy-side
					// action above.
					in.putExtra("flag", "exp");
					sendBroadcast(in);

					finish();
				} else if (intents.endsWith("xianxia")) {

					Intent in = new Intent();
					// Suffix "xianxia" maps to its own action and carries only the payment.
					in.setAction("com.kg.kgj.xianxiatijin");
					in.setPackage(getPackageName());
					in.putExtra("payment", texts);
					sendBroadcast(in);

					finish();
				}

			}
		});
	}

	// 用于更新UI界面
	private Handler mHandler = new Handler() {
		// Shows or hides the shared loading dialog according to the message code.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN:
				UIHelper.showDialogForLoading(JSJDialog.this, "加载中请稍后...",
						false);
				break;
			case OVER:
				UIHelper.hideDialogForLoading();
				break;
			}
		}
	};

}
