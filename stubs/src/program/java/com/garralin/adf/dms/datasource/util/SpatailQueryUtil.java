// Stand-in for the maker's class SpatailQueryUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.edit.DataBatchDeleteDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FilterDTO;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.filter.SpatialQueryFilter;
import java.util.ArrayList;
import java.util.List;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

public class SpatailQueryUtil {

    /** The union of the filter's geometries (or its single geometry). */
    public static IGeometry getFilterGeometry(FilterDTO filter) {
        List<String> wkts = new ArrayList<>();
        if (filter.getGeometryList() != null) {
            wkts.addAll(filter.getGeometryList());
        } else if (filter.getGeometry() != null) {
            wkts.add(filter.getGeometry());
        }
        if (wkts.isEmpty()) {
            return null;
        }
        try {
            WKTReader reader = new WKTReader();
            Geometry union = reader.read(wkts.get(0));
            for (int i = 1; i < wkts.size(); i++) {
                union = union.union(reader.read(wkts.get(i)));
            }
            return GeometryFunc.createGeometry(union.toText());
        } catch (Exception e) {
            throw new RuntimeException("几何格式错误:" + e.getMessage(), e);
        }
    }

    /** A filter on the table from the condition, the geometry and the object ids. */
    public static SpatialQueryFilter buildFilter(DataBatchDeleteDTO dto, ITable table) {
        SpatialQueryFilter filter = new SpatialQueryFilter();
        List<String> parts = new ArrayList<>();
        if (dto.getCondition() != null && !dto.getCondition().trim().isEmpty()) {
            parts.add("(" + dto.getCondition() + ")");
        }
        if (dto.getObjectIds() != null && !dto.getObjectIds().isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (Object id : dto.getObjectIds()) {
                ids.add(String.valueOf(Long.parseLong(String.valueOf(id))));
            }
            parts.add(table.getOidFieldName() + " in (" + String.join(",", ids) + ")");
        }
        filter.setWhereClause(String.join(" and ", parts));
        IGeometry geometry = getFilterGeometry(dto);
        if (geometry != null) {
            filter.setGeometry(geometry);
        }
        return filter;
    }

    public static DataQueryResult queryGeoDataset(IGeoDataset dataset, QueryFilterDTO filter) {
        return SpringContextUtil.getBean(DataSourceService.class)
                .queryData(DatasetUtil.getDatasetId("default", dataset.getName()), filter);
    }
}
