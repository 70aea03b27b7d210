/*
 * Forwards tower queries to a remote analysis engine over HTTP and checks whether a named service
 * exists there. Both calls build the URL from the configured base URL plus a path prefix, and send
 * the configured access key in an access-token header. checkIsExist reads StatusCode, Results and
 * Message from the JSON reply. queryTowers first adds ApplicationGUID to the caller's map, plus
 * saverecord when the caller left it out, then posts the map as a JSON body and returns the parsed
 * reply.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3GrantService;
import com.garralin.ns.geoserver3.service.IIRONTOWERService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IRONTOWERServiceImpl implements IIRONTOWERService {
    private static final Logger log = LoggerFactory.getLogger(IRONTOWERServiceImpl.class);

    /**
     * Management path prefix, used only by checkIsExist.
     */
    private String RequestMapping = "/rest/manage/yzfx";
    /**
     * Analysis path prefix; queryTowers appends /{serviceName}/towers to it.
     */
    private String analysisMapping = "/rest/irontower";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Autowired
    private IGeoserver3GrantService geoserver3GrantService;

    /**
     * An empty body yields false. A StatusCode equal to CommonConstant.STATUS_SUCCESS yields the
     * Results boolean. Any other code is logged and rethrown as a RuntimeException carrying
     * Message.
     */
    @Override
    public boolean checkIsExist(String serviceName) {
        String url = this.geoserver3ConfigService.getUrl();
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String findUrl = url + this.RequestMapping + "/checkIsExist?serviceName=" + serviceName;
        String responseStr = HttpRequest.get(findUrl)
                .header("access-token", accessKey)
                .execute()
                .body();
        if (StringUtils.isEmpty(responseStr)) {
            return false;
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                return responseObj.getBoolean("Results");
            } else {
                log.error(responseObj.getString("Message"));
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    @Override
    public JSONObject queryTowers(Map<String, Object> param, String serviceName) {
        this.geoserver3ConfigService.check();
        // ApplicationGUID is always overwritten with the configured value. The caller's map is
        // changed in place, so the caller sees the added keys afterwards.
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        // A saverecord the caller already supplied wins over the configured default.
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }

        String url = this.geoserver3ConfigService.getUrl();
        // serviceName is placed into the path unencoded as a single segment, so null is rejected
        // before any request. So is any name containing '/', '\\' or '%', or equal to '.' or '..'.
        // For example 'a/b' and '..' throw IllegalArgumentException, while 'a.b' passes.
        if (serviceName == null || StringUtils.containsAny(serviceName, '/', '\\', '%')
                || ".".equals(serviceName) || "..".equals(serviceName)) {
            throw new IllegalArgumentException("Invalid service name");
        }
        String serverUrl = url + this.analysisMapping + "/" + serviceName + "/towers";
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .body(paramMapStr)
                .execute()
                .body();
        // Only an empty body counts as failure. A non-empty reply is parsed and returned without
        // checking StatusCode, so callers must inspect it themselves.
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
    }
}
