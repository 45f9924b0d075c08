/*
 * Implements the server side of the app market on a pigeon engine. Apps and parties are stored as
 * JSON beans keyed by generated ids, MD5 name-hash content entries bind names to series or party
 * ids, and named sorted lists index ids by timestamp for paging. An app goes from upload to
 * submitted and then to certified or rejected. Each state change drops the id from the lists of
 * the state it leaves and adds it to the new state's lists, rebuilding list keys from the
 * timestamps stored in the bean. Name uniqueness is checked under the engine locks "app" and
 * "party", while certify-state changes take no lock.
 */
package net.taltevan.is1.appmarket.service.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.FileInfo;
import net.taltevan.is1.appmarket.bean.Party;
import net.taltevan.is1.appmarket.service.IAppMarketServerService;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

public class NormalAppMarketServerService implements IAppMarketServerService
{

    /**
     * Backing engine for every store, list, lock, id generator and file operation here; it must be
     * injected through setPigeon before any other method is called.
     */
    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon()
    {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon)
    {
        this.pigeon = pigeon;
    }


    /**
     * Index of every uploaded app version, keyed by upload time; uploadApp adds to it and nothing
     * in this class removes from it.
     */
    ISortList getAllAppsList() throws Exception
    {
        return pigeon.getListFactory().getList("allApps", true);
    }

    /**
     * Per-type counterpart of the all-apps list, named by the enum's toString, which getApps pages
     * through.
     */
    ISortList getAppsList(App.AppType appType) throws Exception
    {
        return pigeon.getListFactory().getList("allApps_" + appType.toString(), true);
    }

    /**
     * Lists every version uploaded into one series; getPartySeries reads its first entry as that
     * series' current version.
     */
    ISortList getSeriesList(String seriesUUID) throws Exception
    {
        return pigeon.getListFactory().getList("series_" + seriesUUID, true);
    }

    /**
     * Holds one entry per series a party started, added only by the one-argument uploadApp.
     */
    ISortList getPartySeriesList(String partyId) throws Exception
    {
        return pigeon.getListFactory().getList("partySeries_" + partyId, true);
    }

    /**
     * Starts a new series whose UUID joins 16 random alphanumerics with a generated id. The
     * party-series entry is added after the inner call because its key uses the upload time that
     * call sets, and it is added outside the app lock.
     */
    public void uploadApp(App app) throws Exception
    {
        String seriesUUID = "SeriesUUID_" + RandomStringUtils.randomAlphanumeric(16) + pigeon.getIdGenerator().getId("SeriesUUID");
        uploadApp(app, seriesUUID);
        getPartySeriesList(app.getPartyId()).add(new SortListObject(CommonTools.getRevertComparableString(app.getUploadTime(), 13), seriesUUID));
    }

    /**
     * Stores app as a new version of seriesUUID under the app lock. A name may belong to only one
     * series: a name bound to another series is rejected, while reusing it within the same series
     * just adds a version.
     */
    public void uploadApp(App app, String seriesUUID) throws Exception
    {
        pigeon.getLock().Lock("app");
        try
        {
            // Names are indexed by their MD5 hex, so any name yields a fixed-length content key.
            String nameHash = DigestUtils.md5Hex(app.getName());
            String uuid = pigeon.getFlexObjectFactory().getContent("appSeries_" + nameHash);
            if (!StringUtils.isBlank(uuid) && !StringUtils.equals(uuid, seriesUUID))
            {
                throw new Exception("名称重复");
            }
            String id = "appId_" + pigeon.getIdGenerator().getId("appId");
            app.setId(id);

            app.setUploadTime(System.currentTimeMillis());
            app.setSeriesUUID(seriesUUID);

            // The bean is saved before it is indexed, so every id placed in a list below can
            // already be loaded.
            pigeon.getFlexObjectFactory().saveBytes(id, CommonTools.beanToJson(app));

            // One key object serves both the all-apps and per-type lists, since both order by the
            // same upload time.
            SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getUploadTime(), 13), id);
            getAllAppsList().add(sobj);
            getAppsList(app.getAppType()).add(sobj);

            getSeriesList(app.getSeriesUUID()).add(new SortListObject(CommonTools.getRevertComparableString(app.getUploadTime(), 13), id));

