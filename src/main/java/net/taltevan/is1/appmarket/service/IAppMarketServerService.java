/*
 * Declares the server side of the app market: uploading apps into version series, editing them,
 * moving them through submission, certification and rejection, managing publishing parties, and
 * storing uploaded files. List queries take a start offset and a count for paging. Name lookups
 * return the series or party id that an app or party name is bound to.
 */
package net.taltevan.is1.appmarket.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.FileInfo;
import net.taltevan.is1.appmarket.bean.Party;

public interface IAppMarketServerService
{
    void uploadApp(App app) throws Exception;

    /**
     * Adds a further version to an existing series, while the one-argument overload starts a new
     * series.
     */
    void uploadApp(App app, String seriesUUID) throws Exception;

    String getAppSeriesUUIDFromAppName(String appName) throws Exception;

    List<App> getApps(App.AppType type, int from, int number) throws Exception;

    void updateApp(App app) throws Exception;

    void submitAppForCertify(String appId) throws Exception;

    List<App> getSubmittedApps(int from, int number) throws Exception;

    List<App> getCertifiedApps(int from, int number) throws Exception;

    List<App> getCertifiedApps(App.AppType type, int from, int number) throws Exception;

    List<App> getRejectedApps(int from, int number) throws Exception;


    List<App> getSubmittedApps(String partyId, int from, int number) throws Exception;

    List<App> getCertifiedApps(String partyId, int from, int number) throws Exception;

    List<App> getRejectedApps(String partyId, int from, int number) throws Exception;


    void certifyApp(String appId) throws Exception;

    void rejectApp(String appId) throws Exception;

    App getApp(String appId) throws Exception;

    Party getPartyById(String partyId) throws Exception;

    String createParty(Party party) throws Exception;

    void updateParty(Party party) throws Exception;

    List<Party> getParties(int from, int number) throws Exception;

    //upload file
    FileInfo upload(HttpServletRequest request, String allowExts, long maxSize) throws Exception;


    /**
     * A blank spec asks for the stored file's own URL, and any other spec asks for a derived URL
     * for that file.
     */
    String getUrl(String fileId, String spec) throws Exception;


    String getPartyIdFromName(String name) throws Exception;

    /**
     * Returns one app for each series the party started, not every version.
     */
    List<App> getPartySeries(String partyId, int from, int number) throws Exception;

    List<App> getSeriesVersions(String seriesUUID, int from, int number) throws Exception;
}
