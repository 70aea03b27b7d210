/*
 * Extends the task entity with a bounding box given as x and y minimum and maximum values, and
 * with a list of per-parcel entries that each hold an id, two areas, WKT geometry and a wkid, with
 * accessors generated by Lombok @Data.
 */
package com.garralin.ns.smart.ydsphlpd.dto;

import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class YdsphlpdTaskDetailDTO extends TbYdsphlpdTask implements Serializable {

    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    private List<YdsphlpdTaskDkDetail> listDK;

    @Data
    public static class YdsphlpdTaskDkDetail implements Serializable{
        private String dkid;
        private double dkmj; //地块面积
        private double yzmj; //预占面积

        //wkt数据
        private String wkt;
        private int wkid;
    }
}
