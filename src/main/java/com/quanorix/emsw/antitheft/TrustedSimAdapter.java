package com.quanorix.emsw.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.IdentityBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrustedSimAdapter extends ArrayAdapter implements Serializable
{
	private int selectedPosition = -1;

	private LayoutInflater inflater;
	private int layoutResource;

	public TrustedSimAdapter(Context context, int resource)
	{
		super(context, resource);
		inflater = LayoutInflater.from(context);
		layoutResource = resource;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void addItems(List data)
	{
		for (int i = 0; i < data.size(); i++)
		{
			add(data.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * This method returns true if and only if this adapter contains an
	 * identity with the same deviceId as the specified DeviceIdentity
	 * 
	 * @param 
	 * 		deviceIdentity - {@link DeviceIdentity} with specified deviceId
	 * @return 
	 * 		true if an identity with specified deviceId found in this
	 *         adapter
	 */
	public boolean containsSim(DeviceIdentity deviceIdentity)
	{
		boolean result = false;
		for (int i = 0; i < getCount(); i++)
		{
			IdentityBase simIdentity = (IdentityBase) getItem(i);
			if (deviceIdentity.compareDeviceId(simIdentity, null) == 0)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Add specified {@link IdentityBase} to the adapter if and only if this
	 * adapter does not contain an equal identity
	 * 
	 * @param 
	 * 		newIdentity - new {@link IdentityBase} to add
	 * @return
	 * 		true when adding ended with success
	 */
	public boolean addIfAbsent(IdentityBase newIdentity)
	{
		boolean result = false;
		for (int i = 0; i < getCount(); i++)
		{
			Object existingIdentity = getItem(i);
			if (newIdentity.compareTo(existingIdentity, getContext()) == 0)
			{
				// Item already exists in trusted sim list
				return result;
			}
		}
		// Device identity doesn't exist in trusted sim list
		add(newIdentity);
		result = true;
		return result;
	}

	/**
	 * get actually selected device identity
	 * 
	 * @return 
	 * 		{@link DeviceIdentity}
	 */
	public DeviceIdentity getSelectedSim()
	{
		if (selectedPosition != -1)
		{
			return (DeviceIdentity) getItem(selectedPosition);
		} else
		{
			return (DeviceIdentity) getItem(0);
		}
	}

	/**
	 * translate List structure into internal.
	 */
	public void setItems(List data)
	{
		clear();
		for (int i = 0; i < data.size(); i++)
		{
			add(data.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes actually selected item in list.
	 */
	public boolean removeSelectedItem()
	{
		if (selectedPosition != -1)
		{
			remove(getItem(selectedPosition));
			selectedPosition = -1;
			notifyDataSetChanged();
			return true;
		} else
			return false;
	}

	/**
	 * 
	 * @return list of all items in this adapter
	 */
	public List getItems()
	{
		List items = new ArrayList();
		int cnt = getCount();
		for (int i = 0; i < cnt; i++)
		{
			items.add(getItem(i));
		}
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try
		{

			if (view == null)
			{
				view = inflater.inflate(layoutResource, null);
				view.setClickable(false);
			}

			final TextView alias = (TextView) view.findViewById(R.id.aliasBorderedTextView);
			final TextView imsi = (TextView) view.findViewById(R.id.imsiBorderedTextView);

			final DeviceIdentity deviceIdentity = (DeviceIdentity) getItem(position);
			alias.setText(deviceIdentity.getSubscriberId());
			imsi.setText(deviceIdentity.getDeviceId());

		} catch (Exception e)
		{
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}

		return view;
	}
}
