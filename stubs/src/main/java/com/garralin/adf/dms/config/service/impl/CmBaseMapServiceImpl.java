// Stand-in for the maker's class CmBaseMapServiceImpl.
package com.garralin.adf.dms.config.service.impl;

import com.garralin.adf.dms.config.dao.CmBaseMapDao;
import com.garralin.adf.dms.config.dto.basemap.BaseMapDTO;
import com.garralin.adf.dms.config.dto.basemap.BaseMapGroupDTO;
import com.garralin.adf.dms.config.dto.basemap.BaseMapServiceDTO;
import com.garralin.adf.dms.config.entity.CmBaseMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Base-map services grouped by their group name. */
@Service
public class CmBaseMapServiceImpl {

    @Autowired
    private CmBaseMapDao baseMapDao;

    public List<BaseMapGroupDTO> list() {
        Map<String, BaseMapGroupDTO> groups = new LinkedHashMap<>();
        for (CmBaseMap map : baseMapDao.selectList(null)) {
            BaseMapGroupDTO group = groups.computeIfAbsent(String.valueOf(map.getGroupName()), name -> {
                BaseMapGroupDTO g = new BaseMapGroupDTO();
                g.setName(name);
                g.setServices(new ArrayList<BaseMapDTO>());
                return g;
            });
            BaseMapServiceDTO service = new BaseMapServiceDTO();
            service.setId(String.valueOf(map.getId()));
            service.setName(map.getName());
            service.setType(map.getType());
            service.setServiceUrl(map.getServiceUrl());
            service.setExtension(map.getExtension());
            group.getServices().add(service);
        }
        return new ArrayList<>(groups.values());
    }
}
