// Stand-in for the vendor UI library's com.coui.appcompat.cardview.COUICardView: a rounded card,
// here AndroidX CardView (setCardBackgroundColor and the plain View/ViewGroup members).
package com.coui.appcompat.cardview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.cardview.widget.CardView;

public class COUICardView extends CardView {
    public COUICardView(Context context) {
        super(context);
    }

    public COUICardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
