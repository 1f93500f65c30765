package com.lanneria.athit.model.circle;

import java.util.List;

/**
 * The reply of circle-list: the circles of one group (Gson; the field names are the JSON keys).
 */
public class CircleListResponse {
    private List<CircleInfo> circle_list;

    public List<CircleInfo> getCircleList() {
        return circle_list;
    }
}
