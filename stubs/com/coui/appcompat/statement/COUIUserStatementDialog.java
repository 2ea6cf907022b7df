// Stand-in for the vendor UI library's com.coui.appcompat.statement.COUIUserStatementDialog: the
// user-agreement dialog with a title, the statement text (links clickable), an agree button at
// the bottom (id android:button1) and an exit button (android:button2). Backing out counts as exit.
package com.coui.appcompat.statement;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;

public class COUIUserStatementDialog extends AppCompatDialog {

    public interface OnButtonClickListener {
        void onExitButtonClick();

        void onBottomButtonClick();
    }

    private final TextView titleView;
    private final TextView statementView;
    private final Button bottomButton;
    private final Button exitButton;
    private OnButtonClickListener listener;

    public COUIUserStatementDialog(Context context) {
        super(context);
        int pad = dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(titleView);

        statementView = new TextView(context);
        statementView.setId(android.R.id.message);
        statementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statementView.setMovementMethod(LinkMovementMethod.getInstance());
        statementView.setPadding(0, pad / 2, 0, pad / 2);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(statementView);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomButton = new Button(context);
        bottomButton.setId(android.R.id.button1);
        bottomButton.setText("Agree");
        bottomButton.setOnClickListener(v -> {
            if (listener != null) listener.onBottomButtonClick();
        });
        root.addView(bottomButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        exitButton = new Button(context);
        exitButton.setId(android.R.id.button2);
        exitButton.setText("Exit");
        exitButton.setOnClickListener(v -> {
            if (listener != null) listener.onExitButtonClick();
        });
        root.addView(exitButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(d -> {
            if (listener != null) listener.onExitButtonClick();
        });
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setStatement(CharSequence text) {
        statementView.setText(text);
    }

    public void setBottomButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** Dismisses the dialog; [animate] only chose the vendor's exit animation. */
    public void dismiss(boolean animate) {
        dismiss();
    }
}
