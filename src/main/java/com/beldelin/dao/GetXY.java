/*
 * Turns the device's last known position into a map query link. getLocalJW checks whether GPS is
 * enabled, or failing that network location, and shows a toast saying which. It then calls
 * getLocation, which stores the link in the result field. With neither provider enabled it only
 * shows a toast. The field is returned as is, so a call that finds no fix returns the link from an
 * earlier call on the same instance, or null.
 */
package com.beldelin.dao;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

public class GetXY {
	Activity activity = null;

	public GetXY(Activity activity) {
		super();
		this.activity = activity;
	}

	private String result;

	public String getLocalJW() {
		new DBHelper(activity);
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// 查看GPS是否开启
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// 开启就使用GPS定位
			Toast.makeText(activity, "GPS 开启,用GPS定位！", Toast.LENGTH_SHORT).show();
			getLocation();

		} else if (locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			// gps 没有开启，wifi开启
			Toast.makeText(activity, "GSP关闭,wifi开启,用wifi定位！",
					Toast.LENGTH_SHORT).show();
			getLocation();
		} else {
			Toast.makeText(activity, "没有可用服务！", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * 获得定位的经纬度
	 */
	private void getLocation() {
		LocationManager locationManager;
		String serviceName = Context.LOCATION_SERVICE;
		// 上下文获取系统服务
		locationManager = (LocationManager) activity
				.getSystemService(serviceName);
		// 创建一个条件实例 Criteria
		Criteria criteria = new Criteria();

		// 设置Criteria的属性
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		// These criteria, with enabledOnly set to true below, let getBestProvider choose among
		// enabled providers only.
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// 获取最佳服务对象
		String provider = locationManager.getBestProvider(criteria, true);

		// 获取Location对象
		// Only the cached last fix is read and no updates are requested, so a device without a
		// previous fix gets no result.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			// The query is latitude, comma, longitude, for example 39.9,116.4.
			result = "http://maps.google.com/maps?q=" + location.getLatitude()
					+ "," + location.getLongitude();
		}
	}

}
