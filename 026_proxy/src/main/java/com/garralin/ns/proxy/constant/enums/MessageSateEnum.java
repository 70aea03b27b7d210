/*
 * Task states of a message, each pairing a label with a numeric code; getEnumByValue maps a code
 * back to its state.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @title ：消息的任务状态
 */
public enum MessageSateEnum {
    Prepare("准备中",0),
    Success("成功",1),
    Running("进行中",2),
    Failed("失败",-1),
    ;
    //变量
    final public String	key;
    final public Integer	code;
    //构造方法
    private MessageSateEnum(String key,Integer code){
        this.key = key;
        this.code = code;
    }

    public static MessageSateEnum getEnumByValue(Integer code){
        for (MessageSateEnum MessageSateEnum : MessageSateEnum.values()) {
            if (MessageSateEnum.code.equals(code)){
                return MessageSateEnum;
            }
        }
        // Any unlisted code, null included, falls back to Prepare, so -5 yields Prepare rather
        // than an error.
        return Prepare;
    }

}
