/*
 * Parcelable creator for ActivationState: createFromParcel uses the ActivationState(Parcel)
 * constructor, and newArray returns an array of the given size holding nulls.
 */
package com.quanorix.emsw.activation.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivationStateCreator implements
    Parcelable.Creator {
  public ActivationState readState(Parcel parcel) {
    return new ActivationState(parcel);
  }

  public ActivationState[] createStateArray(int size) {
    return new ActivationState[size];
  }

  @Override
  public Object createFromParcel(Parcel source) {
    return readState(source);
  }

  @Override
  public Object[] newArray(int size) {
    return createStateArray(size);
  }
}
