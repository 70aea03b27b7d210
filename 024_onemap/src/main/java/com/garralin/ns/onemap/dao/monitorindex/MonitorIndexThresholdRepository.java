/*
 * Reads index thresholds from tb_biz_index_threshold, keyed like observed values by index id,
 * region code and integer time. The native "nearest" queries take the first threshold at or after
 * a given time, findOne matches an exact time, and getAllNames lists indexes that have thresholds.
 * As with the observed values, each paged getFilterData query has a getFilterCount twin with the
 * same filter, giving the total for scrolling. Single-row lookups return null when nothing
 * matches.
 */
package com.garralin.ns.onemap.dao.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexThreshold;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @ClassName MonitorIndexThresholdRepository
 */
public interface MonitorIndexThresholdRepository extends CrudRepository<MonitorIndexThreshold,String>
        ,JpaSpecificationExecutor<MonitorIndexThreshold> {
    /**
     * Filters on time alone, across every index and region: with rows at 2019 and 2021, asking for
     * 2020 gives the 2021 row, and asking for 2022 gives null.
     */
    @Query(value = "select t.* from tb_biz_index_threshold t where t.f_time >= ?1 order by t.f_time limit 1", nativeQuery = true)
    MonitorIndexThreshold findNearest(Integer time);

    /**
     * Same rule limited to one index and region; because the test is >=, a row at exactly the
     * requested time is returned itself.
     */
    @Query(value = "select t.* from tb_biz_index_threshold t where t.f_indexid = ?1 and t.f_regioncode = ?2 and t.f_time >= ?3 order by t.f_time limit 1", nativeQuery = true)
    MonitorIndexThreshold findNearestOne(String indexId, String regionCode, Integer time);

    /**
     * Exact time match; limit 1 keeps the first row if several share index, region and time.
     */
    @Query(value = "select t.* from tb_biz_index_threshold t where t.f_indexid = ?1 and t.f_regioncode = ?2 and t.f_time = ?3 limit 1", nativeQuery = true)
    MonitorIndexThreshold findOne(String indexId, String regionCode, Integer time);

    /**
     * The join lists only indexes that have at least one threshold, each once, as an Object[] of
     * id followed by name.
     */
    @Query(value = "select distinct a.f_id,a.f_name from tb_biz_index a,tb_biz_index_threshold b where a.f_id = b.f_indexid", nativeQuery = true)
    List<Object[]> getAllNames();

    /**
     * 获取阈值记录（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划代码集合
     * @param pageable   滚动参数
     */
    @Query("select t from MonitorIndexThreshold t where t.indexId = ?1 and t.regionCode in (?2) order by t.regionCode asc ,t.time desc")
    List<MonitorIndexThreshold> getFilterData(String indexId, List<String> regionCode, Pageable pageable);

    /**
     * 获取阈值记录（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划代码集合
     * @param pageable   滚动参数
     */
    @Query("select t from MonitorIndexThreshold t where t.indexId = ?1 and t.time = ?2 and t.regionCode in (?3) order by t.regionCode asc ,t.time desc")
    List<MonitorIndexThreshold> getFilterDataWithTime(String indexId,int time, List<String> regionCode, Pageable pageable);

    /**
     * 获取阈值构造总数（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划代码集合
     */
    @Query("select count(t) from MonitorIndexThreshold t where t.indexId = ?1 and t.regionCode in (?2)")
    Long getFilterCount(String indexId, List<String> regionCode);

    /**
     * 获取阈值构造总数（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划代码集合
     */
    @Query("select count(t) from MonitorIndexThreshold t where t.indexId = ?1 and t.time = ?2 and t.regionCode in (?3)")
    Long getFilterCountWithTime(String indexId, int time, List<String> regionCode);
}
