/*
 * Declares the remote rating API on the shared base class, with no members of its own.
 */
package me.pelvarex.client.remote.builder;

import me.pelvarex.client.api.builder.RatingApi;

public class RemoteRatingApi extends RemoteApiSupport implements RatingApi {
}
