// Stand-in for the maker's class AppCatalogService.
package com.garralin.adf.dms.catalog.service;

import com.garralin.adf.dms.catalog.dao.AppCatalogDao;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDTO;
import com.garralin.adf.dms.catalog.entity.AppCatalog;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppCatalogService {

    @Autowired
    private AppCatalogDao appCatalogDao;

    public List<AppCatalogDTO> getAppCatalogList(String keyword, boolean onlyPublished) {
        List<AppCatalogDTO> list = new ArrayList<>();
        for (AppCatalog catalog : appCatalogDao.selectAll()) {
            if (keyword == null || keyword.isEmpty() || (catalog.getName() != null && catalog.getName().contains(keyword))) {
                AppCatalogDTO dto = new AppCatalogDTO();
                dto.setId(catalog.getId());
                dto.setName(catalog.getName());
                list.add(dto);
            }
        }
        return list;
    }
}
