/*
 * Holds the market's service objects in static fields, so code such as BackendGuardFilter can
 * reach them through the class without an instance. The instance getters and setters read and
 * write those same static fields. Calling a setter on any instance therefore changes the service
 * every caller sees. The fields stay null until a setter runs, so wiring must happen before any
 * code uses them.
 */
package net.taltevan.is1.appmarket;

import net.taltevan.is1.appmarket.security.IAdminService;
import net.taltevan.is1.appmarket.security.ILoginService;
import net.taltevan.is1.appmarket.service.IAppMarketServerService;
import net.taltevan.is1.appmarket.service.IBuyService;
import net.taltevan.isone.session.ISessionService;

public class Is1AppMarketEngine {
    public static ILoginService loginService;
    public static IAppMarketServerService serverService;
    public static IAdminService adminService;
    public static ISessionService sessionService;

    public IBuyService getBuyService() {
        return buyService;
    }

    public void setBuyService(IBuyService buyService) {
        this.buyService = buyService;
    }

    /**
     * Declared below its accessors; like the other services it is static, so setBuyService
     * replaces it for every caller.
     */
    public static IBuyService buyService;


    public ILoginService getLoginService() {
        return loginService;
    }

    public void setLoginService(ILoginService loginService) {
        this.loginService = loginService;
    }

    public IAppMarketServerService getServerService() {
        return serverService;
    }

    public void setServerService(IAppMarketServerService serverService) {
        this.serverService = serverService;
    }

    public IAdminService getAdminService() {
        return adminService;
    }

    public void setAdminService(IAdminService adminService) {
        this.adminService = adminService;
    }

    public ISessionService getSessionService() {
        return sessionService;
    }

    public void setSessionService(ISessionService sessionService) {
        this.sessionService = sessionService;
    }


}
