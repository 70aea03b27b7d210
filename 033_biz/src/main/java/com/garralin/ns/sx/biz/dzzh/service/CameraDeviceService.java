/*
 * Sends a pan-tilt-zoom command at a given speed to a camera channel, and starts or fetches live
 * playback from a stream filter; both calls may throw.
 */
package com.garralin.ns.sx.biz.dzzh.service;

import com.garralin.ns.sx.biz.dzzh.mo.StreamDeviceMo;
import com.garralin.ns.sx.biz.dzzh.seo.StreamDeviceSeo;

public interface CameraDeviceService {

    //PTZ控制
    boolean controlPtz(String serial, String command, Integer speed, String code, Integer channel) throws Exception;

    //预览/播放
    StreamDeviceMo getStreamDevice(StreamDeviceSeo streamDevice) throws Exception;

}
