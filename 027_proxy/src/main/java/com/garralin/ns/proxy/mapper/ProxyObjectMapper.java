/*
 * Reads the ProxyObject rows for a token, with the joined tb_zyfx_object name returned as
 * service_newname, newest first by f_createtime.
 */
package com.garralin.ns.proxy.mapper;

import com.garralin.ns.monitor.entity.ProxyObject;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The left join keeps rows without a matching service, but a non-empty serviceName filter drops
 * them, since the like test on a null name is not true.
 */
@Mapper
public interface ProxyObjectMapper extends MPJBaseMapper<ProxyObject> {

    /**
     * 对象(token)的全部代理对象，serviceName 为空时不按服务名过滤
     */
    @Select("<script>select t.*, u.f_name as service_newname from tb_proxy_object t"
            + " left join tb_zyfx_object u on u.f_id = t.f_serviceid where t.f_token = #{token}"
            + "<if test='serviceName != null and serviceName != \"\"'> and u.f_name like concat('%', #{serviceName}, '%')</if>"
            + " order by t.f_createtime desc</script>")
    List<ProxyObject> queryAllProxyObjectByObject(@Param("token") String token, @Param("authorizerid") String authorizerid,
                                                  @Param("serviceName") String serviceName, @Param("filterParam") String filterParam);
}
