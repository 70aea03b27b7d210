// Stand-in for the maker's class ColorItemService.
package com.garralin.adf.dms.config.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.adf.dms.config.dao.CmColorItemDao;
import com.garralin.adf.dms.config.entity.CmColorItem;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ColorItemService {

    @Autowired
    private CmColorItemDao colorItemDao;

    public List<CmColorItem> queryByScheme(Long schemeId) {
        return colorItemDao.selectList(new QueryWrapper<CmColorItem>().eq("scheme_id", schemeId).orderByAsc("\"order\""));
    }
}
