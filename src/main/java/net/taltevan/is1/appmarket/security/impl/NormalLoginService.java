/*
 * Keeps backend and party logins as separate session values under two fixed keys, so one request
 * can carry both. Party passwords are stored in pigeon as a Password record with id partyId +
 * "_password", which holds the MD5 hex of the password plus a salt. loginParty checks that
 * password and writes a PartyLoginLog record. It then adds the log id to an all-parties list and a
 * per-party list, and only after that puts the party id in the session. The log getters page
 * through those two lists.
 */
package net.taltevan.is1.appmarket.security.impl;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.taltevan.is1.appmarket.bean.PartyLoginLog;
import net.taltevan.is1.appmarket.bean.Password;
import net.taltevan.is1.appmarket.security.ILoginService;
import net.taltevan.isone.commons.Util;
import net.taltevan.isone.session.ISessionService;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

public class NormalLoginService implements ILoginService {


    private static final String BackendUserKey = "appMarketBackendUserId";
    private static final String partyKey = "appMarketPartyId";

    ISessionService sessionService;


    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    public ISessionService getSessionService() {
        return sessionService;
    }

    public void setSessionService(ISessionService sessionService) {
        this.sessionService = sessionService;
    }

    @Override
    public void loginBackend(HttpServletRequest request, HttpServletResponse response, String userId) {
        // Stores the id as given, with no credential check here, so callers must authenticate the
        // user first.
        sessionService.addSessionValue(BackendUserKey, userId, request, response);
    }

    @Override
    public void logoutBackend(HttpServletRequest request) {
        sessionService.removeSessionValue(BackendUserKey, request);
    }

    @Override
    public String getBackendLoginUserId(HttpServletRequest request) {
        return sessionService.getSessionValue(BackendUserKey, request);
    }

    @Override
    public void setPassword(String partyId, String password) throws Exception {
        // RandomStringUtils.random(8) draws from all characters, not only letters and digits. The
        // salt is saved with the hash, so verifyPassword reuses it exactly.
        String salt = RandomStringUtils.random(8);
        String hash = DigestUtils.md5Hex(password + salt);

        Password passBean = new Password();
        passBean.setPartyId(partyId);
        passBean.setPasswordHash(hash);
        passBean.setSalt(salt);
        passBean.setId(partyId + "_password");

        // The record id is fixed per party, so each call writes to the same key.
        pigeon.getFlexObjectFactory().saveBytes(passBean.getId(), CommonTools.beanToJson(passBean));

    }

    @Override
    public boolean verifyPassword(String partyId, String password) throws Exception {
        Password pass = CommonTools.getObject(partyId + "_password", Password.class, pigeon.getFlexObjectFactory());
        // A party that never had a password set fails verification instead of throwing.
        if (pass == null) {
            return false;
        }
        String hash = DigestUtils.md5Hex(password + pass.getSalt());
        return StringUtils.equals(hash, pass.getPasswordHash());
    }

    ISortList getAllPartyLoginLogList() throws Exception {
        return pigeon.getListFactory().getList("allPartyLoginLogs", true);
    }

    /**
     * One list per party, named by appending the party id.
     */
    ISortList getPartyLoginLogList(String partyId) throws Exception {
        return pigeon.getListFactory().getList("partyLoginLogs_" + partyId, true);
    }

    @Override
    public boolean loginParty(String partyId, String password, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!verifyPassword(partyId, password)) {
            return false;
        }
        String remoteIp = Util.getClientIP(request);
        String browserInfo = request.getHeader("User-Agent");

        PartyLoginLog log = new PartyLoginLog();
        log.setPartyId(partyId);
        log.setBrowserInfo(browserInfo);
        log.setRemoteIp(remoteIp);
        log.setDateTime(System.currentTimeMillis());
        log.setId("partyLoginLog_" + pigeon.getIdGenerator().getId("partyLoginLog"));

        pigeon.getFlexObjectFactory().saveBytes(log.getId(), CommonTools.beanToJson(log));

        // The same key and id entry goes into both lists, so the all-parties list and the party's
        // own list order logs the same way by login time.
        SortListObject sobj = new SortListObject();
        sobj.setKey(CommonTools.getRevertComparableString(log.getDateTime(), 13));
        sobj.setObjid(log.getId());
        getAllPartyLoginLogList().add(sobj);
        getPartyLoginLogList(partyId).add(sobj);

        // Reached only after the log is saved and indexed. If any of those steps throws, the party
        // is not put in the session.
        sessionService.addSessionValue(partyKey, partyId, request, response);

        return true;
    }

    @Override
    public String getLoginPartyId(HttpServletRequest request) throws Exception {
        return sessionService.getSessionValue(partyKey, request);
    }

    @Override
    public List<PartyLoginLog> getPartyLoginLogs(int from, int number) throws Exception {
        return CommonTools.getObjects(getAllPartyLoginLogList(), from, number, PartyLoginLog.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public List<PartyLoginLog> getPartyLoginLogsByParty(String partyId, int from, int number) throws Exception {
        return CommonTools.getObjects(getPartyLoginLogList(partyId), from, number, PartyLoginLog.class, pigeon.getFlexObjectFactory());
    }
}
