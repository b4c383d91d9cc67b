/*
 * Shows every smiley in a grid, pairing the text from the default_smiley_texts array with the icon
 * at the same position from SmileyParser. Tapping one returns its text to the caller as the
 * "emotion" extra with result code 20. The text array and the icon list must line up index for
 * index.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.dao.SmileyParser;

/**表情列表
 * 
 *
 */
public class EmotionsActivity extends Activity {
	private String [] emotionsText; //对应表情的文字
	private GridView gridview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emotionsactivity);
		
		emotionsText=getResources().getStringArray(R.array.default_smiley_texts);
		iniView();
	}
	
	
	private void iniView(){
		gridview = (GridView) findViewById(R.id.grEmotions);
	     gridview.setAdapter(new GalleryAdapter());
	     gridview.setOnItemClickListener(new GridViewItemClick());
	}
	
	
	class GalleryAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// The grid size comes from the text array alone, so the icon lookup must have at
				// least as many entries as there are texts.
				return emotionsText.length;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater)EmotionsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout emotionsItem = (LinearLayout)inflater.inflate(R.layout.emotions_gallery_item, null);
				// The text is stored on the row view so that the click handler can read it back
				// without going through the adapter.
				emotionsItem.setTag(emotionsText[position]);
				ImageView emotionImageView=(ImageView) emotionsItem
						.findViewById(R.id.imgEmotions_Item);
				emotionImageView.setBackgroundResource(SmileyParser.Smileys.getSmileyResource(position));
				TextView emotionTextView = (TextView) emotionsItem
						.findViewById(R.id.tvEmotions_Item);
				emotionTextView.setText(emotionsText[position]);
				return emotionsItem;
			}
	}
	
	class GridViewItemClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String emotion=String.valueOf(view.getTag());
			// The extra is added to the intent that started this screen, and that same intent is
			// handed back as the result data.
			getIntent().putExtra("emotion", emotion);
			setResult(20, getIntent());  
			finish();
		}
	}
}
