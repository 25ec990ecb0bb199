// Stand-in for the Baidu map SDK's MapStatusUpdate: the zoom and/or target to apply to the map.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
