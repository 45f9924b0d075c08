/*
 * Declares admin account operations: creating an admin, setting and checking its password, looking
 * one up by id or login id, updating it, and listing admins a page at a time.
 */
package net.taltevan.is1.appmarket.security;

import java.util.List;

import net.taltevan.is1.appmarket.security.bean.Admin;

public interface IAdminService {

    String createAdmin(Admin admin) throws Exception;

    void setPassword(String adminId, String password) throws Exception;

    boolean verifyPassword(String adminId, String password) throws Exception;

    Admin getAdminById(String adminId) throws Exception;

    Admin getAdminByLoginId(String loginId) throws Exception;

    void updateAdmin(Admin admin) throws Exception;

    List<Admin> getAdmins(int from, int number) throws Exception;

}
