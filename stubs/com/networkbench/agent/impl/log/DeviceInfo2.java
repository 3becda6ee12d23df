/*
 * Stand-in for the Tingyun (NetworkBench) APM SDK's tagged logger; see ResourceManager.
 */
package com.networkbench.agent.impl.log;

public class DeviceInfo2 extends ResourceManager {

    public DeviceInfo2(String tag) {
        super(tag);
    }
}
