/*
 * Gson fills this class from JSON by its SerializedName keys; it nests lists of
 * AnalysisResultLevel2, which in turn nest AnalysisResultLevel3, forming a three-level result
 * tree.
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
public class AnalysisResultLevel1 {
    @SerializedName("SDLMC")
    private String SDLMC;

    @SerializedName("QZGYMJ")
    private Double QZGYMJ;

    @SerializedName("YZMJ")
    private Double YZMJ;

    @SerializedName("YJLStat")
    private List<AnalysisResultLevel2> YJLStat;

    /**
     * A String here but a Double under the same key in AnalysisResultLevel2, so this level keeps
     * the value as text.
     */
    @SerializedName("QZJTMJ")
    private String QZJTMJ;

    @SerializedName("level")
    private Double level;

    @SerializedName("alias")
    private String alias;

    @SerializedName("children")
    private List<AnalysisResultLevel2> children;
}
