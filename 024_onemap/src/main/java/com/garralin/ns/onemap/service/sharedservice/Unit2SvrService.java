/*
 * Manages the link rows between units and map services and resolves a unit's services. Listing
 * goes from link rows to service ids to service rows. Adding skips links that already exist, and
 * deleting does nothing for a link that is absent.
 */
package com.garralin.ns.onemap.service.sharedservice;

import com.garralin.ns.onemap.dao.sharedservice.BMapServiceRepository;
import com.garralin.ns.onemap.dao.sharedservice.Unit2ServiceRepository;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.domain.sharedservice.Unit2Service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 单元与服务的关系
 */
@Service
public class Unit2SvrService {

    @Autowired
    Unit2ServiceRepository unit2ServiceDao;

    @Autowired
    BMapServiceRepository bizMapServiceDao;

    public List<BizMapService> queryListByUnitId(String unitId) {
        List<String> svrIds = unit2ServiceDao.queryByUnitId(unitId).stream().map(Unit2Service::getSvrId)
                .collect(Collectors.toList());
        List<BizMapService> list = new ArrayList<>();
        // findAllById returns only the ids that still have a service row, so links to removed
        // services drop out without an error.
        bizMapServiceDao.findAllById(svrIds).forEach(list::add);
        return list;
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String unitId, String svrId) {
        Unit2Service item = unit2ServiceDao.queryByTwoId(unitId, svrId);
        if (item != null) {
            unit2ServiceDao.delete(item);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void addServList(List<Unit2Service> list) {
        for (Unit2Service item : list) {
            if (unit2ServiceDao.hasExits(item.getUnitId(), item.getSvrId()) == 0) {
                unit2ServiceDao.save(item);
            }
        }
    }
}
