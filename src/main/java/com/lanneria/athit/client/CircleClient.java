/*
 * Retrofit declarations for listing circles, the user's own circles and subscribing; each method
 * issues a GET with its arguments as query parameters and Gson parses the reply.
 */
package com.lanneria.athit.client;

import com.lanneria.athit.model.circle.CircleListResponse;
import com.lanneria.athit.model.circle.BaseResponse;
import com.lanneria.athit.model.circle.SubscribeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class CircleClient {
    public interface CircleService {
        /**
         * Primitive int parameters are always sent, since only null query values can be left out.
         */
        @GET("circle-list")
        Call<CircleListResponse> circleList(@Query("uuid") String uuid,
                                            @Query("group_id") int group_id);

        @GET("circle-my-group-list")
        Call<SubscribeResponse> myCircle(@Query("uuid") String uuid);

        @GET("circle-subscribe")
        Call<BaseResponse> resultCallBack(@Query("uuid") String uuid
                , @Query("subscribe_id") int subscribeId
                , @Query("subscribe") int subscribe);
    }
}
