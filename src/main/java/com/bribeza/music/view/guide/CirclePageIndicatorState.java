/*
 * Keeps the circle page indicator's current page across a View save and restore.
 */
package com.bribeza.music.view.guide;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Stores the indicator's page after the base View state.
 */
class CirclePageIndicatorState
        extends View.BaseSavedState {
    /**
     * Android rebuilds the state from a Parcel through this public static CREATOR, which
     * SavedStateCreator supplies.
     */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int savedPage;

    public CirclePageIndicatorState(Parcelable parcelable) {
        super(parcelable);
    }

    private CirclePageIndicatorState(Parcel parcel) {
        super(parcel);
        // Reads in the same order writeToParcel writes: base state first, then the page int.
        savedPage = parcel.readInt();
    }

    /**
     * Used by SavedStateCreator; the byte argument is ignored.
     */
    CirclePageIndicatorState(Parcel parcel, byte b) {
        this(parcel);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(savedPage);
    }
}
