/*
 * Carries a size chart's name, region and Size, and caches through SizeChartCache. getSize creates
 * an empty Size on demand, so isDoubleSized, hasSize and toString never see a null Size.
 */
package com.dalratro.mysizeid.model.models;

import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.SizeChartCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

public class SizeChart extends BaseModel<SizeChart> {
    private String name;

    private Size size;

    private String region;

    public String getName() {
        return name;
    }

    public Size getSize() {
        // The new Size is stored, so later calls return the same instance. After setSize(null),
        // the next call makes a fresh one.
        if (size == null) {
            size = new Size();
        }

        return size;
    }

    public boolean isDoubleSized() {
        return getSize().isDoubleSized();
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "name = " + name +
                ", size = " + getSize().getName();
    }

    public boolean hasSize() {
        // False when the size name is null or an empty string.
        return !(getSize().getName() == null || getSize().getName().isEmpty());
    }

    @Override
    public BaseCache<SizeChart> getInstanceOfCache() {
        return SizeChartCache.getInstance();
    }

    @Override
    protected Class<SizeChart> getType() {
        return SizeChart.class;
    }
}
