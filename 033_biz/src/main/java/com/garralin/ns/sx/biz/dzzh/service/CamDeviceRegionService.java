/*
 * Looks up camera devices and district items by region code, and turns an area code string into
 * another formatted string.
 */
package com.garralin.ns.sx.biz.dzzh.service;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.ns.sx.biz.dzzh.dto.CamDeviceRegionDto;

import java.util.List;

public interface CamDeviceRegionService {

    List<CamDeviceRegionDto> getDeviceRegionByRegionCode(String regionCode);

    String areaCodeFormat(String areaCode);

    List<DistrictItemDTO> getRegionByRegionCode(String regionCode);

}
