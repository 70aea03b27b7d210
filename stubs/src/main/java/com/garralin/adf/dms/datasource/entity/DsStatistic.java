// Stand-in for the maker's class DsStatistic.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ds_statistic")
public class DsStatistic {
    private Long dataCount;
    private Long dataSize;
}
