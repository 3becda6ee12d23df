package com.elnoren.mobile.downloadspecial.bean;

import com.elnoren.mobile.resource.Resource;

/**
 * A chapter of a subject in the flattened chapter tree: the chapter as a resource and its depth.
 */
public class SubjectChapterItem {
    private int layer;
    private Resource resource;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
