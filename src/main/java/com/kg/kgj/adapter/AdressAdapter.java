/*
 * Binds address records into swipeable list rows and gives each row its actions. The hosting
 * activity's launch intent decides how a row behaves. If the extra "flage" is false, releasing a
 * swipe broadcasts the chosen address and closes the screen. If the extra "tag" is "OnlineGold",
 * tapping the row broadcasts the address for the next step. The delete area posts delete_address
 * and, on success, drops the row and restarts AdressManager. The edit button opens AddAdress
 * prefilled, with tag "1".
 */
package com.kg.kgj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.kg.kgj.R;
import com.kg.kgj.activity.AddAdress;
import com.kg.kgj.activity.AdressManager;
import com.kg.kgj.entity.Adress;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;
import com.kg.kgj.view.SwipeListener;
import com.kg.kgj.view.ZSwipeItem;
import com.kg.kgj.view.enums.DragEdge;
import com.kg.kgj.view.enums.ShowMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址适配器
 */
public class AdressAdapter extends BaseSwipeAdapter {
	private List<Adress> record;
	/**
	 * Overwritten on every bind, so it holds the id of the last bound row; the click handlers read
	 * the id from their own Adress instead.
	 */
	private String adressID;
	private boolean flage;
	private SharedPreferences sp;
	private Activity context;
	private AbHttpUtil mAbHttpUtil = null;
	private GetMdfive getMd;
	private GetTime getTime;
	/**
	 * The hosting activity's intent, refetched on each bind; the swipe and row-click handlers read
	 * its extras when they fire.
	 */
	private Intent intent;
	public AdressAdapter(Activity context,List<Adress> record) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (record == null) {
			this.record = new ArrayList<Adress>();
		} else {
			this.record = record;
		}    
	}

	@Override
	public int getCount() {
		return record.size();
	}

	@Override
	public Object getItem(int position) {
		return record.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a record is removed.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_item;

	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return context.getLayoutInflater().inflate(R.layout.adress_manager_item, parent,
				false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView
				.findViewById(R.id.swipe_item);
		// Refetched per bind so the listeners below see the current launch extras.
		intent = context.getIntent();
		final LinearLayout ll = (LinearLayout) convertView
				.findViewById(R.id.ll);
		final LinearLayout linlay = (LinearLayout) convertView
				.findViewById(R.id.linlay);
		TextView name=(TextView) convertView.findViewById(R.id.adress_name);
		TextView phone=(TextView) convertView.findViewById(R.id.adress_phone);
		TextView adress=(TextView) convertView.findViewById(R.id.adress_tv);
		TextView adressxq=(TextView) convertView.findViewById(R.id.adress_xq_tv);
		final ImageButton imgbtn=(ImageButton) convertView.findViewById(R.id.adaress_update);
		final Adress adres = record.get(position);
		adressID = adres.getAdressID();
		name.setText(adres.getName());
		phone.setText(adres.getPhone());
		adress.setText(adres.getAdress());
		adressxq.setText(adres.getAdressxq());
		swipeItem.setShowMode(ShowMode.PullOut);
		swipeItem.setDragEdge(DragEdge.Right);
		// A view that has already been bound carries a tag, so its swipe listener is added only
		// once per view; the tag is then refreshed with the newly bound Adress.
		boolean hasSwipeListener = swipeItem.getTag(R.id.swipe_item) != null;
		swipeItem.setTag(R.id.swipe_item, adres);
		if (!hasSwipeListener)
		swipeItem.addSwipeListener(new SwipeListener() {
			@Override
			public void onStartOpen(ZSwipeItem layout) {
				Log.d("BaseSwipeAdapter", "3:" + position);
			}

			@Override
			public void onStartClose(ZSwipeItem layout) {
				Log.d("BaseSwipeAdapter", "4:" + position);
			}

			@Override
			public void onOpen(ZSwipeItem layout) {
				Log.d("BaseSwipeAdapter", "1:" + position);
			}

			@Override
			public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
				Log.d("BaseSwipeAdapter", "5");
				// Defaults to true, so the selection broadcast happens only when the launcher
				// explicitly passed false.
				flage = intent.getBooleanExtra("flage", true);
				System.out.println("-------->"+flage);
				
				if(!flage){
				// Reads the tag rather than the captured adres because this listener is kept
				// across rebinds and the tag holds the record currently shown.
				Adress adres = (Adress) swipeItem.getTag(R.id.swipe_item);
				//把所选地址广播回去并关闭页面
				String name=adres.getName();
				String phone=adres.getPhone();
				String xq=adres.getAdressxq();
				String adressID=adres.getAdressID();
				Intent intents=new Intent();
				// Receivers must register for this action to get the name, phone, detail and id
				// extras.
				intents.setAction("com.kg.kgj.adressLists");
				intents.putExtra("name", name);
				intents.putExtra("phone", phone);
				intents.putExtra("adress_xq", xq);
				intents.putExtra("adressID", adressID);
				context.sendBroadcast(intents);
				context.finish();
				}
			}

			@Override
			public void onClose(ZSwipeItem layout) {
				Log.d("BaseSwipeAdapter", "2:" + position);
			}

			@Override
			public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
				Log.d("BaseSwipeAdapter", "6");
			}
		});
		//地址删除
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Preferences, helpers and the HTTP utility are set up lazily on each
						// delete tap.
						sp = context.getSharedPreferences("userinfor", Context.MODE_PRIVATE);
						getMd=new GetMdfive();
						getTime=new GetTime();
						mAbHttpUtil = AbHttpUtil.getInstance(context);
						mAbHttpUtil.setTimeout(10*1000);
						String uid=sp.getString("uid","");
						String md5 = getMd.MD5("YOUR_TOKEN_SALT");
						String time = getTime.gettime();
						// Token text is "address_delete_address_<time>_<md5>", hashed again with
						// MD5.
						String bindstring="address"+"_"+"delete_address"+"_"+time+"_"+md5;
						String token = getMd.MD5(bindstring);
						
						String url=Contest.URL+"address/delete_address?";
						AbRequestParams params = new AbRequestParams();
						params.put("token", token);
						params.put("uid", uid);
						params.put("id", adres.getAdressID());
						mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

									@Override
									public void onStart() {
										// The progress dialog shown here is removed in onFinish.
										AbDialogUtil.showProgressDialog(context,0, "请稍候...");
									}

									@Override
									public void onFinish() {
										AbDialogUtil.removeDialog(context);
									}

									@Override
									public void onFailure(int statusCode, String content,
											Throwable error) {
										AbToastUtil.showToast(context,
												error.getMessage());
									}

									@Override
									public void onSuccess(int statusCode, String content) {
										try {
											if (content.equals("")) {
												AbToastUtil
														.showToast(context,
																"网络连接有故障，请检查");

											} else {
												JSONObject resjson = new JSONObject(content);
												String flag=resjson.getString("status");
												if(flag.equals("true")){
													// Removes by the position captured when this row was
													// bound, then reopens AdressManager and finishes, so
													// the list is rebuilt from a fresh screen.
													record.remove(position);
										            notifyDataSetChanged();
													
													swipeItem.close();
													Intent intent = new Intent(context,
															AdressManager.class);
													context.startActivity(intent);
											        context.finish();	
												}else{
													// On a non-"true" status the server's msg field is
													// shown; if msg is missing, the JSONException is
													// only printed.
													String msg=resjson.getString("msg");
													AbToastUtil.showToast(context,
															msg);
												}
									        }
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
				});
				//地址更新
				imgbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								AddAdress.class);
						intent.putExtra("id", adres.getAdressID());
						intent.putExtra("name", adres.getName());
						intent.putExtra("phone", adres.getPhone());
						// Tag "1" is passed to AddAdress along with id, name and phone.
						intent.putExtra("tag", "1");
						context.startActivity(intent);
						
					}
				});
				//跳转页面
				linlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// String.valueOf turns a missing extra into "null", which matches neither
						// branch, so the tap does nothing.
						String tag=String.valueOf(intent.getStringExtra("tag"));
						if(tag.equals("Asset")){
							System.out.println("有没有？"+tag);
						}else if(tag.equals("OnlineGold")){
							Intent intent=new Intent();
							intent.setAction("com.kg.kgj.OnlineGoldNext");
							intent.putExtra("id", adres.getAdressID());
							intent.putExtra("addressxq", adres.getAdressxq());
							intent.putExtra("address", adres.getAdress());
							context.sendBroadcast(intent);
							context.finish();
						}
					}
				});
	}
}
