/*
 * Declares master data lookup links for the master component. Most take no arguments.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("master")
public interface MasterDataLinks {

    @LinkMapping("/industrys")
    public UrlBuilder getIndustrys();

    @LinkMapping("/workingExperiences")
    public UrlBuilder getWorkingExperiences();

    @LinkMapping("/periods")
    public UrlBuilder getPeriods();

    /**
     * Shares /locations with getLocations. This variant adds a label parameter.
     */
    @LinkMapping("/locations")
    public UrlBuilder gerLocationsByLabel(@LinkParameter("label") String label);

    @LinkMapping("/locations")
    public UrlBuilder getLocations();
}
