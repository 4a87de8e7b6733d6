/*
 * Shows bank cards in swipeable rows by overriding the BaseSwipeAdapter hooks: generateView
 * inflates a bank_card_list_item row, getSwipeLayoutResourceId names the ZSwipeItem inside it, and
 * fillValues binds the card at a position. fillValues sets the card name, the number through
 * Maths.subBank and the bank logo, makes the item pull out from the right edge, and attaches
 * handlers. Releasing a swipe while the application's cash flag is "1" broadcasts that row's card
 * within this package and closes the activity; tapping the row body only shows an information
 * dialog.
 */
package com.kg.kgj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.BankCards;
import com.kg.kgj.tool.Maths;
import com.kg.kgj.view.SwipeListener;
import com.kg.kgj.view.ZSwipeItem;
import com.kg.kgj.view.enums.DragEdge;
import com.kg.kgj.view.enums.ShowMode;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseSwipeAdapter {

	protected static final String TAG = "ListViewAdapter";
	private Activity context;
	/**
	 * Never null after construction; a null argument is replaced by an empty list.
	 */
	private List<BankCards> card;
	/**
	 * Overwritten on every fillValues call, so these fields describe the last row bound, not any
	 * particular row.
	 */
	private BankCards bankcard;
	private String bankid;

	public ListViewAdapter(Activity context, List<BankCards> card) {
		super();
		this.context = context;
		if (card == null) {
			this.card = new ArrayList<BankCards>();
		} else {
			this.card = card;
		}
	}

	@Override
	public int getCount() {
		return card.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the real card; a position outside the list throws from the List.
		return card.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// This is the id of the ZSwipeItem view inside the row layout, not a layout resource.
		return R.id.swipe_bank_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflated against the parent with attachToRoot false, so the root's layout_ attributes
		// are honoured and the ListView attaches the row itself.
		return context.getLayoutInflater().inflate(R.layout.bank_card_list_item, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// No holder is kept, so every view is looked up on each bind; the row layout must contain
		// all of these ids or the casts and setters fail.
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_bank_item);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		TextView bank_name = (TextView) convertView.findViewById(R.id.bank_name);
		TextView bank_num = (TextView) convertView.findViewById(R.id.bank_num);
		ImageView banklogo = (ImageView) convertView.findViewById(R.id.img_bank_card_xml);
		bankcard = card.get(position);
		bank_name.setText(bankcard.getCardname());
		bank_num.setText("尾号" + new Maths().subBank(bankcard.getCardnum()));
		// getBankId must not return null; an id matching none of the codes below sets no image.
		bankid = bankcard.getBankId();
		if (bankid.equals("ICBC")) {
			banklogo.setImageResource(R.drawable.bank_102);
		} else if (bankid.equals("ABC")) {
			banklogo.setImageResource(R.drawable.bank_103);
		} else if (bankid.equals("BOC")) {
			banklogo.setImageResource(R.drawable.bank_104);
		} else if (bankid.equals("CCB")) {
			banklogo.setImageResource(R.drawable.bank_105);
		} else if (bankid.equals("POST")) {
			banklogo.setImageResource(R.drawable.bank_403);
		} else if (bankid.equals("BOCO")) {
			banklogo.setImageResource(R.drawable.bank_301);
		} else if (bankid.equals("CMBCHINA")) {
			banklogo.setImageResource(R.drawable.bank_308);
		} else if (bankid.equals("CEB")) {
			banklogo.setImageResource(R.drawable.bank_303);
		} else if (bankid.equals("SPDB")) {
			banklogo.setImageResource(R.drawable.bank_310);
		} else if (bankid.equals("HXB")) {
			banklogo.setImageResource(R.drawable.bank_304);
		} else if (bankid.equals("GDB")) {
			banklogo.setImageResource(R.drawable.bank_306);
		} else if (bankid.equals("ECITIC")) {
			banklogo.setImageResource(R.drawable.bank_302);
		} else if (bankid.equals("CIB")) {
			banklogo.setImageResource(R.drawable.bank_309);
		} else if (bankid.equals("CMBC")) {
			banklogo.setImageResource(R.drawable.bank_305);
		} else if (bankid.equals("PINGAN")) {
			banklogo.setImageResource(R.drawable.bank_444);
		}

		// Mode and edge are applied on every bind, so a recycled row always pulls out from the
		// right.
		swipeItem.setShowMode(ShowMode.PullOut);// 拉出
		swipeItem.setDragEdge(DragEdge.Right);// 右边
		// The anonymous listener captures the final position, so each callback refers to the row
		// it was bound for.
		swipeItem.addSwipeListener(new SwipeListener() {

			// Every callback except onHandRelease only logs the position under TAG.
			@Override
			public void onOpen(ZSwipeItem layout) {
				Log.d(TAG, "\u93b5\u64b3\u7d11:" + position);
			}

			@Override
			public void onClose(ZSwipeItem layout) {
				Log.d(TAG, "\u934f\u62bd\u68f4:" + position);
			}

			@Override
			public void onStartOpen(ZSwipeItem layout) {
				Log.d(TAG, "\u9351\u55d7\ue62c\u93b5\u64b3\u7d11:" + position);
			}

			@Override
			public void onStartClose(ZSwipeItem layout) {
				Log.d(TAG, "\u9351\u55d7\ue62c\u934f\u62bd\u68f4:" + position);
			}

			@Override
			public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
				// getCash must not return null; any value other than "1" makes the release do
				// nothing here.
				if(MyApplication.getinstance().getCash().equals("1")){
					// 使用本行对应的银行卡，而不是最后一次填充的那张
					BankCards selected = card.get(position);
					Intent intents = new Intent();
					System.out.println("我发送广播了bank");
					intents.setAction("com.kg.kgj.bankLists");
					// setPackage limits delivery of the broadcast to receivers in this app's own
					// package.
					intents.setPackage(context.getPackageName());
					// The extras carry the row's card name, id and number, with flag sent as the
					// string "0".
					intents.putExtra("flag", "0");
					intents.putExtra("bankName", selected.getCardname());
					intents.putExtra("bankID", selected.getCardId());
					intents.putExtra("bankNumber", selected.getCardnum());
					context.sendBroadcast(intents);
					// The activity is closed right after sending, so selecting a card by swipe
					// also leaves this screen.
					context.finish();
				}
			}

			@Override
			public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
				Log.d(TAG, "\u6d63\u5d87\u7586\u93c7\u5b58\u67ca");
			}

		});
		// Tapping the row body shows a fixed notice whose single button only dismisses it; no card
		// data is read or changed.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//对话框
				 AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						 context);
				 	alertDialog.setTitle("温馨提示");
				 	alertDialog.setMessage("您的银行卡已用于账户绑定，无法自行更改。请拨打服务热线 400-000-0000联系人工客服协助完成帐户默认银行卡变更或解绑服务。");
					alertDialog.setPositiveButton("好的",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});					
					alertDialog.show();
				
			}
		});
	}

}
