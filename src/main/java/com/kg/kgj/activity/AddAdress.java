/*
 * Shows a form for creating or editing a postal address and sends it to the server. During setup
 * the activity downloads the province, city and zone tree, turns it into parallel name and ID
 * arrays and maps, and shows it in three linked wheels. The province wheel drives the city wheel,
 * which drives the district wheel. All three write the shared mCurrent* name and ID fields that
 * the confirm button and the save requests read. The "tag" extra picks between the add and edit
 * requests, and both return to AdressManager once the server accepts.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.kg.kgj.tool.UIHelper;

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
 * Handles two sets of events itself: clicks on the save and confirm buttons, and scroll changes on
 * the three wheels.
 */
public class AddAdress extends AbActivity implements View.OnClickListener,
		OnWheelChangedListener {
	/**
	 * The launching intent is kept so editAdress can later read the "id" extra of the address
	 * being edited.
	 */
	private Intent intent;
	private TextView dq_tv;
	private GetMdfive getMd;
	private SharedPreferences sp;
	private GetTime getTime;
	private Button btn, mBtnConfirm;
	/**
	 * Comes from the "tag" extra; the value "1" means edit mode, and any other value means a new
	 * address is added.
	 */
	private String tag;
	private AbHttpUtil mAbHttpUtil = null;
	private List<ProvinceModel> provinceList = null;
	/**
	 * These three fields are overwritten for each element while the response is parsed and are not
	 * read afterwards.
	 */
	ProvinceModel provinceModel = null;
	CityModel cityModel = null;
	DistrictModel districtModel = null;
	private EditText name_et, phone_et, yb_et, xq_adress_et;
	private RelativeLayout adress_add_chose;
	private LinearLayout adress_wheel;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	/**
	 * 所有省
	 */
	protected String[] mProvinceDatas;
	/**
	 * Parallel to mProvinceDatas: the same index holds the same province's ID, and that ID is the
	 * key into mCitisDatasMapID.
	 */
	protected String[] mProvinceDatasID;
	/**
	 * key - 省 value - 市
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by province ID; each array lines up by index with the city-name array that
	 * mCitisDatasMap holds for the same province.
	 */
	protected Map<String, String[]> mCitisDatasMapID = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by city ID and parallel by index to the name arrays in mDistrictDatasMap. The confirm
	 * button reads the zone ID from here.
	 */
	protected Map<String, String[]> mDistrictDatasMapID = new HashMap<String, String[]>();
	/**
	 * 当前省的名称
	 */
	protected String mCurrentProviceName;
	/**
	 * The ID fields, not the names, are what addAdress and editAdress send as province, city and
	 * zone.
	 */
	protected String mCurrentProviceNameID;
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;
	protected String mCurrentCityNameID;
	/**
	 * 当前区的名称
	 */
	protected String mCurrentDistrictName = "";
	/**
	 * Stays null until setinit finds a first district or the confirm button sets it; the
	 * blank-city branch of updateCities sets it to an empty string.
	 */
	protected String mCurrentDistrictNameID;
	/**
	 * Set by updateCities to false when the chosen province takes its blank-city branch;
	 * updateAreas then shows one blank district instead of looking up the maps.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.adress_add);
		MyApplication.getinstance().addActivity(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.adress_add);
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.deep_gray));
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.green));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(AddAdress.this,AdressManager.class);
						startActivity(intent);
						finish();
					}
				});
		// initView must run first because it finds the views that the later calls use. It also
		// starts the area download, so the wheels fill in once the response arrives.
		initView();
		setUpListener();
		setUpData();
	}

	private void initView() {
		// A non-null "tag" extra is required, since initView and the save button both call equals
		// on it.
		intent = getIntent();
		tag = intent.getStringExtra("tag");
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
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm1);
		// The "uid" sent with each save request is read from this preferences file.
		sp = getSharedPreferences("userinfor", MODE_PRIVATE);
		getMd = new GetMdfive();
		getTime = new GetTime();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The timeout is in milliseconds, so each request gets 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		provinceList = new ArrayList<ProvinceModel>();
		// In edit mode only the name and phone are pre-filled from the extras; the postcode,
		// detail address and region must be entered again.
		if (tag.equals("1")) {
			name_et.setText(intent.getStringExtra("name"));
			phone_et.setText(intent.getStringExtra("phone"));
		}
		getAdress();
	}

	private void setUpData() {
		// Opening the picker hides the save button, so a save cannot start until the confirm
		// button closes the wheels again.
		adress_add_chose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn.setVisibility(View.GONE);
				adress_wheel.setVisibility(View.VISIBLE);
				mBtnConfirm.setVisibility(View.VISIBLE);
				// Turning focus off also clears focusable-in-touch-mode, which is why the confirm
				// button turns both back on.
				phone_et.setFocusable(false);
			}
		});
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
		// 添加onclick事件
		btn.setOnClickListener(this);
	}

	/**
	 * Scrolls of the district wheel are ignored here; its value is read only when the confirm
	 * button is pressed. Any exception, such as an index past the end of an array, is printed and
	 * the wheels keep their old content.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		try {
			if (wheel == mViewProvince) {
				updateCities();
			} else if (wheel == mViewCity) {
				updateAreas();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city wheel's position is used as an index into both the name and ID arrays of the
		// current province, so those arrays must be the same length.
		int pCurrent = mViewCity.getCurrentItem();
		if (flag) {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			mCurrentCityNameID = mCitisDatasMapID.get(mCurrentProviceNameID)[pCurrent];
			// District names are looked up by city name and district IDs by city ID. If two cities
			// share a name, the one stored later in setinit supplies the names.
			String[] areas = mDistrictDatasMap.get(mCurrentCityName);
			String[] areasID = mDistrictDatasMapID.get(mCurrentCityNameID);
			// A city with no entry in the name map still gets one blank row, so the wheel is never
			// left without items.
			if (areas == null) {
				areas = new String[] { "" };
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
					areas, areasID));
			// Resetting to row 0 keeps the confirm button's district index inside the new array.
			mViewDistrict.setCurrentItem(0);
		} else {
			// In the flag-false case the blank array is used for both names and IDs.
			String[] areas = new String[] { "" };
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
					areas, areas));
			mViewDistrict.setCurrentItem(0);
		}

	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The branch depends on the count of distinct province names. For example, with 34
		// provinces the map holds 34 keys, so indexes 0 to 31 get real cities, while 32 and 33 get
		// a single blank city and blank district.
		int pCurrent = mViewProvince.getCurrentItem();
		// This branch loads the province's city names and IDs, resets to the first city and lets
		// updateAreas fill the district wheel.
		if (pCurrent <= mCitisDatasMap.size() - 3) {
			mCurrentProviceName = mProvinceDatas[pCurrent];
			mCurrentProviceNameID = mProvinceDatasID[pCurrent];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			String[] citiesID = mCitisDatasMapID.get(mCurrentProviceNameID);
			if (cities == null) {
				cities = new String[] { "" };
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
					cities, citiesID));
			mViewCity.setCurrentItem(0);
			flag = true;
			updateAreas();
		} else {
			mCurrentProviceName = mProvinceDatas[pCurrent];
			mCurrentProviceNameID = mProvinceDatasID[pCurrent];
			// Clearing the city and zone here means a save from such a province sends empty city
			// and zone IDs.
			mCurrentCityName = "";
			mCurrentCityNameID = "";
			mCurrentDistrictName = "";
			mCurrentDistrictNameID = "";
			String[] cities = new String[] { "" };
			// Only the ID array comes from the map; the wheel shows a single blank name.
			String[] citiesID = mCitisDatasMapID.get(mCurrentProviceNameID);
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
					cities, citiesID));
			mViewCity.setCurrentItem(0);
			flag = false;
			updateAreas();
		}

	}

	/**
	 * A tap anywhere outside the focused text field closes the soft keyboard. The event is still
	 * passed to super, so the tapped view still receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch is outside its bounds.
	 * For example, with a field at (100,200) sized 300x50, a touch at y=220 keeps the keyboard and
	 * a touch at y=260 hides it. A touch exactly on an edge counts as outside.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && ((v) instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null token, from a view with no window, leaves the keyboard as it is.
	 */
	private void HideSoftInput(IBinder binder) {
		if (binder != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
			manager.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adress_save:
			String name = name_et.getText().toString().trim();
			String phone = phone_et.getText().toString().trim();
			String yb = yb_et.getText().toString().trim();
			String xq = xq_adress_et.getText().toString().trim();
			// The region text is not trimmed, because it is compared exactly with the label that
			// the confirm button replaces.
			String dq = dq_tv.getText().toString();
			// Fields are checked in screen order and only the first empty one is reported. Only
			// when all pass is an add or edit request sent.
			if (name.equals("")) {
				AbToastUtil.showToast(this, "名字不能为空");
			} else if (phone.equals("")) {
				AbToastUtil.showToast(this, "手机号不能为空");
			} else if (yb.equals("")) {
				AbToastUtil.showToast(this, "邮编不能为空");
			} else if (dq.equals("选择地区")) {
				AbToastUtil.showToast(this, "地区不能为空");
			} else if (xq.equals("")) {
				AbToastUtil.showToast(this, "详情地址不能为空");
			} else if (tag.equals("1")) {
				// Edit mode sends the same fields plus the address id taken from the launching
				// intent.
				editAdress();
			} else {
				addAdress();
			}
			break;
		// Closes the picker, restores the phone field's focus and commits the district. Province
		// and city were already committed as the wheels moved.
		case R.id.btn_confirm1:
			btn.setVisibility(View.VISIBLE);
			adress_wheel.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.GONE);
			phone_et.setFocusable(true);
			phone_et.setFocusableInTouchMode(true);
			// These lookups return null after a blank-city province because mCurrentCityName is
			// "", so the district falls back to "".
			String[] districts = mDistrictDatasMap.get(mCurrentCityName);
			String[] districtsID = mDistrictDatasMapID.get(mCurrentCityNameID);
			int d = mViewDistrict.getCurrentItem();
			// The range check keeps a wheel position beyond the array, for example after a short
			// district list, from throwing.
			mCurrentDistrictName = districts != null && d < districts.length ? districts[d] : "";
			mCurrentDistrictNameID = districtsID != null && d < districtsID.length ? districtsID[d] : "";
			// The label becomes "province-city-district"; with a blank city it reads like "X--".
			dq_tv.setText(mCurrentProviceName + "-" + mCurrentCityName + "-"
					+ mCurrentDistrictName);
			System.out.println("----2->" + mCurrentProviceNameID + "-"
					+ mCurrentCityNameID + "-" + mCurrentDistrictNameID);
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the whole area tree in one request and rebuilds every wheel's data from it.
	 */
	private void getAdress() {
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		// The token is the MD5 of "index_get_area_", the time and the MD5 of a fixed key, joined
		// with underscores. Add and edit build theirs the same way with their own prefix.
		String bindstring = "index_get_area_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "index/get_area?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		// These callbacks drive the loading dialog and build the wheels once the response has
		// arrived.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始请求时调用
			@Override
			public void onStart() {
				// 显示进度框
				UIHelper.showDialogForLoading(AddAdress.this, "努力加载中...", false);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 隐藏进度框
				UIHelper.hideDialogForLoading();
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AddAdress.this, error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body is reported as a network problem; malformed JSON is only
					// printed, which leaves the wheels empty.
					if (!content.equals("")) {
						JSONObject resjson = new JSONObject(content);
						// The response holds "province" as an array, while "city" and "zone" are
						// objects keyed by parent ID whose values are arrays of {id, areaname}.
						JSONArray array = resjson.getJSONArray("province");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							provinceModel = new ProvinceModel();
							provinceModel.setName(item.getString("areaname"));
							provinceModel.setProvinceID(item.getString("id"));
							provinceModel.setCityList(getCity(resjson,
									item.getString("id")));
							provinceList.add(provinceModel);
						}
						// getCity has already filled each province. This pass clears those lists
						// and builds them again, and it throws if any province ID has no key in
						// "city".
						JSONObject object = resjson.getJSONObject("city");
						for (int i = 0; i < provinceList.size(); i++) {
							JSONArray arays = object.getJSONArray(provinceList.get(i).getProvinceID());
							// Clearing first stops the list built by getCity from doubling when
							// the cities are added again.
							provinceList.get(i).getCityList().clear();
							for (int j = 0; j < arays.length(); j++) {
								JSONObject item = arays.getJSONObject(j);
								cityModel = new CityModel();
								cityModel.setCityID(item.getString("id"));
								cityModel.setName(item.getString("areaname"));
								cityModel.setDistrictList(getdis(resjson,item.getString("id")));
								provinceList.get(i).getCityList().add(cityModel);
							}
						}

						// For zones a missing key is skipped with optJSONArray, so a city without
						// an entry keeps whatever getdis returned for it, which is an empty list.
						JSONObject objects = resjson.getJSONObject("zone");
						for (int i = 0; i < provinceList.size(); i++) {
							for (CityModel city : provinceList.get(i).getCityList()) {
								JSONArray arays = objects.optJSONArray(city.getCityID());
								if (arays == null) {
									continue;
								}
								city.getDistrictList().clear();
								for (int j = 0; j < arays.length(); j++) {
									JSONObject item = arays.getJSONObject(j);
									districtModel = new DistrictModel();
									districtModel.setZoneID(item.getString("id"));
									districtModel.setName(item.getString("areaname"));
									city.getDistrictList().add(districtModel);
								}
							}
						}
						// setinit must run before the adapter is created, because it builds
						// mProvinceDatas and the maps that the updates read.
						setinit(provinceList);
						// 设置可见条目数量
						mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(
								AddAdress.this, mProvinceDatas, mProvinceDatasID));
						// Seven rows are visible on each wheel.
						mViewProvince.setVisibleItems(7);
						mViewCity.setVisibleItems(7);
						mViewDistrict.setVisibleItems(7);
						// updateCities selects the first province's cities, and it and updateAreas
						// together show that city's districts, so all three wheels start filled.
						updateCities();
						updateAreas();
					} else {
						AbToastUtil.showToast(AddAdress.this, "网络连接有故障，请检查");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 整理省市区数据，填充各级名称和ID
	 */

	private void setinit(List<ProvinceModel> provinceList) {
		// The first province, city and district become the initial selection, so a save before any
		// wheel moves still sends IDs.
		if (provinceList != null && !provinceList.isEmpty()) {
			mCurrentProviceName = provinceList.get(0).getName();
			mCurrentProviceNameID = provinceList.get(0).getProvinceID();
			List<CityModel> cityList = provinceList.get(0).getCityList();
			if (cityList != null && !cityList.isEmpty()) {
				mCurrentCityName = cityList.get(0).getName();
				mCurrentCityNameID = cityList.get(0).getCityID();
				List<DistrictModel> districtList = cityList.get(0)
						.getDistrictList();
				// If the first city has no districts, the district fields keep their old values.
				if (!districtList.isEmpty()) {
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentDistrictNameID = districtList.get(0).getZoneID();
				}
			}
		}
		// Both arrays follow the list's order, so wheel index i maps to provinceList element i.
		mProvinceDatas = new String[provinceList.size()];
		mProvinceDatasID = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			// 遍历所有省的数据
			mProvinceDatas[i] = provinceList.get(i).getName();
			mProvinceDatasID[i] = provinceList.get(i).getProvinceID();
			List<CityModel> cityList = provinceList.get(i).getCityList();
			String[] cityNames = new String[cityList.size()];
			String[] cityNamesID = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				// 遍历省下面的所有市的数据
				cityNames[j] = cityList.get(j).getName();
				cityNamesID[j] = cityList.get(j).getCityID();
				List<DistrictModel> districtList = cityList.get(j)
						.getDistrictList();
				String[] distrinctNameArray = new String[districtList.size()];
				String[] distrinctNameArrayID = new String[districtList
						.size()];
				System.out
						.println("-----3>" + districtList.size());
				for (int k = 0; k < districtList.size(); k++) {
					// 遍历市下面所有区/县的数据
					DistrictModel districtModel = districtList.get(k);
					distrinctNameArray[k] = districtModel.getName();
					distrinctNameArrayID[k] = districtModel.getZoneID();
				}
				// 市-区/县的数据，保存到mDistrictDatasMap
				mDistrictDatasMap
						.put(cityNames[j], distrinctNameArray);
				// This map is keyed by ID, unlike the name map above, so cities sharing a name
				// still keep separate ID arrays here.
				mDistrictDatasMapID
						.put(cityNamesID[j], distrinctNameArrayID);
				System.out.println("-----4>"
						+ mDistrictDatasMapID.size());
			}
			// 省-市的数据，保存到mCitisDatasMap
			mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			// Repeated province names overwrite the name map, so that map may hold fewer keys than
			// there are provinces; updateCities compares against this size.
			mCitisDatasMapID.put(provinceList.get(i).getProvinceID(),
					cityNamesID);
		}

	}

	/**
	 * Builds the city list for one province ID from the "city" object, giving each city its
	 * districts through getdis.
	 */
	private List<CityModel> getCity(JSONObject resjson, String id) {
		List<CityModel> list = new ArrayList<CityModel>();
		// If any key or field is missing, the error is printed and the cities built before it are
		// returned, possibly an empty list.
		try {
			JSONObject object = resjson.getJSONObject("city");
			JSONArray arays = object.getJSONArray(id);
			for (int j = 0; j < arays.length(); j++) {
				JSONObject item = arays.getJSONObject(j);
				CityModel cityModel = new CityModel();
				cityModel.setCityID(item.getString("id"));
				cityModel.setName(item.getString("areaname"));
				cityModel.setDistrictList(getdis(resjson,cityModel.getCityID()));
				list.add(cityModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds the district list for one city ID from the "zone" object.
	 */
	private List<DistrictModel> getdis(JSONObject resjson, String id) {
		List<DistrictModel> list = new ArrayList<DistrictModel>();
		try {
			JSONObject objects = resjson.getJSONObject("zone");
			// A city with no key in "zone" throws here and gets an empty list.
			JSONArray arays = objects.getJSONArray(id);
			Log.i("arays", arays.length() + "");

			for (int j = 0; j < arays.length(); j++) {
				JSONObject item = arays.getJSONObject(j);
				DistrictModel districtModel = new DistrictModel();
				districtModel.setZoneID(item.getString("id"));
				districtModel.setName(item.getString("areaname"));
				list.add(districtModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends a new address with the currently committed province, city and zone IDs.
	 */
	private void addAdress() {
		// If no "uid" is stored, an empty string is sent.
		String uid = sp.getString("uid", "");
		String name = name_et.getText().toString().trim();
		String phone = phone_et.getText().toString().trim();
		String yb = yb_et.getText().toString().trim();
		String xq = xq_adress_et.getText().toString().trim();
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		// The prefix names this endpoint, so a token made for one endpoint does not match another.
		String bindstring = "address_add_address_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "address/add_address?";
		AbRequestParams params = new AbRequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("realname", name);
		params.put("mobile", phone);
		params.put("zipcode", yb);
		params.put("address", xq);
		// These are the IDs last set by the wheels or the confirm button, not parsed from the
		// region label.
		params.put("province", mCurrentProviceNameID);
		params.put("city", mCurrentCityNameID);
		params.put("zone", mCurrentDistrictNameID);
		// The progress dialog shown in onStart is removed in onFinish whether the request fails or
		// succeeds.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始请求时调用
			@Override
			public void onStart() {
				// 显示进度框
				AbDialogUtil
						.showProgressDialog(AddAdress.this, 0, "请稍候...");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(AddAdress.this);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AddAdress.this, error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// Only a status equal to the string "true" counts as success; otherwise the
					// server's "msg" is shown and the form stays open.
					if (content.equals("")) {
						AbToastUtil.showToast(AddAdress.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						// The status is read as a string and compared with "true".
						String status = resjson.getString("status");
						if (status.equals("true")) {
							Intent intent = new Intent(AddAdress.this,
									AdressManager.class);
							startActivity(intent);
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddAdress.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Works like addAdress, posting to the edit endpoint.
	 */
	private void editAdress() {
		String uid = sp.getString("uid", "");
		// The "id" extra picks which stored address the server updates.
		String adressID = intent.getStringExtra("id");
		String name = name_et.getText().toString().trim();
		String phone = phone_et.getText().toString().trim();
		String yb = yb_et.getText().toString().trim();
		String xq = xq_adress_et.getText().toString().trim();
		String md5 = getMd.MD5("YOUR_API_SECRET");
		String time = getTime.gettime();
		String bindstring = "address_edit_address_" + time + "_" + md5;
		String token = getMd.MD5(bindstring);
		String url = Contest.URL + "address/edit_address?";
		AbRequestParams params = new AbRequestParams();
		// The "edit" flag is sent as "1" with every edit request.
		params.put("edit", "1");
		params.put("id", adressID);
		params.put("token", token);
		params.put("uid", uid);
		params.put("realname", name);
		params.put("mobile", phone);
		params.put("zipcode", yb);
		params.put("address", xq);
		params.put("province", mCurrentProviceNameID);
		params.put("city", mCurrentCityNameID);
		params.put("zone", mCurrentDistrictNameID);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始请求时调用
			@Override
			public void onStart() {
				// 显示进度框
				AbDialogUtil
						.showProgressDialog(AddAdress.this, 0, "请稍候...");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(AddAdress.this);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(AddAdress.this, error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (content.equals("")) {
						AbToastUtil.showToast(AddAdress.this, "网络连接有故障，请检查");
					} else {
						JSONObject resjson = new JSONObject(content);
						String status = resjson.getString("status");
						if (status.equals("true")) {
							Intent intent = new Intent(AddAdress.this,
									AdressManager.class);
							startActivity(intent);
							finish();
						} else {
							String msg = resjson.getString("msg");
							AbToastUtil.showToast(AddAdress.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Back opens a new AdressManager and finishes this screen instead of popping the stack, the
	 * same as the title bar's logo. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AdressManager.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
