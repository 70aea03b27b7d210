/*
 * Buffers log strings in the Redis list "logTempList" and later drains them into one batch insert
 * through esUtils into the index named by config. saveLogInfo appends each entry to the list's
 * tail, and saveLogInfoByTime takes entries from the head, so they are written in arrival order.
 * The class-level @Async runs both methods on the "executor" pool.
 */
package com.garralin.ns.proxy.service.impl;

import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.dto.EsEntity;
import com.garralin.ns.proxy.service.AsyncService;
import com.garralin.ns.proxy.utils.EsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 访问日志异步写入
 */
@Service
@Async("executor")
public class AsyncServiceImpl implements AsyncService {

    @Autowired
    private EsUtils esUtils;

    @Autowired
    private ApplicationYmlConfig config;

    @Autowired
    private  RedisTemplate redisTemplate;

    @Override
    public void saveLogInfo(String info) {
        BoundListOperations tempList = redisTemplate.boundListOps("logTempList");
        tempList.rightPush(info);
    }

    @Override
    public void saveLogInfoByTime() {
        //插入数据
        BoundListOperations tempList = redisTemplate.boundListOps("logTempList");
        // The size is read once, so entries pushed during the drain stay in the list for the next
        // run.
        Long size = tempList.size();
        if(size>0){
            List<EsEntity> list = new ArrayList<>();
            List<String> popped = new ArrayList<>();
            for(long i=1; size>=i; i++){
                String object = (String)tempList.leftPop();
                popped.add(object);
                EsEntity<String> esEntity = new EsEntity<>();
                esEntity.setData(object);
                list.add(esEntity);
            }
            System.out.println("正在录入日志！共计【"+size+"】条【"+list.size()+"】");
            try {
                esUtils.insertBatch(config.getEsIndex(), list);
            } catch (RuntimeException e) {
                // On failure the popped entries go back to the head in reverse order, which
                // restores the original order: popped a,b,c are pushed c, then b, then a, leaving
                // a,b,c at the head. Null pops are skipped, and the exception is rethrown to the
                // caller.
                for (int j = popped.size() - 1; j >= 0; j--) {
                    if (popped.get(j) != null) {
                        tempList.leftPush(popped.get(j));
                    }
                }
                throw e;
            }
        }

    }
}
