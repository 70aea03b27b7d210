/*
 * Spring advice that turns exceptions escaping controllers into RestResult bodies with a matching
 * HTTP status. Spring picks the handler whose declared type is closest to the thrown exception, so
 * the Exception handler receives only what no more specific handler covers. Most handlers print
 * the stack trace, log the exception and map it to a ResultCodeEnum entry. Validation failures
 * instead build a field-by-field message.
 */
package com.garralin.ns.sys.exception;

import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.enums.ResultCodeEnum;

import java.sql.SQLException;
import java.util.List;

import javax.security.auth.login.AccountException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理器
 *
 */
@RestControllerAdvice
public class NsGlobalExceptionHandler {

    public static Logger log = LogManager.getLogger(NsGlobalExceptionHandler.class);

    @ExceptionHandler(Exception.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult<ResultCodeEnum> error(Exception e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        // Sends the exception's own message, which may be null, with code 500 rather than an enum
        // entry.
        return RestResult.error(500, e.getMessage());
    }

    @ExceptionHandler(NullPointerException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult<ResultCodeEnum> error(NullPointerException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.NULL_POINT);
    }

    @ExceptionHandler(IndexOutOfBoundsException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult<ResultCodeEnum> error(IndexOutOfBoundsException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.INDEX_OUT_OF_BOUNDS);
    }

    @ExceptionHandler(SQLException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult<ResultCodeEnum> error(SQLException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.SQL_ERROR);
    }

    /**
     * File failures are reported as a request timeout, both as HTTP status 408 and as body code
     * 1006.
     */
    @ExceptionHandler(FileException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.REQUEST_TIMEOUT)
    public RestResult<ResultCodeEnum> error(FileException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.REQUEST_TIMEOUT);
    }

    /**
     * A javax AccountException maps to HTTP 401 and to the not-logged-in code 2002.
     */
    @ExceptionHandler(AccountException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public RestResult<ResultCodeEnum> error(AccountException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.NOT_LOGIN_ERROR);
    }

    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult<ResultCodeEnum> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.error(e.getMessage());
        BindingResult result = e.getBindingResult();
        StringBuilder errorMsg = new StringBuilder();
        if (result.hasErrors()) {
            List<FieldError> fieldErrors = result.getFieldErrors();
            // Each field error appends one segment; for example, field a with message b gives
            // "field：a, msg：b；". When there are no errors, the body message is empty.
            fieldErrors.forEach(error -> errorMsg.append("field：").append(error.getField()).append(", msg：").append(error.getDefaultMessage()).append("；"));
        }
        return RestResult.error(400, errorMsg.toString());
    }

    /**
     * Answers with HTTP 200 but a failure body holding code 2000 from CUSTOM_ERROR and the service
     * exception's message.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public RestResult<ResultCodeEnum> error(ServiceException e) {
        e.printStackTrace();
        log.error("全局异常捕获：" + e);
        return RestResult.error(ResultCodeEnum.CUSTOM_ERROR.getCode(), e.getMessage());
    }
}
