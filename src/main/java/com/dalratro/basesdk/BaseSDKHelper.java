/*
 * Keeps process-wide SDK state in one lazily created instance: the context, credentials,
 * listeners, calibration text and calculation server base URL. Credentials are read back from
 * preferences once a context is set, and a system property can redirect the server URL through
 * serverUrl.
 */
package com.dalratro.basesdk;

import android.content.Context;

import com.dalratro.basesdk.interfaces.CalculationNotifier;
import com.dalratro.basesdk.interfaces.CalibrationListener;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.managers.CalibrationStore;
import com.dalratro.basesdk.models.MeasurementDataSession;
import com.dalratro.basesdk.models.Prefs;

public class BaseSDKHelper {

    private static BaseSDKHelper _instance = null;
    private Context context;
    private String sdkKey;
    private String sdkSecret;
    private CalculationNotifier calculationNotifier;
    private CalibrationListener calibrationListener;
    private String calculationServerBaseUrl;
    private TCallback<MeasurementDataSession> endOfMeasurementListener;
    private String calibrationDoneText;

    private BaseSDKHelper() {
    }

    public static BaseSDKHelper getInstance() {
        if (_instance == null) {
            _instance = new BaseSDKHelper();
        }
        return _instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * With a context held, the key comes from the preference that setupSDK writes; the field is
     * used only while no context is set.
     */
    public String getSDKKey() {
        if (this.context != null) {
            return Prefs.getString(this.context, "AUTH_KEY", "");
        } else {
            return sdkKey;
        }
    }

    public void setSDKKey(String key) {
        this.sdkKey = key;
    }

    public String getSDKSecret() {
        if (this.context != null) {
            return Prefs.getString(this.context, "AUTH_SECRET", "");
        } else {
            return sdkSecret;
        }
    }

    public void setSDKSecret(String secret) {
        this.sdkSecret = secret;
    }

    public CalculationNotifier getCalculationNotifier() {
        return this.calculationNotifier;
    }

    /**
     * The notifier is stored only while the base URL is the default async server. After
     * useStagingCalculationServerUrl or a custom URL, the call is ignored.
     */
    public void setCalculationNotifier(CalculationNotifier notifier) {
        if (isConnectedToAsyncCalculationServer()) {
            calculationNotifier = notifier;
        }
    }

    /**
     * The setting "mysizeid.server" (a root such as http://127.0.0.1:8080) points a server at that
     * machine: the URL is then that root and the given path instead of the own URL.
     */
    public static String serverUrl(String own, String path) {
        // Trailing slashes are stripped from the root before the path is added, so a root ending
        // in "//" gives the same URL as one ending in none.
        String root = System.getProperty("mysizeid.server");
        return root == null ? own : root.replaceAll("/+$", "") + path;
    }

    /**
     * A base set through the setter takes precedence; otherwise the default async server plus the
     * API suffix is used.
     */
    public String getCalculationServerBaseUrl() {
        if (calculationServerBaseUrl != null) {
            return calculationServerBaseUrl;
        }
        else {
            return serverUrl("https://calc-async.measure-service.example", "/calc") + "/api/v1";
        }
    }

    /**
     * The API suffix is appended here, so callers pass a root without it.
     */
    public void setCalculationServerBaseUrl(String calculationServerBaseUrl) {
        this.calculationServerBaseUrl = calculationServerBaseUrl + "/api/v1";
    }

    public void useStagingCalculationServerUrl() {
        setCalculationServerBaseUrl(serverUrl("https://calc-async-staging.measure-service.example", "/calc-staging"));
    }

    /**
     * This is true only while the base equals the default, so any setter call with another root,
     * staging included, makes it false.
     */
    public boolean isConnectedToAsyncCalculationServer() {
        return getCalculationServerBaseUrl().equals(serverUrl("https://calc-async.measure-service.example", "/calc") + "/api/v1");

    }

    public CalibrationListener getCalibrationListener() {
        return calibrationListener;
    }

    public void setCalibrationListener(CalibrationListener listener) {
        this.calibrationListener = listener;
    }

    public TCallback<MeasurementDataSession> getEndOfMeasurementListener() {
        return endOfMeasurementListener;
    }

    public void setEndOfMeasurementListener(TCallback<MeasurementDataSession> endOfMeasurementListener) {
        this.endOfMeasurementListener = endOfMeasurementListener;
    }

    /**
     * A fresh CalibrationStore is built from the held context on each call.
     */
    public boolean isCalibrated() {
        return new CalibrationStore(this.context).isCalibrated();
    }

    public void setCalibrationDoneText(String calibrationDoneText) {
        this.calibrationDoneText = calibrationDoneText;
    }

    /**
     * Text from setCalibrationDoneText takes precedence; otherwise the string resource is read
     * through the given context.
     */
    public String getCalibrationDoneText(Context context) {
        if (this.calibrationDoneText == null) {
            return context.getString(R.string.calibration_done_screen_text);
        } else {
            return this.calibrationDoneText;
        }
    }
}
