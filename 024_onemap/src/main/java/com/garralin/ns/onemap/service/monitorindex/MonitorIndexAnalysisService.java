/*
 * Assembles read-only views of monitoring indicators for an administrative region from injected
 * services: a full detail for one indicator (per-child-region values, default map layer,
 * threshold, change rates and history series), the latest value of each indicator under an
 * index-system tree, a nested plan tree with values, and the top-level types for a module. Dates
 * travel as integers whose digit count encodes the period: 4 for a year, 5 for year plus quarter,
 * 6 for year plus month, 8 for yyyyMMdd. The nested TimeInfo class validates those integers, steps
 * them back by years, quarters, months or days, and renders the labels used as series keys. The
 * class keeps no state besides its six collaborators, so calls need no particular order.
 */
package com.garralin.ns.onemap.service.monitorindex;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndex;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexRecord;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexSystem;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexThreshold;
import com.garralin.ns.onemap.domain.monitorindex.MonitorPeriodType;
import com.garralin.ns.onemap.dto.monitorindex.MonitorIndexSystemDetail;
import com.garralin.ns.onemap.dto.monitorindex.MonitorItem;
import com.garralin.ns.onemap.dto.monitorindex.MonitorItemChartInfo;
import com.garralin.ns.onemap.dto.monitorindex.MonitorItemDetail;
import com.garralin.ns.onemap.dto.monitorindex.MonitorItemLayerInfo;
import com.garralin.ns.onemap.dto.monitorindex.MonitorType;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogService;
import com.garralin.ns.sys.service.impl.RegionService;
import org.locationtech.jts.geom.Geometry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class MonitorIndexAnalysisService {
    final MonitorIndexService monitorIndexService;
    final MonitorIndexSystemService monitorIndexSystemService;
    final MonitorIndexRecordService monitorIndexRecordService;
    final MonitorIndexThresholdService monitorIndexThresholdService;
    final RegionService regionService;
    final OneMapCatalogService oneMapCatalogService;

    /**
     * Returns true only when the TimeInfo constructor accepts the pair, so the digit count must
     * match the period: 20231 with QUARTER passes, 2023 with QUARTER fails. A null time fails when
     * unboxed and a null period fails in the switch; both exceptions are caught here and give
     * false.
     */
    public boolean checkTime(Integer time, MonitorPeriodType monitorPeriodType) {
        try {
            new TimeInfo(time, monitorPeriodType);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Builds one indicator's detail for a region and analysis date. xzqdm and the index's monitor
     * period must be non-null, because they are dereferenced and unboxed below. analysisDate must
     * have the digit count of the index's period, otherwise the TimeInfo built further down throws
     * IllegalArgumentException, which this method does not catch.
     */
    public MonitorItemDetail getDetail(MonitorIndex index, String xzqdm, Integer analysisDate) {
        String monitorIndexId = index.getId();
        MonitorPeriodType monitorPeriodType = MonitorPeriodType.of(index.getMonitorPeriod());
        // A legend or behavior string that fails to parse is logged and left null, so the rest of
        // the detail is still built.
        JSONArray associateBehavior = null;
        try {
            associateBehavior = JSON.parseArray(index.getAssociateBehavior());
        } catch (Exception ex) {
            log.error("id为" + monitorIndexId + "的associateBehavior解析为JsonArray失败", ex);
        }
        JSONArray legend = null;
        try {
            legend = JSON.parseArray(index.getLegend());
        } catch (Exception ex) {
            log.error("id为" + monitorIndexId + "的legend解析为JsonArray失败", ex);
        }
        List<MonitorItemChartInfo> regionData;
        // Child-region data is only filled for codes ending in "00"; for any other code regionData
        // stays null.
        if (!shouldLoadChildRegions(xzqdm)) {
            regionData = null;
        } else {
            // The records for all child regions come from a single query, while each sub-region's
            // shape is looked up separately.
            List<Region> subRegions = regionService.queryRegionByPCode(xzqdm);
            List<MonitorIndexRecord> recordList =
                monitorIndexRecordService.getSubRegionRecords(monitorIndexId, xzqdm,
                    analysisDate);
            // Each sub-region takes the first record whose region code matches case-insensitively.
            // A missing record gives a null value and a missing shape gives a null WKT, so every
            // sub-region still appears once.
            regionData = subRegions.stream().map(region -> {
                Geometry geo = regionService.queryShapeByCode(region.getCode());
                Optional<MonitorIndexRecord> record = recordList.stream().filter(
                    r -> r.getRegionCode().equalsIgnoreCase(region.getCode())).findFirst();
                return MonitorItemChartInfo.builder().xzqdm(region.getCode())
                    .xzqmc(region.getName()).wkt(geo == null ? null : geo.toText())
                    .value(record.map(MonitorIndexRecord::getValue).orElse(null)).build();
            }).collect(Collectors.toList());
        }
        MonitorItemLayerInfo layerInfo;
        // Layer info needs a non-blank serverId and a catalog found for it. The layers are queried
        // with a filter string built from the catalog id, and only the first layer flagged
        // isDefault == 1 is used; with none flagged, layerInfo is null.
        if (StringUtils.isNotBlank(index.getServerId())) {
            OneMapCatalog oneMapCatalog = oneMapCatalogService.findOne(index.getServerId());
            if (oneMapCatalog == null) {
                layerInfo = null;
            } else {
                List<OneMapCatalogLayer> oneMapCatalogLayers =
                    oneMapCatalogService.queryOneMapCatalogLayer("Q_pid_S_EQ=" + oneMapCatalog.getId(), "");
                Optional<OneMapCatalogLayer> layer =
                oneMapCatalogLayers.stream().filter(l -> l.getIsDefault() == 1).findFirst();
                layerInfo = layer
                    .map(oneMapCatalogLayer -> MonitorItemLayerInfo.builder()
                        .catalogId(oneMapCatalog.getId())
                        .id(oneMapCatalogLayer.getId())
                        .name(oneMapCatalogLayer.getName())
                        .url(oneMapCatalogLayer.getUrl())
                        .type(oneMapCatalogLayer.getServicetype()).build())
                    .orElse(null);
            }
        } else {
            layerInfo = null;
        }
        MonitorIndexThreshold threshold =
            monitorIndexThresholdService.findNearestOne(monitorIndexId, xzqdm, analysisDate);
        Double totalValue = monitorIndexRecordService.getValue(monitorIndexId, xzqdm,
            analysisDate);
        // Both maps are keyed by the numeric period value. The first holds the change ratio
        // against the previous point, and the second maps each period's display labels, built by
        // TimeInfo.toString, to values. The inner maps are HashMaps, so label order is not kept.
        Map<Integer, Double> changePercentMap = new HashMap<>(4);
        Map<Integer, Map<String, Double>> changeTotalData = new HashMap<>(4);
        TimeInfo timeInfo = new TimeInfo(analysisDate,
            MonitorPeriodType.of(index.getMonitorPeriod()));
        Integer period = index.getMonitorPeriod();
        // This check stands apart from the if/else chain below, so an index whose period code
        // reaches YEAR's can get a yearly series in addition to a finer one. minusYear works on
        // every period type.
        if (period >= MonitorPeriodType.YEAR.getValue()) {
            // k线
            HashMap<String, Double> datas = new HashMap<>(8);
            // Walks back from four years ago to one year ago, then adds the current point, giving
            // five points. For example, 2023 gives labels 2019 to 2023.
            for (int i = 4; i >= 1; i--) {
                TimeInfo lastYearTimeInfo = timeInfo.minusYear(i);
                Double lastYearValue =
                    monitorIndexRecordService.getValue(monitorIndexId, xzqdm, lastYearTimeInfo
                        .getTime());
                // The ratio is computed only for the year just before, and only when the current
                // total exists. Total 120 against 100 gives 0.2, and a missing previous value
                // gives NaN. The Doubles are unboxed, so a previous value of 0 gives Infinity (or
                // NaN if both are 0) instead of throwing.
                if (i == 1 && totalValue != null) {
                    Double changePercent =
                        lastYearValue != null ? (totalValue - lastYearValue) / lastYearValue :
                            Double.NaN;
                    changePercentMap.put(MonitorPeriodType.YEAR.getValue(), changePercent);
                }
                datas.put(lastYearTimeInfo.toString(), lastYearValue);
            }
            datas.put(timeInfo.toString(), totalValue);
            changeTotalData.put(MonitorPeriodType.YEAR.getValue(), datas);
        }
        // Quarterly indices get three earlier quarters plus the current one. From 20231 the steps
        // go back to 20224, 20223 and 20222.
        if (period == MonitorPeriodType.QUARTER.getValue()) {
            // k线
            HashMap<String, Double> datas = new HashMap<>(4);
            for (int i = 3; i >= 1; i--) {
                TimeInfo lastQuarterTimeInfo = timeInfo.minusQuarter(i);
                Double lastQuarterValue =
                    monitorIndexRecordService.getValue(monitorIndexId, xzqdm, lastQuarterTimeInfo
                        .getTime());
                if (i == 1 && totalValue != null) {
                    Double changePercent =
                        lastQuarterValue != null ? (totalValue - lastQuarterValue) /
                            lastQuarterValue : Double.NaN;
                    changePercentMap.put(MonitorPeriodType.QUARTER.getValue(), changePercent);
                }
                datas.put(lastQuarterTimeInfo.toString(), lastQuarterValue);
            }
            datas.put(timeInfo.toString(), totalValue);
            changeTotalData.put(MonitorPeriodType.QUARTER.getValue(), datas);
        } else if (period == MonitorPeriodType.MONTH.getValue()) {
            // k线
            HashMap<String, Double> datas = new HashMap<>(16);
            // Monthly indices get eleven earlier months plus the current one, twelve points. From
            // 202302 the steps go back through 202212 to 202203.
            for (int i = 11; i >= 1; i--) {
                TimeInfo lastMonthTimeInfo = timeInfo.minusMonth(i);
                Double lastMonthValue =
                    monitorIndexRecordService.getValue(monitorIndexId, xzqdm, lastMonthTimeInfo
                        .getTime());
                if (i == 1 && totalValue != null) {
                    Double changePercent =
                        lastMonthValue != null ? (totalValue - lastMonthValue) / lastMonthValue :
                            Double.NaN;
                    changePercentMap.put(MonitorPeriodType.MONTH.getValue(), changePercent);
                }
                datas.put(lastMonthTimeInfo.toString(), lastMonthValue);
            }
            datas.put(timeInfo.toString(), totalValue);
            changeTotalData.put(MonitorPeriodType.MONTH.getValue(), datas);
        } else if (period == MonitorPeriodType.DAY.getValue()) {
            // k线
            {
                HashMap<String, Double> datas = new HashMap<>(4);
                for (int i = 3; i >= 1; i--) {
                    // i * 3 months back keeps the day of month where possible; 20230531 minus 3
                    // months gives 20230228 because LocalDate clamps the day.
                    TimeInfo lastQuarterTimeInfo = timeInfo.minusMonthForDay(i * 3);
                    Double lastQuarterValue =
                        monitorIndexRecordService.getValue(monitorIndexId, xzqdm,
                            lastQuarterTimeInfo.getTime());
                    if (i == 1 && totalValue != null) {
                        Double changePercent =
                            lastQuarterValue != null ? (totalValue - lastQuarterValue) /
                                lastQuarterValue : Double.NaN;
                        changePercentMap.put(MonitorPeriodType.QUARTER.getValue(), changePercent);
                    }
                    datas.put(lastQuarterTimeInfo.toString(), lastQuarterValue);
                }
                datas.put(timeInfo.toString(), totalValue);
                changeTotalData.put(MonitorPeriodType.QUARTER.getValue(), datas);
            }
            {
                HashMap<String, Double> datas = new HashMap<>(16);
                for (int i = 11; i >= 1; i--) {
                    TimeInfo lastMonthTimeInfo = timeInfo.minusMonthForDay(i);
                    Double lastMonthValue =
                        monitorIndexRecordService.getValue(monitorIndexId, xzqdm,
                            lastMonthTimeInfo.getTime());
                    // For the month series of a daily index, the ratio compares the current day
                    // with the same day one month earlier.
                    if (i == 1 && totalValue != null) {
                        Double changePercent =
                            lastMonthValue != null ? (totalValue - lastMonthValue) / lastMonthValue :
                                Double.NaN;
                        changePercentMap.put(MonitorPeriodType.MONTH.getValue(), changePercent);
                    }
                    datas.put(lastMonthTimeInfo.toString(), lastMonthValue);
                }
                datas.put(timeInfo.toString(), totalValue);
                changeTotalData.put(MonitorPeriodType.MONTH.getValue(), datas);
            }
            {
                HashMap<String, Double> datas = new HashMap<>(16);
                for (int i = 13; i >= 1; i--) {
                    TimeInfo lastMonthTimeInfo = timeInfo.minusDay(i);
                    Double lastMonthValue =
                        monitorIndexRecordService.getValue(monitorIndexId, xzqdm,
                            lastMonthTimeInfo.getTime());
                    // For the day series, the ratio compares the current day with the day before.
                    if (i == 1 && totalValue != null) {
                        Double changePercent =
                            lastMonthValue != null ? (totalValue - lastMonthValue) / lastMonthValue :
                                Double.NaN;
                        changePercentMap.put(MonitorPeriodType.DAY.getValue(), changePercent);
                    }
                    datas.put(lastMonthTimeInfo.toString(), lastMonthValue);
                }
                datas.put(timeInfo.toString(), totalValue);
                changeTotalData.put(MonitorPeriodType.DAY.getValue(), datas);
            }
        }
        // The threshold's time is labelled with the index's own period, so its digit count must
        // match that period or the constructor throws.
        TimeInfo thresholdTimeInfo = threshold != null ?
            new TimeInfo(threshold.getTime(), monitorPeriodType) : null;
        // statisticType carries the raw period code, and the threshold fields stay null when no
        // threshold was found.
        return MonitorItemDetail.builder().id(monitorIndexId).desc(index.getDesc())
            .associateBehavior(associateBehavior).statisticType(index.getMonitorPeriod())
            .totalValue(totalValue).regionData(regionData).legend(legend)
            .layerInfo(layerInfo).lastestThresholdDate(
                thresholdTimeInfo != null ? thresholdTimeInfo.toString() : null)
            .lastestThresholdValue(threshold != null ? threshold.getValue() : null)
            .thresholdType(threshold != null ? threshold.getCompareRule() : null)
            .changePercents(changePercentMap).changeTotalData(changeTotalData)
            .build();
    }

    /**
     * Only codes ending in "00" load child regions: "320100" qualifies and "320102" does not. A
     * null code throws NullPointerException.
     */
    private boolean shouldLoadChildRegions(String xzqdm) {
        return xzqdm.endsWith("00");
    }

    /**
     * Uses the same per-child mapping as in getDetail, but always queries the children, without
     * the "00" suffix check, and passes analysisDate through unchanged.
     */
    public List<MonitorItemChartInfo> getRegionDataByYear(String monitorIndexId, String xzqdm,
                                                          Integer analysisDate) {
        List<Region> subRegions = regionService.queryRegionByPCode(xzqdm);
        List<MonitorIndexRecord> recordList =
            monitorIndexRecordService.getSubRegionRecords(monitorIndexId, xzqdm, analysisDate);
        return subRegions.stream().map(region -> {
            Geometry geo = regionService.queryShapeByCode(region.getCode());
            Optional<MonitorIndexRecord> record = recordList.stream().filter(
                r -> r.getRegionCode().equalsIgnoreCase(region.getCode())).findFirst();
            return MonitorItemChartInfo.builder().xzqdm(region.getCode())
                .xzqmc(region.getName()).wkt(geo == null ? null : geo.toText())
                .value(record.map(MonitorIndexRecord::getValue).orElse(null)).build();
        }).collect(Collectors.toList());
    }

    /**
     * For each distinct indicator referenced under the system node, reports its latest value and
     * the threshold at that date. A null or empty system list gives an empty list.
     */
    public List<MonitorItem> getLastestMonitorItems(Integer monitorIndexSystemId, String xzqdm) {
        List<MonitorIndexSystem> systemList =
            monitorIndexSystemService.findAllCascadingByPid(monitorIndexSystemId);
        if (systemList != null && !systemList.isEmpty()) {
            // Nodes without an index id are skipped, and repeated ids collapse through the set, so
            // each indicator is fetched once. The output order follows the set's iteration, not
            // the tree.
            List<MonitorIndex> monitorIndexList =
                systemList.stream().filter(s -> s.getIndexId() != null).map(MonitorIndexSystem::getIndexId)
                    .collect(Collectors.toSet()).stream()
                    .map(monitorIndexService::findOne).collect(Collectors.toList());
            List<MonitorItem> itemList = new ArrayList<>(monitorIndexList.size());
            for (MonitorIndex monitorIndex : monitorIndexList) {
                Integer monitorPeriod = monitorIndex.getMonitorPeriod();
                String id = monitorIndex.getId();
                Integer latestDate = monitorIndexRecordService.getNearestDate(id, xzqdm);
                // An indicator with no record date for the region still appears, with only its
                // descriptive fields and every value field null.
                if (latestDate == null) {
                    MonitorItem item = MonitorItem.builder().id(id).name(monitorIndex.getName())
                        .unit(monitorIndex.getUnit()).type(monitorIndex.getType())
                        .changeType(monitorIndex.getMonitorPeriod())
                        .latestDate(null).latestTotalValue(null)
                        .lastestThresholdDate(null).lastestThresholdValue(null)
                        .thresholdType(null)
                        .build();
                    itemList.add(item);
                } else {
                    // The value and the threshold are both read at the indicator's own latest
                    // date, not at a shared date.
                    Double totalValue = monitorIndexRecordService.getValue(id, xzqdm, latestDate);
                    MonitorIndexThreshold threshold =
                        monitorIndexThresholdService.findNearestOne(id, xzqdm, latestDate);
                    // The threshold date is formatted with the indicator's period, so a time with
                    // a mismatched digit count throws here.
                    TimeInfo timeInfo =
                        threshold == null ? null : new TimeInfo(threshold.getTime(),
                            MonitorPeriodType.of(monitorPeriod));
                    MonitorItem item = MonitorItem.builder().id(id).name(monitorIndex.getName())
                        .unit(monitorIndex.getUnit()).type(monitorIndex.getType())
                        .changeType(monitorIndex.getMonitorPeriod())
                        .latestDate(latestDate).latestTotalValue(totalValue)
                        .lastestThresholdDate(timeInfo != null ? timeInfo.toString() : null)
                        .lastestThresholdValue(threshold != null ? threshold.getValue() : null)
                        .thresholdType(threshold != null ? threshold.getCompareRule() : null)
                        .build();
                    itemList.add(item);
                }
            }
            return itemList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Depth-first walk that appends, in traversal order, every node whose children are null or
     * empty; a node with children is never added itself.
     */
    private void addLeafToList(MonitorIndexSystem source, List<MonitorIndexSystem> target) {
        List<MonitorIndexSystem> children = source.getChildren();
        if (children != null && !children.isEmpty()) {
            for (MonitorIndexSystem child : children) {
                addLeafToList(child, target);
            }
        } else {
            target.add(source);
        }
    }

    /**
     * Builds the plan tree for systems found by tag. Each node gets its id and name, plus legend,
     * unit and value when it references an indicator, and then recurses into its children. The
     * record lookup uses time and xzqdm together.
     */
    public List<MonitorIndexSystemDetail> getMonitorItemsForPlan(String monitorIndexSystemName, String xzqdm,Integer time){
        List<MonitorIndexSystem> systemList =
            monitorIndexSystemService.findAllCascadingByTag(monitorIndexSystemName);
        if (systemList != null && !systemList.isEmpty()) {
            List<MonitorIndexSystemDetail> results=new ArrayList<>();
            for(MonitorIndexSystem sys: systemList){
                MonitorIndexSystemDetail detail = new MonitorIndexSystemDetail();
                detail.setId(sys.getId());
                detail.setName(sys.getName());
                if(StrUtil.isNotBlank(sys.getIndexId())){
                    MonitorIndex index= monitorIndexService.findOne(sys.getIndexId());
                    if (index!=null){
                        // Unlike getDetail, a legend that fails to parse is not caught here, so
                        // the exception reaches the caller.
                        detail.setLegend(JSONArray.parseArray(index.getLegend()));
                        detail.setIndexUnit(index.getUnit());
                    }
                    MonitorIndexRecord record=monitorIndexRecordService.findOne(sys.getIndexId(),time,xzqdm);
                    if(record!=null){
                        detail.setIndexValue(record.getValue());
                    }
                }
                // A node whose children are null gets no children, while an empty list gives an
                // empty children list. The helper takes time before the region code, and an
                // Integer time is unboxed into its int parameter here, so a null time throws once
                // any node has children.
                if(sys.getChildren()!=null){
                    detail.setChildren(getMonitorItemsForPlan(sys.getChildren(),time, xzqdm));
                }
                results.add(detail);
            }
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Recursive helper for nested nodes. It mirrors the public method, also records the indicator
     * id on each node, and recurses until a node's children are null.
     */
    private List<MonitorIndexSystemDetail> getMonitorItemsForPlan(List<MonitorIndexSystem> childs,int time,String regionCode){
        List<MonitorIndexSystemDetail> results=new ArrayList<>();
        for(MonitorIndexSystem sys: childs){
            MonitorIndexSystemDetail detail = new MonitorIndexSystemDetail();
            detail.setId(sys.getId());
            detail.setName(sys.getName());
            if(StrUtil.isNotBlank(sys.getIndexId())){
                MonitorIndex index= monitorIndexService.findOne(sys.getIndexId());
                detail.setIndexId(sys.getIndexId());
                if (index!=null){
                    detail.setLegend(JSONArray.parseArray(index.getLegend()));
                    detail.setIndexUnit(index.getUnit());
                }
                MonitorIndexRecord record=monitorIndexRecordService.findOne(sys.getIndexId(),time,regionCode);
                if(record!=null){
                    detail.setIndexValue(record.getValue());
                }
            }
            if(sys.getChildren()!=null){
                detail.setChildren(getMonitorItemsForPlan(sys.getChildren(),time, regionCode));
            }
            results.add(detail);
        }
        return results;
    }

    /**
     * Returns id and name only for the systems matching the module tag with parent id -1, which
     * marks top-level nodes for this query.
     */
    public List<MonitorType> getMonitorTypes(String moduleName) {
        List<MonitorIndexSystem> subSystems =
            monitorIndexSystemService.findAllByTagAndPid(moduleName, -1L);
        List<MonitorType> result = subSystems.stream().map(s -> MonitorType.builder().id(s.getId())
            .name(s.getName()).build()).collect(Collectors.toList());
        return result;
    }

    /**
     * Immutable pairing of an integer date with its period. The constructors check only the digit
     * count, not the ranges of the parts, so 20235 is accepted as a quarter.
     */
    public static class TimeInfo {
        private final int time;
        private final MonitorPeriodType timeType;

        /**
         * Infers the period from the digit count: 2023 is YEAR, 20231 QUARTER, 202305 MONTH and
         * 20230515 DAY. Seven digits, or any other length, throws.
         */
        public TimeInfo(int time) {
            String str = String.valueOf(time);
            switch (str.length()) {
                case 4:
                    timeType = MonitorPeriodType.YEAR;
                    break;
                case 5:
                    timeType = MonitorPeriodType.QUARTER;
                    break;
                case 6:
                    timeType = MonitorPeriodType.MONTH;
                    break;
                case 8:
                    timeType = MonitorPeriodType.DAY;
                    break;
                default:
                    throw new IllegalArgumentException("未知的类型：" + time);
            }
            this.time = time;
        }

        /**
         * Rejects a time whose digit count does not fit the given period. A null period throws
         * NullPointerException from the switch.
         */
        public TimeInfo(int time, MonitorPeriodType timeType) {
            String str = String.valueOf(time);
            switch (timeType) {
                case YEAR:
                    if (str.length() != 4) {
                        throw new IllegalArgumentException("不匹配的类型与时间：" + timeType + ";" + time);
                    }
                    break;
                case QUARTER:
                    if (str.length() != 5) {
                        throw new IllegalArgumentException("不匹配的类型与时间：" + timeType + ";" + time);
                    }
                    break;
                case MONTH:
                    if (str.length() != 6) {
                        throw new IllegalArgumentException("不匹配的类型与时间：" + timeType + ";" + time);
                    }
                    break;
                case DAY:
                    if (str.length() != 8) {
                        throw new IllegalArgumentException("不匹配的类型与时间：" + timeType + ";" + time);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("未知的类型：" + timeType);
            }
            this.time = time;
            this.timeType = timeType;
        }

        public int getTime() {
            return time;
        }

        public MonitorPeriodType getTimeType() {
            return timeType;
        }

        @Override
        public String toString() {
            String timeStr = String.valueOf(time);
            switch (timeType) {
                case YEAR:
                    return timeStr;
                case QUARTER:
                    return String.format("%s年第%s季度", timeStr.substring(0, 4), timeStr.substring(4));
                case MONTH:
                    return String.format("%s年%s月", timeStr.substring(0, 4), timeStr.substring(4));
                case DAY:
                    return String.format("%s年%s月%s日", timeStr.substring(0, 4),
                        timeStr.substring(4, 6), timeStr.substring(6));
                default:
                    throw new IllegalArgumentException("未知的类型：" + timeType);
            }

        }

        /**
         * Subtracts years by scaling to the year's position in each format: 20231 minus 2 years
         * gives 20211, and 20230515 minus 1 gives 20220515. The result goes back through the
         * validating constructor, which checks only the digit count, so 20240229 minus 1 is
         * accepted as 20230229.
         */
        public TimeInfo minusYear(int year) {
            int time = this.time;
            switch (timeType) {
                case YEAR:
                    time -= year;
                    break;
                case QUARTER:
                    time -= year * 10;
                    break;
                case MONTH:
                    time -= year * 100;
                    break;
                case DAY:
                    time -= year * 10000;
                    break;
                default:
                    throw new IllegalArgumentException("未知的类型：" + timeType);
            }
            return new TimeInfo(time, timeType);
        }

        /**
         * Converts to a zero-based count of quarters, subtracts, and converts back. For 20231
         * minus 1: 0 + 2023 * 4 - 1 = 8091, and 8091 / 4 = 2022 with remainder 3, giving quarter 4
         * and 20224.
         */
        public TimeInfo minusQuarter(int quarter) {
            if (timeType != MonitorPeriodType.QUARTER) {
                throw new IllegalArgumentException("非法的状态" + timeType);
            }
            int currentQuarter = time % 10;
            int year = time / 10;
            // quarters are counted from zero for the arithmetic
            int newValue = (currentQuarter - 1) + year * 4 - quarter;
            int newYear = newValue / 4;
            int newQuarter = newValue % 4 + 1;
            int newTime = newYear * 10 + newQuarter;
            return new TimeInfo(newTime, timeType);
        }

        /**
         * Same technique with twelve months per year. For 202302 minus 2: 1 + 2023 * 12 - 2 =
         * 24275, and 24275 / 12 = 2022 with remainder 11, giving month 12 and 202212.
         */
        public TimeInfo minusMonth(int month) {
            if (timeType != MonitorPeriodType.MONTH) {
                throw new IllegalArgumentException("非法的状态" + timeType);
            }
            int currentMonth = time % 100;
            int year = time / 100;
            // months are counted from zero for the arithmetic
            int newValue = (currentMonth - 1) + year * 12 - month;
            int newYear = newValue / 12;
            int newMonth = newValue % 12 + 1;
            int newTime = newYear * 100 + newMonth;
            return new TimeInfo(newTime, timeType);
        }

        /**
         * Works through LocalDate so that month lengths and year boundaries are handled. A stored
         * day that is not a real date makes LocalDate.of throw DateTimeException, and a day past
         * the target month's end is clamped, so 20230531 minus 3 months gives 20230228.
         */
        public TimeInfo minusMonthForDay(int month) {
            if (timeType != MonitorPeriodType.DAY) {
                throw new IllegalArgumentException("非法的状态" + timeType);
            }
            int currentDay = time % 100;
            int currentMonth = time % 10000 / 100;
            int year = time / 10000;
            LocalDate date = LocalDate.of(year, currentMonth, currentDay);
            LocalDate newDate = date.plusMonths(-month);
            int newTime =
                newDate.getYear() * 10000 + newDate.getMonthValue() * 100 + newDate.getDayOfMonth();
            return new TimeInfo(newTime, timeType);
        }

        /**
         * Steps back through LocalDate, so 20230301 minus 1 day gives 20230228, and 20230101 minus
         * 1 gives 20221231.
         */
        public TimeInfo minusDay(int day) {
            if (timeType != MonitorPeriodType.DAY) {
                throw new IllegalArgumentException("非法的状态" + timeType);
            }
            int currentDay = time % 100;
            int currentMonth = time % 10000 / 100;
            int year = time / 10000;
            LocalDate date = LocalDate.of(year, currentMonth, currentDay);
            LocalDate newDate = date.plusDays(-day);
            int newTime =
                newDate.getYear() * 10000 + newDate.getMonthValue() * 100 + newDate.getDayOfMonth();
            return new TimeInfo(newTime, timeType);
        }
    }


}
