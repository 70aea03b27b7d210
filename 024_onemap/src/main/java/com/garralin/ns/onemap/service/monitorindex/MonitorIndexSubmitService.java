/*
 * Reports how far regions have submitted plan-evaluation index data. GetAllIndex walks the
 * index-system tree tagged with the PlanEvaluate label and collects its index ids.
 * getSubmitIndexDetail takes such a list and counts the submitted indexes for one region and time.
 * Below level 3 it also counts how many child regions have entries in the submit table, using
 * getCountCity or getCountCounty, which match SQL patterns on the region code.
 */
package com.garralin.ns.onemap.service.monitorindex;

import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.onemap.dao.monitorindex.MonitorIndexRecordRepository;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexSystem;
import com.garralin.ns.onemap.dto.monitorindex.MonitorSubmitDetail;
import com.garralin.ns.sys.service.impl.RegionService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MonitorIndexSubmitService {

    //指标系统标签
    public final String PlanEvaluate = "\u89c4\u5212\u5b9e\u65bd\u8bc4\u4f30";

    /**
     * JdbcTemplate runs the two submit-table counts; the other collaborators handle the index and
     * region lookups.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private MonitorIndexRecordService monitorIndexRecordService;
    @Autowired
    private MonitorIndexSystemService monitorIndexSystemService;
    @Autowired
    private MonitorIndexRecordRepository monitorIndexRecordRepository;

    @Autowired
    private RegionService regionService;

    /**
     * 查询地级市在提交表中的条目数
     * 地级市编码形如XXXX00（不以0000结尾）
     */
    public int getCountCity(String type, int time, String regionCode)
    {
        // Example: 420000 gives 42%00, and the NOT LIKE %0000 drops 420000 itself. So 420100 is
        // counted but 420102 is not.
        String like = regionCode.substring(0, 2) + "%00";
        String notlike = "%0000";

        String sql = "select count(t) from tb_biz_indexsys_submit t " +
                "where t.f_type= ? and t.f_time= ? and t.f_regioncode like ? and t.f_regioncode not like ?";

        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, type, time, like, notlike);
        // A null result is reported as 0.
        return count == null ? 0 : count;
    }

    /**
     * 获取区县级结果
     * 区县级编码不以00结尾
     */
    public int getCountCounty(String type, int time, String regionCode)
    {
        // Example: 420100 gives 4201%, and the NOT LIKE %00 drops 420100 itself, so only codes
        // such as 420102 are counted.
        String like = regionCode.substring(0, 4) + "%";
        String notlike = "%00";

        String sql = "select count(t) from tb_biz_indexsys_submit t " +
                "where t.f_type= ? and t.f_time= ? and t.f_regioncode like ? and t.f_regioncode not like ?";

        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, type, time, like, notlike);
        return count == null ? 0 : count;
    }

    //按评估标签获取指标体系，递归收集其中所有非空的指标id
    public List<String> GetAllIndex() {
        // Ids come out in depth-first order, each node before its children. An id that appears in
        // several nodes is added once for each.
        List<MonitorIndexSystem> indexSystems = monitorIndexSystemService.findAllCascadingByTag(PlanEvaluate);
        List<String> indexList = new ArrayList<>();
        if (indexSystems != null) {
            for (MonitorIndexSystem sys : indexSystems) {
                if (!StringUtils.isBlank(sys.getIndexId()))
                    indexList.add(sys.getIndexId());
                getIndex(sys, indexList);
            }
        }
        return indexList;
    }

    public MonitorSubmitDetail getSubmitIndexDetail(String xzqdm, String xzqmc, int level, int time, List<String> indexs) {
        MonitorSubmitDetail detail = new MonitorSubmitDetail();

        // The number of submitted indexes for this region and time, limited to the given index
        // ids.
        int submitCount = monitorIndexRecordRepository.getFilterCountWithTimeAndRegionAndIndexs(time, xzqdm, indexs);

        int childCount = 0, submitChildCount = 0;

        // At level 3 and above, both child counts stay 0.
        if (level < 3) {
            childCount = regionService.getCountChilds(xzqdm);
            // Child submissions are counted with the city rule for a province code (XX0000) and
            // with the county rule, which matches the first four digits of xzqdm, otherwise.
            submitChildCount= xzqdm.endsWith("0000") ? getCountCity(PlanEvaluate, time, xzqdm)
                    : getCountCounty(PlanEvaluate, time, xzqdm);
        }

        detail.setXzqdm(xzqdm);
        detail.setXzqmc(xzqmc);

        detail.setTotalIndexCount(indexs.size());
        detail.setSubmitIndexCount(submitCount);

        detail.setChildNodeTotalCount(childCount);
        detail.setSubmitChildNodeCount(submitChildCount);

        // An integer percentage rounded down: 7 submitted out of 20 gives 700 / 20 = "35%". An
        // empty index list makes this division throw ArithmeticException.
        detail.setPercentSubIndex(submitCount * 100 / indexs.size() + "%");

        return detail;
    }

    /**
     * Appends into the caller's list and returns that same list. A null or empty child list ends
     * the recursion.
     */
    private List<String> getIndex(MonitorIndexSystem sys, List<String> indexList) {
        List<MonitorIndexSystem> childs = sys.getChildren();
        if (childs!=null && childs.size() > 0) {
            for (MonitorIndexSystem child : childs) {
                if (!StringUtils.isBlank(child.getIndexId())) {
                    indexList.add(child.getIndexId());
                }
                getIndex(child, indexList);
            }
        }
        return indexList;

    }

    public MonitorIndexSubmitService(JdbcTemplate jdbcTemplate, MonitorIndexRecordService monitorIndexRecordService, MonitorIndexSystemService monitorIndexSystemService, MonitorIndexRecordRepository monitorIndexRecordRepository, RegionService regionService) {
        this.jdbcTemplate = jdbcTemplate;
        this.monitorIndexRecordService = monitorIndexRecordService;
        this.monitorIndexSystemService = monitorIndexSystemService;
        this.monitorIndexRecordRepository = monitorIndexRecordRepository;
        this.regionService = regionService;
    }
}
