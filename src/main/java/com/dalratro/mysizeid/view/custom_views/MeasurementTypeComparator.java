package com.dalratro.mysizeid.view.custom_views;

import com.dalratro.mysizeid.model.models.MeasurementType;

import java.util.Comparator;

/**
 * Stateless singleton. Its ordering is whatever UndoneMeasurementsPopup's comparison returns.
 */
public final class MeasurementTypeComparator implements Comparator<MeasurementType> {

    public static final MeasurementTypeComparator INSTANCE = new MeasurementTypeComparator();

    private MeasurementTypeComparator() {
    }

    @Override
    public int compare(MeasurementType first, MeasurementType second) {
        return UndoneMeasurementsPopup._lambda$buildDescription$1(first, second);
    }
}
