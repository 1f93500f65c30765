/*
 * Turns the pictures currently held by the publish screen's image area into a JSON array for the
 * publish request. Each child view becomes one object with url, file name, extension, a size of
 * zero and a description.
 */
package com.lanneria.athit.util;

import android.view.View;

import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.ui.widget.PublishImageAreaView;
import com.lanneria.athit.util.logger.LoggerFacade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传Json----针对动态发布
 */
public class PublishPicJsonBuilder {

    private static PublishPicJsonBuilder instance = new PublishPicJsonBuilder();

    /**
     * instance is already built when the class loads, so this null check only matters if the field
     * is ever cleared.
     */
    public static PublishPicJsonBuilder getInstance(){
        if(instance == null){
            instance = new PublishPicJsonBuilder();
        }
        return instance;
    }

    /**
     * 动态发布时，图片的传参是JsonArray
     * @return JsonArray
     */
    public JSONArray buildPicJsonArray(){
        JSONArray JSONArray = new JSONArray();

        PublishImageAreaView imageAreaView = PublishActivity.getAreaViewInstance();

        for(int i = 0; i < imageAreaView.getChildCount(); i++){
            View childItemView = imageAreaView.getChildAt(i);
            PublishPicAreaEntity entity = imageAreaView.getEntityFromView(childItemView);

            JSONObject jsonObject = new JSONObject();
            // Any exception for one child, including a null entity, is printed and that child is
            // left out, because the object is appended only after every put succeeds. With three
            // children where the second fails, the array holds two objects.
            try {
                // Null fields on an entity are written as empty strings, so every object always
                // carries all five keys.
                jsonObject.put("url", entity.getPic_url() == null ? "" : entity.getPic_url());
                jsonObject.put("file_name", entity.getPic_name() == null ? "" : entity.getPic_name());
                jsonObject.put("ext",entity.getPic_ext() == null ? "" : entity.getPic_ext());

                LoggerFacade.info("上传的pic_url---" + entity.getPic_url());
                // 大小固定为0
                jsonObject.put("size", 0);
                jsonObject.put("description", entity.getPic_remark() == null ? "" : entity.getPic_remark());

                JSONArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return JSONArray;
    }

}
