/*
 * Reads and writes monitoring-index observed values, mostly by delegating to
 * MonitorIndexRecordRepository, and expands region codes into lists of child regions through
 * RegionService. getSubRegionRecords queries the table directly with JdbcTemplate, using a
 * code-prefix pattern derived from a six-digit region code. getFilterData turns a requested region
 * level into a depth relative to the given region and collects the codes at that depth. It then
 * counts and pages the matching records and fills in each region's name. Records are keyed by
 * index id, region code and an integer time.
 */
package com.garralin.ns.onemap.service.monitorindex;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.onemap.dao.monitorindex.MonitorIndexRecordRepository;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexRecord;
import com.garralin.ns.onemap.dto.monitorindex.MonitorIndexSimpleItem;
import com.garralin.ns.onemap.dto.monitorindex.MonitorRecordDto;
import com.garralin.ns.sys.service.impl.RegionService;
import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class MonitorIndexRecordService {
    /**
     * The three collaborators are final and are assigned only by the constructor at the end of the
     * class.
     */
    final MonitorIndexRecordRepository monitorIndexRecordRepository;

    final RegionService regionService;

    final JdbcTemplate jdbcTemplate;

    public MonitorIndexRecord save(MonitorIndexRecord factorItem) {
        return monitorIndexRecordRepository.save(factorItem);
    }

    public void delete(String id) {
        monitorIndexRecordRepository.deleteById(id);
    }

    /**
     * start is the zero-based page index passed to PageRequest, not a row offset. The filter
     * string is read by QuerySpecification and the sort string by QueryParamUtil.
     */
    public Page<MonitorIndexRecord> queryByFilter(String filterParam, String sortParam, int start, int limit) {

        return monitorIndexRecordRepository.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

    }

    public MonitorIndexRecord findOne(String id) {
        // Returns null rather than an empty Optional when the id is unknown.
        return monitorIndexRecordRepository.findById(id).orElse(null);
    }

    /**
     * The repository call takes its arguments in a different order, with the region code before
     * the time.
     */
    public MonitorIndexRecord findOne(String indexId, Integer time, String regionCode) {

        return monitorIndexRecordRepository.findOne(indexId, regionCode, time);
    }

    public Integer getNearestDate(String indexId, String xzqdm) {
        Integer date = monitorIndexRecordRepository.getNearestDate(indexId, xzqdm);
        return date;
    }

    public Integer getNearestDate(String indexId, List<String> regionCodes) {
        Integer date = monitorIndexRecordRepository.getNearestDate(indexId, regionCodes);
        return date;
    }

    public List<MonitorIndexRecord> getRegionRecords(String indexId, Integer time, List<String> regionCodes) {
        return monitorIndexRecordRepository.getRecords(indexId, regionCodes, time);
    }

    public List<MonitorIndexRecord> getRegionRecords(String indexId, String regionCode) {
        return monitorIndexRecordRepository.getRecords(indexId, regionCode);
    }

    /**
     * Looks up records for the direct children of pCode, not for pCode itself.
     */
    public List<MonitorIndexRecord> getRegionRecords(String indexId, Integer time, String pCode) {
        List<Region> subRegions = regionService.queryRegionByPCode(pCode);
        List<String> codes = new ArrayList<>();
        for (Region r : subRegions) {
            codes.add(r.getCode());
        }
        return monitorIndexRecordRepository.getRecords(indexId, codes, time);
    }

    public List<Integer> getAllDates(String indexId, String regionCode) {
        return monitorIndexRecordRepository.getAllDates(indexId, regionCode);
    }

    /**
     * Needs a six-character code. Codes that do not end in 00 yield an empty list; the others
     * become a LIKE prefix that also matches the code itself.
     */
    public List<MonitorIndexRecord> getSubRegionRecords(String indexId, String xzqdm, Integer analysisDate) {
        if (StringUtils.isBlank(xzqdm) || xzqdm.length() != 6) {
            throw new IllegalArgumentException("\u65e0\u6548\u7684xzqdm\u53c2\u6570\uff1a" + xzqdm);
        }
        String xzqdmFilter;
        if (!xzqdm.endsWith("00")) {
            return new ArrayList<>();
        }
        else if (xzqdm.endsWith("0000")) {
            // Example: 420000 becomes 42%, which matches every code that starts with 42.
            xzqdmFilter = xzqdm.substring(0, 2) + "%";
        }
        else {
            //地区代码找到下一级地区代码
            xzqdmFilter = xzqdm.substring(0, 4) + "%";

        }

        // With the prefix 4201% built from 420100, the query returns the rows for 420100 and for
        // every code under it at the given time.
        String sql = "select t.* from tb_biz_index_observedvalue t where f_indexid = ? and f_time = ? and f_regioncode like ? order by t.f_time desc";
        return jdbcTemplate.query(sql, new RowMapper<MonitorIndexRecord>() {
            @Override
            public MonitorIndexRecord mapRow(ResultSet rs, int rowNum) throws SQLException {
               // Columns are mapped by name. A SQL NULL in f_time or f_value comes back as 0 from
               // getInt and getDouble.
               MonitorIndexRecord record = new MonitorIndexRecord();
               record.setId(rs.getString("f_id"));
               record.setIndexId(rs.getString("f_indexid"));
               record.setRegionCode(rs.getString("f_regioncode"));
               record.setTime(rs.getInt("f_time"));
               record.setValue(rs.getDouble("f_value"));
               return record;
            }
        }, indexId, analysisDate, xzqdmFilter);
    }


    public Double getValue(String monitorIndexId, String xzqdm, int analysisDate) {
        return monitorIndexRecordRepository.getValue(monitorIndexId, xzqdm, analysisDate);
    }

    public List<MonitorIndexSimpleItem> getAllValidItems() {
        List<Object[]> list = monitorIndexRecordRepository.getAllValidItems();
        // The first column of each row is the id and the second is the name; both are converted
        // with toString.
        return list.stream().map(array -> MonitorIndexSimpleItem.builder().id(array[0].toString()).name(array[1].toString()).build()).collect(Collectors.toList());
    }

    /**
     * Returns null when xzqdm is not a known region, and an empty page with a total of 0 when no
     * record matches.
     */
    public Page<MonitorRecordDto> getFilterData(String indexId, String xzqdm, Integer time, int level, int start, int limit) {
        Region region = regionService.queryRegionByCode(xzqdm);
        if (region == null) {
            return null;
        }
        int regionLevel = region.getLevel();
        // Level 0 asks for the deepest level, 4. Example: for a region of level 2, level 0 gives
        // depth 2, its direct children, and level 2 gives depth 1, the region alone.
        int deep = level == 0 ? 4 - regionLevel : level - regionLevel + 1;
        List<String> regionCodes = findByDeep(xzqdm, deep);

        if (time == null) {
            // When time is null the count covers all times. Counting first skips the page query
            // when nothing matches.
            Long count = monitorIndexRecordRepository.getFilterCount(indexId, regionCodes);
            if (count > 0) {
                List<MonitorIndexRecord> list = monitorIndexRecordRepository.getFilterData(indexId, regionCodes, PageRequest.of(start, limit));
                // Each row needs one more region lookup to fill in its name.
                List<MonitorRecordDto> result = list.stream().map(t -> new MonitorRecordDto(t).setXzqmc(regionService.queryRegionByCode(t.getRegionCode()).getName())).collect(Collectors.toList());
                return new PageImpl(result, PageRequest.of(start, limit), count);
            }
        }
        else {
            Long count = monitorIndexRecordRepository.getFilterCountWithTime(indexId, time, regionCodes);
            if (count > 0) {
                List<MonitorIndexRecord> list = monitorIndexRecordRepository.getFilterDataWithTime(indexId, time, regionCodes, PageRequest.of(start, limit));
                List<MonitorRecordDto> result = list.stream().map(t -> new MonitorRecordDto(t).setXzqmc(regionService.queryRegionByCode(t.getRegionCode()).getName())).collect(Collectors.toList());
                return new PageImpl(result, PageRequest.of(start, limit), count);
            }
        }
        return new PageImpl(new ArrayList<>(), PageRequest.of(start, limit), 0);
    }




    /**
     * Depth 1 is the code itself, depth 2 its children, and depth 3 the children of each child.
     * Any other depth returns null.
     */
    private List<String> findByDeep(String xzqdm, int level) {

        if (level == 1) {
            return Lists.newArrayList(xzqdm);
        }
        if (level == 2) {
            return regionService.queryRegionByPCode(xzqdm).stream().map(Region::getCode).collect(Collectors.toList());

        }
        if (level == 3) {
            // Grandchildren are fetched with queryPACRegionByPCode for each child and flattened in
            // child order.
            List<List<Region>> data = regionService.queryRegionByPCode(xzqdm)
                    .stream()
                    .map(r -> regionService.queryPACRegionByPCode(r.getCode()))
                    .collect(Collectors.toList());

            List<String> codes = new ArrayList<>();
            for (List<Region> regions : data) {
                for (Region r : regions) {
                    codes.add(r.getCode());
                }
            }
            return codes;
        }
        return null;
    }

    public MonitorIndexRecordService(MonitorIndexRecordRepository monitorIndexRecordRepository, RegionService regionService, JdbcTemplate jdbcTemplate) {
        this.monitorIndexRecordRepository = monitorIndexRecordRepository;
        this.regionService = regionService;
        this.jdbcTemplate = jdbcTemplate;
    }
}
