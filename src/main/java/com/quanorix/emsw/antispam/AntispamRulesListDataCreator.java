/*
 * Parcelable creator that rebuilds AntispamRulesListData through its Parcel constructor and
 * allocates typed arrays of it for unparceling.
 */
package com.quanorix.emsw.antispam;

import android.os.Parcel;
import android.os.Parcelable;

final class AntispamRulesListDataCreator
	implements Parcelable.Creator {

	public AntispamRulesListData fromParcel(Parcel p) {
		return new AntispamRulesListData(p);
	}
	
	public AntispamRulesListData[] newArrayOf(int i) {
		return new AntispamRulesListData[i];
	}
	
	@Override
	public Object createFromParcel(Parcel parcel) {
		return fromParcel(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return newArrayOf(size);
	}
}
