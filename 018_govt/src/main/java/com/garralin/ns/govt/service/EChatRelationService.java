/*
 * Registers a user with the chat service, reporting failures as exceptions.
 */
package com.garralin.ns.govt.service;

import com.garralin.ns.govt.dto.AuthorizeServiceDTO;

public interface EChatRelationService {

    void addUser(AuthorizeServiceDTO authorizeServiceDTO) throws Exception;
}
