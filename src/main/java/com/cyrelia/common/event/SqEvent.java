package com.cyrelia.common.event;

/**
 * EventBus 事件，type 0：切换账号
 */
public class SqEvent {
    public int type;

    public SqEvent(int type) {
        this.type = type;
    }
}
