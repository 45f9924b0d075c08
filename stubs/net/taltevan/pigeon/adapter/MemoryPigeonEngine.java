/*
 * Stand-in for the pigeon storage server: keeps lists, objects, locks, ids and files in this
 * process's memory, so everything is gone when it stops. File URLs are built from fileBaseUrl.
 */
package net.taltevan.pigeon.adapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;

public class MemoryPigeonEngine implements IPigeonEngine, IPigeonEngine.IListFactory, IPigeonEngine.IFlexObjectFactory,
        IPigeonEngine.ILock, IPigeonEngine.IIdGenerator, IPigeonEngine.IFileSystem {

    final Map<String, ISortList> lists = new ConcurrentHashMap<String, ISortList>();
    final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    final Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();
    final Map<String, AtomicLong> ids = new ConcurrentHashMap<String, AtomicLong>();
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    String fileBaseUrl = "";

    public String getFileBaseUrl() {
        return fileBaseUrl;
    }

    public void setFileBaseUrl(String fileBaseUrl) {
        this.fileBaseUrl = fileBaseUrl;
    }

    public IListFactory getListFactory() {
        return this;
    }

    public IFlexObjectFactory getFlexObjectFactory() {
        return this;
    }

    public ILock getLock() {
        return this;
    }

    public IIdGenerator getIdGenerator() {
        return this;
    }

    public IFileSystem getFileSystem() {
        return this;
    }

    public ISortList getList(String name, boolean create) {
        return create ? lists.computeIfAbsent(name, n -> new SortList()) : lists.get(name);
    }

    public void saveBytes(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    public byte[] getBytes(String key) {
        return objects.get(key);
    }

    public void saveContent(String key, String content) {
        saveBytes(key, content.getBytes(StandardCharsets.UTF_8));
    }

    public String getContent(String key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public void deleteContent(String key) {
        objects.remove(key);
    }

    public void Lock(String name) {
        locks.computeIfAbsent(name, n -> new ReentrantLock()).lock();
    }

    public void Unlock(String name) {
        locks.get(name).unlock();
    }

    public long getId(String name) {
        return ids.computeIfAbsent(name, n -> new AtomicLong()).incrementAndGet();
    }

    public String addBytes(byte[] bytes, String fileName) {
        String fileId = "file_" + getId("file");
        files.put(fileId, bytes);
        return fileId;
    }

    public String getUrl(String fileId) {
        return fileBaseUrl + fileId;
    }

    public String getRelatedUrl(String fileId, String spec) {
        return fileBaseUrl + spec + "/" + fileId;
    }

    /** Kept in the order of SortListObject: by key, then by object id. */
    static class SortList implements ISortList {
        final TreeSet<SortListObject> objs = new TreeSet<SortListObject>();

        public synchronized void add(SortListObject obj) {
            objs.add(obj);
        }

        public synchronized void delete(SortListObject obj) {
            objs.remove(obj);
        }

        public synchronized List<SortListObject> getRange(int from, int number) {
            List<SortListObject> all = new ArrayList<SortListObject>(objs);
            int to = number < 0 ? all.size() : Math.min(all.size(), from + number);
            return from >= to ? new ArrayList<SortListObject>() : new ArrayList<SortListObject>(all.subList(from, to));
        }
    }
}
