/*
 * Stand-in for the pigeon storage server's engine interface, which no package serves:
 * only the members this project calls. MemoryPigeonEngine is its one, in-memory, implementation.
 */
package net.taltevan.pigeon.adapter;

import net.taltevan.pigeon.list.ISortList;

public interface IPigeonEngine {

    IListFactory getListFactory();

    IFlexObjectFactory getFlexObjectFactory();

    ILock getLock();

    IIdGenerator getIdGenerator();

    IFileSystem getFileSystem();

    interface IListFactory {
        /** The sorted list of that name; created when absent and create is true, else null. */
        ISortList getList(String name, boolean create);
    }

    /** Objects and strings kept by key; a missing key reads as null. */
    interface IFlexObjectFactory {
        void saveBytes(String key, byte[] bytes);

        byte[] getBytes(String key);

        void saveContent(String key, String content);

        String getContent(String key);

        void deleteContent(String key);
    }

    interface ILock {
        void Lock(String name);

        void Unlock(String name);
    }

    interface IIdGenerator {
        /** A number not given before for that name. */
        long getId(String name);
    }

    interface IFileSystem {
        /** Keeps the file and returns its id. */
        String addBytes(byte[] bytes, String fileName);

        String getUrl(String fileId);

        /** The URL of the file in a variant named by spec, such as a picture size. */
        String getRelatedUrl(String fileId, String spec);
    }
}
