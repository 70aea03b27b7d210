/*
 * Merges a set of WKT geometries into one shape and describes its centroid for a Spring-managed
 * caller. getInfo unions the parsed geometries, takes the centroid as lon/lat and as a point
 * string, and names the place by reverse geocoding through the geo tool service. When that finds
 * nothing, it falls back to a district lookup under the default district, then records the merged
 * WKT and the area the service reports for the input list.
 */
package com.garralin.ns.smart.zntsnew.util;

import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.geoserver3.dto.InverseGeocodingVO;
import com.garralin.ns.geoserver3.service.IGeoToolService;
import com.garralin.ns.smart.zntsnew.dto.CentroidInfo;

import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskGeoCentroidTools {
    @Autowired
    private DmDistrictDao dmDistrictDao;
    @Autowired
    private DistrictService districtService;
    @Autowired
    private IGeoToolService geoToolService;


    /**
     * 获取地块中心点信息
     *
     * @param wkts
     * @return
     */
    public CentroidInfo getInfo(List<String> wkts) throws Exception {
        CentroidInfo centroidInfo = new CentroidInfo();
        try {
            Geometry maxGeotry = null;
            // Every geometry is unioned, so the centroid belongs to the whole set rather than any
            // single parcel.
            for (String wkt : wkts) {
                Geometry geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
                if (maxGeotry == null) {
                    maxGeotry = geometry;
                } else {
                    maxGeotry = maxGeotry.union(geometry);
                }
            }
            centroidInfo.setLon(maxGeotry.getCentroid().getX());
            centroidInfo.setLat(maxGeotry.getCentroid().getY());
            String point = "point(" + centroidInfo.getLon() + " " + centroidInfo.getLat() + ")";
            List<InverseGeocodingVO> geocodingVOS = geoToolService.inverseGeoCoding(null, point);
            if (geocodingVOS.isEmpty()) {
                // Fallback: the first default district's id is passed with level 3 and the point;
                // only the first item's name is used, and the name stays unset when none match.
                List<DmDistrict> list = dmDistrictDao.queryDefault();
                Long districtId = list.get(0).getId();
                List<DistrictItemDTO> districtItemDTOS = districtService.queryDistrictItem(districtId, (short) 3, point);
                if (districtItemDTOS.size() > 0) {
                    centroidInfo.setXzqmc(districtItemDTOS.get(0).getName());
                }
            } else {
                InverseGeocodingVO vo = geocodingVOS.get(0);
                // District and township are joined without a separator; a null name adds nothing.
                String address = vo.getDistrict() + vo.getTownship() + (vo.getName() == null ? "" : vo.getName());
                centroidInfo.setXzqmc(address);

            }
            centroidInfo.setPoint(point);
            centroidInfo.setWkt(maxGeotry.toText());
            // The area comes from the service for the original WKT list, not from the merged
            // geometry.
            centroidInfo.setArea(geoToolService.queryProjectArea(wkts));
        } catch (Throwable e) {
            // Catching Throwable wraps errors too; only the message is carried into the new
            // exception.
            throw new RuntimeException("中心点获取失败：" + e.getMessage());
        }
        return centroidInfo;
    }
}
