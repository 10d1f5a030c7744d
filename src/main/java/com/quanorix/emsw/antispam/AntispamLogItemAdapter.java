/*
 * Feeds AntispamLogItem rows to an Android list. Items are appended through addItem. getView
 * builds a row view or reuses one, keeping its child views in an AntispamLogViewHolder stored as
 * the view's tag. It then fills in the title, the phone text split over two lines, the date, and
 * an icon chosen by the event kind.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.util.ArrayList;

public class AntispamLogItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Raw list of AntispamLogItem that positions index directly, which is why getItemId returns
	 * the position itself.
	 */
	private ArrayList items;
	private int layoutResId;
	
	public AntispamLogItemAdapter(Context context, int layoutId) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList();
		layoutResId = layoutId;
	}
	
	// Turns "name (number)" into two lines: "name" and "number"
	private String formatPhoneLines(String i_phone) {
		// Example: "Ann (555)" has '(' at index 4, so it keeps 0..3 as "Ann", dropping the space
		// before the bracket, and 5..7 as "555", giving "Ann\n555"; text that does not end in ")"
		// or has no "(" comes back unchanged.
		String phone = i_phone;
		if(i_phone.endsWith(")")) {
			if(i_phone.contains("(")) {
				for(int i = 0; i < i_phone.length(); i++) {
					if(i_phone.charAt(i) == '(') {
						phone = (String) i_phone.subSequence(0, i-1) + "\n" + (String) phone.subSequence(i+1, phone.length()-1);
					}
				}
			}
		}
		return phone;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list redraws only after a later addItem or a
	 * refresh started by the caller.
	 */
	public void clearItems() {
		items.clear();
	}
	
	public void addItem(AntispamLogItem item) {
		// Each add notifies observers, so adding n items causes n refreshes.
		items.add(item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		AntispamLogViewHolder holder = null;
		// Any exception while building a row is logged, and the row view is still returned.
		try {
			if (convertView == null) {
				itemView = inflater.inflate(layoutResId, null);
				holder = new AntispamLogViewHolder(this);
							
				holder.title = (TextView)itemView.findViewById(R.id.TextViewItemTitle);
				holder.subtitle = (TextView)itemView.findViewById(R.id.TextViewItemPhone);
				holder.date = (TextView)itemView.findViewById(R.id.TextViewItemDateText);
				holder.typeIcon = (ImageView)itemView.findViewById(R.id.imageViewNextIcon);
				holder.icon = (ImageView)itemView.findViewById(R.id.imageViewSpamIcon);
				
				// The tag lets the reuse branch below get the same holder back instead of looking
				// up the child views again.
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (AntispamLogViewHolder)convertView.getTag();
			}
									
			holder.title.setText(((AntispamLogItem)items.get(position)).getTitle());
			String formatedPhone = formatPhoneLines(((AntispamLogItem)items.get(position)).getPhone());
			holder.subtitle.setText(formatedPhone);
			holder.date.setText(((AntispamLogItem)items.get(position)).getDateText());
			
			// Only In_SMS shows the type icon. Every case sets both image views, so a reused row
			// never keeps the previous row's icon state.
			switch(((AntispamLogItem)items.get(position)).getType()) {
				case In_Call:
					holder.icon.setImageResource(R.drawable.icon_spam_in_call);
					holder.typeIcon.setVisibility(View.INVISIBLE);
				break;
				case Out_Call:
					holder.icon.setImageResource(R.drawable.icon_spam_out_call);
					holder.typeIcon.setVisibility(View.INVISIBLE);
				break;
				case In_SMS:
					holder.icon.setImageResource(R.drawable.icon_spam_in_sms);
					holder.typeIcon.setVisibility(View.VISIBLE);
				break;
				case Out_SMS:
					holder.icon.setImageResource(R.drawable.icon_spam_out_sms);
					holder.typeIcon.setVisibility(View.INVISIBLE);
				break;
				case In_MMS:
					holder.icon.setImageResource(R.drawable.icon_spam_in_mms);
					holder.typeIcon.setVisibility(View.INVISIBLE);
				break;
				case Out_MMS:
					holder.icon.setImageResource(R.drawable.icon_spam_out_mms);
					holder.typeIcon.setVisibility(View.INVISIBLE);
				break;
			}
		} catch(Exception e) {
			Log.e("Ems", "-AntispamLogItemAdapter getView catch", e);
			// If inflation failed there is no view to return, so the error is rethrown; otherwise
			// the partly filled row is returned.
			if (itemView == null) {
				throw new RuntimeException(e);
			}
		}			
			
		return itemView;
	}

}
