/*
 * Stand-in (stubs/) for Tencent GDT action's ChannelType, the channel EventAdapterDmp passes to GDTAction.init.
 */
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT
}
