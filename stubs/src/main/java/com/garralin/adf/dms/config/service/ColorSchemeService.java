// Stand-in for the maker's class ColorSchemeService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dao.CmColorSchemeDao;
import com.garralin.adf.dms.config.entity.CmColorScheme;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ColorSchemeService {

    @Autowired
    private CmColorSchemeDao colorSchemeDao;

    public List<CmColorScheme> queryList() {
        return colorSchemeDao.selectList(null);
    }
}
