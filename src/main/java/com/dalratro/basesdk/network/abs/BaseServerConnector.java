/*
 * Abstract layer that adds nothing; subclasses still supply the base URL.
 */
package com.dalratro.basesdk.network.abs;

public abstract class BaseServerConnector extends BaseHttpRequester {

}
