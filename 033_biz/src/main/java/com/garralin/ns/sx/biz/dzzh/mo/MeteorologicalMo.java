/*
 * Pairs a weather warning area's shape, as a GeometryMo, with its region and warning properties,
 * as a MeteorologicalPropertiesMo, in one holder with no logic.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("气象GeometryMo+气象PropertiesMo")
public class MeteorologicalMo {
    @ApiModelProperty("气象geometryMo")
    private GeometryMo geometry;
    /**
     * It has no JSONField annotation, so its JSON key is the Java name meteorPropertiesMo.
     */
    @ApiModelProperty("气象PropertiesMo")
    private MeteorologicalPropertiesMo meteorPropertiesMo;

    public GeometryMo getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryMo geometry) {
        this.geometry = geometry;
    }

    public MeteorologicalPropertiesMo getMeteorPropertiesMo() {
        return meteorPropertiesMo;
    }

    public void setMeteorPropertiesMo(MeteorologicalPropertiesMo meteorPropertiesMo) {
        this.meteorPropertiesMo = meteorPropertiesMo;
    }
}
