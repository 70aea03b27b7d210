/*
 * Sends camera requests to an external HTTP API through DisasterCameraConfig.get, which returns an
 * ApiResult carrying a success flag, a status and a body. controlPtz issues a control command and
 * reduces every outcome to a boolean. getStreamDevice validates a stream request, maps it to query
 * parameters and turns the reply into a StreamDeviceMo. Validation errors surface as a GeoTools
 * ServiceException before any request is sent.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.sx.biz.dzzh.config.DisasterCameraConfig;
import com.garralin.ns.sx.biz.dzzh.mo.ApiResult;
import com.garralin.ns.sx.biz.dzzh.mo.StreamDeviceMo;
import com.garralin.ns.sx.biz.dzzh.seo.StreamDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.service.CameraDeviceService;

import java.util.HashMap;
import java.util.Map;

import org.geotools.ows.ServiceException;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class CameraDeviceServiceImpl implements CameraDeviceService {

    /**
     * The same config instance serves both endpoints, and its get call performs each request.
     */
    private final DisasterCameraConfig smsConfig;

    public CameraDeviceServiceImpl(DisasterCameraConfig config) {
        this.smsConfig = config;
    }

    /**
     * serial and command are always sent. speed, code and channel are sent only when non-null. Any
     * exception from the call is printed and reported as false, as is an error status, so callers
     * only learn whether the command succeeded.
     */
    @Override
    public boolean controlPtz(String serial, String command, Integer speed, String code, Integer channel) throws Exception {
        String url = "/api/v1/control/ptz";
        Map<String, String> params = new HashMap<>();
        params.put("serial", serial);
        params.put("command", command);
        if (speed != null) {
            params.put("speed", speed.toString());
        }
        if (code != null) {
            params.put("code", code);
        }
        if (channel != null) {
            params.put("channel", channel.toString());
        }
        try {
            if (!smsConfig.get(url, params).isSuccess()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public StreamDeviceMo getStreamDevice(StreamDeviceSeo seo) throws Exception {
        String url = "/api/v1/stream/start";
        Map<String, String> params = new HashMap<>();
        // A serial is required: a null request or a blank serial is rejected before any parameter
        // is built.
        if (seo == null || !StringUtils.hasText(seo.getSerial())) {
            throw new ServiceException("请传入设备编号");
        }
        params.put("serial", seo.getSerial());
        if (seo.getChannel() != null) {
            params.put("channel", seo.getChannel().toString());
        }
        if (StringUtils.hasText(seo.getCode())) {
            params.put("code", seo.getCode());
        }
        if (seo.getCheckChannelStatus() != null) {
            params.put("checkChannelStatus", seo.getCheckChannelStatus().toString());
        }
        // Some parameter keys differ from the field names: smsId is sent as sms_id, smsGroupId as
        // sms_group_id and transportMode as transport_mode.
        if (StringUtils.hasText(seo.getSmsId())) {
            params.put("sms_id", seo.getSmsId());
        }
        if (StringUtils.hasText(seo.getSmsGroupId())) {
            params.put("sms_group_id", seo.getSmsGroupId());
        }
        if (StringUtils.hasText(seo.getCdn())) {
            params.put("cdn", seo.getCdn());
        }
        if (StringUtils.hasText(seo.getAudio())) {
            // Enumerated options are checked only when non-blank and are compared
            // case-sensitively, so tcp or True is rejected. Blank values are simply omitted from
            // the parameters.
            if (!"config".equals(seo.getAudio()) && !"true".equals(seo.getAudio()) && !"false".equals(seo.getAudio()))
                throw new ServiceException("audio只允许传入:config,true,false");
            params.put("audio", seo.getAudio());
        }
        if (StringUtils.hasText(seo.getTransport())) {
            if (!"config".equals(seo.getTransport()) && !"TCP".equals(seo.getTransport()) && !"UDP".equals(seo.getTransport())) {
                throw new ServiceException("transport只允许传入:config,TCP,UDP");
            }
            params.put("transport", seo.getTransport());
        }
        if (StringUtils.hasText(seo.getTransportMode())) {
            if (!"active".equals(seo.getTransportMode()) && !"passive".equals(seo.getTransportMode())) {
                throw new ServiceException("transportMode只允许传入:active,passive");
            }
            params.put("transport_mode", seo.getTransportMode());
        }
        if (seo.getTimeout() != null) {
            params.put("timeout", seo.getTimeout().toString());
        }
        ApiResult result = smsConfig.get(url, params);
        if (!result.isSuccess()){
            // A 400 reply whose body mentions offline is not treated as an error. The caller gets
            // a result holding only the serial with offline set to true, and every other failure
            // throws.
            if (result.getStatus() == 400 && result.getBody().indexOf("offline") != -1) {
                StreamDeviceMo res= new StreamDeviceMo();
                res.setDeviceID(seo.getSerial());
                res.setOffline(true);
                return res;
            }
            throw new Exception("获取拉流数据异常");
        }

        try {
            return JSON.parseObject(result.getBody(), StreamDeviceMo.class);
        } catch (Exception e) {
            // The message appends the ApiResult through its string form, and the original parse
            // exception is not chained as the cause.
            throw new Exception("解析拉流返回数据异常，返回值为：" + result);
        }
    }

}
