// Stand-in for the JRMF red-packet payment kit (com.jrmf360.rylib), written from this app's calls: opens the wallet screen.
package com.jrmf360.rylib;

import android.app.Activity;
import android.content.Intent;

public class JrmfClient {

    private JrmfClient() {
    }

    public static void intentWallet(Activity activity) {
        activity.startActivity(new Intent(activity, JrmfWalletActivity.class));
    }
}
