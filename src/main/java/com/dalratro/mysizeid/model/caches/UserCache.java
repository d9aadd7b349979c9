/*
 * Holds the single UserCache, a BaseCache of User objects. The holder class creates it lazily and
 * thread-safely on the first getInstance call.
 */
package com.dalratro.mysizeid.model.caches;

import com.dalratro.mysizeid.model.models.User;

public class UserCache extends BaseCache<User> {

  public static UserCache getInstance() {
    return SingletonHolder.instance;
  }

  private static class SingletonHolder {
    static final UserCache instance = new UserCache();
  }

  @Override
  protected Class getType() {
    return User.class;
  }
}
