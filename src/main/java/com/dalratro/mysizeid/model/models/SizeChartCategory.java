/*
 * Groups size charts under a category name and acts as a parent row for the expandable recycler
 * view library, with its size charts as the child rows and the row always starting collapsed.
 * Caching goes through GarmentCategoryCache.
 */
package com.dalratro.mysizeid.model.models;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.GarmentCategoryCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.List;

public class SizeChartCategory extends BaseModel<SizeChartCategory> implements Parent<SizeChart> {
    private String name;
    private List<SizeChart> sizeCharts;

    @Override
    public BaseCache getInstanceOfCache() {
        return GarmentCategoryCache.getInstance();
    }

    @Override
    protected Class<SizeChartCategory> getType() {
        return SizeChartCategory.class;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SizeChart> getSizeCharts() {
        return sizeCharts;
    }

    public void setSizeChartList(List<SizeChart> sizeCharts) {
        this.sizeCharts = sizeCharts;
    }

    @Override
    public List<SizeChart> getChildList() {
        return getSizeCharts();
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
