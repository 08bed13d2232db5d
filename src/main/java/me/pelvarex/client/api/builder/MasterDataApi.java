package me.pelvarex.client.api.builder;

import java.util.List;

import me.pelvarex.client.api.model.DatePeriod;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.WorkExperience;

/**
 * MasterData(industry/location) api builder used in
 * {@link UtuiClientApi.masterDataApi()}
 */
public interface MasterDataApi {
    /**
     * industries api
     *
     * @return industries
     */
    public List<Industry> industries();

    /**
     * all industries and fucntions (level)
     *
     * @return industries with functions
     */
    public List<Industry> industryAndFunction();

    /**
     * get functions by industry id
     *
     * @param id
     *            industry id
     * @return functions
     */
    public List<Industry> functions(String id);

    /**
     * Look up a location by geo code or by location code. The ForJob variant serves job locations.
     */
    public Location locationByGeoCode(String geoCode);

    public Location locationByGeoCodeForJob(String geoCode);

    public Location locationByCode(String locationCode);

    /**
     * Direct children of the given location code.
     */
    public List<Location> childLocations(String locationCode);

    /**
     * Available locations(including ancestor)
     * (for resume)
     */
    public List<Location> availableLocations();

    /**
     * locations api(contains province/city)
     * (for resume)
     *
     * @return locations
     */
    public List<Location> locations();

    /**
     * locations api(contains province/city)
     * (for job)
     *
     * @return locations
     */
    public List<Location> locationsForJob();

    /**
     * locations api(contains province/city)
     * (for residency)
     *
     * @return locations
     */
    public List<Location> locationsForResident();

    /**
     * hot locations api(for job)
     *
     * @return location
     */
    public List<Location> hotLocations();

    /**
     * top locations api(for job)
     *
     * @return location
     */
    public List<Location> topLocations();

    /**
     * get work experiences
     *
     * @return work experiences
     */
    public List<WorkExperience> workExperiences();

    /**
     * get period time
     *
     * @return periods
     */
    public List<DatePeriod> periods();

    /**
     * locations city level
     *
     * @return location
     */
    public List<Location> locationsCityForJob();
}
