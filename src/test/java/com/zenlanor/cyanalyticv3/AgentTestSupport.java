package com.zenlanor.cyanalyticv3;

import java.lang.reflect.Field;

/**
 * Test helper: puts the SDK's static state back as a new process has it, since Robolectric
 * keeps static fields across the tests of one sandbox while each test gets a new app.
 */
final class AgentTestSupport {

    static void reset() throws Exception {
        setStatic(EventDbHelper.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
