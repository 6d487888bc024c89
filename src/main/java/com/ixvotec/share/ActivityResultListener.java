package com.ixvotec.share;

import android.content.Intent;

/**
 * Receives the activity results that reach ShareHelper.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
