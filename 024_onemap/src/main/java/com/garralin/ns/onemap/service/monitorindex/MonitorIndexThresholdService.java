/*
 * Serves monitor index thresholds, which are records tied to an index id, a region code and a
 * time, through a repository. RegionService resolves region names and descendant regions. In
 * getFilterData, the main path, findByDeep turns a region code and a target level into a list of
 * region codes. The method then counts matching thresholds, with or without a time, and only when
 * the count is positive loads one page and wraps each row as a MonitorThresholdDto carrying its
 * region name. The remaining methods delegate directly for saving, deleting, lookup and paged
 * filtering.
 */
package com.garralin.ns.onemap.service.monitorindex;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.onemap.dao.monitorindex.MonitorIndexThresholdRepository;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexThreshold;
import com.garralin.ns.onemap.dto.monitorindex.MonitorIndexSimpleItem;
import com.garralin.ns.onemap.dto.monitorindex.MonitorThresholdDto;
import com.garralin.ns.sys.service.impl.RegionService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class MonitorIndexThresholdService {
    final RegionService regionService;
    MonitorIndexThresholdRepository monitorIndexThresholdRepository;

    public MonitorIndexThreshold save(MonitorIndexThreshold factorItem) {
        return monitorIndexThresholdRepository.save(factorItem);
    }

    public void delete(String id) {
        monitorIndexThresholdRepository.deleteById(id);
    }

    public Page<MonitorIndexThreshold> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // start is the zero-based page number passed to PageRequest, not a row offset.
        return monitorIndexThresholdRepository.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public MonitorIndexThreshold findOne(String id) {
        return monitorIndexThresholdRepository.findById(id).orElse(null);
    }

    /**
     * Makes the same repository call as findNearestOne, so both methods return the same row for
     * the same arguments.
     */
    public MonitorIndexThreshold findOne(String indexId, String regionCode, Integer time) {
        return monitorIndexThresholdRepository.findNearestOne(indexId, regionCode, time);
    }

    public MonitorIndexThreshold findNearestOne(String indexId, String regionCode, Integer time) {
        return monitorIndexThresholdRepository.findNearestOne(indexId, regionCode, time);
    }

    public MonitorIndexThreshold findNearest(Integer date) {
        return monitorIndexThresholdRepository.findNearest(date);
    }

    public List<MonitorIndexSimpleItem> getAllValidItems() {
        // Reads column 0 of each row as the id and column 1 as the name, converting each with
        // toString.
        List<Object[]> list = monitorIndexThresholdRepository.getAllNames();
        return list.stream()
                .map(array -> MonitorIndexSimpleItem.builder()
                        .id(array[0].toString())
                        .name(array[1].toString())
                        .build())
                .collect(Collectors.toList());
    }

    public Page<MonitorThresholdDto> getFilterData(String indexId, String xzqdm, Integer time, int level, int start, int limit) {
        Region region = regionService.queryRegionByCode(xzqdm);
        // An unknown region code gives null, not an empty page.
        if (region == null) {
            return null;
        }
        int regionLevel = region.getLevel();
        // deep counts region levels with the given region as 1. Level 0 gives 4 - regionLevel, so
        // a level-1 region gets deep 3 (grandchildren). Otherwise deep is level - regionLevel + 1,
        // so region level 1 with level 2 gives 2 (children).
        int deep = level == 0 ? 4 - regionLevel : level - regionLevel + 1;
        List<String> regionCodes = findByDeep(xzqdm, deep);
        // Without a time, all thresholds for the index in those regions are counted. With a time,
        // the WithTime queries also restrict rows to that time. A zero count skips the data query.
        if (time == null) {
            Long count = monitorIndexThresholdRepository.getFilterCount(indexId, regionCodes);
            if (count > 0) {
                List<MonitorIndexThreshold> list = monitorIndexThresholdRepository.getFilterData(indexId, regionCodes, PageRequest.of(start, limit));
                // Each row triggers its own region lookup to fill the name shown in the DTO.
                List<MonitorThresholdDto> result = list.stream()
                        .map(t -> new MonitorThresholdDto(t).setXzqmc(regionService.queryRegionByCode(t.getRegionCode()).getName()))
                        .collect(Collectors.toList());
                // The page total comes from the separate count query, not from the number of rows
                // on this page.
                return new PageImpl<>(result, PageRequest.of(start, limit), count);
            }
        } else {
            Long count = monitorIndexThresholdRepository.getFilterCountWithTime(indexId, time, regionCodes);
            if (count > 0) {
                List<MonitorIndexThreshold> list = monitorIndexThresholdRepository.getFilterDataWithTime(indexId, time, regionCodes, PageRequest.of(start, limit));
                List<MonitorThresholdDto> result = list.stream()
                        .map(t -> new MonitorThresholdDto(t).setXzqmc(regionService.queryRegionByCode(t.getRegionCode()).getName()))
                        .collect(Collectors.toList());
                return new PageImpl<>(result, PageRequest.of(start, limit), count);
            }
        }
        // Reached when the count is zero, so callers get null rather than an empty page.
        return null;
    }

    /**
     * Maps a depth to region codes. Depth 1 is the region itself, depth 2 its direct children from
     * queryRegionByPCode, and depth 3 the children of each child from queryPACRegionByPCode,
     * flattened into one list. Any other depth yields null.
     */
    private List<String> findByDeep(String xzqdm, int level) {
        if (level == 1) {
            return Lists.newArrayList(xzqdm);
        } else if (level == 2) {
            return regionService.queryRegionByPCode(xzqdm).stream().map(Region::getCode).collect(Collectors.toList());
        } else if (level == 3) {
            List<List<Region>> data = regionService.queryRegionByPCode(xzqdm).stream().map(r1 -> {
                return regionService.queryPACRegionByPCode(r1.getCode());
            }).collect(Collectors.toList());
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
}
