/*
 * Fetches meteorological warning areas as GeoJSON-style text from MeteorologicalConfig. It then
 * either converts each feature into a MeteorologicalMo or just counts the features. Both public
 * queries go through getResponse, which merges configured defaults with the request's region id
 * and grade flags. getResponse also turns any fetch failure into an unchecked
 * IllegalStateException.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garralin.ns.sx.biz.dzzh.config.MeteorologicalConfig;
import com.garralin.ns.sx.biz.dzzh.mo.GeometryMo;
import com.garralin.ns.sx.biz.dzzh.mo.MeteorologicalMo;
import com.garralin.ns.sx.biz.dzzh.mo.MeteorologicalPropertiesMo;
import com.garralin.ns.sx.biz.dzzh.seo.MeteorologicalSeo;
import com.garralin.ns.sx.biz.dzzh.service.MeteorologicalService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;

@Service
public class MeteorologicalServiceImpl implements MeteorologicalService {

    private final MeteorologicalConfig meteorologicalConfig;

    public MeteorologicalServiceImpl(MeteorologicalConfig meteorologicalConfig) {
        this.meteorologicalConfig = meteorologicalConfig;
    }

    @Override
    public List<MeteorologicalMo> getMeteorologicalLocationInfoByRegionId(MeteorologicalSeo MeteorologicalSeo) {
        // A missing features array yields an empty list. Each feature's properties become a
        // MeteorologicalPropertiesMo when present; otherwise the model's properties stay unset.
        String resStrr = this.getResponse(MeteorologicalSeo);
        JSONObject json = JSON.parseObject(resStrr);
        //返回集合
        List<MeteorologicalMo> meteorologicalList = new ArrayList<>();
        JSONArray dataArray = json.getJSONArray("features");
        if(null!=dataArray){
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject feature = dataArray.getJSONObject(i);
                JSONObject properties = feature.getJSONObject("properties");

                GeometryMo geometryMo = new GeometryMo();

                MeteorologicalMo meteorologicalMo = new MeteorologicalMo();
                if (null != properties) {
                    MeteorologicalPropertiesMo monitorTypeMo =  JSONObject.toJavaObject(properties, MeteorologicalPropertiesMo.class);
                    meteorologicalMo.setMeteorPropertiesMo(monitorTypeMo);
                }
                JSONObject geometry = feature.getJSONObject("geometry");
                String type = geometry.getString("type");
                JSONArray coordinatesArray = geometry.getJSONArray("coordinates");
                // Only the first element of coordinates is kept and reparsed as a list of points.
                // For a polygon shaped [[[x, y], ...]] that is the first ring, and any further
                // rings or parts are dropped.
                List<List<Double>> coordinates = JSON.parseObject(coordinatesArray.getString(0), new TypeReference<List<List<Double>>>() {});
                geometryMo.setCoordinatesData(coordinates);
                geometryMo.setType(type);
                meteorologicalMo.setGeometry(geometryMo);
                meteorologicalList.add(meteorologicalMo);
            }
        }
        return meteorologicalList;
    }

    @Nullable
    public String getResponse(MeteorologicalSeo MeteorologicalSeo) {
        Map<String, Object> params = new HashMap<>();
        // Configured values fill id, no and every grade key first, so a request needs to supply
        // only the region id.
        params.put("id",meteorologicalConfig.id);
        params.put("no",meteorologicalConfig.no);
        params.put("grade1",meteorologicalConfig.grade1);
        params.put("grade2",meteorologicalConfig.grade2);
        params.put("grade3",meteorologicalConfig.grade3);
        params.put("grade4",meteorologicalConfig.grade4);
        params.put("regionid",MeteorologicalSeo.getRegionId());
        // A grade flag replaces the configured value with Boolean true only when the flag is
        // non-null and true. A false or null flag leaves the configured value in place, so a
        // request cannot replace it with false.
        if(null != MeteorologicalSeo.getGrade1() && MeteorologicalSeo.getGrade1()){
            params.put("grade1",MeteorologicalSeo.getGrade1());
        }
        if(null != MeteorologicalSeo.getGrade2() && MeteorologicalSeo.getGrade2()){
            params.put("grade2",MeteorologicalSeo.getGrade2());
        }
        if(null != MeteorologicalSeo.getGrade3() && MeteorologicalSeo.getGrade3()){
            params.put("grade3",MeteorologicalSeo.getGrade3());
        }
        if(null != MeteorologicalSeo.getGrade4() && MeteorologicalSeo.getGrade4()){
            params.put("grade4",MeteorologicalSeo.getGrade4());
        }
        String resStrr = null;
        try {
            resStrr = meteorologicalConfig.getMeteorologicalJson(params);
        } catch (Exception e) {
            // Wrapping keeps the original cause while letting the method go without a throws
            // clause.
            throw new IllegalStateException("Meteorological request failed", e);
        }
        return resStrr;
    }

    @Override
    public Long getMeteorologicalByRegionId(MeteorologicalSeo MeteorologicalSeo) {
        String resStrr = this.getResponse(MeteorologicalSeo);

        JSONObject json = JSON.parseObject(resStrr);
        // Text that fastjson parses to null and a reply that lacks features both count as 0 rather
        // than failing.
        JSONArray dataArray = null == json ? null : json.getJSONArray("features");
        if (null == dataArray) {
            return 0L;
        }
        Long size = (Long)(long)dataArray.size();

        return size;
    }
}
