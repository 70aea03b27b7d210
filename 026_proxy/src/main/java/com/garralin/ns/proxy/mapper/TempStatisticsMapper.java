/*
 * Manages the tb_proxy_temp_statistics table: besides the inherited CRUD methods, it updates one
 * row, truncates the table and inserts many rows in one statement.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.TempStatistics;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Mapper
@Component("TempStatisticsMapper")
public interface TempStatisticsMapper extends BaseMapper<TempStatistics> {


    /**
     * Returns the number of rows changed; it has no SQL annotation here, so MyBatis binds it by
     * method id to a mapper XML statement.
     */
    int updateTemp(TempStatistics tempStatistics);
    /**
     * Truncate empties the whole table in one step, with no row filter and nothing returned.
     */
    @Update("truncate table tb_proxy_temp_statistics")
    void ClearAll();

    /**
     * 批量写入(f_id 取表的默认值)
     */
    @Insert("<script>insert into tb_proxy_temp_statistics (f_authorizetoken, f_accessid, f_accesstype, f_accesstime,"
            + " f_accesscount, f_costtime, f_exception, f_resourceid, f_resourcetype, f_params) values"
            + "<foreach collection='list' item='t' separator=','>(#{t.token}, #{t.accessId}, #{t.accessType}, #{t.accessTime},"
            + " #{t.accessCount}, #{t.costTime}, #{t.exception}, #{t.resourceId}, #{t.resourceType}, #{t.params})</foreach></script>")
    int insertBatch(@Param("list") List<TempStatistics> list);
}
