/*
 * Carries a file's size together with an open stream of its content.
 */
package com.garralin.ns.share.compoment;

import java.io.InputStream;

import lombok.Data;

@Data
public class FileDownloadMeta {
    private Long fileSize;

    private InputStream inputStream;
}
