/*
 * Stores admins as JSON records in the pigeon flex object store, keyed by generated ids. Two
 * indexes sit beside the records: a sorted list of every admin id, and a per-login-id key that
 * holds the admin id. createAdmin writes the record and both indexes while holding the "admin"
 * lock. Lookups by login id read that key first, then load the record by id. Passwords are kept as
 * the MD5 hex of the password plus a random salt stored on the admin.
 */
package net.taltevan.is1.appmarket.security.impl;

import java.util.List;

import net.taltevan.is1.appmarket.security.IAdminService;
import net.taltevan.is1.appmarket.security.bean.Admin;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

public class NormalAdminService implements IAdminService {
    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }


    ISortList getAllAdminsList() throws Exception {
        return pigeon.getListFactory().getList("_allAdmins_", true);
    }

    /**
     * Hashing the login id gives a fixed-length key whatever characters it holds. For example, any
     * login id maps to "loginId2AdminId_" followed by 32 hex characters.
     */
    String getKey(String loginId) {
        return "loginId2AdminId_" + DigestUtils.md5Hex(loginId);
    }

    void saveLoginId2AdminId(String loginId, String adminId) throws Exception {
        pigeon.getFlexObjectFactory().saveContent(getKey(loginId), adminId);
    }

    @Override
    public String createAdmin(Admin admin) throws Exception {
        // Held across the existence check and all writes, so two creates using the same login id
        // are not both meant to pass the check.
        pigeon.getLock().Lock("admin");
        try {
            Admin oldAdmin = this.getAdminByLoginId(admin.getLoginId());
            if (oldAdmin != null) {
                throw new Exception(admin.getLoginId() + " already existed.");
            }
            String id = "admin_" + pigeon.getIdGenerator().getId("admin");
            admin.setId(id);
            admin.setCreateTime(System.currentTimeMillis());

            pigeon.getFlexObjectFactory().saveBytes(id, CommonTools.beanToJson(admin));
            SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(admin.getCreateTime(), 13), id);
            getAllAdminsList().add(sobj);
            saveLoginId2AdminId(admin.getLoginId(), id);
            return id;
        } finally {
            pigeon.getLock().Unlock("admin");
        }
    }

    @Override
    public void setPassword(String adminId, String password) throws Exception {
        // A fresh 8-character alphanumeric salt on each call, so setting the same password twice
        // stores different hashes.
        String salt = RandomStringUtils.randomAlphanumeric(8);
        // The admin must already exist. The whole record is rewritten with the new salt and hash.
        Admin admin = getAdminById(adminId);
        String passwordHash = DigestUtils.md5Hex(password + salt);
        admin.setSalt(salt);
        admin.setPasswordHash(passwordHash);
        pigeon.getFlexObjectFactory().saveBytes(adminId, CommonTools.beanToJson(admin));
    }

    @Override
    public boolean verifyPassword(String adminId, String password) throws Exception {
        Admin admin = getAdminById(adminId);
        String passwordHash = DigestUtils.md5Hex(password + admin.getSalt());
        if (StringUtils.equals(passwordHash, admin.getPasswordHash())) {
            return true;
        }
        return false;
    }

    @Override
    public Admin getAdminById(String adminId) throws Exception {
        return CommonTools.getObject(adminId, Admin.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public Admin getAdminByLoginId(String loginId) throws Exception {
        String adminId = pigeon.getFlexObjectFactory().getContent(getKey(loginId));
        if (StringUtils.isBlank(adminId)) {
            return null;
        }
        return getAdminById(adminId);
    }

    @Override
    public void updateAdmin(Admin admin) throws Exception {
        // Only the record is rewritten; the login-id key and the admin list stay as createAdmin
        // wrote them.
        pigeon.getFlexObjectFactory().saveBytes(admin.getId(), CommonTools.beanToJson(admin));
    }


    @Override
    public List<Admin> getAdmins(int from, int number) throws Exception {
        // Takes number entries starting at offset from in the sorted admin list, and loads each
        // record by its id.
        return CommonTools.getObjects(getAllAdminsList(), from, number, Admin.class, pigeon.getFlexObjectFactory());
    }
}
