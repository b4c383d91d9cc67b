/*
 * Fetches statuses through signed HTTP requests and parses the XML reply into Status objects. Each
 * method signs its request with the user's token and token secret through GetSign, reads the body
 * only on an HTTP 200 reply, and feeds it to a new StatusXml SAX handler stored in the shared
 * statusXml field. The field is replaced on every call, so it only ever holds the handler of the
 * latest call. Errors are printed and reported as a null result.
 */
package com.beldelin.dao;

import android.util.Xml;

import com.beldelin.GetSign;
import com.beldelin.entity.Status;
import com.beldelin.entity.UserInfo;
import com.beldelin.xml.StatusXml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class StatusDao {
	
	private StatusXml statusXml = null;
	private AboutStatusCountDao aboutStatusCountDao = new AboutStatusCountDao();
	public StatusDao() {
		
	}
	
	/**
	 * Returns the list the handler holds after parsing. The result is null when there is no reply,
	 * the status is not 200, the body stream is null or parsing throws. The list s is only handed
	 * to the StatusXml constructor.
	 */
	public List<Status> getStatuses(GetSign sign,UserInfo userInfo,List list,String requeString,List<Status> s ){
    	 List<Status> allstatus = null;
    	 statusXml = new StatusXml(s);
    	
		 HttpResponse response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), requeString, list);
		 if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			 	 try {
					HttpEntity entity = response.getEntity();
					
					 InputStream inS = entity.getContent();
					 if(inS!=null){
						 try {
							android.util.Xml.parse(inS, Xml.Encoding.UTF_8, statusXml);
							allstatus = statusXml.getStatuses();
							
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
		
		return allstatus;
	}
	
	/**
	 * Returns only the first parsed status. An empty parse result makes get(0) throw, and the
	 * inner catch turns that into a null return.
	 */
	public Status makeStatus(GetSign sign,UserInfo userInfo,List list,String requestString){
		Status status = null;
		statusXml = new StatusXml(null);
		HttpResponse  response = sign.SignRequest(userInfo.getToken(), userInfo.getTokenSecret(), requestString, list);
		
		if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			try {
				HttpEntity entity = response.getEntity();
				InputStream inS = entity.getContent();
				
				try {
					Xml.parse(inS, Xml.Encoding.UTF_8, statusXml);
					status = statusXml.getStatuses().get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return status;
	}
	
}
