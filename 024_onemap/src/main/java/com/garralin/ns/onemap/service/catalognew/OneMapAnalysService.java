/*
 * Passes a key to the analysis repository and returns the item ids it finds, adding no checks or
 * filtering of its own.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OneMapAnalysService {

    @Autowired
    OneMapAnalysisRepository analysisRepository;

    public List<String> findItemIdByKey(String key) {
        return analysisRepository.findItemIdByKey(key);
    }
}
