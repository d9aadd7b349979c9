package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one object per id, so every parse of the same id fills the same instance. Objects are
 * returned in the order they were first added.
 */
public abstract class BaseCache<T extends BaseModel> {

  private final Map<Long, T> objects = new LinkedHashMap<>();

  protected abstract Class getType();

  public synchronized T getObjectById(Long id) {
    return objects.get(id);
  }

  public synchronized void addObject(T object) {
    objects.put(object.getId(), object);
  }

  /**
   * A copy, so the cache may change while the caller walks it.
   */
  public synchronized List<T> getAllObjects() {
    return new ArrayList<>(objects.values());
  }

  public synchronized void clear() {
    objects.clear();
  }
}
