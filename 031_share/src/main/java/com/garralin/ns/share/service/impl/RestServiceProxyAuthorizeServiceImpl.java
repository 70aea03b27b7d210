/*
 * Acts as an HTTP client for a remote authorization service whose base URL comes from the
 * authServiceUrl property. Each method calls a path under that base URL, parses the JSON reply
 * with fastjson, and counts the call as successful only when the reply's status is exactly "OK".
 * On failure applyToken logs and throws, updateUrl returns false, and queryProxyUrl and
 * getStatInfo return null. On success each method reads its answer from the reply's result member.
 * The injected base URL is the only state.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.entity.RestServiceProxyAuthorize;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RestServiceProxyAuthorizeServiceImpl  implements IRestServiceProxyAuthorizeService {
    private static final Logger log = LoggerFactory.getLogger(RestServiceProxyAuthorizeServiceImpl.class);

    /**
     * Paths below are appended starting with "/", so a base URL ending in a slash would produce a
     * double slash.
     */
    @Value(value = "${authServiceUrl}")
    protected String authServiceUrl;
    @Override

    public String applyToken(RestServiceProxyAuthorize entity) throws Exception
    {
        // The whole entity, serialized to JSON, becomes the request body.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(entity);
        Map<String,String> map = new HashMap<>();
        BeanUtil.copyProperties(entity,map);
        String url = authServiceUrl + "/proxy-authorize/get-token";
        // The request is sent as a UTF-8 JSON POST, and the raw response text is kept for parsing.
        String result = HttpRequest.post(url).body(jsonObject.toJSONString())
                .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        // A missing status and any value other than the exact, case-sensitive "OK" are both
        // treated as failure.
        if (ObjectUtil.isNull(status)||!"OK".equals(status))
        {
            log.error(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss")+"接口调用失败，请联系管理员:"+resultObject.getString("message"));
            // The server's message is carried in the exception so callers can show why the token
            // was refused.
            throw new Exception("接口调用失败，"+resultObject.getString("message"));
        }
        else
        {
            // On success the token is the result field, read as a string.
            return resultObject.getString("result");
        }

    }
    @Override
    public Boolean updateUrl(String token,String url) throws Exception
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("token",token);
        paramMap.put("url",url);

        // Hutool's post with a map sends form-encoded parameters, not a JSON body like applyToken.
        String result = HttpUtil.post(authServiceUrl + "/proxy-authorize/update-url",paramMap );

        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        if (ObjectUtil.isNull(status)||!"OK".equals(status))
        {
            // RestServiceServiceImpl.updateOne ignores this return value, so a refused update for
            // one token does not stop the remaining tokens.
            return false;
        }
        else
        {
            return true;
        }

    }

    @Override
    public String queryProxyUrl(String token) throws Exception
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("token",token);
        // The token is appended to the URL as a query parameter.
        String result = HttpUtil.get(authServiceUrl + "/proxy-authorize/query-token",paramMap);
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        if (ObjectUtil.isNull(status)||!"OK".equals(status))
        {
            // Null covers both an unknown token and a failed call; callers cannot tell them apart.
            return null;
        }
        else
        {
            // Only the relative URL is taken from the result object.
            return  resultObject.getJSONObject("result").getString("relativeUrl");
        }
    }

    @Override
    public AccessStatInfo getStatInfo(int type)
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The type goes to the remote service as a query parameter; the counts come from the
        // remote side, not the local database.
        paramMap.put("type",type);
        String result = HttpUtil.get(authServiceUrl + "/proxyManage/queryAccesscount",paramMap);
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        if (ObjectUtil.isNull(status)||!"OK".equals(status))
        {
            return null;
        }
        else
        {
            AccessStatInfo statInfo = new AccessStatInfo();
            // day and sum are both read from the result object of the reply.
            statInfo.setDay(resultObject.getJSONObject("result").getInteger("day"));
            statInfo.setSum(resultObject.getJSONObject("result").getInteger("sum"));
            return statInfo;
        }
    }
}
