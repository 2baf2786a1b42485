/*
 * Shows a popup with three linked wheels for picking a province, a city and a district, all read
 * from the local "area.db" through FinalDb. Rows are linked by parent_id, and provinces are the
 * rows whose parent_id is 0. Turning the province wheel reloads the cities and selects the first
 * one. That in turn reloads the districts, so the three wheels always match. The current names and
 * ids are kept in fields, and tapping submit hands them to the OnCitySelectListener.
 */
package com.zaltevel.cloudtree.citypick;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.Area.AreaItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class CityPopupWindow extends PopupWindow implements
		View.OnClickListener, OnWheelChangedListener {

	/**
	 * Each name array matches its AreaItem list by index, so wheel position i gives both the name
	 * at i and the AreaItem whose id is used as the next parent_id.
	 */
	protected String[] mProvinceDatas;
	protected String[] cities;
	protected String[] district;
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentZipCode = "";
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName;

	private Context mContext;
	private View btnSubmit, btnCancel;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private OnCitySelectListener citySelectListener;
	private View rootView;
	private FinalDb db;
	/**
	 * Ids of the current selection, sent on submit; district_id is 0 when the chosen city has no
	 * districts.
	 */
	private int Province_id,City_id,district_id;
	private List<AreaItem> listArea,listProvice = new LinkedList<AreaItem>();
	private List<AreaItem> listCity = new LinkedList<AreaItem>();
	private List<AreaItem> listDistrict = new LinkedList<AreaItem>();


	public CityPopupWindow(Context context) {
		mContext = context;

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background lets touches outside the popup and the back key dismiss it on
		// older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);

		rootView = LayoutInflater.from(context).inflate(R.layout.pw_city, null);
		this.btnSubmit = this.rootView.findViewById(R.id.btnSubmit);
		this.btnCancel = this.rootView.findViewById(R.id.btnCancel);
		this.db = FinalDb.create(this.mContext, "area.db");
		setContentView(rootView);
		// The order matters: setUpListener and setUpData both use the wheel fields that setUpViews
		// looks up.
		setUpViews();
		setUpListener();
		setUpData();

	}

	private void setUpViews() {
		mViewProvince = (WheelView) rootView.findViewById(R.id.province);
		mViewCity = (WheelView) rootView.findViewById(R.id.city);
		mViewDistrict = (WheelView) rootView.findViewById(R.id.district);

	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件

		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void setUpData() {
		// Fills mProvinceDatas and listProvice, which the province adapter and updateCities index
		// into.
		initCityData();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(6);
		mViewCity.setVisibleItems(6);
		mViewDistrict.setVisibleItems(6);

		// updateCities ends by calling updateAreas, so this one call fills both the city wheel and
		// the district wheel.
		updateCities();
		updateAreas();

		updateCities();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// pCurrent indexes both cities and listCity, which updateCities fills together from the
		// same query.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = cities[pCurrent];
		City_id = this.listCity.get(pCurrent).id;
		List<AreaItem> ltDistrict = this.db.findAllByWhere(AreaItem.class,"parent_id = "+City_id);
		int DistrictNum = ltDistrict.size();
		this.district = new String[DistrictNum];
		// Cleared so that listDistrict lines up with the new district array rather than keeping
		// the previous city's rows.
		if(this.listDistrict.size() > 0){
			this.listDistrict.clear();

		}
		for (int i = 0; i < DistrictNum; i++) {
			this.district[i] = ltDistrict.get(i).name;
			this.listDistrict.add(ltDistrict.get(i));
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext,district));
		// The district wheel is reset to its first entry. For a city with no districts, the name
		// becomes "" and the id becomes 0, so the submitted address is just province plus city.
		mViewDistrict.setCurrentItem(0);
		if (DistrictNum > 0) {
			mCurrentDistrictName = district[mViewDistrict.getCurrentItem()];
			district_id = this.listDistrict.get(mViewDistrict.getCurrentItem()).id;
		} else {
			mCurrentDistrictName = "";
			district_id = 0;
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		// Example: picking province index 2 queries the rows whose parent_id equals that
		// province's id, shows them as cities, selects city 0 and loads its districts.
		Province_id = this.listProvice.get(pCurrent).id;
		List<AreaItem> ltCity = this.db.findAllByWhere(AreaItem.class,
				"parent_id = "+Province_id);
		int CityNum = ltCity.size();
		this.cities = new String[CityNum];
		if(this.listCity.size() > 0){
			this.listCity.clear();

		}
		for (int i = 0; i < CityNum; i++) {
			this.cities[i] = ltCity.get(i).name;
			this.listCity.add(ltCity.get(i));
		}

		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		// Resetting to city 0 before updateAreas makes the district wheel follow the first city of
		// the new province.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (citySelectListener != null) {
				// The names are joined with no separator, for example province "A", city "B" and
				// no district give "AB".
				citySelectListener.onCitySelect(mCurrentProviceName
						+ mCurrentCityName + mCurrentDistrictName,Province_id,City_id,district_id
						);
			}
			dismiss();
			break;
		case R.id.btnCancel:
			dismiss();
			break;

		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Listeners are told apart by wheel identity. A province or city change cascades downward,
		// while a district change only updates the selection fields, with no query.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = district[newValue];
			district_id = this.listDistrict.get(newValue).id;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// update() pushes any changed popup settings before it is shown.
		update();
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setOnCitySelectListener(OnCitySelectListener citySelectListener) {
		this.citySelectListener = citySelectListener;
	}

	public interface OnCitySelectListener {
		public void onCitySelect(String cityAddress,int province_id,int cities_id,int district_Id);
	}

	private void initCityData() {

		// Top-level rows (provinces) are those with parent_id 0.
		List<AreaItem> ltArea = this.db.findAllByWhere(AreaItem.class,"parent_id = 0");
		if(ltArea.size() != 0){
			int ProvinceNum = ltArea.size();
			this.mProvinceDatas = new String[ProvinceNum];
			for(int i=0;i<ProvinceNum;i++){
				this.mProvinceDatas[i] = ltArea.get(i).name;
				this.listProvice.add(ltArea.get(i));
			}
		}

	}



}
