/*
 * Stand-in for the Shanyan one-key login SDK's ShanYanUIConfig: the settings of the auth page
 * (the app's AuthPageConfig extends it).
 */
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {
}
