/*
 * Device search filter by name, by a single region code or by a list of region ids.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import java.util.List;
import lombok.Data;

@Data
public class CameraDisasterDeviceSeo {
    private String deviceName;
    private String regionCode;
    private List<String> regionIds;
}
