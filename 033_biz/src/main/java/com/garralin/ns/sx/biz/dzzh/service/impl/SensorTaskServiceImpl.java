/*
 * Pulls sensor and hidden-point data from WarningEventService and upserts it into local tables.
 * Sensor sync pages through the remote sensor list, fetches each sensor's details, upserts one
 * SensorPo per sensor and logs the run as a SensorSyncPo. The collected sensor ids then drive two
 * more upserts that mirror each stored sensor into a camera device and a camera, both keyed by the
 * sensor's video sensor code. Hidden-point sync copies each remote point into a HiddenPointPo and
 * upserts it by its hidden point id. Both syncs end by passing the touched ids to a mapper status
 * update.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;
import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;
import com.garralin.ns.sx.biz.dzzh.entity.HiddenPointPo;
import com.garralin.ns.sx.biz.dzzh.entity.SensorPo;
import com.garralin.ns.sx.biz.dzzh.entity.SensorSyncPo;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceOnlineEnum;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceSpServiceEnum;
import com.garralin.ns.sx.biz.dzzh.enums.SersorOnlineStatusEnum;
import com.garralin.ns.sx.biz.dzzh.enums.StatusValidEnum;
import com.garralin.ns.sx.biz.dzzh.mapper.CamCameraPoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.CamDevicePoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.HiddenPointPoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.SensorPoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.SensorSyncPoMapper;
import com.garralin.ns.sx.biz.dzzh.mo.DeviceAndSenorMo;
import com.garralin.ns.sx.biz.dzzh.mo.DeviceInfoMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenPointMo;
import com.garralin.ns.sx.biz.dzzh.mo.PageMo;
import com.garralin.ns.sx.biz.dzzh.mo.SensorInfoMo;
import com.garralin.ns.sx.biz.dzzh.mo.SensorMo;
import com.garralin.ns.sx.biz.dzzh.seo.HiddenPointSeo;
import com.garralin.ns.sx.biz.dzzh.service.SensorTaskService;
import com.garralin.ns.sx.biz.dzzh.service.WarningEventService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SensorTaskServiceImpl implements SensorTaskService {


    @Autowired
    private WarningEventService warningEventService;

    @Autowired
    private SensorPoMapper sensorPoMapper;

    @Autowired
    private SensorSyncPoMapper sensorSyncPoMapper;

    @Autowired
    private CamDevicePoMapper camDevicePoMapper;

    @Autowired
    private CamCameraPoMapper camCameraPoMapper;

    @Autowired
    private HiddenPointPoMapper hiddenPointPoMapper;

    /**
     * Paging starts at page 1 with 25 rows per page and stops at the first null or empty page.
     * total starts at 100 and is replaced by the remote total after each non-empty page, so a run
     * whose first page is empty logs total:100.
     */
    @Override
    public void syncSensor() {

        long total = 100;
        int page = 0;
        int pageSize = 25;//每页多少条

        HashSet<String> updateIds = new HashSet<>();
        SensorSyncPo sensorSyncPo = new SensorSyncPo();
        sensorSyncPo.setTimeCreate(new Date());
        StringBuffer syncData = new StringBuffer();

        boolean cont = true;
        boolean complate = true;
        while (cont) {

            page++;//页码加1

            PageMo<SensorMo> pageList = warningEventService.getSensorList(page, pageSize, true);

            List<SensorMo> list = pageList.getRows();
            if (list == null || list.size() <= 0) {
                cont = false;
                break;
            }
            for (SensorMo mo : list) {
                DeviceAndSenorMo senorDetail = null;
                // A failed detail call is printed, marks the run incomplete and skips that sensor,
                // and the loop goes on with the rest. A null detail ends up here too, because
                // getJsonData is called on it inside the try.
                try {
                    senorDetail = warningEventService.getSensorDetails(mo.getSensorId());
                    // The raw JSON of every fetched detail is joined without separators into the
                    // sync log.
                    syncData.append(senorDetail.getJsonData());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    complate = false;
                }
                if (senorDetail == null) {
                    continue;
                }

                String updateId = addOrUpdateSensors(mo, senorDetail);
                updateIds.add(updateId);
            }
            total = pageList.getTotal();
        }

        sensorSyncPo.setSyncInfo("total:" + total);
        sensorSyncPo.setSyncData(syncData.toString());
        sensorSyncPo.setTimeEnd(new Date());
        // The log row holds the start time, the last reported total, all detail JSON and the end
        // time, and it is inserted before the camera upserts run.
        sensorSyncPoMapper.insert(sensorSyncPo);

        // 同步传感器到摄像头设备
        HashSet<String> camDeviceUpdateIds = addOrUpdateSensorsToCamDevice(updateIds);
        // 同步传感器到摄像头
        HashSet<String> cameraUpdateIds = addOrUpdateCamera(updateIds);


        // The sensor status update runs only if at least one sensor was upserted and no detail
        // call failed. The device and camera updates below run whenever their id sets are
        // non-empty.
        if (!updateIds.isEmpty() && complate) {
            sensorPoMapper.updateStatusByIds(updateIds);
        }

        if (!camDeviceUpdateIds.isEmpty()) {
            camDevicePoMapper.updateSensorStatusByIds(camDeviceUpdateIds);
        }

        if (!cameraUpdateIds.isEmpty()) {
            camCameraPoMapper.updateCameraStatusByIds(cameraUpdateIds);
        }
    }

    @Override
    public void syncHiddenPoint() {
        // An empty search object is passed, so the request sets no filters of its own.
        HiddenPointSeo seo = new HiddenPointSeo();
        HashSet<String> updateIds = new HashSet<>();
        List<HiddenPointMo> rows = warningEventService.getHiddenPointList(seo);
        rows.stream().forEach(
                hiddenPoint -> {
                    HiddenPointPo hiddenPointPo = new HiddenPointPo();
                    BeanUtils.copyProperties(hiddenPoint, hiddenPointPo);
                    // createTime is set to now for existing points as well, because this same
                    // object is passed to updateById.
                    hiddenPointPo.setCreateTime(new Date());
                    hiddenPointPo.setStatus(StatusValidEnum.有效.value());
                    String changeId = addOrUpdatePointInfo(hiddenPointPo);
                    updateIds.add(changeId);
                }
        );
        if (updateIds.size() > 0) {
            hiddenPointPoMapper.changeStatusByIds(updateIds);
        }

    }

    /**
     * Upsert keyed by the hidden point id: selectById chooses between updateById and insert, and
     * the id is returned for the status update.
     */
    private String addOrUpdatePointInfo(HiddenPointPo hiddenPointPo) {
        if (hiddenPointPoMapper.selectById(hiddenPointPo.getHiddenPoint()) != null) {
            hiddenPointPoMapper.updateById(hiddenPointPo);
        } else {
            hiddenPointPoMapper.insert(hiddenPointPo);
        }
        return hiddenPointPo.getHiddenPoint();
    }

    /**
     * Online status comes from the list row, while every other field comes from the detail's
     * sensor and device parts. The sensor id taken from the detail is the upsert key and the
     * return value, and it later selects the sensor for the camera upserts.
     */
    private String addOrUpdateSensors(SensorMo sersorMo, DeviceAndSenorMo mo) {

        DeviceInfoMo deviceInfoMo = mo.getDeviceInfoMo();
        SensorInfoMo sensorInfoMo = mo.getSensorInfoMo();
        String sensorId = sensorInfoMo.getSensorId();
        Integer isOnlie = sersorMo.getIsSensorOnline();

        SensorPo sensorPo = new SensorPo();
        sensorPo.setSensorId(sensorId);
        sensorPo.setLat(sensorInfoMo.getLat());
        sensorPo.setLon(sensorInfoMo.getLon());
        sensorPo.setOnlineStatus(isOnlie);
        sensorPo.setSensorType(sensorInfoMo.getSensorType());
        sensorPo.setVideoSensorCode(sensorInfoMo.getVideoSensorCode());
        sensorPo.setDeviceId(deviceInfoMo.getDeviceId());
        sensorPo.setDeviceName(deviceInfoMo.getDeviceName());
        sensorPo.setAreaCode(deviceInfoMo.getAreaCode());
        sensorPo.setDeviceManufacture(deviceInfoMo.getManufacture());
        sensorPo.setStatus(StatusValidEnum.有效.value());

        if (sensorPoMapper.selectById(sensorId) == null) {
            sensorPoMapper.insert(sensorPo);
        } else {
            sensorPoMapper.updateById(sensorPo);
        }
        return sensorId;
    }


    /**
     * 同步传感器到摄像头设备
     */
    private HashSet<String> addOrUpdateSensorsToCamDevice(HashSet<String> updateIds) {
        // Sensors are read back from the table by the synced ids, so the mapping uses stored
        // values and not the remote objects.
        List<SensorPo> sensorPoList = sensorPoMapper.getSensorListBySensorIds(updateIds);
        HashSet<String> camDeviceUpdateIds = new HashSet<>();
        sensorPoList.stream().forEach(
                sensorPo -> {
                    // Camera devices are keyed by the video sensor code. An existing device is
                    // updated in place, and a new one gets that code as its device id, so the code
                    // is added to the returned set in both cases.
                    CamDevicePo devicePo = camDevicePoMapper.selectById(sensorPo.getVideoSensorCode());
                    if (null != devicePo) {
                        //更新
                        mappingSensorCamDevice(sensorPo, devicePo);
                        camDevicePoMapper.updateById(devicePo);
                        camDeviceUpdateIds.add(devicePo.getDeviceId());
                    } else {
                        CamDevicePo camDevicePo = new CamDevicePo();
                        mappingSensorCamDevice(sensorPo, camDevicePo);
                        camDevicePo.setDeviceId(sensorPo.getVideoSensorCode());
                        camDevicePoMapper.insert(camDevicePo);
                        camDeviceUpdateIds.add(sensorPo.getVideoSensorCode());
                    }
                }
        );
        return camDeviceUpdateIds;
    }

    private HashSet<String> addOrUpdateCamera(HashSet<String> updateIds) {
        List<SensorPo> sensorPoList = sensorPoMapper.getSensorListBySensorIds(updateIds);
        HashSet<String> camCameraUpdateIds = new HashSet<>();
        sensorPoList.stream().forEach(
                sensorPo -> {
                    // Cameras use the same key. An existing camera keeps its cameraId, while a new
                    // one starts with a null cameraId, which the mapping then fills from the code.
                    CamCameraPo camCameraPo = camCameraPoMapper.selectById(sensorPo.getVideoSensorCode());
                    if (null != camCameraPo) {
                        //更新
                        mappingSensorCamCamera(sensorPo, camCameraPo);
                        camCameraPoMapper.updateById(camCameraPo);
                        camCameraUpdateIds.add(camCameraPo.getCameraId());
                    } else {
                        CamCameraPo cameraPo = new CamCameraPo();
                        mappingSensorCamCamera(sensorPo, cameraPo);
                        camCameraPoMapper.insert(cameraPo);
                        camCameraUpdateIds.add(sensorPo.getVideoSensorCode());
                    }
                }
        );
        return camCameraUpdateIds;
    }

    private void mappingSensorCamCamera(SensorPo sensorPo, CamCameraPo camCameraPo) {
        // cameraId is filled only when missing. deviceId is set to the video sensor code, the same
        // id the matching camera device is stored under.
        if (null == camCameraPo.getCameraId()) {
            camCameraPo.setCameraId(sensorPo.getVideoSensorCode());
        }
        camCameraPo.setCameraName(sensorPo.getDeviceName());
        camCameraPo.setSpCameraId(sensorPo.getVideoSensorCode());
        camCameraPo.setStatusValid(StatusValidEnum.有效.value());
        camCameraPo.setDeviceId(sensorPo.getVideoSensorCode());
    }

    private void mappingSensorCamDevice(SensorPo sensorPo, CamDevicePo camDevicePo) {
        // Coordinates are stored as strings.
        camDevicePo.setLatitude(sensorPo.getLat().toString());
        camDevicePo.setLongitude(sensorPo.getLon().toString());
        camDevicePo.setSpDeviceId(sensorPo.getVideoSensorCode());
        Integer onlineStatus = sensorPo.getOnlineStatus();
        // Only the sensor "online" enum value maps to the device "online" value, and any other
        // value maps to offline.
        if (onlineStatus.equals(SersorOnlineStatusEnum.在线.value())) {
            camDevicePo.setOnline(CamDeviceOnlineEnum.在线.value());
        } else {
            camDevicePo.setOnline(CamDeviceOnlineEnum.离线.value());
        }
        camDevicePo.setDeviceName(sensorPo.getDeviceName());
        // The area code fills both the owner org and the region code.
        camDevicePo.setOwnerOrg(sensorPo.getAreaCode());
        camDevicePo.setRegionCode(sensorPo.getAreaCode());

        // The manufacturer goes into spDevice, the service is fixed to one enum value, and the
        // remark stores the source sensor id.
        camDevicePo.setSpDevice(sensorPo.getDeviceManufacture());
        camDevicePo.setSpService(CamDeviceSpServiceEnum.地灾摄像头.value());
        camDevicePo.setStatusValid(StatusValidEnum.有效.value());
        camDevicePo.setRemark(sensorPo.getSensorId());
    }
}
