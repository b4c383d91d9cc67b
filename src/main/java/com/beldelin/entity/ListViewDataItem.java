/*
 * Holds the parts of one paged list screen together: the list view, its adapter and backing list,
 * layout containers, a page count and two flags. The constructor fills only lv, isNowLoad,
 * layoutAll, llPro and pageCount. adapter, list and listView_llPro stay null, and isEnd stays
 * false, until their setters run. The flag accessors drop the "is" prefix: getNowLoad/setNowLoad
 * and getEnd/setEnd.
 */
package com.beldelin.entity;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

public class ListViewDataItem {

	private ListView lv;
	private BaseAdapter adapter;
	private List list;
	private boolean isNowLoad;
	private RelativeLayout layoutAll;
	private LinearLayout llPro;
	private int pageCount;
	/**
	 * Starts false. It is read and written only through getEnd and setEnd.
	 */
	private boolean isEnd;
	private LinearLayout listView_llPro;
	
	public LinearLayout getListView_llPro() {
		return listView_llPro;
	}
	public void setListView_llPro(LinearLayout listView_llPro) {
		this.listView_llPro = listView_llPro;
	}
	public boolean getEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public ListViewDataItem(ListView lv,boolean isNowLoad,RelativeLayout layoutAll,LinearLayout llPro,int pageCount){
		this.lv = lv;
		this.isNowLoad = isNowLoad;
		this.layoutAll = layoutAll;
		this.llPro  = llPro;
		this.pageCount = pageCount;
	}
	public ListView getLv() {
		return lv;
	}
	public void setLv(ListView lv) {
		this.lv = lv;
	}
	public BaseAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	public List getList() {
		return list;
	}
	public void setList(List list) {
		this.list = list;
	}
	public boolean getNowLoad() {
		return isNowLoad;
	}
	public void setNowLoad(boolean isNowLoad) {
		this.isNowLoad = isNowLoad;
	}
	public RelativeLayout getLayoutAll() {
		return layoutAll;
	}
	public void setLayoutAll(RelativeLayout layoutAll) {
		this.layoutAll = layoutAll;
	}
	public LinearLayout getLlPro() {
		return llPro;
	}
	public void setLlPro(LinearLayout llPro) {
		this.llPro = llPro;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
}
