/*
 * Stores and reads the current user's cloud query records through MyBatis-Plus, and turns them
 * into paged views for display. saveRecord gives each new record the user's next sort number and a
 * "No." name. The query methods filter by request id, type, collect flag, key words or user.
 * findCloudQueryRecord pages rows through the mapper and adds a progress string and a fail flag,
 * built from every row that shares the record's request id. The current user comes from
 * ITokenService, and deleteByRequstId removes a request's rows only when all of them belong to
 * that user.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.znts.dto.CloudQueryDTO;
import com.garralin.ns.smart.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.smart.znts.dto.CloudQueryRecordPojoDTO;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.enums.BizEnum;
import com.garralin.ns.smart.znts.mapper.CloudQueryRecordMapper;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.smart.znts.service.CloudQueryService;
import com.garralin.ns.sys.constants.Constants;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class CloudQueryRecordServiceImpl extends ServiceImpl<CloudQueryRecordMapper, CloudQueryRecord> implements CloudQueryRecordService {

    @Resource
    private CloudQueryService cloudQueryService;
    @Resource
    private ITokenService tokenService;
    @Resource
    private CloudQueryRecordMapper cloudQueryRecordMapper;

    @Resource
    JdbcTemplate jdbcTemplate;

    @Override
    public void saveRecord(CloudQueryRecord cloudQueryRecord) {

        // A blank id marks a new record, which gets a sort number, name, time and collect flag
        // before the insert; a record with an id is updated in place instead.
        if (StringUtils.isBlank(cloudQueryRecord.getId())) {
            // 名称
            String name = "No.";

            // A new record must carry its owner, because the sort number is counted per user.
            if (StringUtils.isBlank(cloudQueryRecord.getUserId())) {
                throw new RuntimeException("未查询到用户，请检查是否登录!");
            }

            QueryWrapper<CloudQueryRecord> wrapper = new QueryWrapper<>();
            // Reads the highest sort number this user has so far, and the new record takes the
            // next one: a maximum of 4 gives sort 5 and name "No.5", and when getOne yields null
            // the sort starts at 1.
            wrapper.select("max(f_sort) as f_sort").eq("f_user_id", cloudQueryRecord.getUserId());
            CloudQueryRecord one = getOne(wrapper);
            Long sort = one == null ? 1L : (one.getSort() + 1);
            cloudQueryRecord.setSort(sort);
            cloudQueryRecord.setName(name + sort);
            cloudQueryRecord.setUpdateTime(new Date());
            // New records always start with the collect flag at Constants.ZERO.
            cloudQueryRecord.setCollect(Constants.ZERO);
            save(cloudQueryRecord);
        } else {
            updateById(cloudQueryRecord);
        }
    }

    @Override
    public IPage<CloudQueryRecord> queryPageRecord(CloudQueryRecordDTO cqd) throws Exception {

        // Page number and size come straight from the DTO.
        IPage<CloudQueryRecord> pages = new Page<>(cqd.getPage(), cqd.getSize());

        LambdaUpdateWrapper<CloudQueryRecord> wrapper = queryWrapperManage(cqd);

        // The user filter is added after the optional DTO filters, so a page holds only this
        // user's records.
        wrapper.eq(CloudQueryRecord::getUserId, cqd.getUserId());

        return page(pages, wrapper);
    }

    @Override
    public CloudQueryRecord selectByRequestId(String requestId) {
        // Returns one record of the request, also when the request id has several.
        return getOne(Wrappers.<CloudQueryRecord>lambdaQuery().eq(CloudQueryRecord::getRequestId, requestId), false);
    }

    @Override
    public List<CloudQueryRecord> selectALLCloudQueryByRequestId(String requestId) {
        // Returns every row of the request whatever its type, in descending tag order.
        return cloudQueryRecordMapper.selectList(Wrappers.<CloudQueryRecord>lambdaQuery().eq(CloudQueryRecord::getRequestId, requestId).orderByDesc(CloudQueryRecord::getTag));

    }

    @Override
    public List<CloudQueryRecord> selectSJCloudQueryByRequestId(String requestId) {
        // Same as selectALLCloudQueryByRequestId, but keeps only rows whose type is BizEnum.SJ.
        return cloudQueryRecordMapper.selectList(Wrappers.<CloudQueryRecord>lambdaQuery().eq(CloudQueryRecord::getRequestId, requestId).eq(CloudQueryRecord::getType, BizEnum.SJ.value).orderByDesc(CloudQueryRecord::getTag));
    }

    @Override
    public List<CloudQueryRecord> selectGJCloudQueryByRequestId(String requestId) {
        // Same as selectALLCloudQueryByRequestId, but keeps only rows whose type is BizEnum.GJ.
        return cloudQueryRecordMapper.selectList(Wrappers.<CloudQueryRecord>lambdaQuery().eq(CloudQueryRecord::getRequestId, requestId).eq(CloudQueryRecord::getType, BizEnum.GJ.value).orderByDesc(CloudQueryRecord::getTag));
    }

    @Override
    public void updateRecordResultByCloudId(String cloudId, int status, String result) {
        // The mapper statement is keyed by cloud id, not by record id.
        baseMapper.updateRecordResultByCloudId(cloudId, status, result);
    }

    @Override
    public void deleteRecord(String id) {
        removeById(id);
    }

    @Override
    public void updateRecord(CloudQueryRecord cloudQueryRecord) {
        updateById(cloudQueryRecord);
    }

    /**
     * Builds the optional filters for the page query: key words, time order and collect flag. A
     * null or blank DTO value leaves that filter out, and only the where and order parts of the
     * update wrapper are used.
     */
    private LambdaUpdateWrapper queryWrapperManage(CloudQueryRecordDTO cqd) {
        LambdaUpdateWrapper<CloudQueryRecord> wrapper = Wrappers.lambdaUpdate(CloudQueryRecord.class);
        if(StringUtils.isNotBlank(cqd.getKey())){
            // The two LIKE tests sit inside and(...) so the OR is bracketed. Without it, a name
            // match would bypass the user and collect filters that are added to the same wrapper.
            wrapper.and(w ->{
                LambdaUpdateWrapper wrapper2 = w.like(CloudQueryRecord::getName, cqd.getKey()).or().like(CloudQueryRecord::getAddress, cqd.getKey());
            });
        }

        if (cqd.getSortByTime() != null) {
            // 按更新时间排序：等于 Constants.ZERO 时升序，否则降序
            wrapper.orderBy(true, Constants.ZERO.equals(cqd.getSortByTime()), CloudQueryRecord::getUpdateTime);
        }
        if (cqd.getCollect() != null) {
            wrapper.eq(CloudQueryRecord::getCollect, cqd.getCollect());
        }
        return wrapper;
    }

    @Override
    public com.garralin.ns.smart.znts.util.Page<CloudQueryRecordPojoDTO> findCloudQueryRecord(Integer pageSize, Integer currentPage) throws Exception {
        // The user must be known first; Assert throws IllegalArgumentException with the message
        // when the id is blank.
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        // A missing page size or page number returns null rather than an empty page.
        if (ObjectUtils.isEmpty(pageSize) || ObjectUtils.isEmpty(currentPage)) return null;
        // Offset of the first row: page 3 with size 10 starts at row 20.
        int startLocation = (currentPage - 1) * pageSize;
        List<CloudQueryRecordPojoDTO> cloudQueryRecordPojoDTOList = new ArrayList<>();
        List<CloudQueryRecord> cloudQueryRecordList = cloudQueryRecordMapper.findCloudQueryRecord(pageSize, startLocation, userId);
        // The total is counted separately over all of this user's rows, not over the page slice.
        Integer totalCount = cloudQueryRecordMapper.findCloudQueryRecordAllCount(userId);
        if (ObjectUtils.isNotEmpty(cloudQueryRecordList)) {
            int size = cloudQueryRecordList.size();
            for (int i = 0; i < size; i++) {
                CloudQueryRecord cloudQueryRecord = cloudQueryRecordList.get(i);
                CloudQueryRecordPojoDTO cloudQueryRecordPojoDTO = new CloudQueryRecordPojoDTO();
                // Blank names and addresses are shown as fixed placeholder text.
                String name = StringUtils.isBlank(cloudQueryRecord.getName()) ? "某poi名称" : cloudQueryRecord.getName();
                cloudQueryRecordPojoDTO.setName(name);
                String address = StringUtils.isBlank(cloudQueryRecord.getAddress()) ? "某poi地址" : cloudQueryRecord.getAddress();
                cloudQueryRecordPojoDTO.setAddress(address);

                cloudQueryRecordPojoDTO.setRequestId(cloudQueryRecord.getRequestId());
                cloudQueryRecordPojoDTO.setUserId(cloudQueryRecord.getUserId());

                cloudQueryRecordPojoDTO.setQueryTime(cloudQueryRecord.getQueryTime());
                Integer type = cloudQueryRecord.getType();
                cloudQueryRecordPojoDTO.setType(type);
                // A null area becomes an empty string; any other area is given with two decimals.
                String area = getKeepTwoDescimal(cloudQueryRecord.getArea());
                cloudQueryRecordPojoDTO.setArea(area);

                if (StringUtils.isNotBlank(cloudQueryRecord.getRequestId())) {
                    // Every row sharing this request id counts towards the progress figures, not
                    // only the row on the page.
                    List<CloudQueryRecord> statusList = baseMapper.findStatusByRequstId(cloudQueryRecord.getRequestId());
                    long endTime = System.currentTimeMillis();
                    if (ObjectUtils.isNotEmpty(statusList)) {
                        int statusSize = statusList.size();
                        int exeSize = 0;
                        int finalTimeInt = 0;
                        for (int j = 0; j < statusSize; j++) {
                            CloudQueryRecord statusRecord = statusList.get(j);
                            int statusValue = statusRecord.getStatus();
                            // Status 1 counts as executed, and the status string reads
                            // executed/total: 2 executed rows out of 3 gives "2/3".
                            if (statusValue == 1) {
                                exeSize++;
                            }
                            Date date = statusRecord.getUpdateTime();
                            // For a row whose status is not 1, finalTimeInt becomes the seconds
                            // since its update time. Once a value passes 3600 it is no longer
                            // replaced, so later rows cannot lower it.
                            if (ObjectUtils.isNotEmpty(date) && finalTimeInt <= 3600 && statusValue != 1) {
                                long startTime = date.getTime();
                                long finalTime = endTime - startTime;
                                finalTimeInt = (int) (finalTime / 1000);
                            }
                        }
                        // A last measured wait of 900 seconds or more flags the record with fail
                        // "0": a pending row updated 20 minutes ago gives 1200. A shorter wait
                        // leaves fail unset.
                        if (finalTimeInt >= 900) {
                            cloudQueryRecordPojoDTO.setFail("0");
                        }
                        cloudQueryRecordPojoDTO.setStatus(exeSize + "/" + statusSize);
                    }
                }
                cloudQueryRecordPojoDTOList.add(cloudQueryRecordPojoDTO);
            }
        }
        // The page pairs the caller's page number and size with the separately counted total.
        com.garralin.ns.smart.znts.util.Page<CloudQueryRecordPojoDTO> page = new com.garralin.ns.smart.znts.util.Page<>(currentPage, pageSize, totalCount, cloudQueryRecordPojoDTOList);
        return page;
    }

    @Override
    public Boolean deleteByRequstId(String requestId) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        Boolean flag = false;
        if (StringUtils.isNotBlank(requestId)) {
            // Every row of the request must belong to the current user; a single row owned by
            // someone else returns false before anything is deleted.
            for (CloudQueryRecord record : selectALLCloudQueryByRequestId(requestId)) {
                if (!userId.equals(record.getUserId())) {
                    return flag;
                }
            }
            // A failed delete is printed and reported as false instead of being thrown; a blank
            // request id also gives false.
            try {
                baseMapper.deleteByRequstId(requestId);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    @Override
    public List<CloudQueryDTO> getCloudQueryTaskByRequestId(String requestId) {
        // Maps result columns onto CloudQueryDTO by name, so the aliases in the SQL must match its
        // properties.
        BeanPropertyRowMapper<CloudQueryDTO> rowMapper = new BeanPropertyRowMapper<CloudQueryDTO>(CloudQueryDTO.class);

        String unionstates = "0,2";
        // GROUP BY f_request_id under WHERE f_request_id = ? folds the request's rows into at most
        // one row, using the database functions UnionNames, UnionStates and UnionTimes. The outer
        // filter keeps that row only when the column from UnionStates(f_status) is 0 or 2, and
        // otherwise the list is empty.
        String sql = "SELECT * FROM(SELECT\n" +
                "\tUnionNames ( f_id ) as f_id,\n" +
                "\tUnionNames ( f_name ),\n" +
                "\tUnionStates ( f_status ),\n" +
                "\tcast(UnionNames (f_area::text)  as numeric) as mj,\n" +
                "\t UnionTimes ( f_querytime ) as querytime,\n" +
                "\t cast(UnionNames (f_lon|| '') as numeric) as lon,\n" +
                "\t cast(UnionNames (f_lat|| '') as numeric) as lat,\n" +
                "\t UnionNames (f_wkt) as wkt,\n" +
                "\t f_request_id as f_requestid ,\n" +
                "\t max(f_cloudrule_id) as f_cloudruleid\n" +
                "FROM\n" +
                "\ttb_cloud_query_record \n" +
                "WHERE\n" +
                " f_request_id = ?" +
                " GROUP BY\n" +
                "\tf_request_id \n" +
                ") g " +
                " WHERE g.unionstates in (" + unionstates + ") ";
        // Only the request id is bound as a parameter; the state list is joined into the SQL text.
        return jdbcTemplate.query(sql, rowMapper, requestId);
    }

    // 根据wkt计算面积（除以666.7换算为亩），保留两位小数
    private String getAreaByWkt(String wkt) {
        Geometry geometry = null;
        Double area = null;
        try {
            // A WKT that cannot be parsed ends the call with a RuntimeException that wraps the
            // parse error.
            geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);
        if (shapeType == ShapeType.POINT) {
            // Point areas come from CloudQueryService.calculateArea, which hands points to the
            // database; a null result leaves the string empty.
            area = cloudQueryService.calculateArea(GeometryUtils.geometryToWkt(geometry));
            if (area != null) {
                area = area / 666.7;
            }
        } else if (shapeType == ShapeType.LINE_STRING || shapeType == ShapeType.MULTI_LINE_STRING) {
            // 线对象，按默认缓冲距离进行缓冲
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
            // Lines are buffered by the default distance before measuring; an area of 1333.4 gives
            // 2.0 and the string "2.00".
            area = geometry.getArea() / 666.7;
        } else {
            Geometry newGeometry = null;
            try {
                // Other shapes are transformed by GeometryUtils.transform before measuring, and
                // transform errors are rethrown unchecked.
                newGeometry = GeometryUtils.transform(geometry);
            } catch (FactoryException e) {
                throw new RuntimeException(e);
            } catch (TransformException e) {
                throw new RuntimeException(e);
            }
            area = newGeometry.getArea() / 666.7;
        }

        String areaStr = "";
        if (ObjectUtils.isNotEmpty(area)) {
            areaStr = String.format("%.2f", area);
        }
        return areaStr;
    }

    /**
     * Formats with String.format in the default locale, so 3.14159 becomes "3.14"; a null area
     * gives an empty string.
     */
    private String getKeepTwoDescimal(Double area) {
        String areaStr = "";
        if (ObjectUtils.isNotEmpty(area)) {
            areaStr = String.format("%.2f", area);
        }
        return areaStr;
    }

}
