/*
 * Concrete sensor service that uses BaseSensorService unchanged, named after its class.
 */
package com.dalratro.basesdk.services;

public class SensorService extends BaseSensorService {

    public SensorService() {
        super(SensorService.class.getName());
    }

    public SensorService(String name) {
        super(name);
    }
}
