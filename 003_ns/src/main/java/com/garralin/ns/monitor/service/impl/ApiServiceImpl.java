/*
 * Looks up service objects by id, name or group by delegating to ZyfxObjectService. Id and group
 * lookups build equality filter strings of the form "Q_<field>_N_EQ=<value>" and pass an empty
 * sort with a false flag. These lookup methods catch any exception, print its stack trace and
 * return null. A caller therefore cannot tell a failed query from a missing result by the return
 * value alone.
 */
package com.garralin.ns.monitor.service.impl;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.service.ZyfxDatasetService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.ns.zyfx.service.ZyfxServicesetService;
import com.garralin.ns.zyfx.service.ZyfxToolsetService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiServiceImpl implements ApiService {
    @Autowired
    ZyfxServicesetService zyfxServicesetService;
    @Autowired
    ZyfxToolsetService zyfxToolsetService;
    @Autowired
    ZyfxDatasetService zyfxDatasetService;
    @Autowired
    ZyfxObjectService zyfxObjectService;

    @Override
    public void batchAuth(SysUserDTO auther, List<SysUserDTO> applyers, List<String> serviceIds, Date upTime, Integer type, Integer AuthorizerType, String ipScope, String frequency) throws Exception {

    }

    @Override
    public Long queryComponent() {
        return null;
    }

    @Override
    public ServiceInfoDTO getResourceUrl(String id, Integer type) throws Exception {
        return null;
    }

    @Override
    public String queryServiceName(String id) {
        // The id is concatenated into the filter as is, so an id of abc gives "Q_id_N_EQ=abc".
        String filterParam = "Q_id_N_EQ=" + id;
        try {
            List<ZyfxObject> zyfxObjectList = zyfxObjectService.queryListByFilter(filterParam, "", false);
            // An empty list yields null. Otherwise only the first match's name is returned, and
            // any further matches are ignored.
            if (zyfxObjectList.size() <= 0) {
                return null;
            } else {
                return zyfxObjectList.get(0).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<String> queryServiceIds(String name) {
        try {
            // On an exception the result is null, not an empty list.
            return zyfxObjectService.queryIdsByName(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<ZyfxObject> queryService(Integer group) {
        // A group of 2 gives "Q_grouptype_N_EQ=2", and a null group is written into the filter as
        // the text "null".
        String filterParam = "Q_grouptype_N_EQ=" + group;
        try {
            return zyfxObjectService.queryListByFilter(filterParam, "", false);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported as null, the same way as in the other lookups.
            return null;
        }
    }

    @Override
    public List<EchartsResultDTO> queryServiceCatalog(Integer type) throws Exception {
        return null;
    }

    @Override
    public ServiceInfoDTO ServiceInfoByFilter(String name, Integer type) {
        return null;
    }

    @Override
    public List<ZyfxObject> queryService(Integer group, SFunction<ZyfxObject, ?>[] columns) {
        return null;
    }
}
