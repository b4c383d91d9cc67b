/*
 * Sends a signed request built from the user's token and token secret. When the reply has status
 * 200, its body is parsed as UTF-8 XML through an AboutStatusCountXml SAX handler, and the list
 * that handler built is returned.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.AboutStatusCount;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.AboutStatusCountXml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 获得未读信息及未读评论
 */
public class AboutStatusCountDao {
	public List<AboutStatusCount> getAboutStatusCounts(GetSign getSign,
			UserInfo userInfo, List params, String requeString) {
		// Stays null unless parsing finishes, so a null response, a non-200 status, a missing body
		// or a parse error all return null.
		List<AboutStatusCount> aboutStatusCounts = null;
		AboutStatusCountXml aboutStatusCountXml = new AboutStatusCountXml();
		HttpResponse httpResponse = getSign.SignRequest(userInfo.getToken(),
				userInfo.getTokenSecret(), requeString, params);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					if (inputStream != null) {
						try {
							Xml.parse(inputStream, Xml.Encoding.UTF_8,
									aboutStatusCountXml);
							aboutStatusCounts=aboutStatusCountXml.getAboutStatusCounts();
						} catch (Exception e) {
							e.printStackTrace();
						}
						inputStream.close();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return aboutStatusCounts;
		
	}
}
