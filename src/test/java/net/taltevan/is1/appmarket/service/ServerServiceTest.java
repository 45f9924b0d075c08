/*
 * Tests for the app market server service in the Spring context from applicationContext.xml:
 * parties with unique non-blank names, apps grouped into series by name, the certification cycle
 * of submit, certify, reject and resubmit, and multipart file upload with extension and size
 * limits. Helpers create parties, upload apps with a 2 ms gap so their times differ, and build
 * multipart requests by hand. Lists are read with a start index and a count, and a count of -1 is
 * used to read the whole list.
 */
package net.taltevan.is1.appmarket.service;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.taltevan.is1.appmarket.Is1AppMarketEngine;
import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.FileInfo;
import net.taltevan.is1.appmarket.bean.Party;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ServerServiceTest {

    IAppMarketServerService server;

    @Before
    public void setUp() {
        server = Is1AppMarketEngine.serverService;
    }

    String createParty(String name) throws Exception {
        Party party = new Party();
        party.setName(name);
        return server.createParty(party);
    }

    /**
     * Sleeps 2 ms first so each app's time differs and newest-first order is decidable; a null
     * seriesUUID starts a new series, otherwise the app joins the given series as a further
     * version.
     */
    App upload(String partyId, String name, String version, App.AppType type, String seriesUUID) throws Exception {
        Thread.sleep(2);
        App app = new App();
        app.setPartyId(partyId);
        app.setName(name);
        app.setVersion(version);
        app.setAppType(type);
        if (seriesUUID == null) {
            server.uploadApp(app);
        } else {
            server.uploadApp(app, seriesUUID);
        }
        return app;
    }

    @Test
    public void parties() throws Exception {
        String id = createParty("vendor");
        // Names are checked on create: a name of only white space and a name already taken are
        // both refused; an unknown name looks up as null.
        assertThrows("a blank name", Exception.class, () -> createParty(" "));
        assertThrows("a taken name", Exception.class, () -> createParty("vendor"));
        assertEquals(id, server.getPartyIdFromName("vendor"));
        assertNull(server.getPartyIdFromName("nobody"));

        Party party = server.getPartyById(id);
        party.setName("renamed");
        // updateParty refuses a change of name but saves other fields, such as registerTime set to
        // 42.
        assertThrows("a new name", Exception.class, () -> server.updateParty(party));
        party.setName("vendor");
        party.setRegisterTime(42);
        server.updateParty(party);
        assertEquals(42, server.getPartyById(id).getRegisterTime());
        assertTrue(server.getParties(0, -1).stream().anyMatch(p -> p.getId().equals(id)));
    }

    @Test
    public void appsSeriesAndVersions() throws Exception {
        String partyId = createParty("app maker");
        App first = upload(partyId, "Theme", "1.0", App.AppType.independentApp, null);
        // Uploading without a series creates one, which can then be found by the app's name.
        String series = server.getAppSeriesUUIDFromAppName("Theme");
        assertEquals(series, first.getSeriesUUID());
        // Starting a new series under a taken name is refused, while a new version in the existing
        // series may reuse the name.
        assertThrows("a taken name", Exception.class, () -> upload(partyId, "Theme", "1.0", App.AppType.independentApp, null));
        App second = upload(partyId, "Theme", "2.0", App.AppType.independentApp, series);
        App other = upload(partyId, "Other", "1.0", App.AppType.independentApp, null);

        // getPartySeries lists one entry per series, newest first: Other, then Theme shown as its
        // latest version 2.0.
        List<App> partySeries = server.getPartySeries(partyId, 0, -1);
        assertEquals(2, partySeries.size());
        assertEquals(other.getId(), partySeries.get(0).getId());
        assertEquals("2.0", partySeries.get(1).getVersion());
        // getSeriesVersions lists a series' versions newest first, while getApps counts every
        // version of the type, three in all.
        List<App> versions = server.getSeriesVersions(series, 0, -1);
        assertEquals(second.getId(), versions.get(0).getId());
        assertEquals(first.getId(), versions.get(1).getId());
        assertEquals(3, server.getApps(App.AppType.independentApp, 0, -1).size());

        App renamed = server.getApp(second.getId());
        renamed.setName("Theme Pro");
        renamed.setAppType(App.AppType.siteTemplate);
        // updateApp saves the new name but keeps the stored app type, so the switch to
        // siteTemplate does not take effect.
        server.updateApp(renamed);
        assertEquals("Theme Pro", server.getApp(second.getId()).getName());
        assertEquals(App.AppType.independentApp, server.getApp(second.getId()).getAppType());
        // The series follows the rename: it is found by Theme Pro and no longer by Theme, and
        // Theme Pro becomes a taken name for new series.
        assertEquals(series, server.getAppSeriesUUIDFromAppName("Theme Pro"));
        assertNull(server.getAppSeriesUUIDFromAppName("Theme"));
        assertThrows("the new name", Exception.class, () -> upload(partyId, "Theme Pro", "1.0", App.AppType.independentApp, null));
        App taken = server.getApp(other.getId());
        taken.setName("Theme Pro");
        // Renaming another series to a taken name fails and leaves that name mapped to the first
        // series.
        assertThrows("renaming to a taken name", Exception.class, () -> server.updateApp(taken));
        assertEquals(series, server.getAppSeriesUUIDFromAppName("Theme Pro"));
    }

    @Test
    public void certification() throws Exception {
        String partyId = createParty("certified maker");
        App a = upload(partyId, "Cert A", "1.0", App.AppType.productTemplate, null);
        App b = upload(partyId, "Cert B", "1.0", App.AppType.productTemplate, null);
        // Certification runs from submitted to certified or rejected: an unknown id, certifying or
        // rejecting before submitting, and submitting twice all throw.
        assertThrows("an unknown app", Exception.class, () -> server.submitAppForCertify("appId_none"));
        assertThrows("certifying an app not submitted", Exception.class, () -> server.certifyApp(a.getId()));
        assertThrows("rejecting an app not submitted", Exception.class, () -> server.rejectApp(a.getId()));

        server.submitAppForCertify(a.getId());
        assertThrows("a second submit", Exception.class, () -> server.submitAppForCertify(a.getId()));
        server.submitAppForCertify(b.getId());
        // Submitted apps can be listed for all parties or for one; both lists hold exactly the two
        // submitted here.
        assertEquals(2, server.getSubmittedApps(0, -1).size());
        assertEquals(2, server.getSubmittedApps(partyId, 0, -1).size());

        server.certifyApp(a.getId());
        server.rejectApp(b.getId());
        // Certified apps can be listed overall, by party or by app type, and rejected apps overall
        // or by party; certifying and rejecting leave the submitted list empty.
        assertEquals(App.CertifyState.certified, server.getApp(a.getId()).getCertifyState());
        assertEquals(a.getId(), server.getCertifiedApps(0, -1).get(0).getId());
        assertEquals(a.getId(), server.getCertifiedApps(partyId, 0, -1).get(0).getId());
        assertEquals(1, server.getCertifiedApps(App.AppType.productTemplate, 0, -1).size());
        assertEquals(0, server.getCertifiedApps(App.AppType.siteTemplate, 0, -1).size());
        assertEquals(b.getId(), server.getRejectedApps(0, -1).get(0).getId());
        assertEquals(b.getId(), server.getRejectedApps(partyId, 0, -1).get(0).getId());
        assertEquals(0, server.getSubmittedApps(0, -1).size());

        // A rejected app may be submitted again, which takes it off both rejected lists and back
        // onto the submitted one.
        server.submitAppForCertify(b.getId());
        assertEquals(0, server.getRejectedApps(0, -1).size());
        assertEquals(0, server.getRejectedApps(partyId, 0, -1).size());
        assertEquals(b.getId(), server.getSubmittedApps(partyId, 0, -1).get(0).getId());
    }

    /**
     * Builds a multipart/form-data POST with boundary XX from alternating file name and content
     * arguments, one part named file for each pair, closed by the final boundary.
     */
    MockHttpServletRequest multipart(String... nameAndContent) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameAndContent.length; i += 2) {
            body.append("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(nameAndContent[i])
                    .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(nameAndContent[i + 1]).append("\r\n");
        }
        body.append("--XX--\r\n");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=XX");
        request.setContent(body.toString().getBytes(StandardCharsets.UTF_8));
        return request;
    }

    @Test
    public void fileUpload() throws Exception {
        // Allowed extensions are given as a comma list with a size limit; the disallowed run.exe
        // part is skipped and logo.png is returned, with md5 the hex MD5 of its content.
        FileInfo info = server.upload(multipart("run.exe", "bad", "logo.png", "picture bytes"), "png,jpg", 100);
        assertEquals("logo.png", info.getName());
        assertEquals(DigestUtils.md5Hex("picture bytes"), info.getMd5());
        assertNotNull(info.getFileId());
        // When no part has an allowed extension upload returns null; the extension must match
        // whole, so a.pn does not count as png and README has none.
        assertNull(server.upload(multipart("run.exe", "bad"), "png,jpg", 100));
        assertNull("no extension, or part of one", server.upload(multipart("README", "text", "a.pn", "part"), "png,jpg", 100));
        // A part whose content, ten bytes here, exceeds the limit of 5 makes upload throw rather
        // than skip it.
        assertThrows("a file over the limit", Exception.class, () -> server.upload(multipart("big.png", "0123456789"), "png", 5));

        String url = server.getUrl(info.getFileId(), null);
        assertEquals("http://localhost:8080/files/" + info.getFileId(), url);
        assertTrue(server.getUrl(info.getFileId(), "100x100").contains("100x100"));
    }
}
