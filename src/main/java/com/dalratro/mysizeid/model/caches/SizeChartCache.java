/*
 * Holds the single SizeChartCache, a BaseCache of SizeChart objects. The nested holder class
 * creates it lazily and thread-safely on first access.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.SizeChart;

public class SizeChartCache extends BaseCache<SizeChart> {

  public static SizeChartCache getInstance() {
    return SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final SizeChartCache instance = new SizeChartCache();
  }

  @Override
  protected Class getType() {
    return SizeChart.class;
  }

}
