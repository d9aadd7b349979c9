/*
 * Couples a MeasurementType with a numeric value so it can cross a Parcel. writeToParcel writes
 * the value first and the type second as a Serializable, and the Parcel constructor reads them
 * back in that same order. As a BaseModel it names MeasurementsCache as its cache and
 * Measurement.class as its type. Equality and hashing look only at the type and the value, so two
 * measurements with the same pair count as the same.
 */
package com.dalratro.mysizeid.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.MeasurementsCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.Objects;

public class Measurement extends BaseModel<Measurement> implements Parcelable {
    private MeasurementType measurementType;
    private double value;

    public Measurement() {
    }

    public Measurement(MeasurementType measurementType, double value) {
        this.measurementType = measurementType;
        this.value = value;
    }

    /**
     * Used only by CREATOR. It reads the double before the type because writeToParcel writes them
     * in that order, and swapping either side would misread the stream.
     */
    protected Measurement(Parcel in) {
        value = in.readDouble();
        measurementType = (MeasurementType) in.readSerializable();
    }

    public static final Creator<Measurement> CREATOR = new Creator<Measurement>() {
        @Override
        public Measurement createFromParcel(Parcel in) {
            return new Measurement(in);
        }

        @Override
        public Measurement[] newArray(int size) {
            return new Measurement[size];
        }
    };

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public BaseCache<Measurement> getInstanceOfCache() {
        return MeasurementsCache.getInstance();
    }

    @Override
    protected Class<Measurement> getType() {
        return Measurement.class;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here.
        if (!(obj instanceof Measurement)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        Measurement other = (Measurement) obj;
        // Enum constants are compared by identity. The value uses ==, so NaN never equals NaN
        // across two instances, while the same instance still returns true through the identity
        // check above.
        return value == other.value && measurementType == other.measurementType;
    }

    /**
     * Matches equals: adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
     */
    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(measurementType) + Double.valueOf(value + 0.0).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(value);
        dest.writeSerializable(measurementType);
    }
}
