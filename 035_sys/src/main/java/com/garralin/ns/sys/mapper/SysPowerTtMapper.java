/*
 * Pages SysPowerTt rows for one relation id through a dynamic MyBatis script.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.domain.SysPowerTt;

import java.util.Date;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * invalid takes precedence: when it is set, mandateType is ignored and only type 2 rows whose end
 * falls before invalid match, and with both null every type matches. An empty filter is skipped,
 * and the parentheses keep any OR inside it under the relation id condition. The script is XML, so
 * less-than is written as &lt;. Rows come back ordered by f_mandate_time.
 */
@Mapper
public interface SysPowerTtMapper extends BaseMapper<SysPowerTt> {

    /**
     * filter 为服务层拼好的 f_param 条件片段；invalid 非空时查已过期的限期授权
     */
    @Select("<script>select * from tb_sys_power_tt where f_relation_id = #{relationId}"
            + "<if test='filter != null and filter != \"\"'> and (${filter})</if>"
            + "<if test='invalid != null'> and f_mandate_type = 2 and f_mandate_limit_end &lt; #{invalid}</if>"
            + "<if test='invalid == null and mandateType != null'> and f_mandate_type = #{mandateType}</if>"
            + " order by f_mandate_time</script>")
    IPage<SysPowerTt> queryPage(Page<SysPowerTt> page, @Param("relationId") String relationId, @Param("filter") String filter,
                                @Param("mandateType") Integer mandateType, @Param("invalid") Date invalid);
}
