/*
 * Holds the single GarmentCategoryCache, a BaseCache of SizeChartCategory objects. The holder
 * class creates it lazily and thread-safely on the first getInstance call.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.SizeChartCategory;

public class GarmentCategoryCache extends BaseCache<SizeChartCategory> {

  public static GarmentCategoryCache getInstance() {
    return SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final GarmentCategoryCache instance = new GarmentCategoryCache();
  }

  /**
   * Tells BaseCache that its stored elements are SizeChartCategory.
   */
  @Override
  protected Class getType() {
    return SizeChartCategory.class;
  }
}
