package me.pelvarex.client.api.model;

/**
 * 时间段。
 */
public class DatePeriod {
}
