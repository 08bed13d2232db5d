package me.pelvarex.client.api.builder.search;

import me.pelvarex.client.api.ModelTransform;

/**
 * 动态条目, 即动态中的职位。
 */
@ModelTransform("/api/job")
public class FeedItem {
}
