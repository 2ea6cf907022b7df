/*
 * Subclasses BaseSdkProvider without adding members, so all of its behavior comes from the base
 * class.
 */
package com.heytap.log.kit.server;

import provider.BaseSdkProvider;

public class HLogSdkProvider extends BaseSdkProvider {

}
