/*
 * Holds the single MeasurementsCache, a BaseCache of Measurement objects. The nested holder class
 * creates it lazily and thread-safely on first use.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.Measurement;

public class MeasurementsCache extends BaseCache<Measurement> {

  public static MeasurementsCache getInstance() {
    return MeasurementsCache.SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final MeasurementsCache instance = new MeasurementsCache();
  }

  /**
   * Reports Measurement.class to BaseCache as the element type.
   */
  @Override
  protected Class getType() {
    return Measurement.class;
  }
}
