/*
 * Dialog base that can open the terms page or the privacy page in whichever app handles an
 * ACTION_VIEW link.
 */
package app.feature.controller.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Activity activity) {
        super(activity);
    }

    /**
     * Opens the terms page, at the address that the app's resources hold.
     */
    public void showAgreement() {
        openPage(R.string.agreement_url);
    }

    public void showPrivacyPolicy() {
        openPage(R.string.privacy_url);
    }

    private void openPage(int urlId) {
        // The address is read from the string resource at call time; startActivity throws when no
        // app can view it.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(urlId))));
    }
}
