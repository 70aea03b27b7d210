/*
 * Contract only: two profile updates and a password change that may throw checked exceptions.
 */
package com.garralin.ns.sys.service;

public interface NsUserService {
    void updateUserBaseInfo2(String systemTitle, String tenantKey);

    void updateUserBaseInfo(String tel, String workTel, String email);

    void changePasswordByUserId(String oldPwd, String newPwd) throws Exception;
}
