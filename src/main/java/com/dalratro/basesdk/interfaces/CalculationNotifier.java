/*
 * Contract with one method that receives a Callback for a calculation.
 */
package com.dalratro.basesdk.interfaces;

public interface CalculationNotifier {

    void notifyCalculation(Callback callback);
}
