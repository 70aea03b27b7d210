/*
 * Spring converter for request parameters that turns strings into Date values. Blank input gives
 * null, and an all-digit string is read as epoch milliseconds. Any other string is tried against
 * date patterns from most to least detailed, and null is returned when none fits.
 */
package com.garralin.ns.sys.support;

import cn.hutool.core.util.StrUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * 将字符串参数转换为时间，支持时间戳和日期格式
 */
@Component
public class DateConvert implements Converter<String, Date> {

    private String pattern = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Date convert(String source) {
        if(StrUtil.isBlank(source)){
            return null;
        }
        try {
            // An all-digit string too long for a long makes parseLong throw, and the outer catch
            // turns that into null.
            boolean isNumber = source.matches("\\d+");
            Date date = null;
            if (isNumber){
                long time = Long.parseLong(source);
                date = new Date(time);
            }else{
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                try{
                    date = format.parse(source);
                }catch (Exception e){}
                // Input with hours and minutes but no seconds is retried as yyyy-MM-dd HH:mm.
                if (date == null){
                   try{
                       date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(source);
                   }catch (Exception e){}
                }
                if (date == null){
                   // Last fallback: its ParseException is not caught locally, so it reaches the
                   // outer catch and yields null.
                   format = new SimpleDateFormat("yyyy-MM-dd");
                   date = format.parse(source);
                }
            }
            return date;
        }catch (Exception e){}
        return null;
    }


}
