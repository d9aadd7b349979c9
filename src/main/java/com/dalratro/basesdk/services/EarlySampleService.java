/*
 * Runs a background service that listens to the accelerometer and gyroscope at the fastest rate
 * and passes each reading to SensorSampleTracker. The tracker decides through two callbacks when
 * to stop: the first removes the accelerometer listener, runs SensorServiceMediator's unregister
 * callback and stops the service, and the second removes only the gyroscope listener. onDestroy
 * ends the worker loop and removes both listeners.
 */
package com.dalratro.basesdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Process;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.managers.SensorSampleTracker;

public class EarlySampleService extends IntentService implements SensorEventListener {

  private volatile Boolean isWorking = true;
  private SensorManager sensorManager;
  private boolean sensorRegistered = false;
  private Sensor gyroscope;
  private Sensor accelerometer;

  private int accuracySum = 15;

  public EarlySampleService() {
    // The class name serves as the name of the worker thread.
    super(EarlySampleService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
    // Holds the IntentService worker thread until onDestroy clears isWorking. Registration happens
    // only while sensorRegistered is false and the service is not destroyed.
    while (isWorking) {
      initService();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing isWorking before unregistering means the loop cannot register the listeners again
    // afterwards.
    isWorking = false;
    unregisterSensors();
    stopSelf();
  }

  private synchronized void initService() {
    if (!sensorRegistered && isWorking) {
      registerSensors();
    }
  }

  protected void registerSensors() {
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
    sensorRegistered = true;
  }

  /**
   * May run from onDestroy before registerSensors has run, so the manager is looked up when missing;
   * sensors never registered are skipped by unregisterListener.
   */
  protected synchronized void unregisterSensors() {
    if (sensorManager == null) {
      sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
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

    // A fresh pair of callbacks is built for each reading, so the tracker always holds ones bound
    // to this service.
    SensorSampleTracker.getInstance(this).onSensorEvent(this, sensorEvent, new Callback() {
      @Override
      public void execute() {
        // sensorManager is already set here, because readings only arrive after registerSensors
        // has assigned it.
        sensorManager.unregisterListener(EarlySampleService.this, accelerometer);
        SensorServiceMediator.getInstance().runUnregisterCallback();
        stopSelf();
      }
    }, new Callback() {
      @Override
      public void execute() {
        sensorManager.unregisterListener(EarlySampleService.this, gyroscope);
      }
    });

  }
}
