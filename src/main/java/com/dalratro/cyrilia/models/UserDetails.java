/*
 * Holds a user's profile values and can only be created through the nested Builder, which writes
 * each field through the setters and returns the same instance from build. Age and weight are
 * range-checked: out-of-range values are replaced with fixed defaults instead of being rejected,
 * and null leaves the field null. The weight check reads the measurement system that is already
 * set, so setMeasurementSystem must be called before setWeight to take effect.
 */
package com.dalratro.cyrilia.models;

public class UserDetails {

    private Gender gender;
    private Integer age;
    private Double height;
    private Double weight;
    private MeasurementSystem2 measurementSystem;

    private UserDetails(){}

    private void setGender(Gender gender) {
        this.gender = gender;
    }

    private void setAge(Integer age) {
        if(age != null) {
            // Ages outside 1..120 become 30; for example, 0 or 150 is stored as 30, while 45 stays
            // 45.
            if (age < 1 || age > 120) {
                this.age = 30;
            } else
                this.age = age;
        }
        else
            this.age = null;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setWeight(Double weight) {
        if(weight != null) {
            // Any system other than METRIC, including null, uses the imperial range 66..440 with
            // default 110, and metric uses 30..200 with default 50. For example, 250 under METRIC
            // is stored as 50.
            if (measurementSystem == MeasurementSystem2.METRIC) {
                if (weight < 30 || weight > 200)
                    this.weight = 50d;
                else
                    this.weight = weight;
            } else {
                if (weight < 66 || weight > 440)
                    this.weight = 110d;
                else
                    this.weight = weight;
            }
        }
        else
            this.weight = null;
    }

    public void setMeasurementSystem(MeasurementSystem2 measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    @Override
    public String toString() {
        return  "Gender = " + gender + "\n" +
                "Age = " + age + "\n" +
                "Measurement System = " + (measurementSystem != null ? measurementSystem.name() : null) + "\n" +
                "Height = " + height + "\n" +
                "Weight = " + weight;
    }

    public static class Builder {
        private UserDetails details;

        public Builder()
        {
            details = new UserDetails();
        }

        public Builder setGender(Gender gender) {
            details.setGender(gender);
            return this;
        }

        public Builder setWeight(Double weight) {
            details.setWeight(weight);
            return this;
        }

        public Builder setAge(Integer age) {
            details.setAge(age);
            return this;
        }

        public Builder setHeight(Double height) {
            details.setHeight(height);
            return this;
        }

        public Builder setMeasurementSystem(MeasurementSystem2 measurementSystem) {
            details.setMeasurementSystem(measurementSystem);
            return this;
        }

        /**
         * Returns the very object the builder mutates, so setter calls made after build still
         * change it.
         */
        public UserDetails build()
        {
            return details;
        }
    }
}
