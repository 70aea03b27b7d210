/*
 * Links analysis items to hot-service entries through the AnalToHotservice repository, and maps
 * those links back to AnalysisCatalog records. Saving skips pairs that are already stored.
 * Deleting finds the pair first and does nothing when it is absent. The per-type lookup turns each
 * stored link into its catalog entry.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.analysis.AnalToHotservice;
import com.garralin.ns.onemap.dao.analysis.AnalysisCatalogRepository;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2Hotservice;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AnalysisHotService {

    private final Logger logger= LoggerFactory.getLogger(AnalysisHotService.class);

    @Autowired
    AnalToHotservice analToHotservice;

    @Autowired
    AnalysisCatalogRepository analysisCatalogDao;

    /**
     * 保存方案指定的分析项到热点服务配置表
    * */
    public void saveAnalItemIdToHotservice(List<AnalSolution2Hotservice> solution2Hotservices){
        boolean saveFlag=false;

        for (AnalSolution2Hotservice solution2Horservice : solution2Hotservices) {
           // saveFlag is recomputed for each element; a link is saved only when hasExits reports 0
           // for its service id and analysis id pair.
           saveFlag = analToHotservice.hasExits(solution2Horservice.getServiceid(),solution2Horservice.getAnalysisid()) == 0;
           if(saveFlag){
               analToHotservice.save(solution2Horservice);
           }
        }
    }

    /**
     * 获取所有的热点服务配置列表
     * */
    public List<AnalSolution2Hotservice> listAllHotserviceAnalyis(String filterParam){
        return analToHotservice.findAll(new QuerySpecification<>(filterParam));
    }

    /**
     * 删除指定的热点服务配置
     * */
    public void deleteOneItemToHotservice(String serviceid,String analysisid) {
        // The record is found by its two ids, then removed by its own primary id.
        AnalSolution2Hotservice res = analToHotservice.findByTwoIds(serviceid, analysisid);
        if (res == null) {
            return;
        }
        analToHotservice.deleteById(res.getId());
    }

    /**
     * 获取指定服务类型下的配置分析项
     * */
    public List<AnalysisCatalog> AnalItemsByHotserviceType(String serviceType){
        List<AnalSolution2Hotservice> analSolution2Hotservices = analToHotservice.findByByServiceType(serviceType);
        List<AnalysisCatalog> analItemList= new ArrayList<>();
        for(AnalSolution2Hotservice analSolution2Catalog : analSolution2Hotservices){
            String analysisId = analSolution2Catalog.getAnalysisid();
            // A link whose analysis id has no catalog entry adds null, so the result holds one
            // element per link, in link order, and may contain nulls.
            AnalysisCatalog analItem = analysisCatalogDao.findById(analysisId).orElse(null);
            analItemList.add(analItem);
        }
         return analItemList;
    }

}
