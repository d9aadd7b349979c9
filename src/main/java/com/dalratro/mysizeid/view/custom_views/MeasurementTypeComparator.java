/*
 * Orders MeasurementType objects by their integer id, exposed through one shared instance because
 * the comparator holds no state.
 */
package com.dalratro.mysizeid.view.custom_views;

import com.dalratro.mysizeid.model.models.MeasurementType;

import java.util.Comparator;

/**
 * Stateless singleton. It orders by id, as UndoneMeasurementsPopup's comparison does.
 */
public final class MeasurementTypeComparator implements Comparator<MeasurementType> {

    public static final MeasurementTypeComparator INSTANCE = new MeasurementTypeComparator();

    private MeasurementTypeComparator() {
    }

    @Override
    public int compare(MeasurementType first, MeasurementType second) {
        // The sign of the id difference decides the order, so ids 3 and 7 give -4 and sorting
        // yields ascending ids.
        return first.getId() - second.getId();
    }
}
