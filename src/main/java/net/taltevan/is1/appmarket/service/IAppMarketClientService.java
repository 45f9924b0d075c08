/*
 * Declares the client-side operations on apps: listing installed apps, fetching an app's latest
 * version, and installing, updating or removing an app by id.
 */
package net.taltevan.is1.appmarket.service;

import java.util.List;

import net.taltevan.is1.appmarket.bean.App;

public interface IAppMarketClientService
{
    App getLatestVersion(String appId) throws Exception;

    List<App> getInstalledApps();

    void installApp(String appId) throws Exception;

    void removeApp(String appId) throws Exception;

    void updateApp(String appId) throws Exception;

}
