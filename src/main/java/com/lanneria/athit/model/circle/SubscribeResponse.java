package com.lanneria.athit.model.circle;

import java.util.List;

/**
 * The reply of circle-my-group-list: the circle groups and the circles the user subscribed to
 * (Gson; the field names are the JSON keys).
 */
public class SubscribeResponse {
    private List<CircleCategory> circle_group;
    private List<CircleInfo> user_subscribe_circle;

    public List<CircleCategory> getCircleGroup() {
        return circle_group;
    }

    public List<CircleInfo> getUserSubscribeCircle() {
        return user_subscribe_circle;
    }
}
