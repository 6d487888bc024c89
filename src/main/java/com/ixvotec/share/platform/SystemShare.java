package com.ixvotec.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;

/**
 * Shares the text and link through the system chooser, for when no platform app takes the share.
 * The result is reported to the game under type 5.
 */
public class SystemShare extends ShareChannel {

    private static final int REQUEST_CODE = 5005;

    public SystemShare(Activity activity) {
        super(activity, null);
    }

    @Override
    public void share(ShareInfo content) {
        String text = content.getShareDescription();
        if (content.getShareUrl() != null) {
            text = text + " " + content.getShareUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, content.getAppName()), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            reportResult(5, resultCode == Activity.RESULT_OK ? 1 : 2);
            ShareHelper.getInstance().unRegisterActivityResult(this);
        }
    }
}
