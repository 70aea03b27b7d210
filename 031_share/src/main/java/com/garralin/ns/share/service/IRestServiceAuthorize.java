/*
 * Contract with one batch authorization call that takes a RestServiceAuthorizeDTO.
 */
package com.garralin.ns.share.service;

import com.garralin.ns.share.dto.RestServiceAuthorizeDTO;

/**
 * 服务授权
 */
public interface IRestServiceAuthorize {

    Boolean batchAuth(RestServiceAuthorizeDTO dto) throws Exception;
}
