package com.elnoren.mobile.group.bean;

public class ActiveDetailBean {


}
