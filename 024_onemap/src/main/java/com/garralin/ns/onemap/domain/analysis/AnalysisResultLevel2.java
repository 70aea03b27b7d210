/*
 * Second level of the Gson-mapped result tree: each instance sits in an AnalysisResultLevel1 list
 * and holds its own AnalysisResultLevel3 lists under the EJLStat and children keys.
 */
package com.garralin.ns.onemap.domain.analysis;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class AnalysisResultLevel2 {
    @SerializedName("EJLStat")
    private List<AnalysisResultLevel3> EJLStat;

    @SerializedName("QZGYMJ")
    private Double QZGYMJ;

    @SerializedName("YZMJ")
    private Double YZMJ;

    @SerializedName("YJLMC")
    private String YJLMC;

    @SerializedName("YJLBM")
    private String YJLBM;

    @SerializedName("QZJTMJ")
    private Double QZJTMJ;

    /**
     * Both level and alias use lowercase keys, unlike the uppercase statistic keys, and Gson fills
     * them only when the JSON uses exactly these names.
     */
    @SerializedName("level")
    private Double level;
    @SerializedName("alias")
    private String alias;

    @SerializedName("children")
    private List<AnalysisResultLevel3> children;
}
