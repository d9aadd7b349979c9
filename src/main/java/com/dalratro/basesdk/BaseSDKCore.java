/*
 * Drives a measuring session on top of shared singletons. setupSDK stores the credentials and
 * context in BaseSDKHelper and, until samples have been collected, starts EarlySampleService with
 * a mediator callback that marks the system initialised. initializeSession attaches the
 * MeasureListener and reports didFinishInit at once if that has already happened. startMeasure
 * switches SensorStateManager to measuring and registers the mediator callbacks through which the
 * server's result reaches the listener. getRawData packs the current session's sensor arrays into
 * JSON.
 */
package com.dalratro.basesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalratro.basesdk.export.CsvExporter;
import com.dalratro.basesdk.export.DoubleListEncoder;
import com.dalratro.basesdk.interfaces.CalibrationListener;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.MeasureListener;
import com.dalratro.basesdk.interfaces.Reporter;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.managers.CalibrationStore;
import com.dalratro.basesdk.managers.RestManager;
import com.dalratro.basesdk.managers.SensorSampleTracker;
import com.dalratro.basesdk.managers.SensorStateManager;
import com.dalratro.basesdk.managers.MeasureSoundPlayer;
import com.dalratro.basesdk.models.BaseDataSession;
import com.dalratro.basesdk.models.CalculationServerResult;
import com.dalratro.basesdk.models.DataModel;
import com.dalratro.basesdk.models.Prefs;
import com.dalratro.basesdk.services.BaseSensorService;
import com.dalratro.basesdk.services.EarlySampleService;
import com.dalratro.basesdk.services.SensorService;
import com.dalratro.basesdk.services.SensorServiceMediator;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSDKCore {

    private static BaseSDKCore _instance = null;
    /**
     * Kept so that stopSensors can pass this same intent to stopService.
     */
    protected Intent sensorService;
    /**
     * Every use except the direct call in initializeSession checks this for null first.
     */
    protected MeasureListener measureListener;

    protected double lastRestState = 1000.0;
    /**
     * Set by the callback registered in setupSDK, so a listener attached later still gets
     * didFinishInit.
     */
    private boolean isSystemInit = false;

    private Timer tickSoundTimer;
    private Reporter reporter;
    /**
     * Wall-clock millis of the last accepted startMeasure; the initial 0 lets the first call pass
     * the one-second gap.
     */
    private long lastTimeStartStop = 0;

    public BaseSDKCore() {
    }

    public static BaseSDKCore getInstance() {
        if (_instance == null) {
            _instance = new BaseSDKCore();
        }
        return _instance;

    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    /**
     * The screen time recorded here is what onServerCalculationAvailable uses to drop early
     * results.
     */
    public void initForScreen(Context context) {
        SensorStateManager.getInstance().setTimeFromScreenInit(System.currentTimeMillis());
        MeasureSoundPlayer.getInstance().loadDefaultSounds(context);
        RestManager.getInstance().setRestChangeAction(new TCallback<Double>() {
            @Override
            public void execute(Double data) {
                if (measureListener != null && ((data != RestManager.CANT_START && data != RestManager.CANT_STOP) || data == lastRestState) && (data == RestManager.CAN_START || data == RestManager.CAN_STOP)) {
                    // rest state changes are not forwarded to the listener
                }
            }
        });
    }

    public String dumpCSVData() {
        return CsvExporter.buildCsv(BaseSDKHelper.getInstance().getContext());
    }

    /**
     * With no session, or if a put fails, this returns an empty object rather than null.
     */
    public JSONObject getRawData() {
        try {
            BaseDataSession session = BaseSensorService.getMeasurementSession();
            if (session != null) {
                // Each axis is stored as a Base64 string, and the grav fields are the rotation
                // arrays passed through createEmptyData. Locale.ROOT keeps the model name
                // independent of the device language; a Turkish locale would otherwise uppercase i
                // to a dotted capital.
                return new JSONObject()
                        .put("arr_x", DoubleListEncoder.encodeBase64(DataModel.extractXArr(session.getArrAcc())))
                        .put("arr_y", DoubleListEncoder.encodeBase64(DataModel.extractYArr(session.getArrAcc())))
                        .put("arr_z", DoubleListEncoder.encodeBase64(DataModel.extractZArr(session.getArrAcc())))
                        .put("arr_t", DoubleListEncoder.encodeBase64(DataModel.extractTArrForCalc(session.getArrAcc(), SensorStateManager.getInstance().getStartTime())))
                        .put("arr_x_rot", DoubleListEncoder.encodeBase64(DataModel.extractXArr(session.getArrRot())))
                        .put("arr_y_rot", DoubleListEncoder.encodeBase64(DataModel.extractYArr(session.getArrRot())))
                        .put("arr_z_rot", DoubleListEncoder.encodeBase64(DataModel.extractZArr(session.getArrRot())))
                        .put("arr_t_rot", DoubleListEncoder.encodeBase64(DataModel.extractTArrForCalc(session.getArrRot(), SensorStateManager.getInstance().getStartTime())))
                        .put("arr_x_grav", DoubleListEncoder.encodeBase64(DataModel.createEmptyData(DataModel.extractXArr(session.getArrRot()))))
                        .put("arr_y_grav", DoubleListEncoder.encodeBase64(DataModel.createEmptyData(DataModel.extractYArr(session.getArrRot()))))
                        .put("arr_z_grav", DoubleListEncoder.encodeBase64(DataModel.createEmptyData(DataModel.extractZArr(session.getArrRot()))))
                        .put("arr_t_grav", DoubleListEncoder.encodeBase64(DataModel.createEmptyData(DataModel.extractTArrForCalc(session.getArrRot(), SensorStateManager.getInstance().getStartTime()))))
                        .put("calib", DoubleListEncoder.encodeBase64(CalibrationStore.getCalibrationVector(BaseSDKHelper.getInstance().getContext())))
                        .put("device_model", Build.MODEL.toUpperCase(Locale.ROOT));
            } else {
                return new JSONObject();
            }
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * If setupSDK's service already finished, or samples were collected earlier, the listener is
     * told at once. Otherwise the callback registered in setupSDK tells it, so either call order
     * reaches didFinishInit.
     */
    public void initializeSession(MeasureListener listener) {
        measureListener = listener;
        if (isSystemInit || SensorSampleTracker.hasSamplesCollected(BaseSDKHelper.getInstance().getContext())) {
            measureListener.didFinishInit();
        }
    }

    /**
     * BaseSDKHelper reads the key and secret back from these preferences whenever it holds a
     * context, which is set here.
     */
    public void setupSDK(Context context, String key, String secret) {
        BaseSDKHelper.getInstance().setSDKKey(key);
        BaseSDKHelper.getInstance().setSDKSecret(secret);
        BaseSDKHelper.getInstance().setContext(context);

        Prefs.putString(context, "AUTH_KEY", key);
        Prefs.putString(context, "AUTH_SECRET", secret);

        // The callback is registered before startService so that it is in place before the service
        // can trigger it.
        if (!SensorSampleTracker.hasSamplesCollected(context)) {
            SensorServiceMediator.getInstance().setUnregisterCallback(new Callback() {
                @Override
                public void execute() {
                    if (measureListener != null) {
                        measureListener.didFinishInit();
                    }
                    isSystemInit = true;
                }
            });
            Intent serv = new Intent(context, EarlySampleService.class);
            context.startService(serv);
        }
        else {
            // If no listener is attached yet, initializeSession reports init instead.
            if (measureListener != null) {
                measureListener.didFinishInit();
            }
        }
    }

    /**
     * The first callback passes server output on to be parsed; the second always reports 0 and
     * 500.
     */
    public void registerForServerResultAction() {
        SensorServiceMediator.getInstance().setResultCallbacks(new TCallback<String>() {
            @Override
            public void execute(String data) {
                onServerCalculationAvailable(data);
            }
        }, new TCallback<String>() {
            @Override
            public void execute(String data) {
                if (measureListener != null) {
                    measureListener.onMeasureFinished(0, 500);
                }
            }
        });
    }

    /**
     * A result is forwarded only if initForScreen set a positive time. For a screen set up at t, a
     * result at t + 1200 ms is dropped and one at t + 1600 ms is passed on.
     */
    private void onServerCalculationAvailable(String data) {
        // results arriving within 1.5 s of the screen being initialised are ignored
        if (SensorStateManager.getInstance().getTimeFromScreenInit() > 0 && System.currentTimeMillis() - SensorStateManager.getInstance().getTimeFromScreenInit() > 1500) {
            try {
                CalculationServerResult result = CalculationServerResult.parse(data);
                if (measureListener != null) {
                    measureListener.onMeasureFinished(result.getResult(), result.getVel());
                }
            } catch (JSONException e) {
                // A parse failure is reported like the mediator's second callback, as 0 and 500.
                if (measureListener != null) {
                    measureListener.onMeasureFinished(0, 500);
                }


            }
        }
    }

    /**
     * A start is ignored while BaseSensorService is calculating or within 1000 ms of the last
     * accepted start. For example, starts at 10 000 and 10 800 ms leave only the first.
     */
    public synchronized void startMeasure() {
        if (!BaseSensorService.isCalculating && System.currentTimeMillis() - lastTimeStartStop > 1000) {
            lastTimeStartStop = System.currentTimeMillis();
            SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_MEASURING);
            if (measureListener != null) {
                measureListener.onMeasureStarted();
            }
            registerForServerResultAction();
        }
    }

    /**
     * This leaves lastTimeStartStop unchanged, so the one-second gap separates only starts.
     */
    public void stopMeasure() {
        SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_BEFORE_MEASURE);
        RestManager.getInstance().resetParameters();
    }

    /**
     * Devices with a diagonal of 6.5 inches or more are rejected. At 1080 × 2340 px and 400 dpi
     * the sides are 2.7 and 5.85 in, about 6.44 in diagonally, so the gyroscope check decides.
     */
    public boolean isDeviceSupported() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(x * x + y * y);
        if (screenInches >= 6.5) {
            return false;
        }

        return BaseSDKHelper.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    protected void playBeep() {
        MeasureSoundPlayer.getInstance().playBeep();
    }

    protected void playCompletion() {
        MeasureSoundPlayer.getInstance().playSecondBeep();
    }

    /**
     * The first tick plays one second after the call and then every second. Each call makes a new
     * Timer, and the field keeps only the latest one.
     */
    protected void startTickTimer() {
        tickSoundTimer = new Timer();
        tickSoundTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                MeasureSoundPlayer.getInstance().playTick();
            }
        }, 1000, 1000);
    }

    protected void stopTickTimer() {
        if (tickSoundTimer != null) {
            tickSoundTimer.cancel();
        }
    }

    /**
     * The three setters map to tick for the timer, beep for playBeep and second beep for
     * playCompletion.
     */
    public void setTickSound(String path) {
        MeasureSoundPlayer.getInstance().loadTick(BaseSDKHelper.getInstance().getContext(), path);
    }

    public void setStepSound(String path) {
        MeasureSoundPlayer.getInstance().loadBeep(BaseSDKHelper.getInstance().getContext(), path);
    }

    public void setCompletionSound(String path) {
        MeasureSoundPlayer.getInstance().loadSecondBeep(BaseSDKHelper.getInstance().getContext(), path);
    }

    /**
     * If the class is missing, the error is printed and no listener is stored. The listener is
     * saved only after startActivity.
     */
    public void startCalibration(CalibrationListener listener) {
        try {
            Class activity = Class.forName("com.dalratro.basesdk.activities.CalibrationActivity");
            Intent intent = new Intent(BaseSDKHelper.getInstance().getContext(), activity);
            // The held context is usually the application's, which starts activities only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseSDKHelper.getInstance().getContext().startActivity(intent);
            BaseSDKHelper.getInstance().setCalibrationListener(listener);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public String getSDKVersion() {
        return "2.4.0";
    }

    public String getVersionName() {
        return "2.4.0";
    }

    /**
     * The intent is built and stored even without a context, but the service starts only once a
     * context is held.
     */
    public void startSensors() {
        sensorService = new Intent(BaseSDKHelper.getInstance().getContext(), SensorService.class);
        if (BaseSDKHelper.getInstance().getContext() != null) {
            BaseSDKHelper.getInstance().getContext().startService(sensorService);
        }
    }

    public void stopSensors() {
        // Before any startSensors there is no service intent, and so no service to stop.
        if (sensorService != null && BaseSDKHelper.getInstance().getContext() != null) {
            BaseSDKHelper.getInstance().getContext().stopService(sensorService);
        }
    }

}
