package com.elnoren.mobile.group.bean;

public class ActiveData {


}
