/*
 * Declares the buyer-side operations: registering buyers, saving buy orders and changing their
 * state, looking up orders by id or by app id and a uuid, and listing downloadable apps paged by
 * offset and limit.
 */
package net.taltevan.is1.appmarket.service;

import java.util.List;

import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.BuyOrder;
import net.taltevan.is1.appmarket.bean.BuyerRegistration;

public interface IBuyService
{
    String register(BuyerRegistration reg) throws Exception;

    BuyerRegistration getBuyerRegistration(String uuid) throws Exception;

    String saveBuyOrder(BuyOrder buyOrder) throws Exception;

    List<App> getDownloadableApps(String buyerUUID, int from, int limit) throws Exception;

    void setBuyOrderState(String buyOrderId, BuyOrder.BuyOrderState state) throws Exception;

    BuyOrder getBuyOrder(String orderId) throws Exception;

    BuyOrder getBuyOrderByAppId(String appId, String uuid) throws Exception;
}
