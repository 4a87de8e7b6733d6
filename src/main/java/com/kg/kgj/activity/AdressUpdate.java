/*
 * Edits an existing postal address: name and phone come prefilled from the launching intent, the
 * province, city and zone tree is downloaded, and three linked wheels pick the area before the
 * edited fields are posted back. initView starts the area request, and its success callback builds
 * model lists. setinit then turns those lists into name and ID arrays and maps, and the callback
 * fills the wheels. Wheel changes cascade province, then city, then district, keeping the current
 * name and ID fields in step. The names feed the on-screen area text, and the IDs are what the
 * save request sends.
 */
package com.kg.kgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.entity.CityModel;
import com.kg.kgj.entity.DistrictModel;
import com.kg.kgj.entity.ProvinceModel;
import com.kg.kgj.tool.Contest;
import com.kg.kgj.tool.GetMdfive;
import com.kg.kgj.tool.GetTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the confirm and save buttons and its own change listener
 * for all three wheels.
 */
public class AdressUpdate extends AbActivity implements View.OnClickListener,
		OnWheelChangedListener {
	private Button btn;
	private RelativeLayout adress_add_chose;
	private EditText name_et, phone_et, yb_et, xq_adress_et;
	private TextView dq_tv;
	private LinearLayout adress_wheel;
	private Button mBtnConfirm;
	private GetMdfive getMd;
	private GetTime getTime;
	private String name, phone;
	private SharedPreferences sp;
	private String adressID;
	private Intent intent;

	/**
	 * Parallel arrays: index i of the name array and of the ID array describe the same province,
	 * because one wheel position indexes both.
	 */
	protected String[] mProvinceDatas;
	protected String[] mProvinceDatasID;
	/**
	 * City arrays are keyed by province name, and the ID variant by province ID. District maps are
	 * keyed the same way by city name and city ID. With name keys, a later city with the same name
	 * replaces the earlier entry.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mCitisDatasMapID = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMapID = new HashMap<String, String[]>();
	/**
	 * Starts empty, so confirming before any district is known shows the area text ending in a
	 * dash.
	 */
	protected String mCurrentDistrictName = "";
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * The current selection: name fields build the displayed area text, and ID fields go into the
	 * save request.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentProviceNameID;
	protected String mCurrentCityNameID;
	protected String mCurrentDistrictNameID;
	private AbHttpUtil mAbHttpUtil = null;
	private List<ProvinceModel> provinceList = null;
	/**
	 * Scratch references reused by the area-response callback while it builds models.
	 */
	ProvinceModel provinceModel = null;
	CityModel cityModel = null;
	DistrictModel districtModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.adress_add);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.adress_update);
		mAbTitleBar.setTitleTextSize(22);// 标题文字大小
		mAbTitleBar.setTitleTextColor(getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		// initView must run first because it looks up the views the listeners attach to; it also
		// sends the area request, which answers asynchronously.
		initView();
		setUpData();
		setUpListener();
	}

	private void initView() {
		btn = (Button) findViewById(R.id.adress_save);
		adress_wheel = (LinearLayout) findViewById(R.id.adress_wheel);
		dq_tv = (TextView) findViewById(R.id.adress_add_dq);
		name_et = (EditText) findViewById(R.id.adress_add_name);
		phone_et = (EditText) findViewById(R.id.adress_add_phone);
		yb_et = (EditText) findViewById(R.id.adress_add_yb);
		xq_adress_et = (EditText) findViewById(R.id.adress_add_xx);
		adress_add_chose = (RelativeLayout) findViewById(R.id.adress_chose);
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

		// Kept as a field because addAdress later reads the "id" extra from it.
		intent = getIntent();

		// Only name and phone are prefilled; zip code, detail address and area start from the
		// layout's defaults.
		name_et.setText(intent.getStringExtra("name"));
		phone_et.setText(intent.getStringExtra("phone"));
		// 本地保存的用户信息
		sp = getSharedPreferences("userinfor", Context.MODE_PRIVATE);

		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// A 10000 ms timeout, shared by the area request and the save request.
		mAbHttpUtil.setTimeout(10000);

		// Must exist before getAdress, because the response callback appends provinces to it.
		provinceList = new ArrayList<ProvinceModel>();
		getAdress();
	}

	private void setUpData() {
		adress_add_chose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the save button while the wheels show means the user must confirm an area
				// before saving.
				btn.setVisibility(View.GONE);
				adress_wheel.setVisibility(View.VISIBLE);
				mBtnConfirm.setVisibility(View.VISIBLE);

			}
		});
	}

	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		btn.setOnClickListener(this);

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// Uses the city name for the name array and the city ID for the ID array; both were
			// set together by updateAreas, so they refer to the same city.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentDistrictNameID = mDistrictDatasMapID.get(mCurrentCityNameID)[newValue];
		}
	}

	private void updateAreas() {
		// The city wheel position indexes both city arrays of the current province. A position
		// past the end, say 3 in a province with 3 cities, clears the city name and ID instead.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (pCurrent >= cities.length) {
			mCurrentCityName = "";
			mCurrentCityNameID = "";
		} else {
			mCurrentCityName = cities[pCurrent];
			mCurrentCityNameID = mCitisDatasMapID.get(mCurrentProviceNameID)[pCurrent];
		}
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		String[] areasID = mDistrictDatasMapID.get(mCurrentCityNameID);

		// A city with no district array gets one blank entry so the wheel still has an item; the
		// ID array stays as found.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas,
				areasID));
		// Resets to the first district; the current district fields only change when the wheel
		// reports a change.
		mViewDistrict.setCurrentItem(0);
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// The province position indexes both parallel province arrays.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceNameID = mProvinceDatasID[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		String[] citiesID = mCitisDatasMapID.get(mCurrentProviceNameID);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities,
				citiesID));
		// Resetting the city wheel to 0 before updateAreas makes a province change cascade down to
		// the districts.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	// 对屏幕进行监听，如果点击的不是输入框，那么软键盘消失
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus(); // 获取当前获得焦点的组件
			// Only a touch-down outside a focused text field hides the keyboard; touches inside it
			// are passed on untouched.
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		// 设置Activity控制其容器布局下的所有触控事件。如果返回true，
		// 意味该事件被消费了也意味着Activity容器与它的子组件之间的事件被切断了，子组件将不会收到事件。
		// 如果返回false, 那么事件将以通常的方式分发，该onTouchEvent(MotionEvent)
		// 方法将作为最后的后备被调用， 并允许Activity检测全部触控事件。
		return super.dispatchTouchEvent(ev);
	}

	private boolean isHideInput(View v, MotionEvent ev) {
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// rectangle in window coordinates. Edges count as outside: with left 20 and width 300, x =
		// 20 hides the keyboard and x = 21 does not.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);// 返回视图相对于一个窗口包含该视图的左上角的x/y位置，然后把这个位置存入数组l中
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void HideSoftInput(IBinder binder) {
		// Without a window token there is nothing to hide from, so the call is skipped.
		if (binder != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			btn.setVisibility(View.VISIBLE);
			adress_wheel.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.GONE);
			// Shows the choice as "province-city-district" from the current name fields.
			dq_tv.setText(mCurrentProviceName + "-" + mCurrentCityName + "-"
					+ mCurrentDistrictName);
			System.out.println("----2->" + mCurrentProviceNameID + "-"
					+ mCurrentCityNameID + "-" + mCurrentDistrictNameID);
			break;
		case R.id.adress_save:
			String name = name_et.getText().toString().trim();
			String phone = phone_et.getText().toString().trim();
			String yb = yb_et.getText().toString().trim();
			String xq = xq_adress_et.getText().toString().trim();
			// Not trimmed, because it is compared with the layout's prompt text; an area row still
			// showing that prompt counts as empty.
			String dq = dq_tv.getText().toString();

			// 前台判断
			if (name.equals("")) {
				AbToastUtil.showToast(AdressUpdate.this, "名字不能为空");
			} else if (phone.equals("")) {
				AbToastUtil.showToast(AdressUpdate.this, "手机号不能为空");
			} else if (yb.equals("")) {
				AbToastUtil.showToast(AdressUpdate.this, "邮编不能为空");
			} else if (dq.equals("选择地区")) {
				AbToastUtil.showToast(AdressUpdate.this, "地区不能为空");
			} else if (xq.equals("")) {
				AbToastUtil.showToast(AdressUpdate.this, "详情地址不能为空");
			} else {
				// 获取数据后，传到URL
				addAdress();
			}
			break;
		default:
			break;
		}

	}

	private void getAdress() {
		// The token is MD5 of "index_get_config_area_" + time + "_" + the MD5 of a fixed string;
		// for time T and hash h it hashes "index_get_config_area_T_h".
		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		String bindstring = "index_get_config_area_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "index/get_config_area?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// onStart shows a progress dialog and onFinish removes it, so the dialog covers the whole
		// request.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				AbDialogUtil.showProgressDialog(AdressUpdate.this, 0, "请稍候...");

			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(AdressUpdate.this);

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AdressUpdate.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is treated as a network failure and only shows a toast.
					if (!content.equals("")) {
						JSONObject resjson = new JSONObject(content);

						// Expected shape: "province" is an array of {id, areaname}; "city" maps a
						// province id to such an array; "zone" maps a city id to such an array.
						JSONArray array = resjson.getJSONArray("province");

						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							provinceModel = new ProvinceModel();
							provinceModel.setName(item.getString("areaname"));
							provinceModel.setProvinceID(item.getString("id"));
							// getCity already builds full city lists, each with its districts, so
							// later passes only replace entries by position.
							provinceModel.setCityList(getCity(resjson,
									item.getString("id")));
							provinceList.add(provinceModel);

						}

						// 市
						JSONObject object = resjson.getJSONObject("city");
						for (int i = 0; i < provinceList.size(); i++) {
							// getJSONArray throws if a province id has no city entry, and that
							// aborts the rest of parsing through the catch below.
							JSONArray arays = object
									.getJSONArray(provinceList.get(i)
											.getProvinceID());
							for (int j = 0; j < arays.length(); j++) {
								JSONObject item = arays.getJSONObject(j);
								cityModel = new CityModel();
								cityModel.setCityID(item.getString("id"));
								cityModel.setName(item.getString("areaname"));

								cityModel.setDistrictList(getdis(resjson,
										item.getString("id")));
								// Replaces by index j, which works because getCity filled this
								// list from the same array, giving it at least j + 1 entries.
								provinceList.get(i).getCityList().set(j, cityModel);
							}
						}

						// 区
						JSONObject objects = resjson.getJSONObject("zone");
						for (int i = 0; i < provinceList.size(); i++) {
							for (CityModel city : provinceList.get(i).getCityList()) {
								// optJSONArray returns null for a city without a zone entry, so
								// that city keeps the districts getdis gave it.
								JSONArray arays = objects.optJSONArray(city.getCityID());
								if (arays == null) {
									continue;
								}
								for (int j = 0; j < arays.length(); j++) {
									JSONObject item = arays.getJSONObject(j);
									districtModel = new DistrictModel();

									districtModel.setZoneID(item.getString("id"));
									districtModel.setName(item.getString("areaname"));
									city.getDistrictList().set(j, districtModel);
								
								}
							}
						}
						// setinit must run before the province adapter is built, because it
						// creates mProvinceDatas and mProvinceDatasID.
						setinit(provinceList);
						mViewProvince
								.setViewAdapter(new ArrayWheelAdapter<String>(
										AdressUpdate.this, mProvinceDatas,
										mProvinceDatasID));
						mViewProvince.setVisibleItems(7);
						mViewCity.setVisibleItems(7);
						mViewDistrict.setVisibleItems(7);
						// updateCities already calls updateAreas; the next call repeats it with
						// the same state.
						updateCities();
						updateAreas();

					} else {
						AbToastUtil.showToast(AdressUpdate.this, "网络连接有故障，请检查");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setinit(List<ProvinceModel> provinceList) {

		// Seeds the current fields from the first province, city and district, so they hold values
		// before any wheel reports a change.
		if (provinceList != null && !provinceList.isEmpty()) {
			mCurrentProviceName = provinceList.get(0).getName();
			mCurrentProviceNameID = provinceList.get(0).getProvinceID();
			List<CityModel> cityList = provinceList.get(0).getCityList();
			if (cityList != null && !cityList.isEmpty()) {
				mCurrentCityName = cityList.get(0).getName();
				mCurrentCityNameID = cityList.get(0).getCityID();
				List<DistrictModel> districtList = cityList.get(0)
						.getDistrictList();
				if (districtList != null && !districtList.isEmpty()) {
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentDistrictNameID = districtList.get(0).getZoneID();
				}
			}
		}
		// Flattens the model tree into the arrays and maps the wheels read.
		mProvinceDatas = new String[provinceList.size()];
		mProvinceDatasID = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			mProvinceDatas[i] = provinceList.get(i).getName();
			mProvinceDatasID[i] = provinceList.get(i).getProvinceID();
			List<CityModel> cityList = provinceList.get(i).getCityList();
			String[] cityNames = new String[cityList.size()];
			String[] cityNamesID = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				cityNames[j] = cityList.get(j).getName();
				cityNamesID[j] = cityList.get(j).getCityID();
				List<DistrictModel> districtList = cityList.get(j)
						.getDistrictList();
				// For example, province P with city C1 holding zones z1 and z2 yields
				// mCitisDatasMap P→{C1} and mDistrictDatasMap C1→{z1, z2}, with the ID maps built
				// the same way.
				String[] distrinctNameArray = new String[districtList.size()];
				String[] distrinctNameArrayID = new String[districtList.size()];
				System.out.println("-----3>" + districtList.size());
				for (int k = 0; k < districtList.size(); k++) {
					distrinctNameArray[k] = districtList.get(k).getName();
					distrinctNameArrayID[k] = districtList.get(k).getZoneID();
				}
				mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				mDistrictDatasMapID.put(cityNamesID[j], distrinctNameArrayID);
				System.out.println("-----4>" +  mDistrictDatasMapID.size());
			}
			// Stored after the inner loop, so each province's city array is complete when it goes
			// into the map.
			mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			mCitisDatasMapID.put(provinceList.get(i).getProvinceID(),
					cityNamesID);
			
		}
	}

	// 获取城市
	private List<CityModel> getCity(JSONObject resjson, String id) {
		// On any JSON error the list built so far is returned. A missing "city" object or id key
		// gives an empty list; a bad item cuts the list off at that item.
		List<CityModel> list = new ArrayList<CityModel>();

		try {
			JSONObject object = resjson.getJSONObject("city");
			JSONArray arays = object.getJSONArray(id);

			for (int j = 0; j < arays.length(); j++) {
				JSONObject item = arays.getJSONObject(j);
				CityModel cityModel = new CityModel();
				cityModel.setCityID(item.getString("id"));
				cityModel.setName(item.getString("areaname"));
				cityModel.setDistrictList(getdis(resjson, cityModel.getCityID()));
				list.add(cityModel);					
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	// 获取区
	private List<DistrictModel> getdis(JSONObject resjson, String id) {
		// Same contract as getCity: a city with no "zone" entry yields an empty list, not null.
		List<DistrictModel> list = new ArrayList<DistrictModel>();

		try {
			JSONObject objects = resjson.getJSONObject("zone");
			JSONArray arays = objects.getJSONArray(id);
			Log.i("arays", String.valueOf(arays.length()));
			for (int j = 0; j < arays.length(); j++) {
				JSONObject item = arays.getJSONObject(j);
				DistrictModel districtModel = new DistrictModel();
				districtModel.setZoneID(item.getString("id"));
				districtModel.setName(item.getString("areaname"));
				list.add(districtModel);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	// 修改省市区之后，提交的数据
	private void addAdress() {
		// Reads the fields again rather than taking them from onClick; uid falls back to an empty
		// string when none is stored.
		String uid = sp.getString("uid", "");
		adressID = intent.getStringExtra("id");
		String name = name_et.getText().toString().trim();
		String phone = phone_et.getText().toString().trim();
		String yb = yb_et.getText().toString().trim();
		String xq = xq_adress_et.getText().toString().trim();

		String md5 = getMd.MD5("TOKEN_SALT_PLACEHOLDER");
		String time = getTime.gettime();
		// Same token scheme as getAdress, with the endpoint prefix "address_add_address_".
		String bindstring = "address_add_address_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);

		String url = Contest.URL + "address/add_address?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		// The edit flag "1" together with the intent's id marks this as an update of an existing
		// address rather than a new one.
		params.put("edit", "1");
		params.put("id", adressID);
		System.out.println("====>" + adressID);
		params.put("realname", name);
		params.put("mobile", phone);
		params.put("zipcode", yb);
		params.put("address", xq);
		// Sends the current ID fields, which match the last wheel state, not the displayed text.
		params.put("province", mCurrentProviceNameID);
		params.put("city", mCurrentCityNameID);
		params.put("zone", mCurrentDistrictNameID);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				AbDialogUtil.showProgressDialog(AdressUpdate.this, 0, "请稍候...");

			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(AdressUpdate.this);

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AdressUpdate.this, error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(AdressUpdate.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// status is compared as the string "true". On success the manager screen
						// opens and this one finishes, so Back does not return here.
						if (resjson.getString("status").equals("true")) {
							Intent intent = new Intent(AdressUpdate.this,
									AdressManager.class);
							startActivity(intent);
							finish();
						}else{
							// On a rejected save, the server's msg is shown and the form stays
							// open for correction.
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AdressUpdate.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

}
