/*
 * Records accelerometer and gyroscope readings in a background service and, when the shared
 * measurement state calls for it, turns the buffered readings into a measurement and hands it to a
 * client-supplied CalculationPerformer. Every reading goes to RestManager, and depending on
 * SensorStateManager's state it is also queued in the static MeasurementDataSession as
 * pre-measurement or measurement data. On reaching the calculating state the queues become
 * DataModel arrays on the session, the data is sent, and the performer's callbacks report through
 * SensorServiceMediator. The session and performer are static and must be set through the setters
 * before readings are kept or sent.
 */
package com.dalratro.basesdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Process;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.managers.RestManager;
import com.dalratro.basesdk.managers.SensorStateManager;
import com.dalratro.basesdk.models.DataModel;
import com.dalratro.basesdk.models.MeasurementDataSession;
import com.dalratro.basesdk.models.StoredSensorEvent;
import com.dalratro.basesdk.network.CalculationPerformer;

public class BaseSensorService extends IntentService implements SensorEventListener {

    /**
     * onDestroy clears this to end the loop in onHandleIntent; volatile so the worker thread sees
     * the change.
     */
    private volatile Boolean isWorking = true;
    private SensorManager sensorManager;
    private boolean sensorRegistered = false;
    private Sensor gyroscope;
    private Sensor accelerometer;
    /**
     * True from the start of a send until either performer callback runs; shared by all instances.
     */
    public static boolean isCalculating = false;

    private int accuracySum = 15;

    /**
     * Shared by every instance; while it is null, readings in the measuring states only reach
     * RestManager.
     */
    private static MeasurementDataSession measurementSession;
    private static CalculationPerformer calculationPerformer;

    public BaseSensorService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
      // Keeps the worker thread busy for the service's lifetime, registering listeners only when
      // they are not already registered.
      while (isWorking) {
        initService();
      }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isWorking = false;
        // isWorking is cleared first, and initService checks it under the same lock, so the loop
        // cannot register the listeners again after this.
        unregisterSensors();
        stopSelf();
    }

    public synchronized void initService() {
        if (!sensorRegistered && isWorking) {
            registerSensors();
        }
    }

    protected void registerSensors() {
      // The start time is stored on every registration, so registering again resets it.
      SensorStateManager.getInstance().setStartTime(System.nanoTime());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        sensorRegistered = true;
    }

    /**
     * Can run from onDestroy before registerSensors has run, so the manager and both sensors are
     * looked up when missing.
     */
    protected synchronized void unregisterSensors() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (gyroscope == null) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, gyroscope);
        sensorRegistered = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        accuracySum -= 3;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
      collectData(sensorEvent);
    }

    /**
     * RestManager receives every reading whatever the state; the switch then decides whether the
     * reading is also queued or triggers the calculation.
     */
    protected void collectData(SensorEvent sensorEvent) {
      addToRest(sensorEvent);
      // states: 0 = before start, 1 = recording, 2 = ready to calculate, 3 = after calculation
      switch (SensorStateManager.getInstance().getCurrentState()) {
        case SensorStateManager.STATE_BEFORE_MEASURE:
          if (measurementSession != null) {
            measurementSession.addToPreQueue(new StoredSensorEvent(sensorEvent));
          }
          break;
        case SensorStateManager.STATE_MEASURING:
          if (measurementSession != null) {
            measurementSession.addToQueue(new StoredSensorEvent(sensorEvent));
          }
          break;
        case SensorStateManager.STATE_CALCULATING:
          if (measurementSession != null) {
            // Moving to the awaiting state first stops later readings from starting the
            // calculation again; the reading that triggered it is not queued.
            SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_AWAITING_SERVER);
            processQueue(measurementSession);
            calcMeasure();
          }
          break;
      }
    }

    protected void addToRest(SensorEvent event) {
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        // Acceleration is divided by standard gravity to give units of g, e.g. a z reading of
        // 9.80665 becomes 1.0; gyroscope values are kept as delivered.
        DataModel dataModel = new DataModel(DataModel.TYPE_ACCEL, (double) (event.values[0] / SensorManager.GRAVITY_EARTH), (double) (event.values[1] / SensorManager.GRAVITY_EARTH), (double) (event.values[2] / SensorManager.GRAVITY_EARTH), event.timestamp);
        RestManager.getInstance().addAccelerometerSegmentToDataHolderArray(dataModel);
      } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
        DataModel dataModel = new DataModel(DataModel.TYPE_ROT, (double) event.values[0], (double) event.values[1], (double) event.values[2], event.timestamp);
        RestManager.getInstance().addRotationSegmentToDataHolderArray(dataModel);
      }
    }

  /**
   * Pre-queue readings are converted before measurement readings, so the session's arrays hold the
   * earlier data first.
   */
  protected void processQueue(MeasurementDataSession session) {
      for (StoredSensorEvent item : session.getPreQueue()) {
          processSensorEvent(item, session);
      }
      for (StoredSensorEvent item : session.getQueue()) {
          processSensorEvent(item, session);
      }

    }

    private void processSensorEvent(StoredSensorEvent sensorEvent, MeasurementDataSession session) {
        // Readings from any other sensor type are ignored.
        switch(sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                session.addToArrAcc(new DataModel(DataModel.TYPE_ACCEL, (double) (sensorEvent.values[0] / SensorManager.GRAVITY_EARTH), (double) (sensorEvent.values[1] / SensorManager.GRAVITY_EARTH), (double) (sensorEvent.values[2] / SensorManager.GRAVITY_EARTH), sensorEvent.timestamp));
                break;
            case Sensor.TYPE_GYROSCOPE:
                session.addToArrRot(new DataModel(DataModel.TYPE_ROT, (double) sensorEvent.values[0], (double) sensorEvent.values[1], (double) sensorEvent.values[2], sensorEvent.timestamp));
                break;
        }
    }

    protected void calcMeasure() {
        isCalculating = true;
        sendCalculationData();
    }

    private void sendCalculationData() {
        // Without a performer nothing is sent, and isCalculating stays true.
        if (calculationPerformer != null) {
            calculationPerformer.sendMeasurementData(this,
                new TCallback<String>() {
                    @Override
                    public void execute(String result) {
                        // The end-of-measurement listener receives the session before its queues
                        // are cleared, so it still sees the recorded data.
                        TCallback endOfMeasurementListener =
                            BaseSDKHelper.getInstance()
                                .getEndOfMeasurementListener();
                        if (endOfMeasurementListener != null) {
                            endOfMeasurementListener.execute(measurementSession);
                        }
                        isCalculating = false;
                        SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_AWAITING_SERVER);
                        measurementSession.clearAllQueues();
                        SensorServiceMediator.getInstance().deliverSuccess(result);
                    }
                },
                new TCallback<String>() {
                    @Override
                    public void execute(String result) {
                        // The failure path skips the end-of-measurement listener but otherwise
                        // resets the same way as the success path.
                        isCalculating = false;
                        SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_AWAITING_SERVER);
                        measurementSession.clearAllQueues();
                        SensorServiceMediator.getInstance().deliverFailure(result);
                    }
                }
            );
        }
    }


  /**
   * Must be set before a measurement reaches the calculating state; all service instances share
   * it.
   */
  public static void setCalculationPerformer(CalculationPerformer calculationPerformer) {
      BaseSensorService.calculationPerformer = calculationPerformer;
    }

    public static void setMeasurementSession(MeasurementDataSession session) {
        measurementSession = session;
    }

    public static MeasurementDataSession getMeasurementSession() {
        return measurementSession;
    }
}
