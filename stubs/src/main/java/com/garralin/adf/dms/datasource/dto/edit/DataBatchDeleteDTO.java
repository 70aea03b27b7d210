// Stand-in for the maker's class DataBatchDeleteDTO.
package com.garralin.adf.dms.datasource.dto.edit;

import com.garralin.adf.dms.datasource.dto.query.FilterDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DataBatchDeleteDTO extends FilterDTO {
    private String datasetId;
    private List<Object> objectIds;
}
