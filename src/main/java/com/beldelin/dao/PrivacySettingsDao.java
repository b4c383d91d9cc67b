/*
 * Reads and changes privacy settings through signed requests made with the user's token and token
 * secret. Reading parses a status-200 UTF-8 XML reply with a PrivacySettingsXml handler and
 * returns what it collected, or null. Setting reads the whole reply as text and reports success
 * when "true" appears anywhere in it.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.PrivacySettings;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.PrivacySettingsXml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 隐私信息获取和设置
 */
public class PrivacySettingsDao {
	/**
	 * 获得隐私设置
	 * 
	 * @param getSign
	 * @param userInfo
	 * @param params
	 * @param requestString
	 * @return
	 */
	public PrivacySettings getPrivacySettings(GetSign getSign,
			UserInfo userInfo, List params, String requestString) {
		// Null unless the response is 200 and has a body that parses without error.
		PrivacySettings privacySettings = null;
		PrivacySettingsXml privacySettingsXml = new PrivacySettingsXml();

		HttpResponse httpResponse = getSign.SignRequest(userInfo.getToken(),
				userInfo.getTokenSecret(), requestString, params);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					if (inputStream != null) {
						try {
							Xml.parse(inputStream, Xml.Encoding.UTF_8,
									privacySettingsXml);
							privacySettings = privacySettingsXml
									.getPrivacySettings();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return privacySettings;

	}

	/**
	 * 设置隐私信息
	 * 
	 * @param getSign
	 * @param userInfo
	 * @param params
	 * @param requestString
	 * @return
	 */
	public boolean setPrivacySetting(GetSign getSign, UserInfo userInfo,
			List params, String requestString) {
		// Stays false for a null response, a non-200 status, a missing body or a read error.
		boolean temp = false;
		new PrivacySettingsXml();

		HttpResponse httpResponse = getSign.SignRequest(userInfo.getToken(),
				userInfo.getTokenSecret(), requestString, params);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					if (inputStream != null) {
						try {
							// The reader uses the platform default charset, and readLine drops
							// line breaks before the lines are joined.
							BufferedReader rd = new BufferedReader(
									new InputStreamReader(inputStream));
							StringBuffer buff = new StringBuffer();
							String line;
							while ((line = rd.readLine()) != null) {
								buff.append(line);
							}

							// A plain substring search, so any reply holding "true" counts as
							// success, even inside another word such as "untrue".
							temp = buff.toString().indexOf("true") != -1 ? true
									: false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

}
