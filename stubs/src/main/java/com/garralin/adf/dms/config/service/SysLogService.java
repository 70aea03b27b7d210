// Stand-in for the maker's class SysLogService.
package com.garralin.adf.dms.config.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SysLogService {

    private static final Logger log = LoggerFactory.getLogger(SysLogService.class);

    public void addLog(int type, String content) {
        log.info("[{}] {}", type, content);
    }
}
