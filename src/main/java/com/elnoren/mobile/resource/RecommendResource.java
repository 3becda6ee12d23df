package com.elnoren.mobile.resource;

/**
 * A recommended resource shown in the collection list.
 */
public class RecommendResource {
    public Resource resource;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
