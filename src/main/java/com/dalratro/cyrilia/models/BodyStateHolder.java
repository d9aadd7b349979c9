/*
 * Tracks a measurement's progress through a fixed cycle of beep-awaiting states and notifies one
 * optional listener on each change. goToNextState moves from Idle through the first and second
 * beep. After the second beep it goes either to a third beep or, when the surface flag is set,
 * straight to Calculating, and from Calculating it returns to Idle. Every transition goes through
 * setMeasureState, so both direct jumps and step-by-step advances reach the listener.
 */
package com.dalratro.cyrilia.models;

public class BodyStateHolder
{
    public enum MeasureState
    {
        Idle,
        AwaitingFirstBeep,
        AwaitingSecondBeep,
        AwaitingThirdBeep,
        Calculating
    }

    private MeasureState measureState = MeasureState.Idle;
    private boolean isSurface = false;

    public MeasureState getMeasureState() {
        return measureState;
    }

    public void goToNextState()
    {
        if (measureState == MeasureState.Idle)
        {
            setMeasureState(MeasureState.AwaitingFirstBeep);
        }
        else if (measureState == MeasureState.AwaitingFirstBeep)
        {
            setMeasureState(MeasureState.AwaitingSecondBeep);
        }
        else if (measureState == MeasureState.AwaitingSecondBeep)
        {
            // With isSurface true a cycle has two beeps instead of three: AwaitingSecondBeep leads
            // directly to Calculating.
            if(!isSurface)
                setMeasureState(MeasureState.AwaitingThirdBeep);
            else {
                //surface? go to calculate
                setMeasureState(MeasureState.Calculating);
            }
        }
        else if (measureState == MeasureState.AwaitingThirdBeep)
        {
            setMeasureState(MeasureState.Calculating);
        }
        else if (measureState == MeasureState.Calculating)
        {
            //finish, go to idle
            setMeasureState(MeasureState.Idle);
        }
    }

    public void setIsSurface(boolean surface) {
        isSurface = surface;
    }

    private StateChangedListener stateChangedListener = null;

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public interface StateChangedListener
    {
        void onMeasureStateChanged(MeasureState newState);
    }

    /**
     * The listener is notified even when newState equals the current state, because there is no
     * change check.
     */
    public void setMeasureState(MeasureState newState)
    {
        measureState = newState;

        if(stateChangedListener != null)
            stateChangedListener.onMeasureStateChanged(newState);
    }
}
