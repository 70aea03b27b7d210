/*
 * Lombok gives both fields getters, setters and the two-argument constructor.
 */
package com.garralin.ns.sys.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 按路径匹配到的文件服务器与其下的相对路径
 */
@Data
@AllArgsConstructor
public class FileServerResult {
    private FileServer fileServer;
    private String path;
}
