/*
 * Deep-copies a Parcelable; copy is only an alias of copyParcelable.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Copies a Parcelable by writing it into a Parcel and reading it back.
 */
public class ParcelUtils {

    /**
     * A null source gives null; T is unchecked, so a wrong target type fails at the caller with
     * ClassCastException.
     */
    public static <T> T copyParcelable(Parcelable source) {
        T result = null;
        if (source == null) {
            return result;
        }
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(source, 0);
            // Rewinds to the start so the read sees the bytes just written.
            parcel.setDataPosition(0);
            result = parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
        return result;
    }

    public static <T> T copy(Parcelable source) {
        return copyParcelable(source);
    }
}
