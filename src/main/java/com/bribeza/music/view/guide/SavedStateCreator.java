package com.bribeza.music.view.guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CirclePageIndicatorState from a Parcel through its CREATOR field.
 */
final class SavedStateCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new CirclePageIndicatorState(parcel, (byte) 0);
    }

    public final Object[] newArray(int paramInt) {
        return new CirclePageIndicatorState[paramInt];
    }
}
