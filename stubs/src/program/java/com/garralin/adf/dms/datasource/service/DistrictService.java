// Stand-in for the maker's class DistrictService.
package com.garralin.adf.dms.datasource.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictItemDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictLevelDao;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictLevelDTO;
import com.garralin.adf.dms.datasource.dto.district.DmDistrictDTO;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.entity.DmDistrictItem;
import com.garralin.adf.dms.datasource.entity.DmDistrictLevel;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Districts (tbdm_district), their levels (tbdm_district_level) and items (tbdm_district_item, geometry in column f_shape). */
@Service
public class DistrictService {

    @Autowired
    private DmDistrictDao districtDao;

    @Autowired
    private DmDistrictLevelDao levelDao;

    @Autowired
    private DmDistrictItemDao itemDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<DmDistrictDTO> list() {
        return districtDao.selectList(null).stream().map(d -> {
            DmDistrictDTO dto = new DmDistrictDTO();
            BeanUtils.copyProperties(d, dto);
            dto.setLevels(getDistrictLevels(d.getId()));
            return dto;
        }).collect(Collectors.toList());
    }

    public List<DistrictLevelDTO> getDistrictLevels(Long districtId) {
        return levelDao.selectList(new QueryWrapper<DmDistrictLevel>().eq("f_district_id", districtId).orderByAsc("f_index"))
                .stream().map(l -> {
                    DistrictLevelDTO dto = new DistrictLevelDTO();
                    BeanUtils.copyProperties(l, dto);
                    return dto;
                }).collect(Collectors.toList());
    }

    static DistrictItemDTO toDTO(DmDistrictItem item) {
        if (item == null) {
            return null;
        }
        DistrictItemDTO dto = new DistrictItemDTO();
        BeanUtils.copyProperties(item, dto);
        if (item.getXmin() != null) {
            ExtentDTO extent = new ExtentDTO();
            extent.setXmin(item.getXmin());
            extent.setYmin(item.getYmin());
            extent.setXmax(item.getXmax());
            extent.setYmax(item.getYmax());
            dto.setExtent(extent);
        }
        return dto;
    }

    private Long districtOrDefault(Long districtId) {
        if (districtId != null) {
            return districtId;
        }
        List<DmDistrict> defaults = districtDao.queryDefault();
        return defaults.isEmpty() ? null : defaults.get(0).getId();
    }

    /** The default item of the district (the default district when null). */
    public DistrictItemDTO getDefaultDistrictItem(Long districtId) {
        DmDistrict district = districtDao.selectById(districtOrDefault(districtId));
        return district == null || district.getDefaultItemId() == null ? null : toDTO(itemDao.selectById(district.getDefaultItemId()));
    }

    public DistrictItemDTO getDistrictItemDetail(Long districtId, String code) {
        return itemDao.selectList(new QueryWrapper<DmDistrictItem>().eq("f_district_id", districtOrDefault(districtId)).eq("f_code", code))
                .stream().findFirst().map(DistrictService::toDTO).orElse(null);
    }

    /** Items of the district under the parent code (all levels when level is null), matching the keyword, at most limit. */
    public List<DistrictItemDTO> getDistrictItem(Long districtId, Short level, String parentCode, String keyword, Boolean withGeometry, Integer limit) {
        return itemDao.selectByPId(districtOrDefault(districtId), level, StringUtil.isEmpty(parentCode) ? null : parentCode).stream()
                .filter(i -> StringUtil.isEmpty(keyword) || i.getName().contains(keyword))
                .limit(limit == null ? Long.MAX_VALUE : limit).map(DistrictService::toDTO).collect(Collectors.toList());
    }

    public List<DistrictItemDTO> getDistrictItemList(Long districtId) {
        return itemDao.selectList(new QueryWrapper<DmDistrictItem>().eq("f_district_id", districtOrDefault(districtId)).orderByAsc("f_order"))
                .stream().map(DistrictService::toDTO).collect(Collectors.toList());
    }

    /** Items of the level whose shape intersects the WKT geometry. */
    public List<DistrictItemDTO> queryDistrictItem(Long districtId, Short level, String wkt) {
        List<Long> ids = jdbcTemplate.queryForList("select f_id from tbdm_district_item where f_district_id = ? and f_level_index = ?"
                + " and st_intersects(f_shape, st_geomfromtext(?, st_srid(f_shape)))", Long.class, districtOrDefault(districtId), level, wkt);
        return ids.isEmpty() ? java.util.Collections.emptyList()
                : itemDao.selectBatchIds(ids).stream().map(DistrictService::toDTO).collect(Collectors.toList());
    }

    public IGeometry getDistrictItemGeometry(Long itemId) {
        String wkt = jdbcTemplate.queryForObject("select st_astext(f_shape) from tbdm_district_item where f_id = ?", String.class, itemId);
        return wkt == null ? null : GeometryFunc.createGeometry(wkt);
    }
}
