/*
 * Fetches direct messages with a signed request made from the user's token and token secret. On
 * status 200, the UTF-8 XML reply is parsed with a DirectMessageXml handler built around the
 * caller's list. Returns the handler's list, or null when the response is null, not 200, lacks a
 * body or fails to parse.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.DirectMessage;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.DirectMessageXml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DirectMessageDao {
	private DirectMessageXml directMessageXml;

	public List<DirectMessage> getStatuses(GetSign getSign, UserInfo userInfo,
			List params, String requeString, List<DirectMessage> directMessages) {
		List<DirectMessage> dires = null;
		HttpResponse httpResponse;
		directMessageXml = new DirectMessageXml(directMessages);
		httpResponse = getSign.SignRequest(userInfo.getToken(),
				userInfo.getTokenSecret(), requeString, params);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					if (inputStream != null) {
						try {
							Xml.parse(inputStream, Xml.Encoding.UTF_8,
									directMessageXml);
							// A null result here is returned as is, with no fallback to the list
							// passed in as in CommentDao.
							dires = directMessageXml.getDirects();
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
		return dires;
	}
}
