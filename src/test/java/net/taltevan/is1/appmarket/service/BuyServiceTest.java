/*
 * Tests for the buy service under the Spring context from applicationContext.xml: buyer
 * registration by uuid, and buy orders whose state decides which apps a buyer may download. Each
 * order is made for an app uploaded through the server service just before, so the order always
 * points at an existing app.
 */
package net.taltevan.is1.appmarket.service;

import static org.junit.Assert.*;

import java.util.List;

import net.taltevan.is1.appmarket.Is1AppMarketEngine;
import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.BuyOrder;
import net.taltevan.is1.appmarket.bean.BuyerRegistration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class BuyServiceTest {

    IBuyService buy;

    @Before
    public void setUp() {
        buy = Is1AppMarketEngine.buyService;
    }

    @Test
    public void buyerRegistration() throws Exception {
        BuyerRegistration reg = new BuyerRegistration();
        reg.setUuid("buyer-reg");
        // A new uuid is answered with a 16-character key.
        String key = buy.register(reg);
        assertEquals(16, key.length());
        long created = buy.getBuyerRegistration("buyer-reg").getCreateTime();

        // Registering the same uuid again 2 ms later returns the same key and leaves the stored
        // createTime unchanged, so a repeat registration does not overwrite the first; an unknown
        // uuid reads as null.
        Thread.sleep(2);
        BuyerRegistration again = new BuyerRegistration();
        again.setUuid("buyer-reg");
        assertEquals(key, buy.register(again));
        assertEquals(key, buy.getBuyerRegistration("buyer-reg").getKey());
        assertEquals(created, buy.getBuyerRegistration("buyer-reg").getCreateTime());
        assertNull(buy.getBuyerRegistration("nobody"));
    }

    /**
     * Uploads a new categoryTemplate app named appName and saves an order from buyer for it,
     * returning the order id; the leading sleep spaces the uploads apart in time.
     */
    String order(String appName, String buyer) throws Exception {
        Thread.sleep(2);
        App app = new App();
        app.setName(appName);
        app.setAppType(App.AppType.categoryTemplate);
        Is1AppMarketEngine.serverService.uploadApp(app);
        BuyOrder order = new BuyOrder();
        order.setAppId(app.getId());
        order.setMerUUID(buyer);
        return buy.saveBuyOrder(order);
    }

    @Test
    public void buyOrdersAndDownloadableApps() throws Exception {
        String first = order("Bought first", "buyer");
        String second = order("Bought second", "buyer");
        BuyOrder order = buy.getBuyOrder(first);
        // A newly saved order starts in state received; lookup by app id is per buyer, so another
        // buyer finds no order for the same app.
        assertEquals(BuyOrder.BuyOrderState.received, order.getState());
        assertEquals(first, buy.getBuyOrderByAppId(order.getAppId(), "buyer").getId());
        assertNull(buy.getBuyOrderByAppId(order.getAppId(), "another buyer"));

        // Setting paid twice must be harmless: the app is still listed once and the state stays
        // paid.
        buy.setBuyOrderState(first, BuyOrder.BuyOrderState.paid);
        buy.setBuyOrderState(first, BuyOrder.BuyOrderState.paid);
        // Only paid orders make an app downloadable: second is still received and is not listed,
        // and another buyer sees nothing.
        List<App> apps = buy.getDownloadableApps("buyer", 0, -1);
        assertEquals(1, apps.size());
        assertEquals("Bought first", apps.get(0).getName());
        assertEquals(BuyOrder.BuyOrderState.paid, buy.getBuyOrder(first).getState());
        assertTrue(buy.getDownloadableApps("another buyer", 0, -1).isEmpty());

        buy.setBuyOrderState(second, BuyOrder.BuyOrderState.paid);
        assertEquals(2, buy.getDownloadableApps("buyer", 0, -1).size());
        // With both paid, from 1 and count 1 skips one entry and takes one; getting Bought first
        // shows that the list puts second, the later order, ahead of first.
        apps = buy.getDownloadableApps("buyer", 1, 1);
        assertEquals(1, apps.size());
        assertEquals("Bought first", apps.get(0).getName());

        // Moving first on to downloaded drops it from the downloadable list, leaving only second.
        buy.setBuyOrderState(first, BuyOrder.BuyOrderState.downloaded);
        apps = buy.getDownloadableApps("buyer", 0, -1);
        assertEquals(1, apps.size());
        assertEquals("Bought second", apps.get(0).getName());
    }
}
