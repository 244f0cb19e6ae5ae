// Stand-in for the Facebook sharing SDK, which needs the Facebook app or its servers: hands the link to the system share sheet.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Unlike the Facebook SDK's dialog, nothing goes to Facebook and no result comes back; the user
 * picks any app from the chooser.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shares the quote and the link as plain text through the system chooser. */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
