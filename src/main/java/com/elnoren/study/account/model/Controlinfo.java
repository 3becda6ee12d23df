package com.elnoren.study.account.model;

/**
 * The server's control settings for the account (kept with it).
 */
public class Controlinfo {
}
