package com.ixvotec.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;

import java.io.File;

/**
 * Shares the text and link, with the picture the share's title names, through the system chooser,
 * or to the app of a target package, for when no platform app takes the share. The result is
 * reported to the game under type 5.
 */
public class SystemShare extends ShareChannel {

    private static final int REQUEST_CODE = 5005;

    private String targetPackage;

    public SystemShare(Activity activity) {
        super(activity, null);
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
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
        File picture = content.getShareTitle() == null ? null : new File(content.getShareTitle());
        if (picture != null && picture.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        }
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, content.getAppName()), REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            reportResult(5, resultCode == Activity.RESULT_OK ? 1 : 2);
            ShareHelper.getInstance().unRegisterActivityResult(this);
        }
    }
}
