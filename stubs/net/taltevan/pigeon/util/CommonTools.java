/*
 * Stand-in for the pigeon storage server's tools, which no package serves: beans are kept as
 * JSON (Jackson) and list keys made so that newer times sort first.
 */
package net.taltevan.pigeon.util;

import java.util.ArrayList;
import java.util.List;

import net.taltevan.pigeon.adapter.IPigeonEngine.IFlexObjectFactory;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;

import org.apache.commons.lang.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class CommonTools {

    static final ObjectMapper mapper = new ObjectMapper();

    public static byte[] beanToJson(Object bean) throws Exception {
        return mapper.writeValueAsBytes(bean);
    }

    /** width digits, zero-padded, that fall as value grows: a newer time sorts first. */
    public static String getRevertComparableString(long value, int width) {
        long max = Long.parseLong(StringUtils.repeat("9", width));
        return StringUtils.leftPad(String.valueOf(max - value), width, '0');
    }

    /** The object stored under id, or null when there is none. */
    public static <T> T getObject(String id, Class<T> cls, IFlexObjectFactory factory) throws Exception {
        byte[] bytes = factory.getBytes(id);
        return bytes == null ? null : mapper.readValue(bytes, cls);
    }

    public static <T> List<T> getObjects(ISortList list, int from, int number, Class<T> cls, IFlexObjectFactory factory)
            throws Exception {
        List<String> ids = new ArrayList<String>();
        for (SortListObject obj : list.getRange(from, number)) {
            ids.add(obj.getObjid());
        }
        return getObjects(ids, cls, factory);
    }

    /** The objects of those ids, in their order; ids with no object are passed over. */
    public static <T> List<T> getObjects(List<String> ids, Class<T> cls, IFlexObjectFactory factory) throws Exception {
        List<T> objs = new ArrayList<T>();
        for (String id : ids) {
            T obj = getObject(id, cls, factory);
            if (obj != null) {
                objs.add(obj);
            }
        }
        return objs;
    }
}
