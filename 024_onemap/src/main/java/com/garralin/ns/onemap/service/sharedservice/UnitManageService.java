/*
 * Lists, saves and deletes BizUnit rows through UnitManageRepository; each of the two writes runs
 * in its own transaction, rolled back on any exception.
 */
package com.garralin.ns.onemap.service.sharedservice;

import com.garralin.ns.onemap.dao.sharedservice.UnitManageRepository;
import com.garralin.ns.onemap.domain.sharedservice.BizUnit;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 单元管理
 */
@Service
public class UnitManageService {

    @Autowired
    UnitManageRepository unitManageDao;

    public List<BizUnit> queryAll() {
        List<BizUnit> list = new ArrayList<>();
        // findAll yields an Iterable, which is copied here into a List for callers.
        unitManageDao.findAll().forEach(list::add);
        return list;
    }

    @Transactional(rollbackFor = Exception.class)
    public void addOne(BizUnit unit) {
        // save inserts or updates, depending on whether the repository treats the entity as new.
        unitManageDao.save(unit);
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteOne(String id) {
        unitManageDao.deleteById(id);
    }
}
