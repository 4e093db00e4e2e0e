/*
 * Shows a welcome consent dialog whose body text holds a tappable lead-in plus agreement and
 * privacy links, a check mark that gates the confirm button, and two buttons that report the
 * user's choice through the callback. The constructor inflates the layout, then binds views, then
 * builds the text and listeners, because the later steps read the looked-up views and the
 * mandatory flag. The checked field and ConfigManager's agreementAccepted flag are updated
 * together on every toggle, and each new dialog starts from the stored flag. When mandatory, the
 * back arrow is hidden and no back-key handler is installed.
 */
package com.module.controller.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.ads.consent.R;

import app.feature.controller.base.BaseDialog;
import app.feature.controller.callback.WelcomeCallback;
import app.feature.controller.config.ConfigManager;

public class WelcomeDialog extends BaseDialog {
    /**
     * Added after a ClickableSpan over the same range, it keeps the link color but turns off the
     * underline the clickable span would draw.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    public final boolean mandatory;
    public final WelcomeCallback callback;

    public ConstraintLayout controlLayout;
    public Button confirmButton;
    public AppCompatImageView backImage;
    public AppCompatImageView checkImage;
    public TextView checkText, titleText, knowMoreText;
    /**
     * Starts true but is overwritten from the stored agreement flag in bindAgreementText during
     * construction.
     */
    public boolean checked = true;

    public WelcomeDialog(Activity context, WelcomeCallback callback, boolean mandatory) {
        super(context);
        setContentView(R.layout.dlg_welcome);

        // Assigned before bindViews, which reads mandatory to hide the back arrow.
        this.mandatory = mandatory;
        this.callback = callback;
        bindViews();
        bindAgreementText();
        bindListeners();
    }

    public final void bindAgreementText() {
        // The stored flag drives both the check mark and whether confirm is enabled, so a dialog
        // built after the user unticked starts unticked with confirm disabled.
        boolean isAgreed = checked = ConfigManager.getInstance().agreementAccepted;
        checkImage.setSelected(isAgreed);
        confirmButton.setEnabled(isAgreed);
        String agreementStr = getContext().getString(R.string.welcome_agree_info);
        final SpannableString agreementSpan = new SpannableString(agreementStr);
        String agreement = getContext().getString(R.string.welcome_agreement);
        String privacy = getContext().getString(R.string.welcome_privacy);
        // Both link strings must occur inside the info string; if one is missing, indexOf returns
        // -1 and setSpan below rejects the negative range.
        int agreementStart = agreementStr.indexOf(agreement), agreementEnd = agreementStart + agreement.length();
        int privacyStart = agreementStr.indexOf(privacy), privacyEnd = privacyStart + privacy.length();
        int linkColor = Color.parseColor("#4DC8D0");
        // Text before the agreement link behaves like the check box: tapping it toggles the
        // agreement, the same as tapping the control layout.
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toggleAgreement();
            }
        }, 0, agreementStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new NoUnderlineSpan(), 0, agreementStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The dark color covers everything up to the privacy link, including the agreement words;
        // the link-colored span is added after it over the agreement range so those words take the
        // link color.
        agreementSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_10)), 0, privacyStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new ForegroundColorSpan(linkColor), agreementStart, agreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showAgreement();
            }
        }, agreementStart, agreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new ForegroundColorSpan(linkColor), privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showPrivacyPolicy();
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans only draw.
        checkText.setMovementMethod(LinkMovementMethod.getInstance());
        checkText.setText(agreementSpan);
        // A transparent highlight keeps a tapped span from flashing a selection color.
        checkText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    public final void bindListeners() {
        // Only optional dialogs react to Back: the first press (repeat count 0, so a held key
        // fires once) counts as accepting and closes. Returning false leaves the event to the
        // dialog's default key handling.
        if (!mandatory) setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ConfigManager.getInstance().agreementAccepted = true;
                    dismiss();
                }
                return false;
            }
        });
        controlLayout.setOnClickListener(this::onControlClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        knowMoreText.setOnClickListener(this::onKnowMoreClick);
        // Like Back, the arrow sets the agreement flag to true before closing, whatever the check
        // mark shows.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigManager.getInstance().agreementAccepted = true;
                dismiss();
            }
        });
    }

    public final void bindViews() {
        controlLayout = findViewById(R.id.control_cl);
        confirmButton = findViewById(R.id.confirm_btn);
        backImage = findViewById(R.id.back_iv);
        checkImage = findViewById(R.id.check_iv);
        checkText = findViewById(R.id.check_tv);
        titleText = findViewById(R.id.title_tv);
        knowMoreText = findViewById(R.id.know_more_tv);
        // Needs titleText looked up first; it runs before layout, so the gradient is sized from
        // paint values rather than a measured width.
        applyTitleGradient();
        if (mandatory) backImage.setVisibility(View.GONE);
    }

    /**
     * Reports choice 1; reachable only while checked, since confirm is disabled otherwise.
     */
    private void onConfirmClick(View view) {
        callback.onChoice(1);
        dismiss();
    }

    /**
     * Reports choice 0 and closes whether or not the agreement is ticked.
     */
    private void onKnowMoreClick(View view) {
        callback.onChoice(0);
        dismiss();
    }

    /**
     * Flips the local state and writes it to ConfigManager, which bindAgreementText reads when a
     * dialog is built.
     */
    public final void toggleAgreement() {
        checked = !checked;
        checkImage.setSelected(checked);
        confirmButton.setEnabled(checked);
        ConfigManager.getInstance().agreementAccepted = checked;
    }

    private void onControlClick(View view) {
        toggleAgreement();
    }

    public final void applyTitleGradient() {
        // Width is estimated as text size times character count: a 20 px size and a 10-character
        // title give a 200 px gradient, and CLAMP holds the end color beyond that.
        float textWidth = titleText.getPaint().getTextSize() * titleText.getText().length();
        int colorFrom = Color.parseColor("#3FD8AA"), colorTo = Color.parseColor("#60C6FF");
        LinearGradient gradient = new LinearGradient(0, 0, textWidth, 0, colorFrom, colorTo, Shader.TileMode.CLAMP);
        titleText.getPaint().setShader(gradient);
        titleText.invalidate();
    }
}
