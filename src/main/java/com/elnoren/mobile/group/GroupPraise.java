package com.elnoren.mobile.group;

public class GroupPraise {


}
