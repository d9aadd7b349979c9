/*
 * Holds the single RetailerCache, a BaseCache of Retailer objects. The holder class creates it
 * lazily and thread-safely when getInstance is first called.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.Retailer;

public class RetailerCache extends BaseCache<Retailer> {

  public static RetailerCache getInstance() {
    return RetailerCache.SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final RetailerCache instance = new RetailerCache();
  }

  @Override
  protected Class getType() {
    return Retailer.class;
  }
}
