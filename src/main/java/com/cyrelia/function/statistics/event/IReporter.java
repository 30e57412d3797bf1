/*
 * Single method an attribution channel implements to send one event with string values.
 */
package com.cyrelia.function.statistics.event;

import java.util.Map;

/**
 * 归因事件上报渠道
 */
public interface IReporter {
    void report(String eventType, Map<String, String> mapValue);
}
