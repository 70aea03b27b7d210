/*
 * Maintains mapping records that link a service id (svrId) to a classification id (clsId), and
 * every public method runs in a javax.transaction transaction. Adding a batch checks each pair
 * against the repository and saves only new pairs, returning the service ids of pairs that already
 * existed. Records can be deleted by record id, or by loading every record for one svrId and clsId
 * pair and deleting each in turn.
 */
package com.garralin.ns.onemap.service.servicecatalog;

import com.garralin.ns.onemap.dao.Service2ClassifyRepository;
import com.garralin.ns.onemap.domain.Service2Classify;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务-分类 映射 服务类
 */
@Service
@Transactional
public class Service2ClassifyService {

    private final Logger logger = LoggerFactory.getLogger(Service2ClassifyService.class);

    @Autowired
    Service2ClassifyRepository service2ClassifyDao;

    public List<Service2Classify> queryListByClsId(String clsId){
        return service2ClassifyDao.findService2ClassifysByClsId(clsId);
    }

    /*
    添加单个服务映射
     */
    public void addOneServ(String svrId, String clsId){
        // Saves without the duplicate check that addServList performs.
        Service2Classify resEnt = new Service2Classify();
        resEnt.setClsId(clsId);
        resEnt.setSvrId(svrId);
        service2ClassifyDao.save(resEnt);
    }

    /*
    添加一批服务映射,同时返回服务重复的serviceId
     */
    public List<String> addServList(List<Service2Classify> service2Classifys){
        List<String> repeatIdList = new ArrayList<>();
        for(Service2Classify service2Classify : service2Classifys){
            // A hasExists result of 0 means the pair is not stored yet. Any other value counts as
            // a duplicate, and the pair's svrId goes into the returned list.
            boolean addFlag = service2ClassifyDao.hasExists(service2Classify.getSvrId(), service2Classify.getClsId()) == 0;
            if(addFlag){
                service2ClassifyDao.save(service2Classify);
            }else{
                String repeatId = service2Classify.getSvrId();
                repeatIdList.add(repeatId);
            }
        }
        return repeatIdList;
    }

    /*
   删除单个映射关系
    */
    public void delete(String id) {
        service2ClassifyDao.deleteById(id);
    }

    /*
    删除一批映射关系
     */
    public void deleteBySvrClsId(String svrId, String clsId) {
        List<Service2Classify> service2Classifys = service2ClassifyDao.queryBySvrClsId(svrId, clsId);
        for(Service2Classify service2Classify:service2Classifys){
            service2ClassifyDao.delete(service2Classify);
        }
    }

    public List<Service2Classify> findAll() {
        Iterable<Service2Classify> myIterator = service2ClassifyDao.findAll();
        // Copies the repository's Iterable into a new ArrayList with Guava.
        List<Service2Classify> results = Lists.newArrayList(myIterator);
        return results;

    }
}
