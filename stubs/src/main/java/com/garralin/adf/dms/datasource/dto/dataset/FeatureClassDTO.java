// Stand-in for the maker's class FeatureClassDTO.
package com.garralin.adf.dms.datasource.dto.dataset;

import com.garralin.adf.dms.common.dto.FieldDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FeatureClassDTO extends DatasetDTO {
    private String oidField;
    private String shapeField;
    private Integer srid;
    private List<FieldDTO> fields;
}
