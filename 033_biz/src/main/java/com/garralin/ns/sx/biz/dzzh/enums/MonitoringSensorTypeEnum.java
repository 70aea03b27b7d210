/*
 * Names each monitoring sensor type with a short type code and a Chinese description, grouped by
 * the inline comments. The only behaviour is getSensorInfoVO, which builds a new
 * MonitoringSensorTypeVo from the two strings on every call.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

import com.garralin.ns.sx.biz.dzzh.vo.MonitoringSensorTypeVo;

public enum MonitoringSensorTypeEnum {
    // 位移类
    CRACK("L1LF", "裂缝"),
    SURFACE_DISPLACEMENT("L1GP", "地表位移"),
    DEEP_DISPLACEMENT("L1SW", "深部位移"),
    ACCELERATION("L1JS", "加速度"),
    DIP_ANGLE("L1QJ", "倾角"),

    // 振动类
    VIBRATION("L1ZD", "振动"),

    // 压力与声学类
    STRESS("L2YL", "应力"),
    SOIL_PRESSURE("L2TY", "土压力"),
    INFRASOUND("L2CS", "次声"),
    /**
     * GROUND_VOICE and GROUND_SOUND share the description 地声 but carry different codes, L2DS and
     * L2SF.
     */
    GROUND_VOICE("L2DS", "地声"),

    // 地声监测
    GROUND_SOUND("L2SF", "地声"),

    // 雨量与温湿度类
    RAINFALL("L3YL", "雨量"),
    AIR_TEMPERATURE("L3QW", "气温"),
    SOIL_TEMPERATURE("L3TW", "土壤温度"),
    SOIL_MOISTURE_CONTENT("L3HS", "土壤含水量"),

    // 水文及其他类
    SURFACE_WATER_TEMPERATURE("L3DB", "地表水温"),
    /**
     * Codes are not unique: this constant shares L3DB with SURFACE_WATER_TEMPERATURE, and the
     * groundwater pair shares L3DX and the pore-water pair L3SY, so a lookup by code alone can
     * match two constants.
     */
    SURFACE_WATER_LEVEL("L3DB", "地表水位"),
    GROUNDWATER_TEMPERATURE("L3DX", "地下水温"),
    GROUNDWATER_LEVEL("L3DX", "地下水位"),
    PORE_WATER_TEMPERATURE("L3SY", "孔隙水温度"),
    PORE_WATER_PRESSURE("L3SY", "孔隙水压力"),
    OSMOTIC_PRESSURE("L3ST", "渗透压力"),
    CURRENT_SPEED("L3LS", "流速"),
    SETTLEMENT("L3CJ", "沉降"),
    PRESSURE("L3QY", "气压"),

    // 视频监测
    VIDEO("L4SP", "视频"),

    RELATIVE_HEIGHT_DIFFERENCE("L4XDGC", "相对高差"),
    SURFACE_VELOCITY("L4BMLS", "表面流速"),
    FILTER_WIDTH("L4GLKD", "过滤宽度"),
    WATER_STONE_RATIO("L4SSBL", "水石比例"),
    AVERAGE_PARTICLE_SIZE("L4PJLJ", "平均粒径"),
    MAXIMUM_PARTICLE_SIZE("L4ZDLJ", "最大粒径"),
    TARGET_DISPLACEMENT("L4BBWY", "标靶位移"),

    // 泥位
    MUD_WATER_LEVEL("L4NW", "泥水位"),

    // 雷达波
    RADAR("L4LD", "雷达"),

    // 预警喇叭
    WARNING_HORN("L4LB", "预警喇叭");

    private final String sensorTypeName;
    private final String description;

    MonitoringSensorTypeEnum(String sensorTypeName, String description) {
        this.sensorTypeName = sensorTypeName;
        this.description = description;
    }

    public MonitoringSensorTypeVo getSensorInfoVO() {
        return new MonitoringSensorTypeVo(sensorTypeName, description);
    }
}
