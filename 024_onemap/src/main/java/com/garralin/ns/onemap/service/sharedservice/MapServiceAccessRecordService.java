/*
 * Persists a batch of map-service access records in one saveAll call; the field named
 * mapServiceTokenDao holds the access-record repository.
 */
package com.garralin.ns.onemap.service.sharedservice;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.onemap.dao.sharedservice.MapServiceAccessRecordRepository;
import com.garralin.ns.onemap.domain.sharedservice.MapServiceAccessRecord;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MapServiceAccessRecordService extends BaseService {
    @Autowired
    MapServiceAccessRecordRepository mapServiceTokenDao;

    private Logger logger = LoggerFactory.getLogger(MapServiceAccessRecordService.class);

    public void saveRecords(List<MapServiceAccessRecord> records) {
        mapServiceTokenDao.saveAll(records);
    }
}
