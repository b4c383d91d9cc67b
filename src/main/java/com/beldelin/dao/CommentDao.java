/*
 * Fetches or posts comments through signed requests made with the user's token and token secret.
 * UTF-8 XML replies are parsed with a CommentXml handler kept in a field that each call replaces.
 * Fetching builds the handler around the caller's list and returns that list when parsing gives
 * null. Posting returns the first parsed comment. Both return null when the response is null or
 * its status is not 200.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.Comment;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.CommentXml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class CommentDao {
	private CommentXml commentXml;

	/**
	 * 获得评论
	 * 
	 * @param getSign
	 * @param userInfo
	 * @param params
	 * @param requestString
	 * @param comments
	 * @return
	 */
	public List<Comment> getCommenets(GetSign getSign, UserInfo userInfo,
			List params, String requestString, List<Comment> comments) {
		List<Comment> commens = null;
		commentXml = new CommentXml(comments);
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
									commentXml);
							commens = commentXml.getComments();
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure closes the stream and returns at once, skipping the
							// fallback below, so the caller gets null instead of its own list.
							inputStream.close();
							return commens;
						}
						inputStream.close();
					}
					// Reached after a parse that did not throw, or when the body stream was null.
					// Either way, a null result falls back to the list the caller passed in.
					if (commens == null) {
						commens = comments;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return commens;

	}

	/***
	 * 发送评论
	 * 
	 * @param getSign
	 * @param userInfo
	 * @param params
	 * @param requestString
	 * @return
	 */
	public Comment sendNormalComment(GetSign getSign, UserInfo userInfo,
			List params, String requestString) {
		Comment comment = null;
		commentXml = new CommentXml(null);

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
									commentXml);
							// Takes the first parsed comment. An empty list throws here and is
							// caught below, so the result stays null.
							comment = commentXml.getComments().get(0);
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
		return comment;

	}

}
