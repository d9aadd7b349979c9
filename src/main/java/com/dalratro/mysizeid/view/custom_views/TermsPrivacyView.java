/*
 * Turns a terms and privacy sentence into text with two tappable links. The sentence comes from
 * the inflated layout; the terms and privacy phrases from string resources are given to
 * LinkManager with a URL built from the current locale and a source parameter, and with a callback
 * that reports a distinct analytics event for each tap.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.LinkManager;
import com.dalratro.mysizeid.model.managers.LocaleManager;
import com.dalratro.mysizeid.model.managers.ReportManager;

public class TermsPrivacyView extends LinearLayout {

    private TextView termsPrivacyText;

    public TermsPrivacyView(Context context) {
        super(context);
        init(context);
    }

    public TermsPrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TermsPrivacyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_terms_privacy_text, this);
        initUi();
    }

    /**
     * Both assignLink calls get the same spannable, which is then set on the view once, after both
     * links have been assigned.
     */
    private void initUi() {
        termsPrivacyText = findViewById(R.id.termsPrivacyViewText);

        // Built from the layout's existing text, so the link phrases must occur in that text.
        SpannableString spannableString = new SpannableString(termsPrivacyText.getText().toString());

        // Only the source parameter differs between the two URLs, and the locale is read
        // separately for each.
        String termsLink = "https://privacy.example/app/language_redirect.html?language=" + LocaleManager.getCurrentLocale(getContext()) + "&source=tos";
        LinkManager.assignLink(getContext(), termsPrivacyText, spannableString, getContext().getString(R.string.mysizeid_term_privacy_view_terms_services_text), termsLink, () -> ReportManager.getInstance().reportEvent(getContext(), "signin_terms_click"));

        String privacyLink = "https://privacy.example/app/language_redirect.html?language=" + LocaleManager.getCurrentLocale(getContext()) + "&source=privacy";
        LinkManager.assignLink(getContext(), termsPrivacyText, spannableString, getContext().getString(R.string.mysizeid_terms_privacy_view_privacy_policy_text), privacyLink, () -> ReportManager.getInstance().reportEvent(getContext(), "signin_privacy_click"));

        termsPrivacyText.setText(spannableString);
        // Without LinkMovementMethod, taps on the link spans would not reach their click handlers.
        termsPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from flashing a colored background while it is
        // pressed.
        termsPrivacyText.setHighlightColor(Color.TRANSPARENT);
    }

}
