/*
 * Shows a weekly rules dialog sized to 90% of the current activity's screen width. Its text comes
 * from the cloud config entry "section_weekly_notice" and is parsed as HTML. Touches outside do
 * not close it; only the close image dismisses it.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;

public class WeekGuideDialog extends Dialog {


    private Context context;

    public WeekGuideDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.context = activity;
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.dialog_week_guide);
        setCanceledOnTouchOutside(false);
        setupViews();

        Activity curActivity = AppActivity.getCurrentActivity();
        if (null != curActivity) {
            Display display = curActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
            dialogWindow.setAttributes(lp);
        }
    }

    private void setupViews() {
        TextView tvDetail = findViewById(R.id.txt_rule_detail);
        String data = CloudConfigManager.getInstance().getData(2, "section_weekly_notice");
        Log.d("dev_user", "data:" + data);
        // When the config entry is empty, the text from the layout stays in place.
        if (!TextUtils.isEmpty(data)) {
            tvDetail.setText(Html.fromHtml(data));
        }

       ImageView imgClose = findViewById(R.id.img_rule_close);

       imgClose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dismiss();
           }
       });
    }



}
