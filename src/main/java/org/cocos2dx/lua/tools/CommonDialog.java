/*
 * Shows a two-button dialog built from the dialog_common layout and reports the choice to its own
 * OnClickListener as a boolean. The constructors and the chained setters only store text in
 * fields. initView copies that text into the views when onCreate runs, so values must be set
 * before the dialog is first shown.
 */
package org.cocos2dx.lua.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cxx.base.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView titleTxt, contentTxt;
    private TextView submitTxt, cancelTxt;
    private String title, content;
    private String positiveName, negativeName;
    private OnClickListener listener;

    public CommonDialog(Context context) {
        super(context);
        // This constructor leaves listener null, so no choice is reported to anyone; the cancel
        // button still dismisses the dialog.
        content = "";
    }

    public CommonDialog(Context context, int themeResId, String content, OnClickListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and then dismisses. Submit reports true but leaves the dialog open;
        // the listener receives the dialog so it can dismiss it itself.
        if (v.getId() == R.id.cancel) {
            if (listener != null) listener.onClick(this, false);
            dismiss();
        } else if (v.getId() == R.id.submit) {
            if (listener != null) listener.onClick(this, true);
        }
    }

    @Override
    public void cancel() {
        // Cancellation, for example by the back key, also reports false. The cancel button goes
        // through dismiss() rather than cancel(), so it reports false only once.
        super.cancel();
        if (listener != null) listener.onClick(this, false);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public CommonDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    private void initView() {
        titleTxt = findViewById(R.id.title);
        contentTxt = findViewById(R.id.content);
        submitTxt = findViewById(R.id.submit);
        cancelTxt = findViewById(R.id.cancel);
        // A null or empty title or button label keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {titleTxt.setText(title);}
        contentTxt.setText(content);
        if (!TextUtils.isEmpty(positiveName)) {submitTxt.setText(positiveName);}
        if (!TextUtils.isEmpty(negativeName)) {cancelTxt.setText(negativeName);}
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
    }

    //弹窗回调事件
    public interface OnClickListener {void onClick(Dialog dialog, boolean confirm);}
}
