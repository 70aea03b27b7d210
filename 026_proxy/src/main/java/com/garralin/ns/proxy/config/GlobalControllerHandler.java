/*
 * Turns exceptions from controllers into ResponseDataBase error bodies written straight to the
 * response, and registers ParamPropertyEditor for binders named gk. Spring picks the most specific
 * handler, so a NullPointerException gets the fixed message, and every other exception is handled
 * by globalException.
 */
package com.garralin.ns.proxy.config;

import com.garralin.ns.proxy.dto.ResponseDataBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 全局异常处理
 */
@ControllerAdvice
@ResponseBody
public class GlobalControllerHandler {

    @Autowired
    private ParamPropertyEditor paramPropertyEditor;
    /**
     * 处理控制器方法引发的异常
     */
    @ExceptionHandler(Exception.class)
    public ResponseDataBase globalException(Exception e){
        // Passes the exception message through unchanged; an exception built without a message
        // yields a null message in the body.
        return ResponseDataBase.error(e.getMessage());
    }
    /**
     * 处理控制器方法引发的空指针异常
     */
    @ExceptionHandler(NullPointerException.class)
    public ResponseDataBase NullPointerException(Exception e){
        return ResponseDataBase.error("服务代理内部错误：出现空指针异常！！！");
    }

    /**
     * 使用自定义的属性编辑器，把gk进行处理
     * @param webDataBinder 用于编辑spring表单等数据
     */
    @InitBinder("gk")
    public void paramPropertyManage(WebDataBinder webDataBinder) {
        // The first registration covers every String target of this binder; the second targets the
        // property path gk alone.
        webDataBinder.registerCustomEditor(String.class, paramPropertyEditor);
        webDataBinder.registerCustomEditor(String.class, "gk", paramPropertyEditor);
    }
}
