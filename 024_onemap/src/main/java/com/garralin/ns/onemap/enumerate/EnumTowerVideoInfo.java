package com.garralin.ns.onemap.enumerate;

/**
 * 铁塔视频接口信息 (the video API runs on the local stand-in)
 */
public enum EnumTowerVideoInfo {
    Key(""),
    UserName(""),
    PassWord(""),
    Token("http://localhost:18090/towervideo/token"),
    Flv("http://localhost:18090/towervideo/flv");

    public final String info;

    EnumTowerVideoInfo(String info) {
        this.info = info;
    }
}
