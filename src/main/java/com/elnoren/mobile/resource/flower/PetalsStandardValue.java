package com.elnoren.mobile.resource.flower;

import java.util.List;

/**
 * The standard that turns a person's figures into petals: its bands (flower), version and how it was loaded (loadResult).
 */
public class PetalsStandardValue {
    private List<PetalStandardValueItem> flower;
    private int version;
    private int loadResult;

    public List<PetalStandardValueItem> getFlower() {
        return flower;
    }

    public void setFlower(List<PetalStandardValueItem> flower) {
        this.flower = flower;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLoadResult() {
        return loadResult;
    }

    public void setLoadResult(int loadResult) {
        this.loadResult = loadResult;
    }
}
