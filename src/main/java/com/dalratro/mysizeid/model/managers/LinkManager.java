/*
 * Makes one substring of a TextView's text tappable and styled; a tap opens the given link with an
 * ACTION_VIEW intent and then runs an optional callback. Both public overloads fix the color to
 * black with underline on. One reuses a caller's SpannableString so several links can be added to
 * the same string in turn, while the other starts from the view's current plain text.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.dalratro.basesdk.interfaces.Callback;

public class LinkManager {

    /**
     * The offset of linkText is looked up in the view's current text, not in spannableString, so a
     * supplied string must hold the same text. Only the first occurrence is linked, and linkText
     * must occur, because an index of -1 makes setSpan throw. Example: for "Read our terms here"
     * and "terms" the index is 9 and the span covers 9 to 14.
     */
    private static void assignLink(Context context, TextView textViewToAssign, SpannableString spannableString, String linkText, String link, @ColorInt int linkColor, boolean underlineEnabled, Callback onLinkClick) {

        // Built from toString, so spans already on the view are not carried over; pass the earlier
        // SpannableString to keep previous links.
        if (spannableString == null)
            spannableString = new SpannableString(textViewToAssign.getText().toString());

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
                if (onLinkClick != null)
                    onLinkClick.execute();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The superclass sets the default link color and underline, and both are then
                // overridden with the given values.
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(underlineEnabled);
            }
        };

        int linkIndex = textViewToAssign.getText().toString().indexOf(linkText);
        spannableString.setSpan(clickableSpan, linkIndex, linkIndex + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewToAssign.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan; the
        // transparent highlight hides the background drawn behind a tapped span.
        textViewToAssign.setMovementMethod(LinkMovementMethod.getInstance());
        textViewToAssign.setHighlightColor(Color.TRANSPARENT);
    }

    public static void assignLink(Context context, TextView textViewToAssign, SpannableString spannableString, String linkText, String link, Callback onLinkClick){
        assignLink(context, textViewToAssign, spannableString, linkText, link, Color.BLACK, true, onLinkClick);
    }

    public static void assignLink(Context context, TextView textViewToAssign, String linkText, String link, Callback onLinkClick){
        assignLink(context, textViewToAssign, null, linkText, link, Color.BLACK, true, onLinkClick);
    }
}
