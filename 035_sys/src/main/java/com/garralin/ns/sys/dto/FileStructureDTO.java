/*
 * Tree node for a folder listing: children holds nodes of the same type, so a whole hierarchy
 * nests in one object.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 文件夹结构节点（fileType 0 目录，1 文件）
 */
@Data
public class FileStructureDTO {

    private String id;

    private String pid;

    private String fileName;

    private Integer fileType;

    private Integer deep;

    private Long createTime;

    private Boolean isExists;

    private List<FileStructureDTO> children;
}
