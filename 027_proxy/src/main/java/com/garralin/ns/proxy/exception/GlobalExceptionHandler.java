/*
 * Turns exceptions thrown from Spring MVC controllers into a JSON error body, built by
 * ResponseDataBase.error plus a code entry, with the HTTP status set by each handler's
 * ResponseStatus. Spring picks the handler whose declared type is closest to the thrown exception
 * in the class hierarchy. So the specific handlers win over RuntimeException, which in turn wins
 * over Exception. Every handler logs the request URI. Warn-level entries carry no stack trace,
 * while error-level entries attach it. The handlers share no state.
 */
package com.garralin.ns.proxy.exception;

import com.garralin.ns.proxy.dto.ResponseDataBase;

import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * RestControllerAdvice makes each returned ResponseDataBase the response body for all controllers,
 * and Slf4j supplies the log field used below.
 */
@Slf4j
@RestControllerAdvice
public class GlobalExceptionHandler {

    /**
     * 业务异常
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.OK)
    public ResponseDataBase handleServiceException(ServiceException e, HttpServletRequest request) {
        // The trailing e has no placeholder of its own, so SLF4J treats it as the throwable and
        // prints its stack trace after the message.
        log.error("业务异常: URI={}, Code={}, Message={}",
                request.getRequestURI(), e.getCode(), e.getMessage(), e);

        // Business errors answer with HTTP 200, so clients must read the body rather than the
        // status. code and detail are added only when the exception carries them; with neither,
        // the body is just what ResponseDataBase.error builds.
        ResponseDataBase response = ResponseDataBase.error(e.getMessage());
        if (e.getCode() != null) {
            response.put("code", e.getCode());
        }
        if (e.getDetailMessage() != null) {
            response.put("detail", e.getDetailMessage());
        }
        return response;
    }

    /**
     * 资源未找到异常
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseDataBase handleResourceNotFoundException(ResourceNotFoundException e, HttpServletRequest request) {
        log.warn("资源未找到: URI={}, Message={}", request.getRequestURI(), e.getMessage());

        ResponseDataBase response = ResponseDataBase.error(e.getMessage());
        // The code comes from the exception: 404 unless it was built with an explicit code, so the
        // body code and the HTTP status can differ.
        response.put("code", e.getCode());
        return response;
    }

    /**
     * 未授权异常
     */
    @ExceptionHandler(UnauthorizedException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public ResponseDataBase handleUnauthorizedException(UnauthorizedException e, HttpServletRequest request) {
        log.warn("未授权访问: URI={}, Message={}", request.getRequestURI(), e.getMessage());

        ResponseDataBase response = ResponseDataBase.error(e.getMessage());
        response.put("code", e.getCode());
        // NEEDLOGIN is an extra marker that clients can test for, alongside the 401 status and the
        // exception's code.
        response.put("status", "NEEDLOGIN");
        return response;
    }

    /**
     * 禁止访问异常
     */
    @ExceptionHandler(ForbiddenException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ResponseDataBase handleForbiddenException(ForbiddenException e, HttpServletRequest request) {
        log.warn("禁止访问: URI={}, Message={}", request.getRequestURI(), e.getMessage());

        ResponseDataBase response = ResponseDataBase.error(e.getMessage());
        // Unlike the validation handlers below, this takes the code from the exception rather than
        // from the HTTP status.
        response.put("code", e.getCode());
        return response;
    }

    /**
     * 参数校验异常 - @Valid 注解触发
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleMethodArgumentNotValidException(MethodArgumentNotValidException e, HttpServletRequest request) {
        // Collects only field errors, each as field: message, joined with "; ". Example: failures
        // on name and url give "name: must not be blank; url: must not be null". Object-level
        // errors are dropped, and with no field errors nothing follows the prefix.
        String errorMsg = e.getBindingResult().getFieldErrors().stream()
                .map(error -> error.getField() + ": " + error.getDefaultMessage())
                .collect(Collectors.joining("; "));

        log.warn("参数校验失败: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error("参数校验失败: " + errorMsg);
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * 参数绑定异常
     */
    @ExceptionHandler(BindException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleBindException(BindException e, HttpServletRequest request) {
        // Keeps only the messages, not the field names. Two failures therefore read like "must not
        // be null; must not be blank", with no sign of which field failed.
        String errorMsg = e.getFieldErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining("; "));

        log.warn("参数绑定失败: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error("参数绑定失败: " + errorMsg);
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * 约束校验异常 - @Validated 注解触发
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleConstraintViolationException(ConstraintViolationException e, HttpServletRequest request) {
        // getConstraintViolations returns a Set, so this code does not fix the order of the joined
        // messages. Property paths are not included.
        String errorMsg = e.getConstraintViolations().stream()
                .map(ConstraintViolation::getMessage)
                .collect(Collectors.joining("; "));

        log.warn("约束校验失败: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error("参数校验失败: " + errorMsg);
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * 缺少请求参数异常
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleMissingServletRequestParameterException(MissingServletRequestParameterException e, HttpServletRequest request) {
        // Names the missing parameter and its declared type. Example: a missing page of type int
        // gives 缺少必需参数: page (类型: int).
        String errorMsg = String.format("缺少必需参数: %s (类型: %s)", e.getParameterName(), e.getParameterType());
        log.warn("缺少请求参数: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error(errorMsg);
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * 参数类型不匹配异常
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleMethodArgumentTypeMismatchException(MethodArgumentTypeMismatchException e, HttpServletRequest request) {
        // getRequiredType can be null, in which case the type shows as 未知. Example: id=abc sent to
        // a Long parameter gives 参数类型错误: id 应为 Long 类型.
        String errorMsg = String.format("参数类型错误: %s 应为 %s 类型",
                e.getName(), e.getRequiredType() != null ? e.getRequiredType().getSimpleName() : "未知");
        log.warn("参数类型不匹配: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error(errorMsg);
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * HTTP消息不可读异常
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleHttpMessageNotReadableException(HttpMessageNotReadableException e, HttpServletRequest request) {
        // The parser's message is logged but never returned. The client always gets the same fixed
        // text, so parsing details stay in the log.
        log.warn("HTTP消息不可读: URI={}, Error={}", request.getRequestURI(), e.getMessage());

        ResponseDataBase response = ResponseDataBase.error("请求体格式错误或无法解析");
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * HTTP请求方法不支持异常
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public ResponseDataBase handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException e, HttpServletRequest request) {
        // A null array of supported methods becomes an empty list instead of failing String.join.
        // Example: a POST to a GET-only path gives 不支持的请求方法: POST, 支持的方法: GET.
        String errorMsg = String.format("不支持的请求方法: %s, 支持的方法: %s",
                e.getMethod(), String.join(", ", e.getSupportedMethods() != null ? e.getSupportedMethods() : new String[]{}));
        log.warn("不支持的HTTP方法: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error(errorMsg);
        response.put("code", HttpStatus.METHOD_NOT_ALLOWED.value());
        return response;
    }

    /**
     * HTTP媒体类型不支持异常
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    @ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    public ResponseDataBase handleHttpMediaTypeNotSupportedException(HttpMediaTypeNotSupportedException e, HttpServletRequest request) {
        // If getContentType returns null, String.format prints the text null.
        String errorMsg = String.format("不支持的媒体类型: %s", e.getContentType());
        log.warn("不支持的媒体类型: URI={}, Error={}", request.getRequestURI(), errorMsg);

        ResponseDataBase response = ResponseDataBase.error(errorMsg);
        response.put("code", HttpStatus.UNSUPPORTED_MEDIA_TYPE.value());
        return response;
    }

    /**
     * 404异常 - 请求路径不存在
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseDataBase handleNoHandlerFoundException(NoHandlerFoundException e, HttpServletRequest request) {
        // Logs the HTTP method with the URI but returns a fixed message, so the unknown path is
        // not echoed back to the client.
        log.warn("请求路径不存在: URI={}, Method={}", request.getRequestURI(), e.getHttpMethod());

        ResponseDataBase response = ResponseDataBase.error("请求的资源不存在");
        response.put("code", HttpStatus.NOT_FOUND.value());
        return response;
    }

    /**
     * 空指针异常
     */
    @ExceptionHandler(NullPointerException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseDataBase handleNullPointerException(NullPointerException e, HttpServletRequest request) {
        // Returns fixed text instead of the exception's message; the stack trace goes only to the
        // log.
        log.error("空指针异常: URI={}", request.getRequestURI(), e);

        ResponseDataBase response = ResponseDataBase.error("系统内部错误");
        response.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
        return response;
    }

    /**
     * 非法参数异常
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseDataBase handleIllegalArgumentException(IllegalArgumentException e, HttpServletRequest request) {
        log.warn("非法参数: URI={}, Error={}", request.getRequestURI(), e.getMessage());

        // Sends the exception's own message to the client, falling back to 参数错误 when it is null.
        // NumberFormatException is a subclass, so parse failures thrown inside a controller land
        // here with 400 rather than in the RuntimeException handler.
        ResponseDataBase response = ResponseDataBase.error(e.getMessage() != null ? e.getMessage() : "参数错误");
        response.put("code", HttpStatus.BAD_REQUEST.value());
        return response;
    }

    /**
     * 非法状态异常
     */
    @ExceptionHandler(IllegalStateException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseDataBase handleIllegalStateException(IllegalStateException e, HttpServletRequest request) {
        log.error("非法状态: URI={}, Error={}", request.getRequestURI(), e.getMessage(), e);

        // The status is 500, yet the exception's message is still passed to the client, with
        // 系统状态异常 used only when it is null.
        ResponseDataBase response = ResponseDataBase.error(e.getMessage() != null ? e.getMessage() : "系统状态异常");
        response.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
        return response;
    }

    /**
     * 运行时异常
     */
    @ExceptionHandler(RuntimeException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseDataBase handleRuntimeException(RuntimeException e, HttpServletRequest request) {
        // Reached by any unchecked exception without a closer handler above. Its message is
        // withheld and replaced by fixed text.
        log.error("运行时异常: URI={}", request.getRequestURI(), e);

        ResponseDataBase response = ResponseDataBase.error("系统运行异常");
        response.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
        return response;
    }

    /**
     * 通用异常兜底
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseDataBase handleException(Exception e, HttpServletRequest request) {
        // Last resort for checked exceptions and anything else under Exception not matched above.
        // The reply never includes the exception's message.
        log.error("未知异常: URI={}", request.getRequestURI(), e);

        ResponseDataBase response = ResponseDataBase.error("系统异常，请联系管理员");
        response.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
        return response;
    }
}
