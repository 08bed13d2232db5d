/*
 * Builds decoders with DecoderBuilder the way the remote API classes do, feeds them JSON replies
 * written inline, and checks the models that come out. Each decoder is chosen by type, by
 * TypeReference or as a resource string, then shaped with withPage, withFilteredPage,
 * withResourceList or withSimpleList before build(). The replies cover discovery, paged and
 * filtered job lists, recommendations, users, locations, hot searches, plain strings, booleans and
 * errors. Paged results also give their next link through RemotePage.getNextLink and survive Java
 * serialization.
 */
package me.pelvarex.client.remote.builder.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.core.type.TypeReference;

import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.model.Error;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.remote.builder.links.JobLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.data.AbstractFilterableResource;
import me.pelvarex.client.remote.data.FilteredPage;
import me.pelvarex.client.remote.data.RemotePage;

/**
 * The decoders the Remote*Api classes build turn the server's replies into the models the app reads.
 */
public class DecoderBuilderTest {

    /**
     * One full job shared by several replies; jobStatus "IN_PROGRESS" and createdDate in epoch
     * milliseconds exercise the enum and date mapping.
     */
    private static final String JOB = "{\"jobId\":\"j1\",\"title\":\"Java\",\"salaryMin\":10000,\"salaryMax\":20000,"
            + "\"reward\":500,\"tuijian\":2,\"hot\":true,\"createdDate\":1500000000000,\"jobStatus\":\"IN_PROGRESS\"}";

    @Test
    public void discoveryReplyGivesEndpointsAuthAndAppVersion() {
        // The reply ends with an "unknown" field, which must not stop decoding.
        UtuiApiInfo info = DecoderBuilder.type(UtuiApiInfo.class).build().decode("{\"endpoints\":["
                + "{\"apiName\":\"job\",\"apiBaseUrl\":\"http://127.0.0.1:18080/api/job\"}],"
                + "\"auth\":{\"userId\":\"u1\",\"issuedTime\":1000,\"expireTime\":3601000},"
                + "\"appVersion\":{\"versionCode\":5,\"downLoadUrl\":\"http://h/a.apk\",\"size\":1024},"
                + "\"appAttributes\":{\"web.uri\":\"http://h/web\"},\"unknown\":1}");

        // The job endpoint's apiBaseUrl becomes the base for job links, so job j1 is that URL with
        // "/j1" appended.
        assertEquals("http://127.0.0.1:18080/api/job/j1", UtuiLinks.getApiComponent(info, JobLinks.class).getJob("j1").toString());
        assertEquals("u1", info.getAuth().getUserId());
        // Issued at 1000 and expiring at 3601000 leave 3600000 ms, one hour, between them.
        assertEquals(3600000L, info.getAuth().getExpireTime().getTime() - info.getAuth().getIssuedTime().getTime());
        assertEquals(5, info.getAppVersion().getVersionCode());
        assertEquals("http://h/a.apk", info.getAppVersion().getDownLoadUrl());
        // The "web.uri" entry of appAttributes is what getWebUriAttribute returns.
        assertEquals("http://h/web", info.getWebUriAttribute());
    }

