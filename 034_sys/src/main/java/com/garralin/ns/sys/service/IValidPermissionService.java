/*
 * Contract that checks that a token's user holds the menu key within the given system id.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.common.exception.PermissionException;
import com.garralin.ns.common.exception.TokenInvalidException;

public interface IValidPermissionService {

    /**
     * Failures are signalled by exception: TokenInvalidException for the token,
     * PermissionException for the menu.
     */
    void validPermission(String token, String key, int systemId) throws TokenInvalidException, PermissionException;
}
