/*
 * Builds the subtitle file name for a tutorial from three parts: a short prefix chosen from the
 * tutorial name, the current app locale (or the English locale when the current one is
 * unsupported), and the ".srt" extension. For example, "tutorial_hb_female" gives "hb_f_" followed
 * by the locale and ".srt".
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;

public class SubtitleManager {

    public static String getSubtitleFileName(Context context, String originalFileName) {
        return getSubtitleFileNameByTutorialNamePrefix(originalFileName) + getSubtitleFileLocale(context) + ".srt";
    }

    private static String getSubtitleFileNameByTutorialNamePrefix(String tutorialName) {
        // An unknown name maps to "", so the result is just the locale plus ".srt". A null name
        // makes the String switch throw NullPointerException.
        switch (tutorialName) {
            case "tutorial_hb_female":
                return "hb_f_";
            case "tutorial_hb_male":
                return "hb_m_";
            case "tutorial_ft_female":
                return "ft_f_";
            case "tutorial_ft_male":
                return "ft_m_";
            case "tutorial_fa_male":
                return "fa_m_";
            case "tutorial_fa_female":
                return "fa_f_";
            case "tutorial_cd_male":
                return "cd_m_";
            case "tutorial_cd_female":
                return "cd_f_";
            case "tutorial_cb_male":
                return "cb_m_";
            case "tutorial_cb_female":
                return "cb_f_";
            default:
                return "";
        }
    }

    private static String getSubtitleFileLocale(Context context) {
        String currentLocale = LocaleManager.getCurrentLocale(context);
        // Falls back to English whenever the current locale is unsupported, so the name never uses
        // an unsupported locale.
        if (!LocaleManager.isCurrentLocaleSupported(context)) {
            currentLocale = LocaleManager.getEnglishLocale();
        }

        return currentLocale;
    }
}
