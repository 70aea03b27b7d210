/*
 * Manages data service records with paged filtered queries, guarded creation and guarded deletion.
 * addOne rejects a blank name and any name already present before saving. It counts existing names
 * with a QuerySpecification filter built from the name. deleteItem looks up service catalog
 * entries by the service id and refuses to delete while any exist.
 */
package com.garralin.ns.onemap.service.servicecatalog;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.servicecatalog.DataServiceRepository;
import com.garralin.ns.onemap.dao.servicecatalog.ServiceCatalogRepository;
import com.garralin.ns.onemap.domain.servicecatalog.DataService;
import com.garralin.ns.onemap.domain.servicecatalog.ServiceCatalog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class BizNewDataService extends BaseService {
    @Autowired
    DataServiceRepository dataServiceDao;
    @Autowired
    ServiceCatalogRepository serviceCatalogDao;
    private Logger logger = LoggerFactory.getLogger(BizNewDataService.class);

    public Page<DataService> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        //获取分页对象
        Page<DataService> pager = dataServiceDao.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return pager;
    }

    /**
     * Both checks throw a plain Exception carrying a user-facing message, and the save runs only
     * when both checks pass.
     */
    public DataService addOne(DataService item, byte[] image) throws Exception {
        if (StringUtils.isBlank(item.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }
        String filterParam = "Q_name_S_EQ=" + item.getName();
        long nameCount = dataServiceDao.count(new QuerySpecification<>(filterParam));
        if (nameCount > 0) {
            String message = "该名称【" + item.getName() + "】已存在!";
            throw new Exception(message);
        }
        DataService dataService = dataServiceDao.save(item);
        return dataService;
    }

    public void deleteItem(String id) throws Exception {
        // An id still referenced by any ServiceCatalog entry is rejected, so its catalog nodes
        // must be removed first.
        List<ServiceCatalog> list = serviceCatalogDao.findByServiceId(id);
        if (list.size() > 0) {
            throw new Exception("服务已被注册至目录，请先删除对应的目录节点");
        }
        dataServiceDao.deleteById(id);
    }
}
