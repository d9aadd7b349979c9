/*
 * Reads the language code of the context's current configuration locale and compares it with fixed
 * two-letter codes, ignoring region. getCurrentLocale reports Hebrew as "he" even when the
 * platform gives "iw". isCurrentLocaleSupported accepts eight languages (German, Italian, Dutch,
 * Turkish, French, Portuguese, Russian, Polish) and leaves out both English and Hebrew.
 * FirebaseManager falls back to getEnglishLocale for any language outside that list.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;

public class LocaleManager {

    public static final String RUSSIAN_LOCALE = "ru";

    public static final String TURKISH_LOCALE = "tr";

    public static final String PORTUGUESE_LOCALE = "pt";

    public static final String ENGLISH_LOCALE = "en";

    public static final String ITALIAN_LOCALE = "it";

    public static final String DUTCH_LOCALE = "nl";

    public static final String GERMAN_LOCALE = "de";

    public static final String FRENCH_LOCALE = "fr";

    public static final String POLISH_LOCALE = "pl";

    public static final String HEBREW_LOCALE = "he";
    /**
     * Java's Locale can report Hebrew under this older code, so both spellings are kept.
     */
    public static final String HEBREW_LOCALE_DEPRECATED = "iw";

    /**
     * Example: a language of "iw" returns "he", and "fr" returns "fr" unchanged.
     */
    public static String getCurrentLocale(Context context){
        if (context.getResources().getConfiguration().locale.getLanguage().equals(HEBREW_LOCALE_DEPRECATED)) {
            return HEBREW_LOCALE;
        }
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isRussianLocale(Context context){
        return isLocale(context, RUSSIAN_LOCALE);
    }

    public static boolean isTurkishLocale(Context context) {
        return isLocale(context, TURKISH_LOCALE);
    }

    public static boolean isPortugueseLocale(Context context){
        return isLocale(context, PORTUGUESE_LOCALE);
    }

    public static boolean isItalianLocale(Context context){
        return isLocale(context, ITALIAN_LOCALE);
    }

    public static boolean isDutchLocale(Context context){
        return isLocale(context, DUTCH_LOCALE);
    }

    public static boolean isGermanLocale(Context context){
        return isLocale(context, GERMAN_LOCALE);
    }

    public static boolean isFrenchLocale(Context context){
        return isLocale(context, FRENCH_LOCALE);
    }

    /**
     * Compares against "iw" only, so this is true when the locale reports the older code and false
     * for "he".
     */
    public static boolean isHebrewLocale(Context context){
        return isLocale(context, HEBREW_LOCALE_DEPRECATED);
    }

    public static boolean isPolishLocale(Context context){
        return isLocale(context, POLISH_LOCALE);
    }

    /**
     * Exact match on the language part only, so "pt" matches both Brazilian and European
     * Portuguese locales.
     */
    private static boolean isLocale(Context context, String localeCode){
        return context.getResources().getConfiguration().locale.getLanguage().equals(localeCode);
    }

    /**
     * Returns false for English and Hebrew, as neither is checked here.
     */
    public static boolean isCurrentLocaleSupported(Context context) {
        return LocaleManager.isGermanLocale(context)
                || LocaleManager.isItalianLocale(context)
                || LocaleManager.isDutchLocale(context)
                || LocaleManager.isTurkishLocale(context)
                || LocaleManager.isFrenchLocale(context)
                || LocaleManager.isPortugueseLocale(context)
                || LocaleManager.isRussianLocale(context)
                || LocaleManager.isPolishLocale(context);
    }

    public static String getEnglishLocale(){
        return ENGLISH_LOCALE;
    }

}
