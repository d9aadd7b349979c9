/*
 * Points the shared HTTP request code at the calculation server by returning the base URL kept in
 * BaseSDKHelper.
 */
package com.dalratro.basesdk.network;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.network.abs.BaseServerConnector;

public class CalculationServerConnector extends BaseServerConnector {
  @Override
  protected String getBaseURL() {
    return BaseSDKHelper.getInstance().getCalculationServerBaseUrl();
  }
}
