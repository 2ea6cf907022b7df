// Stand-in for the vendor UI library's androidx.recyclerview.widget.COUIRecyclerView (a vendor
// class placed in the AndroidX package): a plain RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
