/*
 * One reference into a knowledge base, with a nested FileMeta that gives the file's own type and
 * url.
 */
package com.garralin.ns.ai.base.application;

import lombok.Data;

/**
 * description: 知识库引用 <br>
 */
@Data
public class AIReference {
    private String title;
    private String author;
    private String fileId;
    private String provider;
    private String type;
    private String url;
    private String sceneId;
    /**
     * Starts as an empty FileMeta, so getFile_meta returns an object unless a caller sets null.
     */
    private FileMeta file_meta = new FileMeta();

    @Data
    public static class FileMeta {
        private String type;
        private String url;
    }
}
