package com.elnoren.mobile.chat.bean;

import java.util.List;

/**
 * One page of a chat's history as the server keeps it.
 */
public class DataChatRecord {
    private List<String> list;
}
