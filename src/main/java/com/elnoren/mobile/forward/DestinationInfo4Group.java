package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Where a forward to groups goes: the circles, with the source's type.
 */
public class DestinationInfo4Group {
    private int type;
    private int source_type;
    private List<SourceCircle> source_circles;

    public void setType(int type) {
        this.type = type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }
}
