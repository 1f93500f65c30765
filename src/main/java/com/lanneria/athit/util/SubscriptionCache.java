/*
 * Serialises a list of subscriptions into a JSON object whose "subscribes" array holds one entry
 * per subscription, and stores it in CacheStore under the key "subscription". It also keeps a
 * reference to the list it was given.
 */
package com.lanneria.athit.util;

import android.content.Context;

import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.entity.Subscription;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionCache {

    private Context context;

    /**
     * The caller's list itself, not a copy.
     */
    private ArrayList<Subscription> subscriptions;

    public SubscriptionCache(Context context) {
        this.context = context;
    }

    public void saveSubscriptions(ArrayList<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
        JSONObject jsonObject = new JSONObject();
        JSONArray dataArray = new JSONArray();
        // A null list stores an empty array. An entry whose getters or puts throw is skipped, and
        // the rest are kept.
        if (subscriptions != null) {
            for (int i = 0; i < subscriptions.size(); i++) {
                JSONObject subscription = new JSONObject();
                try {
                    // Entity fields are saved under different JSON names, for example
                    // getColumn_img_url as background_images and getName as subscribe_name, so
                    // readers of the cache must use these names.
                    subscription.put("background_images", subscriptions.get(i).getColumn_img_url());
                    subscription.put("background_colour", subscriptions.get(i).getBackground_color());
                    subscription.put("id", subscriptions.get(i).getId());
                    subscription.put("description", subscriptions.get(i).getColumn_description());
                    subscription.put("subscribe_name", subscriptions.get(i).getName());
                    dataArray.put(subscription);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        try {
            jsonObject.put("subscribes", dataArray);
            // 3 * 24 * 60 * 60 = 259200, the number of seconds in three days.
            CacheStore.get(context).put("subscription", jsonObject, 3 * 24 * 60 * 60);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
