/*
 * Strips the wrapper text that chat models put around an answer, so that the remaining content can
 * be parsed as JSON.
 */
package com.garralin.ns.ai.tool.util;

/**
 * ai返回内容处理工具
 *
 */
public class AIReturnContentUtil {
    public static String removeJson(String content) {
        // ```json is removed before the bare fence; otherwise a stray "json" would remain in front
        // of the object.
        String queryResult = content.replaceAll("```json", "").replaceAll("```", "");
        return queryResult;
    }

    public static String removeThink(String content) {
        //删除对段落的：<think>aaa</think>
        content = content.replaceAll("(?s)<think>.*?</think>", "");
        //删除未匹配到的<think>或者</think>
        content = content.replace("<think>", "");
        content = content.replace("</think>", "");

        return content;
    }

    /**
     * Sample runs: "bbbbb<think>xxxxxx</think>aaaaaaa" prints "bbbbbaaaaaaa", and "xxxxxx</think>"
     * prints "xxxxxx" because an unpaired tag is dropped without its text.
     */
    public static void main(String[] args) {
        System.out.println(removeThink("bbbbb<think>xxxxxx</think>aaaaaaa"));
        System.out.println(removeThink("<think>xxxxxx</think>aaaaaaa"));
        System.out.println(removeThink("bbbbb<think>xxxxxx</think>"));
        System.out.println(removeThink("xxxxxx</think>"));
        System.out.println(removeThink("xxxxxx<think>"));
    }
}
