package com.elnoren.mobile.group.topic;

// group: being written
class SelectSmailAndTransBgActivity {}
