/*
 * Resolves administrative district codes through DistrictService. areaCodeFormat shortens a code
 * to the prefix its district level implies. getRegionByRegionCode expands a code into district
 * items, taking every item under a province when the code is province-level. Both first look the
 * code up with getDistrictItemDetail and then branch on the returned level index.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.sx.biz.dzzh.dto.CamDeviceRegionDto;
import com.garralin.ns.sx.biz.dzzh.service.CamDeviceRegionService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CamDeviceRegionServiceImpl  implements CamDeviceRegionService {

    @Autowired
    private DistrictService districtService;

    @Override
    public List<CamDeviceRegionDto> getDeviceRegionByRegionCode(String regionCode) {
        return null;
    }

    /**
     * Level 1 yields the first two characters of the stored code and level 2 the first four; any
     * other level returns the input unchanged. For example, a level-2 district stored as 140100
     * gives 1401.
     */
    @Override
    public String areaCodeFormat(String areaCode){
        DistrictItemDTO regionByRegionCode = districtService.getDistrictItemDetail(null,areaCode);
        String areaCodeFormat= areaCode;
        if (regionByRegionCode.getLevelIndex().shortValue() == (short) 1) {
            areaCodeFormat=regionByRegionCode.getCode().substring(0,2);
            return areaCodeFormat;
        }
        if (regionByRegionCode.getLevelIndex().shortValue() == (short) 2) {
            areaCodeFormat=regionByRegionCode.getCode().substring(0,4);
            return areaCodeFormat;
        }

        return areaCodeFormat;
    }

    @Override
    public List<DistrictItemDTO> getRegionByRegionCode(String regionCode) {
        List<DistrictItemDTO> districtItemDTOS= new ArrayList<>();
        DistrictItemDTO districtItemDTO = districtService.getDistrictItemDetail(null,regionCode);
        // The null check lets an unknown code fall through to the getDistrictItem branch. The
        // prefix filter also keeps the province item itself, since its own code starts with the
        // prefix.
        if (districtItemDTO != null && districtItemDTO.getLevelIndex().shortValue() == (short) 1) {
            List<DistrictItemDTO> all = districtService.getDistrictItemList(null);
            String provinceCodePrefix = districtItemDTO.getCode().substring(0, 2);
            districtItemDTOS = all.stream()
                    .filter(f -> f.getCode().startsWith(provinceCodePrefix))
                    .collect(Collectors.toList());
        }else{
            districtItemDTOS = districtService.getDistrictItem(null,null,regionCode,null,null,null);
        }
        return districtItemDTOS;
    }

}
