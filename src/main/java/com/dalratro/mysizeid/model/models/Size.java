package com.dalratro.mysizeid.model.models;

import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.SizeCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

/**
 * The size the server calculated for one size chart: its name and whether it is a double size.
 */
public class Size extends BaseModel<Size> {
    private String name;
    private boolean isDoubleSized;

    public Size() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDoubleSized() {
        return isDoubleSized;
    }

    public void setDoubleSized(Boolean doubleSized) {
        isDoubleSized = doubleSized;
    }

    @Override
    public BaseCache<Size> getInstanceOfCache() {
        return SizeCache.getInstance();
    }

    @Override
    protected Class<Size> getType() {
        return Size.class;
    }
}
