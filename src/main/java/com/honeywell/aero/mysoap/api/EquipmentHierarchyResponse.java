/*
 * Turns the equipment-hierarchy reply into an EngineTypeList keyed by engine type. The reply nests
 * three levels: categories hold types, and types hold models. Each type becomes an EngineType key
 * that also carries its category's id and name, and it maps to the list of its models. The reply's
 * version number travels with the map. A JSON error is logged and setData is never reached.
 */
package com.honeywell.aero.mysoap.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.ModelNumber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentHierarchyResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");
                // A HashMap keeps no order, so the types lose the order they had in the reply.
                Map<EngineType, List<ModelNumber>> engineTypeMap = new HashMap<>();

                int version = dataObj.getInt("version");

                JSONArray categoryArr = dataObj.getJSONArray("category");
                for (int i = 0; i < categoryArr.length(); i++) {

                    /* get individual category */
                    JSONObject category = categoryArr.getJSONObject(i);
                    String categoryName = category.getString("name");
                    int categoryId = category.getInt("id");

                    /* get individual engine type */
                    JSONArray typeArr = category.getJSONArray("type");
                    for (int x = 0; x < typeArr.length(); x++) {
                        JSONObject type = typeArr.getJSONObject(x);
                        String typeName = type.getString("name");
                        int typeId = type.getInt("id");

                        List<ModelNumber> models = new ArrayList<ModelNumber>();

                        /* parse model numbers */
                        JSONArray modelArr = type.getJSONArray("model");
                        for (int y = 0; y < modelArr.length(); y++) {
                            JSONObject model = modelArr.getJSONObject(y);
                            String modelName = model.getString("name");
                            int modelId = model.getInt("id");
                            models.add(new ModelNumber(modelId, modelName));
                        }
                        // The key is built after its models are parsed. For example, category 1
                        // holding types 10 and 11 yields two keys, each carrying category id 1. If
                        // two types produce equal EngineType keys, the later put replaces the
                        // earlier model list.
                        EngineType engineType = new EngineType(typeId, typeName, categoryId, categoryName);

                        engineTypeMap.put(engineType, models);
                    }
                }
                EngineTypeList engineTypeList = new EngineTypeList(engineTypeMap, version);
                setData(engineTypeList);
            }
        } catch (JSONException e) {
            RecommendationText.registerDescription("EquipmentHierarchyResponse", e.getMessage());
        }
    }
}
