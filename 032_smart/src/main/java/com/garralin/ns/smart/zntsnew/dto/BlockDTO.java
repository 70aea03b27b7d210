/*
 * Serializable Lombok data holder for a parcel, carrying its geometry as WKT text with a wkid
 * defaulting to "4490", plus attribute strings, two Double measures and two flags.
 */
package com.garralin.ns.smart.zntsnew.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class BlockDTO implements Serializable {
    private String wkt;
    private String dk_id;
    private String wkid = "4490";
    private String dkbh;
    private String dkmc;
    private String dkyt;
    private Double dkmj;
    private String txtz;
    private String tfh;
    private String bz;
    private String yuliu;
    private String tblx;
    private String dlbm;
    private Double gzqpjzldb;
    private Double gzhpjzldb;
    private Boolean isAnalysis;
    private Boolean isImage;
    private String xmdklx;
}
