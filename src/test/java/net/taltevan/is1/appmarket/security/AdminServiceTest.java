/*
 * JUnit tests run under a Spring context loaded from applicationContext.xml; they reach the
 * services only through static fields on Is1AppMarketEngine, which loading the context is expected
 * to fill. One test checks that all five service fields are set; the other walks an admin account
 * through creation, a refused duplicate login id, password checks, lookup by login id and by id,
 * an update, and listing.
 */
package net.taltevan.is1.appmarket.security;

import static org.junit.Assert.*;

import java.util.List;

import net.taltevan.is1.appmarket.Is1AppMarketEngine;
import net.taltevan.is1.appmarket.security.bean.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class AdminServiceTest {

    @Test
    public void contextSetsEveryServiceOnTheEngine() {
        assertNotNull(Is1AppMarketEngine.loginService);
        assertNotNull(Is1AppMarketEngine.serverService);
        assertNotNull(Is1AppMarketEngine.adminService);
        assertNotNull(Is1AppMarketEngine.sessionService);
        assertNotNull(Is1AppMarketEngine.buyService);
    }

    @Test
    public void adminAccounts() throws Exception {
        IAdminService admins = Is1AppMarketEngine.adminService;
        Admin admin = new Admin();
        admin.setLoginId("alice");
        String id = admins.createAdmin(admin);
        Admin again = new Admin();
        again.setLoginId("alice");
        // A second Admin with the same login id must be refused with an exception; the id of the
        // first stays valid for the checks below.
        assertThrows("the same login id twice", Exception.class, () -> admins.createAdmin(again));

        admins.setPassword(id, "secret");
        assertTrue(admins.verifyPassword(id, "secret"));
        assertFalse(admins.verifyPassword(id, "wrong"));

        Admin stored = admins.getAdminByLoginId("alice");
        assertEquals(id, stored.getId());
        assertNull(admins.getAdminByLoginId("nobody"));
        stored.setCreateTime(42);
        // Updating the fetched Admin must not disturb its password: verification still passes
        // after createTime is changed to 42.
        admins.updateAdmin(stored);
        assertEquals(42, admins.getAdminById(id).getCreateTime());
        assertTrue(admins.verifyPassword(id, "secret"));

        // A count of -1 asks for the whole list from index 0; exactly one entry is expected, so no
        // other test in this context may create admins.
        List<Admin> list = admins.getAdmins(0, -1);
        assertEquals(1, list.size());
        assertEquals("alice", list.get(0).getLoginId());
    }
}
