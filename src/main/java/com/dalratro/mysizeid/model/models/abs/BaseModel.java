/*
 * Base type for models that carry a nullable Long id and name their cache and class. toString
 * prints the class name and id, for example "com.example.Foo:5". If getType returns null, the
 * exception is caught and only the id is printed, for example "5".
 */
package com.dalratro.mysizeid.model.models.abs;

import android.util.Log;

import com.dalratro.mysizeid.model.caches.BaseCache;

import org.json.JSONObject;

public abstract class BaseModel<T> {

    private Long id;

    public BaseModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String toString() {
        Class type = getType();
        try {
            return type.getName() + ":" + id;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("Exception: ", e.toString());
            }
        }
        return id + "";
    }

    protected JSONObject asJSON() {
        return new JSONObject();
    }

    public abstract BaseCache getInstanceOfCache();

    protected abstract Class getType();
}
