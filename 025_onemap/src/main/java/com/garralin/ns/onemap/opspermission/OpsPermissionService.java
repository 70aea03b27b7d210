/*
 * Decides whether a query geometry (paramWkt) touches an administrative region. If a region WKT is
 * given, it intersects the two geometries directly in SRID 4490. Otherwise it resolves a district
 * scheme, derives a level and code prefix from the region code, and loads that level's spatial
 * dataset configuration. It then opens the workspace and runs an intersects search filtered by the
 * code prefix, returning true when any feature matches. Failures are logged, recorded on the
 * response, and end in false.
 */
package com.garralin.ns.onemap.opspermission;

import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictLevelDao;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.datasource.DatabaseDTO;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.entity.DmDistrictLevel;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.SpatialQueryFilter;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.sys.dto.BaseObjectResponse;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.TopologyException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@Transactional
public class OpsPermissionService {

    private static final Logger log =
            LoggerFactory.getLogger(OpsPermissionService.class);

    @Resource
    private DmDistrictDao dmDistrictDao;

    @Resource
    private  DmDistrictLevelDao districtLevelDao;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Resource
    private GeoDatabaseService geoDatabaseService;

    /**
     * xzqWkt takes precedence over xzqCode. With both blank, or with paramWkt blank, nothing is
     * evaluated and false is returned. districtId may be null and is then resolved to the first
     * default scheme.
     */
    public boolean judgeXqzIsContainWkt(String xzqWkt, String paramWkt, Long districtId, String xzqCode, BaseObjectResponse response) throws Exception {

        boolean isContainWkt = false;

        if ((StrUtil.isNotBlank(xzqWkt) || StrUtil.isNotBlank(xzqCode)) && StrUtil.isNotBlank(paramWkt)) {
            try {
                Geometry xzqGeometry = null;
                if (StrUtil.isNotBlank(xzqWkt)) {
                    // Both WKT strings are parsed with SRID 4490, so the direct intersects test
                    // compares them in the same reference system.
                    xzqGeometry = GeometryUtils.wktToGeometry(xzqWkt, 4490);
                    isContainWkt = xzqGeometry.intersects(GeometryUtils.wktToGeometry(paramWkt, 4490));
                } else if (StrUtil.isNotBlank(xzqCode)) {
                    //取第一个默认方案
                    if (districtId == null) {
                        // Only the first default scheme is used. An empty or null result aborts
                        // with a RuntimeException, which the outer catch turns into false.
                        List<DmDistrict> list = dmDistrictDao.queryDefault();
                        if (list == null || list.size() == 0) {
                            throw new RuntimeException("未配置默认政区方案");
                        }
                        districtId = list.get(0).getId();
                    }

                    // Level and prefix come from code length and trailing zeros. For example,
                    // "320500" (6 digits, ends "00" but not "0000") gives level 2 and prefix
                    // "3205". "320505000" (9 digits) gives level 3 and prefix "320505". Any other
                    // length keeps level 1 with the full code as prefix.
                    short level = 1;//1~5
                    String tempXzqdm = xzqCode;
                    if (xzqCode.length() == 6) {
                        if (xzqCode.endsWith("0000")) {
                            level = 1;
                            tempXzqdm = xzqCode.substring(0, 2);
                        } else if (xzqCode.endsWith("00")) {
                            level = 2;
                            tempXzqdm = xzqCode.substring(0, 4);
                        } else {
                            // A level-3 six-digit code keeps the whole code as its prefix. The
                            // same applies to the deepest level in the 9- and 12-digit branches.
                            level = 3;
                        }
                    } else if (xzqCode.length() == 9) {
                        if (xzqCode.endsWith("0000000")) {
                            level = 1;
                            tempXzqdm = xzqCode.substring(0, 2);
                        } else if (xzqCode.endsWith("00000")) {
                            level = 2;
                            tempXzqdm = xzqCode.substring(0, 4);
                        } else if (xzqCode.endsWith("000")) {
                            level = 3;
                            tempXzqdm = xzqCode.substring(0, 6);
                        } else {
                            level = 4;
                        }
                    } else if(xzqCode.length() == 12){
                        if (xzqCode.endsWith("0000000000")) {
                            level = 1;
                            tempXzqdm = xzqCode.substring(0, 2);
                        } else if (xzqCode.endsWith("00000000")) {
                            level = 2;
                            tempXzqdm = xzqCode.substring(0, 4);
                        } else if (xzqCode.endsWith("000000")) {
                            level = 3;
                            tempXzqdm = xzqCode.substring(0, 6);
                        } else if (xzqCode.endsWith("000")) {
                            level = 4;
                            tempXzqdm = xzqCode.substring(0, 9);
                        } else {
                            level = 5;
                        }
                    }

                    // The level configuration is keyed by scheme id and level. A missing row fails
                    // the assertion, and the outer catch turns that into false.
                    DmDistrictLevel districtLevel = districtLevelDao.selectByPrimaryKey(districtId, level);
                    Assert.notNull(districtLevel, "区域层级不存在！");

                    // The dataset id is split into a data-source key, used to fetch connection
                    // details, and a dataset name, used to open the feature class.
                    DatasetNameInfo datasetNameInfo = DatasetUtil.getDatasetNameInfo(districtLevel.getDatasetId());
                    DatabaseDTO dataSourceDTO = geoDatabaseService.getDatabaseDetail(datasetNameInfo.getDsKey());

                    IFeatureWorkspace workspace = GeoDatabaseUtil.openGeoDatabase(dataSourceDTO);
                    Assert.notNull(workspace, "数据源连接失败！");
                    // The cursor is declared outside the try so the finally block can release it.
                    // It stays null if opening or searching fails first.
                    IFeatureCursor cursor = null;
                    try
                    {
                        IFeatureClass featureClass =
                                workspace.openFeatureClass(datasetNameInfo.getName());
                        Assert.notNull(featureClass, "区域层级数据源配置有误！");

                        List<String> codeList = new ArrayList<>();
                        SpatialQueryFilter filter = new SpatialQueryFilter();
                        filter.setSpatialRel(SpatialRelationType.Intersects);
                        // The search geometry is built with GeometryFunc from the raw WKT, not
                        // through the SRID-4490 parser used in the direct branch.
                        filter.setGeometry(GeometryFunc.createGeometry(paramWkt));
                        filter.setSubFields(districtLevel.getCodeFldName());
                        // 单引号转义，避免代码值破坏查询条件
                        filter.setWhereClause(districtLevel.getCodeFldName() + " like '"+ tempXzqdm.replace("'", "''") + "%'");
                        // Only whether a first feature exists is checked, so the limit caps the
                        // work without changing the result.
                        filter.setLimit(100);
                        cursor = featureClass.searchFeature(filter);
                        IFeature feature = cursor.nextFeature();
                        if (feature != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        log.error(e.getMessage());
                        // After a search failure the method falls through to the final return,
                        // giving false.
                        response.setData(isContainWkt);
                    }
                    finally
                    {
                        if (cursor != null) {
                            cursor.release();
                        }
                        // The finally block runs on the direct returns as well, releasing the
                        // cursor before the workspace is closed.
                        workspace.close();
                    }
                }
            } catch (TopologyException topologyException) {
                // A topology error from an intersects test stores a message on the response and
                // leaves the result false.
                topologyException.printStackTrace();
                log.error(topologyException.getMessage());
                log.error("数据存在拓扑问题，请检查并修复数据");
                response.setMessage("数据存在拓扑问题，请检查并修复数据");
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage());
                response.setData(isContainWkt);
            }
        }

        // Reached with true only from the direct WKT intersects branch. The code-lookup branch
        // returns from inside its try or ends here with false.
        return  isContainWkt;
    }
}
