// Stand-in for the location SDK's location (com.meituan.android.common.locate.MtLocation): a
// platform Location that parcels as itself.
package com.meituan.android.common.locate;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class MtLocation extends Location {

    public static final Parcelable.Creator<MtLocation> CREATOR = new Parcelable.Creator<MtLocation>() {
        @Override
        public MtLocation createFromParcel(Parcel in) {
            return new MtLocation(Location.CREATOR.createFromParcel(in));
        }

        @Override
        public MtLocation[] newArray(int size) {
            return new MtLocation[size];
        }
    };

    public MtLocation(Location location) {
        super(location);
    }
}
