package com.elnoren.mobile.webapp;

/**
 * The band command being run (cmd), the one before it (lastCmd) and the data it came with.
 */
public class Cmd {
    public int cmd;
    public int lastCmd;
    public ExecutorData data;
}
