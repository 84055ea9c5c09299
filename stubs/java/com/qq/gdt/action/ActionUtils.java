/*
 * Stand-in (stubs/) for Tencent GDT action's ActionUtils, as EventAdapterDmp calls it.
 * Recording: `calls` gets ["onUpdateLevel", level].
 */
package com.qq.gdt.action;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionUtils {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void onUpdateLevel(int level) {
        calls.add(Arrays.<Object>asList("onUpdateLevel", level));
    }
}