    @Test
    public void pageWithNextLinkGivesJobsAndTravelsSerialized() throws Exception {
        // Page 1 of size 10 out of 12 elements, holding two jobs, with a next link.
        Page<Job> page = DecoderBuilder.type(Job.class).withPage().build().decode("{\"number\":1,\"size\":10,"
                + "\"totalElements\":12,\"content\":[" + JOB + ",{\"jobId\":\"j2\"}],\"_links\":{"
                + "\"self\":{\"href\":\"http://h/feed?locationCode=110000&pageNumber=1&pageSize=10\"},"
                + "\"next\":{\"href\":\"http://h/feed?locationCode=110000&pageNumber=2&pageSize=10\"}}}");

        assertEquals(1, page.getNumber());
        // getPageSize gives the requested size, 10, while getSize below gives the jobs on this
        // page, 2.
        assertEquals(10, page.getPageSize());
        assertEquals(2, page.getSize());
        assertEquals(12, page.getTotal());
        // Twelve elements at ten a page give two pages.
        assertEquals(2, page.getTotalPages());
        // The next link is the href of _links.next, kept as given.
        assertEquals("http://h/feed?locationCode=110000&pageNumber=2&pageSize=10", RemotePage.getNextLink(page));
        Job job = page.getContent().get(0);
        assertEquals("Java", job.getTitle());
        assertEquals(10000, job.getSalaryMin());
        // "IN_PROGRESS" maps to a status whose id is 1.
        assertEquals(1, job.getJobStatus().getId());
        assertEquals(1500000000000L, job.getCreatedDate().getTime());
        assertTrue(job.isHot());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(page);
        // The page is written and read back with Java serialization; the copy must keep its
        // content and its next link.
        Page<Job> copy = (Page<Job>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("j2", copy.getContent().get(1).getJobId());
        assertEquals(RemotePage.getNextLink(page), RemotePage.getNextLink(copy));
    }

    @Test
    public void recommendPageAndUserCarryNestedModels() {
        Page<Recommend> page = DecoderBuilder.type(Recommend.class).withPage().build().decode("{\"number\":0,"
                + "\"size\":10,\"totalElements\":1,\"_links\":{},\"content\":[{\"id\":\"r1\",\"status\":\"REJECT\","
                + "\"job\":{\"jobId\":\"j1\"},\"recommender\":{\"id\":\"u1\"},\"candidate\":{\"id\":\"f1\"},"
                + "\"statusTrackingItems\":[{\"key\":\"status\",\"value\":\"REJECT\",\"comment\":\"不合适\"}]}]}");
        Recommend recommend = page.getContent().get(0);
        assertEquals("f1", recommend.getCandidate().getId());
        // The status comment is read from the comment of the statusTrackingItems entry.
        assertEquals("不合适", recommend.getStatusComment());
        // An empty _links object gives no next link.
        assertNull(RemotePage.getNextLink(page));

        // The name "/api/user" is given alongside the type; the attributes map holds mixed values,
        // including a null date.
        People user = DecoderBuilder.type(People.class).name("/api/user").build().decode("{\"id\":\"u1\","
                + "\"resumeId\":[\"cv1\"],\"male\":true,\"attributes\":{\"balance\":12.5,\"publishedJobs\":3,"
                + "\"recmdees\":1,\"lastPublishedDate\":1500000000000,\"lastRecmdDate\":null}}");
        assertEquals("cv1", user.getResumeId()[0]);
        // Attribute values come back as plain numbers, so the count is read through Number.
        assertEquals(3, ((Number) user.getAttribute("publishedJobs")).intValue());
        // The balance 12.5 keeps its decimal part.
        assertEquals("12.5", String.valueOf(user.getAttribute("balance")));
    }

    @Test
    public void filteredPageHandsTheWrapperLinksToItsResult() {
        AbstractFilterableResource<Job> search = new AbstractFilterableResource<Job>() {
            @Override
            protected String createFilterableLink(String keys, String values, PageRequest pageRequest) {
                // The link is just keys=values with the page request ignored, so the URL check
                // below sees exactly what filter() passed.
                return keys + "=" + values;
            }

            @Override
            protected FilteredPage<Job> httpGetPage(String pagedUrl) {
                // With one filter set, keys is "salary" and values is "1", so the link is
                // "salary=1".
                assertEquals("salary=1", pagedUrl);
                // The filtered reply wraps the page under "result" and carries its own filters and
                // next link outside it.
                return DecoderBuilder.type(Job.class).withFilteredPage().build().decode("{\"filters\":[{\"key\":\"salary\"}],"
                        + "\"_links\":{\"next\":{\"href\":\"http://h/search?pageNumber=1\"}},\"result\":{\"number\":0,"
                        + "\"size\":10,\"totalElements\":11,\"content\":[" + JOB + "],\"_links\":{}}}");
            }
        };

        Page<Job> page = search.filter("salary", "1").getPage(0);

        assertEquals("Java", page.getContent().get(0).getTitle());
        // The total, 11, comes from the wrapped result.
        assertEquals(11, page.getTotal());
        // The wrapper's single filter entry becomes the resource's one filter.
        assertEquals(1, search.getResourceFilters().size());
        // The page's next link is the wrapper's, not the result's empty _links.
        assertEquals("http://h/search?pageNumber=1", RemotePage.getNextLink(page));
    }

    @Test
    public void nameOnlyBuildersWrapTheReferencedType() {
        // One builder from a TypeReference and a name serves all three shapes below.
        DecoderBuilder<Job> job = DecoderBuilder.reference(new TypeReference<Job>() {}).name("/api/job");
        Page<Job> page = job.withPage().build().decode("{\"number\":0,\"size\":10,\"totalElements\":1,\"content\":["
                + JOB + "],\"_links\":{}}");
        assertEquals("Java", page.getContent().get(0).getTitle());
        FilteredPage<Job> filtered = job.withFilteredPage().build().decode("{\"filters\":[],\"_links\":{},\"result\":"
                + "{\"number\":0,\"size\":10,\"totalElements\":1,\"content\":[" + JOB + "],\"_links\":{}}}");
        assertEquals("Java", filtered.getResult().getContent().get(0).getTitle());
        // A bare JSON array of jobs decodes to a list.
        assertEquals("Java", job.withResourceList().build().decode("[" + JOB + "]").get(0).getTitle());
    }

    @Test
    public void listsStringsBooleansAndErrors() {
        // withSimpleList decodes a plain array of locations.
        List<Location> cities = DecoderBuilder.type(Location.class).withSimpleList().build().decode(
                "[{\"code\":\"110000\",\"name\":\"北京\",\"type\":\"CITY\",\"hotRate\":9,\"geographyCode\":\"bj\"}]");
        assertEquals("北京", cities.get(0).getName());
        assertEquals(9, cities.get(0).getHotRate());

        // A resource list of strings, here hot searches, kept in the order given.
        List<String> hot = DecoderBuilder.type(String.class).name("/api/hotSearch").withResourceList().build()
                .decode("[\"Java\",\"销售\"]");
        assertEquals("销售", hot.get(1));

        // A JSON string literal decodes to the string without its quotes.
        assertEquals("j-1", DecoderBuilder.asResourceString().decode("\"j-1\""));
        assertTrue(DecoderBuilder.type(Boolean.class).build().decode("true"));
        assertFalse(DecoderBuilder.type(Boolean.class).build().decode("false"));

        // An error reply decodes to its error code and its message.
        Error error = DecoderBuilder.type(Error.class).build().decode("{\"error\":\"COMPANY_NOTFOUND\",\"message\":\"没有公司\"}");
        assertEquals("COMPANY_NOTFOUND", error.getError());
        assertEquals("没有公司", error.getMessage());
    }
}
