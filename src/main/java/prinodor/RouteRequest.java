/*
 * Carries a route's target component, action name and parameter bundle across processes as a
 * Parcelable.
 */
package prinodor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A route to run: the component and action that answer it, with their parameters. */
public final class RouteRequest implements Parcelable {
    public final String componentName;
    public final String actionName;
    public final Bundle params;

    public RouteRequest(String componentName, String actionName, Bundle params) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The component name is written first and the action second, and createFromParcel relies
        // on that order.
        dest.writeString(componentName);
        dest.writeString(actionName);
        dest.writeBundle(params);
    }

    public static final Creator<RouteRequest> CREATOR = new Creator<RouteRequest>() {
        @Override
        public RouteRequest createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString fills componentName
            // and the second fills actionName, matching writeToParcel.
            return new RouteRequest(source.readString(), source.readString(), source.readBundle(RouteRequest.class.getClassLoader()));
        }

        @Override
        public RouteRequest[] newArray(int size) {
            return new RouteRequest[size];
        }
    };
}
