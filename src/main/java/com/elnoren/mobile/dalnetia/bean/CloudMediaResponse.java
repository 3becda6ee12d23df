package com.elnoren.mobile.dalnetia.bean;

import com.elnoren.mobile.dalnetia.CloudVideoObject;

/**
 * Reply carrying the media (video/audio) object of a cloud file.
 */
public class CloudMediaResponse extends CloudBaseResponse {
    public CloudVideoObject data;

    public CloudVideoObject getData() {
        return data;
    }

    public void setData(CloudVideoObject data) {
        this.data = data;
    }
}
