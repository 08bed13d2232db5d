/*
 * Serves reference data, that is industries with their functions, locations, work experiences and
 * periods, from GET calls built with MasterDataLinks. Most methods fetch a full list and then
 * filter, sort or search it in memory, getting that list through api(this) so the call goes
 * through the object the selector returns for this API instead of directly. The hierarchy is flat:
 * a top-level item has a null parent code, and a child holds its parent's code.
 */
package me.pelvarex.client.remote.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.model.DatePeriod;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.WorkExperience;
import me.pelvarex.client.remote.builder.links.MasterDataLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteMasterDataApi extends RemoteApiSupport implements MasterDataApi {

    private MasterDataLinks links;

    private MasterDataLinks getLinks() {
        if(links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), MasterDataLinks.class);
        }
        return links;
    }

    /**
     * Returns industries and functions together in one flat list, which the other industry methods
     * filter.
     */
    @Override
    public List<Industry> industryAndFunction() {
        String url = getLinks().getIndustrys().toString();
        HttpResult<List<Industry>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Industry.class).withSimpleList().build());
        return result.get();
    }

    /**
     * Keeps only entries with no parent code, in the order the server sent them.
     */
    @Override
    public List<Industry> industries(){
        List<Industry> all = api(this).industryAndFunction();
        List<Industry> list = new ArrayList<>();
        for (Industry item : all) {
            if(item.getParentCode() == null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Keeps entries whose parent code equals industryCode; the argument must not be null because
     * equals is called on it, and an unknown code gives an empty list.
     */
    @Override
    public List<Industry> functions(String industryCode) {
        List<Industry> all = api(this).industryAndFunction();
        List<Industry> list = new ArrayList<>();
        for (Industry item : all) {
            if(industryCode.equals(item.getParentCode())) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public List<Location> locations() {
        String url = getLinks().getLocations().toString();
        HttpResult<List<Location>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Location.class).withSimpleList().build());
        return result.get();
    }

    /**
     * Uses the location list labelled job; locationsForResident uses the label resident.
     */
    @Override
    public List<Location> locationsForJob() {
        return locationsByLabel("job");
    }

    /**
     * Filters the job locations down to those whose type is CITY in any letter case, skipping null
     * entries; a null or empty list gives an empty result.
     */
    @Override
    public List<Location> locationsCityForJob() {
        List<Location> result = new ArrayList<>();
        List<Location> locations = locationsForJob();
        if(locations != null && !locations.isEmpty()){
            for(Location location:locations){
                if(location != null && location.getType().equalsIgnoreCase("CITY")){
                    result.add(location);
                }
            }
        }
        return result;
    }

    @Override
    public List<Location> locationsForResident() {
        return locationsByLabel("resident");
    }

    /**
     * Public helper behind both labelled location calls; it reaches the server directly, not
     * through api(this).
     */
    public List<Location> locationsByLabel(String label) {
        String url = getLinks().gerLocationsByLabel(label).toString();
        HttpResult<List<Location>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Location.class).withSimpleList().build());
        return result.get();
    }

    /**
     * Top-level locations are those with no parent code.
     */
    @Override
    public List<Location> topLocations() {
        List<Location> all = api(this).locations();
        List<Location> list = new ArrayList<>();
        for (Location item : all) {
            if(item.getParentCode() == null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * parentLocationCode must not be null; locations whose parent code equals it are returned in
     * server order.
     */
    @Override
    public List<Location> childLocations(String parentLocationCode) {
        List<Location> all = api(this).locations();
        List<Location> list = new ArrayList<>();
        for (Location item : all) {
            if(parentLocationCode.equals(item.getParentCode())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Takes the available locations with a hot rate above zero and sorts them by rate, highest
     * first. For rates 3, 0 and 5 the result holds the locations rated 5 and 3 in that order;
     * equal rates keep their earlier order because the sort is stable.
     */
    @Override
    public List<Location> hotLocations() {
        List<Location> locations = api(this).availableLocations();
        List<Location> hotLocations = new ArrayList<>();
        for(Location item: locations){
            if(item.getHotRate() > 0){
                hotLocations.add(item);
            }
        }
        Collections.sort(hotLocations, new Comparator<Location>() {
            @Override
            public int compare(Location o1, Location o2) {
                // Negating the comparison reverses the natural order, giving a descending sort.
                return -Integer.compare(o1.getHotRate(),o2.getHotRate());
            }
        });
        return hotLocations;
    }

    /**
     * A location counts as available when it has a geography code.
     */
    @Override
    public List<Location> availableLocations() {
        List<Location> locations = api(this).locations();
        List<Location> availableLocations = new ArrayList<>();
        for(Location item: locations){
            if(item.getGeographyCode() != null){
                availableLocations.add(item);
            }
        }
        return availableLocations;
    }

    /**
     * Matches by name, not by code: the first job location whose name contains geographyCode is
     * returned at once. If none matches, the result is the last location whose code equals the
     * fixed default code, or null when there is none.
     */
    @Override
    public Location locationByGeoCodeForJob(String geographyCode) {
        String defaultLocationCode = "110000";
        List<Location> locations = api(this).locationsForJob();
        Location defaultLocation = null;
        for(Location l : locations){
            if(l.getName().contains(geographyCode)){
                return l;
            }
            if(l.getCode().equals(defaultLocationCode)){
                defaultLocation = l;
            }
        }
        return defaultLocation;
    }
    /**
     * Same search as locationByGeoCodeForJob over the full location list. For example, with A
     * holding the default code followed by B whose name contains the argument, the loop records A
     * as the default and then returns B.
     */
    @Override
    public Location locationByGeoCode(String geographyCode) {
        String defaultLocationCode = "110000";
        List<Location> locations = api(this).locations();
        Location defaultLocation = null;
        for (Location l : locations) {
            if(l.getName().contains(geographyCode)) {
                return l;
            }
            if(l.getCode().equals(defaultLocationCode)){
                defaultLocation = l;
            }
        }
        return defaultLocation;
    }

    @Override
    public List<WorkExperience> workExperiences() {
        String url = getLinks().getWorkingExperiences().toString();
        HttpResult<List<WorkExperience>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(WorkExperience.class).withSimpleList().build());
        return result.get();
    }

    @Override
    public List<DatePeriod> periods() {
        String url = getLinks().getPeriods().toString();
        HttpResult<List<DatePeriod>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(DatePeriod.class).withSimpleList().build());
        return result.get();
    }

    /**
     * Linear search of the full list; returns null when no location has this code.
     */
    @Override
    public Location locationByCode(String locationCode) {
        List<Location> locations = api(this).locations();
        for (Location l : locations) {
            if(l.getCode().equals(locationCode)) {
                return l;
            }
        }
        return null;
    }
}
