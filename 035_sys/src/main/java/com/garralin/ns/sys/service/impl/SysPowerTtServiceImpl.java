/*
 * Pages SysPowerTt grants. An optional JSON filter is first turned into a PostgreSQL condition on
 * the f_param JSON column, then passed to the mapper's queryPage along with the relation and the
 * mandate type.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.domain.SysPowerTt;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.mapper.SysPowerTtMapper;
import com.garralin.ns.sys.service.SysPowerTtService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SysPowerTtServiceImpl  extends AbstractSysPower<SysPowerTtMapper, SysPowerTt> implements SysPowerTtService {

    @Override
    public IPage<SysPowerTt> queryPage(PageParam page, String relationId, String filter, Integer mandateType) {
        if(StringUtils.isNotBlank(filter)){
            JSONObject jsonObject = JSON.parseObject(filter);
            StringBuilder jsonFilter = new StringBuilder();
            // Each entry {"k":"v"} becomes " f_param::json ->> E'k'::text  like E'%v%' or", so
            // entries are ORed together. A null value becomes the text "null".
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                // 单引号与反斜杠转义后以 E'' 字符串常量拼接
                jsonFilter.append(" f_param::json ->> ");
                jsonFilter.append(quoteLiteral(entry.getKey()) + "::text ");
                jsonFilter.append(" like ");
                jsonFilter.append(quoteLiteral("%" + String.valueOf(entry.getValue()) + "%"));
                jsonFilter.append(" or");
            }
            // Removes the two characters of the final "or". An empty JSON object leaves an empty
            // filter string.
            if(jsonFilter.length() > 0){
                jsonFilter.delete(jsonFilter.length()-2,jsonFilter.length());
            }
            filter = jsonFilter.toString();
        }

        // Only a mandateType of -1 passes the current time as invalid; any other value, or null,
        // passes null.
        Date invalid = mandateType != null && -1 == mandateType? new Date():null;
        return this.baseMapper.queryPage(new Page<>(page.getPage().intValue(), page.getSize().intValue()), relationId, filter, mandateType,invalid);
    }

    private static String quoteLiteral(String value) {
        // Backslashes are doubled because E'' strings treat a backslash as an escape, and single
        // quotes are doubled to keep them inside the literal; for example, it's becomes E'it''s'.
        return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }
}
