/*
 * Holds the single SizeCache, a BaseCache of Size objects. The holder class creates it lazily and
 * thread-safely on the first getInstance call.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.Size;

public class SizeCache extends BaseCache<Size> {

  public static SizeCache getInstance() {
    return SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final SizeCache instance = new SizeCache();
  }

  @Override
  protected Class getType() {
    return Size.class;
  }
}
