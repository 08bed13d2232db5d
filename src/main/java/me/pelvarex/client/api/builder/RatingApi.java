package me.pelvarex.client.api.builder;

/**
 * Rating api builder used in
 * {@link UtuiClientApi.ratingApi()}
 */
public interface RatingApi {

}
