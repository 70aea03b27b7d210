/*
 * Reads observed index values from tb_biz_index_observedvalue, keyed by index id, region code and
 * an integer time. Native queries with limit 1 return the latest time or a single value, while
 * JPQL queries return whole MonitorIndexRecord rows. Each paged getFilterData query has a
 * getFilterCount twin with the same filter, so a caller can fetch one slice and also know the
 * total for scrolling. Single-row lookups return null when nothing matches.
 */
package com.garralin.ns.onemap.dao.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexRecord;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @ClassName MonitorIndexRecordRepository
 */
public interface MonitorIndexRecordRepository extends CrudRepository<MonitorIndexRecord, String>
        , JpaSpecificationExecutor<MonitorIndexRecord> {
    /**
     * Sorts times descending and keeps the first row, so the latest time is returned: times 2018,
     * 2020 and 2019 give 2020; null when this index and region have no values.
     */
    @Query(value = "select t.f_time from tb_biz_index_observedvalue t where f_indexid = ?1 and f_regioncode = ?2 order by t.f_time desc limit 1", nativeQuery = true)
    Integer getNearestDate(@Nonnull String indexId, @Nonnull String regionCode);

    /**
     * Same rule over several regions at once: the single latest time found in any of them, not one
     * per region.
     */
    @Query(value = "select t.f_time from tb_biz_index_observedvalue t where f_indexid = ?1 and f_regioncode in ?2 order by t.f_time desc limit 1", nativeQuery = true)
    Integer getNearestDate(@Nonnull String indexId, @Nonnull List<String> regionCodes);

    /**
     * The time condition binds the third argument and the region the second; the result is one
     * record or null.
     */
    @Query("select t from MonitorIndexRecord t where t.indexId = ?1 and t.time = ?3 and t.regionCode = ?2 order by t.regionCode")
    MonitorIndexRecord findOne(@Nonnull String indexId, @Nonnull String regionCode, int time);

    /**
     * One record per listed region at the given time, sorted by region code; regions without a
     * value at that time are simply missing from the list.
     */
    @Query("select t from MonitorIndexRecord t where t.indexId = ?1 and t.time = ?3 and t.regionCode in ?2 order by t.regionCode")
    List<MonitorIndexRecord> getRecords(@Nonnull String indexId, @Nonnull List<String> regionCodes, int time);

    /**
     * Distinct times for this index and region in ascending order, or an empty list when there are
     * none.
     */
    @Query("select distinct t.time from MonitorIndexRecord t where t.indexId = ?1 and t.regionCode = ?2 order by t.time")
    List<Integer> getAllDates(@Nonnull String indexId, @Nonnull String regionCode);

    /**
     * Reads only the value column; limit 1 keeps the first row if several share index, region and
     * time, and null comes back when none does.
     */
    @Query(value = "select t.f_value from tb_biz_index_observedvalue t where f_indexid = ?1 and f_regioncode = ?2 and f_time = ?3 limit 1", nativeQuery = true)
    Double getValue(@Nonnull String indexId, @Nonnull String regionCode, int time);

    /**
     * The join lists only indexes that have at least one observed value, each once, as an Object[]
     * of id followed by name.
     */
    @Query(value = "select distinct a.f_id,a.f_name from tb_biz_index a,tb_biz_index_observedvalue b where a.f_id = b.f_indexid", nativeQuery = true)
    List<Object[]> getAllValidItems();

    /**
     * 获取数据记录（滚动翻页）
     * @param indexId 观测指标ID
     * @param regionCode 行政区划
     * @param pageable 滚动参数
     * @return  数据记录
     */
    @Query("select t from MonitorIndexRecord t where t.indexId = ?1 and t.regionCode in (?2) order by t.regionCode asc ,t.time desc")
    List<MonitorIndexRecord> getFilterData(String indexId, List<String> regionCode, Pageable pageable);

    /**
     * 获取数据记录（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划
     * @param pageable   滚动参数
     * @return 数据记录
     */
    @Query("select t from MonitorIndexRecord t where t.indexId = ?1 and t.time = ?2 and t.regionCode in (?3) order by t.regionCode asc ,t.time desc")
    List<MonitorIndexRecord> getFilterDataWithTime(String indexId, int time, List<String> regionCode, Pageable pageable);

    /**
     * 获取数据总数量（滚动翻页）
     * @param indexId 观测指标ID
     * @param regionCode 行政区划
     * @return 数据总数量
     */
    @Query("select count(t) from MonitorIndexRecord t where t.indexId = ?1 and t.regionCode in (?2)")
    Long getFilterCount(String indexId, List<String> regionCode);

    /**
     * 获取数据总数量（滚动翻页）
     *
     * @param indexId    观测指标ID
     * @param regionCode 行政区划
     * @return 数据总数量
     */
    @Query("select count(t) from MonitorIndexRecord t where t.indexId = ?1 and t.time = ?2 and t.regionCode in (?3)")
    Long getFilterCountWithTime(String indexId, int time, List<String> regionCode);

    /**
     * 根据指标ID和行政码获取记录
     * @param indexId 指标ID
     * @param regionCode 区域ID
     * @return 记录列表
     */
    @Query("select t from MonitorIndexRecord t where  t.indexId = ?1 and t.regionCode = ?2")
    List<MonitorIndexRecord> getRecords(String indexId, String regionCode);

    /**
     * 根据时间和行政码获取记录
     * @param time 时间
     * @param regionCode 区域ID
     * @return 记录列表
     */
    @Query("select t from MonitorIndexRecord t where  t.time = ?2 and t.regionCode = ?1")
    List<MonitorIndexRecord> getRecords(String regionCode,int time);

    /**
     * 根据时间和行政码统计记录数量
     * @param time 时间
     * @param regionCode 区域ID
     * @return 记录数量
     */
    @Query("select count(t) from MonitorIndexRecord t where t.time = ?1 and t.regionCode = ?2")
    int getFilterCountWithTimeAndRegion( int time,String regionCode);
    /**
     * 根据时间、行政码和指标ID集合统计记录数量
     * @param time 时间
     * @param regionCode 区域ID
     * @param indexIds 指标ID集合
     * @return 记录数量
     */
    @Query("select count(t) from MonitorIndexRecord t where t.time = ?1 and t.regionCode = ?2 and t.indexId in (?3)")
    int getFilterCountWithTimeAndRegionAndIndexs( int time,String regionCode,List<String> indexIds);
}
