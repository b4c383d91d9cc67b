/*
 * Loads users through signed requests and parses the XML replies with UserXml, and checks
 * friendship by scanning the raw reply text. Each request goes through GetSign.SignRequest with
 * the user's token and token secret. A reply is used only when it exists and has status 200;
 * otherwise the result is null or false. getUsers copies the paging value from the handler into
 * next_page, so getNext_page reports the last successful getUsers call on this instance. Errors
 * are printed, never thrown.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.UserXml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class UserDao {
	/**
	 * Null until getUsers parses a reply without a SAXException. Each such parse overwrites it,
	 * and failed calls leave the previous value.
	 */
	private String next_page;
	public UserDao(){
		
	}
	
	public String getNext_page() {
		return next_page;
	}

	
	/**
	 * Returns the first parsed user or null. The size check sits outside the parse try, so the
	 * handler's list is still read after a SAXException or a null stream. In that case a partly
	 * parsed reply can still yield a user.
	 */
	public User getUserByStrAndList(GetSign sign ,UserInfo userInfo, List list,String urlString){
		User user = null;
		UserXml userXml = new UserXml();
		 HttpResponse response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), urlString, list);
		 if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			 try {
				HttpEntity entity = response.getEntity();
				InputStream inS = entity.getContent();
				if(inS!=null){
					try {
						Xml.parse(inS, Xml.Encoding.UTF_8, userXml);
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
				// 返回内容中没有用户时为null
				if (userXml.getUsers().size() > 0)
					user = userXml.getUsers().get(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		return user;
	}
	
	/**
	 * Same request and parse as getUserByStrAndList. Here the user list is read only when the
	 * parse finishes without a SAXException; otherwise the result stays null.
	 */
	public User MakeUser(GetSign sign,UserInfo userInfo,List list,String urlString){
		User user = null;
		UserXml userXml = new UserXml();
		HttpResponse response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), urlString, list);
		if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			 try {
				HttpEntity entity = response.getEntity();
				InputStream inS = entity.getContent();
				if(inS!=null){
					try {
						Xml.parse(inS, Xml.Encoding.UTF_8, userXml);
						// 返回内容中没有用户时为null
						if (userXml.getUsers().size() > 0)
							user = userXml.getUsers().get(0);
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return user;
	}
	
	
	/**
	 * The list us goes to the UserXml constructor. The result and next_page are taken from the
	 * handler only when parsing completes.
	 */
	public List<User> getUsers(GetSign sign,UserInfo userInfo,List list,String urlString,List<User> us){
		List<User> users = null;
		 UserXml userXml = new UserXml(us);
		 HttpResponse response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), urlString, list);
		 if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			 try {
				HttpEntity entity = response.getEntity();
				InputStream inS = entity.getContent();
				if(inS!=null){
					try {
						Xml.parse(inS, Xml.Encoding.UTF_8, userXml);
						users = userXml.getUsers();
						next_page = userXml.getNext_page();
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		return users;
	}
	
	
	/**
	 * Sends the consumer key as source and the two user ids as user_a and user_b. The answer is
	 * true only when the body text contains "true" anywhere. For example, a body reading "false"
	 * gives indexOf -1 and the method returns false.
	 */
	public boolean isFriend(User targetUser,GetSign sign,UserInfo userInfo){
		boolean b = false;
		String request = "http://api.t.sina.com.cn/friendships/exists.xml";
		List params = new ArrayList();
		params.add(new BasicNameValuePair("source", sign.getConsumerKey()));
		params.add(new BasicNameValuePair("user_a", userInfo.getUserId()));
		params.add(new BasicNameValuePair("user_b", targetUser.getUserId()));
		
		HttpResponse response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), request, params);
		if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			try {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				if(inputStream!=null){
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					StringBuffer sb = new StringBuffer("");
					String temp = "";
					// readLine drops the line breaks, so all lines are joined with no separator
					// before the search.
					while((temp=in.readLine())!=null){
						sb.append(temp);
					}
					if(sb.toString().indexOf("true")!=-1){
						b = true;
					}
				}
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return b;
	}
}
