/*
 * Carries a route's result code, message and data bundle across processes as a Parcelable, written
 * and read back in one fixed field order.
 */
package prinodor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The result of a route: a code (0 success), a message and a data bundle. */
public final class PrinodorResponse implements Parcelable {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = -1;

    public final int code;
    public final String message;
    public final Bundle data;

    public PrinodorResponse(int code, String message, Bundle data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static PrinodorResponse error(String message) {
        // Results made here get code -1 and an empty, non-null bundle.
        return new PrinodorResponse(CODE_ERROR, message, new Bundle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, bundle must match the reads in createFromParcel exactly, or each
        // field would be read as the wrong one.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeBundle(data);
    }

    public static final Creator<PrinodorResponse> CREATOR = new Creator<PrinodorResponse>() {
        @Override
        public PrinodorResponse createFromParcel(Parcel source) {
            // readBundle is given this class's loader, which is used for the values inside the
            // bundle.
            return new PrinodorResponse(source.readInt(), source.readString(), source.readBundle(PrinodorResponse.class.getClassLoader()));
        }

        @Override
        public PrinodorResponse[] newArray(int size) {
            return new PrinodorResponse[size];
        }
    };
}
