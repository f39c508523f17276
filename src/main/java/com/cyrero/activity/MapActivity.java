/*
 * Lets the store owner pick a new map position for the store and send it to the server. On
 * opening, the map centres on MainActivity.location at zoom 17 and shows markers for the current
 * position and the stored store point, whose latitude comes from USER.getYpoint and longitude from
 * USER.getXpoint. Tapping the map or a point of interest places one chosen marker, replacing the
 * previous one. The confirm button checks the distance from the store, trims the coordinates to
 * seven decimals and calls doUpdetePOsition. On success this clears the login status and returns
 * to LoginActivity, so that screen does not auto-login.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.cyrero.R;
import com.cyrero.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements View.OnClickListener {
	private MapView mMapView;
	private LocationClient mLocationClient = null;// 声明LocationClient类
	private BaiduMap mBaiduMap;
	private TextView sure;
	private Marker mmarker;
	private MarkerOptions options;
	private BDLocation Location;
	private InfoWindow mInfoWindow;
	/**
	 * Holds the last computed distance between the chosen marker and the stored store point. It is
	 * only recomputed when both store coordinates exist, so otherwise it keeps its last value (0.0
	 * at first).
	 */
	private Double distanse = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setView();

		// With no current fix the map keeps its default view and only a toast is shown.
		if (MainActivity.location != null) {
			LatLng Geopoint = new LatLng(MainActivity.location.getLatitude(), MainActivity.location.getLongitude());
			MapStatus mMapStatus = new MapStatus.Builder().target(Geopoint).zoom(17) // 地图缩放级别(3-20)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}else{
			showToast(this, "定位失败");
		}
	}

	private void setView() {
		setBarTitle("定位");
		setBarColor(getResources().getColor(R.color.orange));
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.map_view);
		// 获取地图控件引用
		mBaiduMap = mMapView.getMap();
		mLocationClient = new LocationClient(getApplicationContext());
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// These markers are added with addOverlay but their return values are not kept, so the tap
		// handlers below can never remove them; only the chosen marker is replaced.
		if (MainActivity.location != null) {
			updateLocation(MainActivity.location.getLatitude(),
					MainActivity.location.getLongitude(), R.drawable.icon_marka);
		}
		if (ZSBStoreApplication.USER.getYpoint() != null&&ZSBStoreApplication.USER.getXpoint()!=null) {
			updateLocation(Double.parseDouble(ZSBStoreApplication.USER.getYpoint()), 
					   			Double.parseDouble(ZSBStoreApplication.USER.getXpoint()),R.drawable.store_img);				
		}

		// Map taps and point-of-interest taps both remove the previous chosen marker, hide any
		// open info window and place a new marker at the tapped point.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				
				// options and mmarker are both set in chooseLocation, so a non-null options means
				// a chosen marker exists to remove.
				if (options != null) {
					mmarker.remove();
				}
				mBaiduMap.hideInfoWindow();
				chooseLocation(latLng.latitude, latLng.longitude);
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				if (options != null) {
					mmarker.remove();
				}
				mBaiduMap.hideInfoWindow();
				chooseLocation(mapPoi.getPosition().latitude,
						mapPoi.getPosition().longitude);
				// Returning false tells the map SDK the tap was not consumed here.
				return false;
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The label is chosen by an exact latitude match: the store point, then the
				// current fix, otherwise "选择位置". Two markers that share a latitude get the first
				// matching label.
				if (ZSBStoreApplication.USER.getYpoint() != null && marker.getPosition().latitude == Double
						.parseDouble(ZSBStoreApplication.USER.getYpoint())) {
					showLocation(marker, ZSBStoreApplication.USER.getSupplier_name());
				} else if (MainActivity.location != null && marker.getPosition().latitude == MainActivity.location
						.getLatitude()) {
					showLocation(marker, "当前位置");
				} else {
					showLocation(marker, "选择位置");
				}
				return false;
			}
		});
	}


	/**
	 * 更新点
	 * 
	 * @param x
	 * @param y
	 * @param id
	 *            : 图标资源
	 */
	private void updateLocation(double x, double y, int id) {
		// x is used as latitude and y as longitude; callers pass getYpoint and then getXpoint in
		// that order.
		LatLng point = new LatLng(x, y);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(id);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}
	/**
	 * 点击设置位置
	 * @param x
	 * @param y
	 */
	private void chooseLocation(double x, double y) {
		// Keeps both the options and the returned Marker so the next tap can remove this marker
		// and onClick can read its position.
		LatLng point = new LatLng(x, y);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		// 构建MarkerOption，用于在地图上添加Marker
		options = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mmarker = (Marker) mBaiduMap.addOverlay(options);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure: // 确定修改地理位置
			// mmarker is only set by a tap, so confirming before tapping only shows a toast.
			if(mmarker==null){
				showToast(this, "请选择位置");
				return;
			}
			// The result of HttpConnUtil.DistanceOfTwoPoints is compared with 5*1000 below; a
			// value above that blocks the update.
			if (ZSBStoreApplication.USER.getYpoint() != null && ZSBStoreApplication.USER.getXpoint() != null) {
				distanse =HttpConnUtil.DistanceOfTwoPoints(mmarker.getPosition().latitude,
						mmarker.getPosition().longitude, Double.parseDouble(ZSBStoreApplication.USER.getYpoint()), Double.parseDouble(ZSBStoreApplication.USER.getXpoint()));
			}
			
			if(distanse>5*1000){
				showToast(this, "修改距离大于五公里，请缩小距离");
				return ;
			}
			String ypoint = String.valueOf(mmarker.getPosition().latitude);
			String xpoint = String.valueOf(mmarker.getPosition().longitude);
			// Keeps at most seven digits after the decimal point by cutting, not rounding. For
			// example, "39.91234567891" has a fractional part ".91234567891" of length 12, which
			// is over 7, so it becomes "39." plus "9123456", giving "39.9123456".
			if(ypoint.substring(ypoint.indexOf("."),ypoint.length()).length()>7){
				ypoint= ypoint.substring(0,ypoint.indexOf(".")+1)+
						  ypoint.substring(ypoint.indexOf(".")+1,ypoint.indexOf(".")+8);
			}
			if(xpoint.substring(xpoint.indexOf("."),xpoint.length()).length()>7){
				xpoint= xpoint.substring(0,xpoint.indexOf(".")+1)+
						  xpoint.substring(xpoint.indexOf(".")+1,xpoint.indexOf(".")+8);
				
			}
			  
			doUpdetePOsition(Double.parseDouble(ypoint),Double.parseDouble(xpoint));
			break;
		}
	}
	/**
	 * Builds a map_item view with the given title and opens it as an InfoWindow at the marker's
	 * position, replacing any window already shown.
	 */
	private void showLocation(Marker marker,String title){
		double latitude = marker.getPosition().latitude;
		double longitude = marker.getPosition().longitude;
		View view = LayoutInflater.from(MapActivity.this).inflate(
					R.layout.map_item, null);
		TextView textView = (TextView) view
					.findViewById(R.id.my_postion);
			LatLng pt = new LatLng(latitude, longitude);
			textView.setText(title);
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					/* 隐藏InfoWindow */
					mBaiduMap.hideInfoWindow();
				}
			};

			mInfoWindow = new InfoWindow(view, pt, 1);
			// 显示出InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
	}

	
	/**
	 * 更新定位
	 */
	public void doUpdetePOsition(double ypoint,double xpoint) {
		// The id is only added when a user is stored; the coordinates are always sent as decimal
		// text.
		Map<String, String> parmaters = new HashMap<String, String>();
		if (ZSBStoreApplication.USER != null) {
			parmaters.put("id", ZSBStoreApplication.USER.getUserId());
		}
		parmaters.put("xpoint", ""+xpoint);
		parmaters.put("ypoint", ""+ypoint);
		String url = HttpConnUtil.getUrl("xypoint", parmaters);
		// Drops the last character of the URL returned by HttpConnUtil.getUrl before sending it.
		url = url.substring(0,url.length()-1);
		JsonObjectRequest initRequest = new JsonObjectRequest(Request.Method.GET,url,null, 
				new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				if (response == null) {
					showToast(MapActivity.this, getResources().getString(R.string.network_error_null));
				} else {
					try {
						int status = response.getInt("return");
						String info = response.getString("info");
						Log.e("obj", "reponse="+response.toString());
						// On success the saved user_login_status is set to 0 in both the
						// preferences and the in-memory user, so LoginActivity, which opens next,
						// asks for credentials again.
						if (status == 1) {
							showToast(MapActivity.this, info);
							SharedPreferences.Editor add = ((ZSBStoreApplication) getApplication()).getSharedPreferences().edit();
							add.putInt("user_login_status", 0);
							ZSBStoreApplication.USER.setUser_login_status(0);
							Intent intent = new Intent(MapActivity.this,LoginActivity.class);
							startActivity(intent);
							add.commit();
							finish();
						} else if (status == 0) {
							showToast(MapActivity.this, info);
						}
						stopPro();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopPro();
				showToast(MapActivity.this, getResources().getString(R.string.network_error_null));
			}
		});
		// Passes 15000 to the shared retry-policy helper, where LoginActivity uses its no-argument
		// form.
		initRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
		ZSBStoreApplication.REQUEST_QUEUE.add(initRequest);

	}
}