            // Binding the name last means a failure in any earlier step leaves a new name unbound.
            pigeon.getFlexObjectFactory().saveContent("appSeries_" + nameHash, seriesUUID);
        } finally
        {
            pigeon.getLock().Unlock("app");
        }
    }

    @Override
    public String getAppSeriesUUIDFromAppName(String appName) throws Exception
    {
        // Callers treat a blank result as a name no app has claimed.
        String nameHash = DigestUtils.md5Hex(appName);
        return pigeon.getFlexObjectFactory().getContent("appSeries_" + nameHash);
    }

    /**
     * Pages the per-type list from offset from for number entries and loads each listed id as an
     * App bean; certify state is not filtered here.
     */
    public List<App> getApps(App.AppType type, int from, int number) throws Exception
    {
        return CommonTools.getObjects(getAppsList(type), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    /**
     * Overwrites a stored app version with the caller's bean under the app lock, failing if the id
     * is unknown or the new name is bound to another series.
     */
    @Override
    public void updateApp(App app) throws Exception
    {
        pigeon.getLock().Lock("app");
        try
        {
            App oldApp = getApp(app.getId());
            if (oldApp == null)
            {
                throw new Exception("app not existed.");
            }
            String uuid = getAppSeriesUUIDFromAppName(app.getName());
            if (!StringUtils.isBlank(uuid) && !StringUtils.equals(uuid, oldApp.getSeriesUUID()))
            {
                throw new Exception("名称重复");
            }

            // On a rename the old name's binding is dropped and the new name is bound to the
            // stored series; e.g. renaming A to B deletes the md5(A) entry and maps md5(B) to the
            // same series UUID. With an unchanged name the entry is deleted and rewritten with the
            // same value.
            String nameHash = DigestUtils.md5Hex(oldApp.getName());
            pigeon.getFlexObjectFactory().deleteContent("appSeries_" + nameHash);
            nameHash = DigestUtils.md5Hex(app.getName());
            pigeon.getFlexObjectFactory().saveContent("appSeries_" + nameHash, oldApp.getSeriesUUID());

            // Certify state and type are taken from the stored copy, so this method cannot move an
            // app between states or type lists, and it leaves all list memberships untouched.
            app.setCertifyState(oldApp.getCertifyState());
            app.setAppType(oldApp.getAppType());

            app.setLastModified(System.currentTimeMillis());

            pigeon.getFlexObjectFactory().saveBytes(app.getId(), CommonTools.beanToJson(app));
        } finally
        {
            pigeon.getLock().Unlock("app");
        }
    }

    /**
     * Global index of apps awaiting certification, keyed by submission time.
     */
    ISortList getSubmittedAppsList() throws Exception
    {
        return pigeon.getListFactory().getList("submittedApps", true);
    }

    ISortList getSubmittedAppsList(String partyId) throws Exception
    {
        return pigeon.getListFactory().getList("submittedApps_" + partyId, true);
    }

    /**
     * Moves an app to submitted from any state except submitted, first taking it out of the
     * rejected or certified lists; no lock is taken.
     */
    @Override
    public void submitAppForCertify(String id) throws Exception
    {
        App app = getApp(id);
        if (app == null)
        {
            throw new Exception("app not existed.");
        }
        if (app.getCertifyState() == App.CertifyState.submitted)
        {
            throw new Exception("app already submitted,please wait.");
        }
        // The key is rebuilt from certifiedTime, which rejectApp also sets, so it matches the
        // entry that certifyApp or rejectApp added as long as that time has not changed.
        if (app.getCertifyState() == App.CertifyState.rejected)
        {
            SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getCertifiedTime(), 13), app.getId());
            getRejectedAppsList().delete(sobj);
            getRejectedAppsList(app.getPartyId()).delete(sobj);
        }
        // A certified app is in three lists (global, party and type), unlike the two rejected
        // lists, so all three must be cleared.
        if (app.getCertifyState() == App.CertifyState.certified)
        {
            SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getCertifiedTime(), 13), app.getId());
            getCertifiedAppsList().delete(sobj);
            getCertifiedAppsList(app.getPartyId()).delete(sobj);
            getCertifiedAppsList(app.getAppType()).delete(sobj);
        }

        // The submission time is stored before indexing because certifyApp and rejectApp later
        // rebuild the submitted-list key from it to delete the entry.
        app.setCertifyState(App.CertifyState.submitted);
        app.setSubmittedTime(System.currentTimeMillis());
        pigeon.getFlexObjectFactory().saveBytes(app.getId(), CommonTools.beanToJson(app));

        SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getSubmittedTime(), 13), id);
        getSubmittedAppsList().add(sobj);
        getSubmittedAppsList(app.getPartyId()).add(sobj);
    }

    /**
     * This and the following paging readers each take a slice of one list and load the App beans
     * its ids name.
     */
    public List<App> getSubmittedApps(int from, int number) throws Exception
    {
        return CommonTools.getObjects(getSubmittedAppsList(), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getCertifiedApps(int from, int number) throws Exception
    {
        return CommonTools.getObjects(getCertifiedAppsList(), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getCertifiedApps(App.AppType type, int from, int number) throws Exception
    {
        return CommonTools.getObjects(getCertifiedAppsList(type), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getRejectedApps(int from, int number) throws Exception
    {
        return CommonTools.getObjects(getRejectedAppsList(), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getSubmittedApps(String partyId, int from, int number) throws Exception
    {
        return CommonTools.getObjects(getSubmittedAppsList(partyId), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getCertifiedApps(String partyId, int from, int number) throws Exception
    {
        return CommonTools.getObjects(getCertifiedAppsList(partyId), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    public List<App> getRejectedApps(String partyId, int from, int number) throws Exception
    {
        return CommonTools.getObjects(getRejectedAppsList(partyId), from, number, App.class, pigeon.getFlexObjectFactory());
    }

    /**
     * Certified indexes keyed by certification time, global, per party and per type, which
     * getCertifiedApps pages through.
     */
    ISortList getCertifiedAppsList() throws Exception
    {
        return pigeon.getListFactory().getList("allCertifiedApps", true);
    }

    ISortList getCertifiedAppsList(String partyId) throws Exception
    {
        return pigeon.getListFactory().getList("allCertifiedApps_" + partyId, true);
    }

    ISortList getCertifiedAppsList(App.AppType appType) throws Exception
    {
        return pigeon.getListFactory().getList("allCertifiedApps_" + appType.toString(), true);
    }

    /**
     * Certifies a submitted app and refuses any other state. It records certifiedTime, adds the id
     * to the three certified lists, then removes it from both submitted lists.
     */
    @Override
    public void certifyApp(String id) throws Exception
    {
        App app = getApp(id);
        if (app == null)
        {
            throw new Exception("app not existed.");
        }
        if (app.getCertifyState() != App.CertifyState.submitted)
        {
            throw new Exception("app not submitted,please submit the app for certify.");
        }
        app.setCertifyState(App.CertifyState.certified);
        app.setCertifiedTime(System.currentTimeMillis());
        pigeon.getFlexObjectFactory().saveBytes(app.getId(), CommonTools.beanToJson(app));

        SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getCertifiedTime(), 13), id);
        getCertifiedAppsList().add(sobj);
        getCertifiedAppsList(app.getPartyId()).add(sobj);
        getCertifiedAppsList(app.getAppType()).add(sobj);

        // Deletion needs the key used at submission, rebuilt here from the stored submittedTime,
        // which nothing has changed since then.
        getSubmittedAppsList().delete(new SortListObject(CommonTools.getRevertComparableString(app.getSubmittedTime(), 13), id));
        getSubmittedAppsList(app.getPartyId()).delete(new SortListObject(CommonTools.getRevertComparableString(app.getSubmittedTime(), 13), id));
    }

    ISortList getRejectedAppsList() throws Exception
    {
        return pigeon.getListFactory().getList("rejectedApps", true);
    }

    ISortList getRejectedAppsList(String partyId) throws Exception
    {
        return pigeon.getListFactory().getList("rejectedApps_" + partyId, true);
    }

    /**
     * Rejects a submitted app the same way certifyApp certifies one, storing the rejection time in
     * certifiedTime; rejected apps are indexed globally and per party but not per type.
     */
    @Override
    public void rejectApp(String id) throws Exception
    {
        App app = getApp(id);
        if (app == null)
        {
            throw new Exception("app not existed.");
        }
        if (app.getCertifyState() != App.CertifyState.submitted)
        {
            throw new Exception("app not submitted,please submit the app for certify.");
        }
        app.setCertifyState(App.CertifyState.rejected);
        app.setCertifiedTime(System.currentTimeMillis());
        pigeon.getFlexObjectFactory().saveBytes(app.getId(), CommonTools.beanToJson(app));

        SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(app.getCertifiedTime(), 13), id);

        getRejectedAppsList().add(sobj);
        getRejectedAppsList(app.getPartyId()).add(sobj);

        getSubmittedAppsList().delete(new SortListObject(CommonTools.getRevertComparableString(app.getSubmittedTime(), 13), id));
        getSubmittedAppsList(app.getPartyId()).delete(new SortListObject(CommonTools.getRevertComparableString(app.getSubmittedTime(), 13), id));
    }

    /**
     * Loads a bean by id from the object store; callers in this class treat a null result as an
     * unknown id.
     */
    public App getApp(String appId) throws Exception
    {
        return CommonTools.getObject(appId, App.class, pigeon.getFlexObjectFactory());
    }

    public Party getPartyById(String partyId) throws Exception
    {
        return CommonTools.getObject(partyId, Party.class, pigeon.getFlexObjectFactory());
    }


    /**
     * Returns true when no party has claimed the name yet.
     */
    boolean checkPartyName(String name) throws Exception
    {
        String nameHash = DigestUtils.md5Hex(name);
        String partyId = pigeon.getFlexObjectFactory().getContent("partyName_" + nameHash);
        if (!StringUtils.isBlank(partyId))
            return false;
        return true;
    }

    ISortList getAllPartyList() throws Exception
    {
        return pigeon.getListFactory().getList("allParties", true);
    }

    /**
     * Registers a party under the party lock so that two parties cannot claim one name. Blank and
     * taken names are rejected; then the bean, its name binding and its all-parties entry are
     * written, and the generated id is returned.
     */
    public String createParty(Party party) throws Exception
    {
        pigeon.getLock().Lock("party");
        try
        {
            if (StringUtils.isBlank(party.getName()))
            {
                throw new Exception("名称不能为空");
            }
            String nameHash = DigestUtils.md5Hex(party.getName());
            String partyId = pigeon.getFlexObjectFactory().getContent("partyName_" + nameHash);
            if (!StringUtils.isBlank(partyId))
            {
                throw new Exception("名称重复");
            }
            String id = "party_" + pigeon.getIdGenerator().getId("partyId");
            party.setId(id);
            party.setRegisterTime(System.currentTimeMillis());
            pigeon.getFlexObjectFactory().saveBytes(id, CommonTools.beanToJson(party));
            pigeon.getFlexObjectFactory().saveContent("partyName_" + nameHash, id);

            SortListObject sobj = new SortListObject(CommonTools.getRevertComparableString(party.getRegisterTime(), 13), id);
            getAllPartyList().add(sobj);
            return id;
        } finally
        {
            pigeon.getLock().Unlock("party");
        }
    }

    /**
     * Replaces the stored party bean with the caller's and allows any field change except the
     * name, which keeps the name-to-id binding valid.
     */
    @Override
    public void updateParty(Party party) throws Exception
    {
        Party oldParty = getPartyById(party.getId());

        if (!StringUtils.equals(party.getName(), oldParty.getName()))
        {
            throw new Exception("不能修改名称");
        }
        pigeon.getFlexObjectFactory().saveBytes(party.getId(), CommonTools.beanToJson(party));
    }

    @Override
    public List<Party> getParties(int from, int number) throws Exception
    {
        return CommonTools.getObjects(getAllPartyList(), from, number, Party.class, pigeon.getFlexObjectFactory());
    }

    /**
     * Lowercases both values, splits the allowed list on commas, spaces, semicolons and dots, and
     * matches the extension; e.g. allowed ".JPG, png" gives [jpg, png], so "PNG" passes. Splitting
     * drops empty tokens, so a file with no extension never matches.
     */
    boolean checkFile(String allowedExts, String ext)
    {
        return ArrayUtils.contains(StringUtils.split(StringUtils.lowerCase(allowedExts), ", ;."), StringUtils.lowerCase(ext));
    }

    /**
     * Reads a multipart request as a stream and stores the first file part whose extension is
     * allowed and whose size is within maxSize, returning its MD5, file id and name. Form fields
     * and other files are skipped, and null means no such part was found.
     */
    @Override
    public FileInfo upload(HttpServletRequest request, String allowExts, long maxSize) throws Exception
    {
        ServletFileUpload upload = new ServletFileUpload();
        upload.setHeaderEncoding("UTF-8");
        FileItemIterator iter = upload.getItemIterator(request);
        ByteArrayOutputStream os = null;
        InputStream stream = null;
        while (iter.hasNext())
        {
            try
            {
                FileItemStream item = iter.next();
                if (item.isFormField())
                    continue;

                stream = item.openStream();

                String fileName = item.getName();
                String ext = FilenameUtils.getExtension(fileName);
                boolean isOK = checkFile(allowExts, ext);

                if (!isOK)
                    continue;

                // The size is counted while reading so an oversized file is refused before it is
                // fully buffered; e.g. with maxSize 5000, totals of 2048 and 4096 pass and a third
                // full chunk bringing it to 6144 throws. A file of exactly maxSize bytes is
                // accepted.
                long total = 0;

                os = new ByteArrayOutputStream();

                int n;
                byte[] buffer = new byte[2048];
                while ((n = stream.read(buffer)) >= 0)
                {
                    total += n;
                    if (total > maxSize)
                    {
                        throw new Exception("文件大小超出了最大限制:" + maxSize);
                    }
                    os.write(buffer, 0, n);
                }
                // The MD5 is computed over the exact bytes handed to the file system, so it
                // matches the stored content.
                byte[] bytes = os.toByteArray();
                String md5 = DigestUtils.md5Hex(bytes);
                String fileId = pigeon.getFileSystem().addBytes(bytes, fileName);
                FileInfo fileInfo = new FileInfo();
                fileInfo.setMd5(md5);
                fileInfo.setFileId(fileId);
                fileInfo.setName(fileName);
                return fileInfo;

            } finally
            {
                // Runs after each part, skipped ones included, so an opened part stream is closed
                // before the iterator moves on.
                if (os != null)
                {
                    os.close();
                }
                if (stream != null)
                {
                    stream.close();
                }
            }
        }
        return null;
    }

    @Override
    public String getUrl(String fileId, String spec) throws Exception
    {
        // A blank spec gives the stored file's own URL; any other spec asks the file system for a
        // URL related to the file under that spec.
        if (StringUtils.isBlank(spec))
        {
            return pigeon.getFileSystem().getUrl(fileId);
        } else
        {
            return pigeon.getFileSystem().getRelatedUrl(fileId, spec);
        }

    }

    @Override
    public String getPartyIdFromName(String name) throws Exception
    {
        // Uses the same MD5 name key that createParty writes.
        String nameHash = DigestUtils.md5Hex(name);
        return pigeon.getFlexObjectFactory().getContent("partyName_" + nameHash);
    }

    @Override
    public List<App> getPartySeries(String partyId, int from, int number) throws Exception
    {
        // Pages over series rather than apps, so number counts series. A series whose version list
        // is empty is skipped, which can make the result shorter than number.
        List<SortListObject> objs = getPartySeriesList(partyId).getRange(from, number);
        List<String> ids = new ArrayList<String>();
        for (SortListObject obj : objs)
        {
            // the newest version of each series comes first
            List<SortListObject> objApp = getSeriesList(obj.getObjid()).getRange(0, 1);
            if (objApp.size() == 1)
            {
                ids.add(objApp.get(0).getObjid());
            }
        }
        return CommonTools.getObjects(ids, App.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public List<App> getSeriesVersions(String seriesUUID, int from, int number) throws Exception
    {
        // Pages every version of one series in list order, including versions that are not
        // certified.
        return CommonTools.getObjects(getSeriesList(seriesUUID), from, number, App.class, pigeon.getFlexObjectFactory());
    }
}
