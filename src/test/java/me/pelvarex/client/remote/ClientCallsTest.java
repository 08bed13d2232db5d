/*
 * Calls the client library directly through a UtuiClientApi that client() builds as DataService
 * builds one, against the server that AppTestSupport.server() restarts before each test. The tests
 * cover master-data lookups, user, company, resume and error-report calls, filtered search paging,
 * and the renewal of an ended session. Logins go through AppTestSupport, and a logout on this
 * client drops the token that login stored. stored() reads an uploaded resource back over HTTP so
 * uploads are compared byte for byte.
 */
package me.pelvarex.client.remote;

import com.pelvarex.zpclient.AppTestSupport;
import com.pelvarex.zpclient.data.AndroidClientConfig;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.UtuiClientApiFactory;
import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Resume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The client library's public calls that no screen makes, and its own rules that no job test
 * reaches, against the server stand-in through a client made as DataService makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCallsTest {

    /**
     * Remade before each test by client().
     */
    private UtuiClientApi api;

    @Before
    public void client() throws Exception {
        AppTestSupport.server();
        api = UtuiClientApiFactory.getClient(new AndroidClientConfig(RuntimeEnvironment.getApplication()), null);
    }

    @Test
    public void masterDataCalls() {
        MasterDataApi master = api.masterDataApi();
        assertEquals(4, master.industries().size());
        assertEquals("软件开发", master.functions("100").get(0).getName());
        assertEquals(List.of("北京", "上海", "广东", "浙江", "四川"), names(master.topLocations()));
        assertEquals(List.of("广州", "深圳", "佛山"), names(master.childLocations("440000")));
        // A geo lookup by city name gives that city's code.
        assertEquals("440600", master.locationByGeoCode("佛山").getCode());
        // A name the server does not list still gives a code, 110000.
        assertEquals("110000", master.locationByGeoCode("拉萨").getCode());
        assertEquals("成都", master.locationByCode("510100").getName());
        assertEquals(3, master.periods().size());
    }

    @Test
    public void userCompanyResumeAndErrorReportCalls() throws Exception {
        String uid = AppTestSupport.login("13800000020");
        People me = api.userApi().currentUser();
        me.setCompany("上海汇金证券股份有限公司");
        me.setEmail("li@example.com");
        api.userApi().updateProfile(me);
        // The profile's company name leads the WORK list to company c1002.
        assertEquals("c1002", api.userApi().getMyCompanies(MyCompanyType.WORK).get(0).getCompanyId());
        assertTrue(api.userApi().addCompanyRequest());

        String resumeId = api.resumeApi().createResume(new Resume());
        People friend = new People();
        friend.setName("张三");
        // The friend points at the resume just created.
        friend.setResumeId(new String[]{resumeId});
        String friendId = api.userApi().createFriend(friend);
        assertEquals("张三", api.userApi().getUserFriendWithoutRestriction(uid, friendId).getName());
        assertEquals(resumeId, api.resumeApi().getResumesByIds(new String[]{resumeId}).get(0).getResumeId());
        // An empty id array gives an empty list rather than an error.
        assertEquals(0, api.resumeApi().getResumesByIds(new String[0]).size());

        byte[] report = "java.lang.IllegalStateException: 崩溃".getBytes(StandardCharsets.UTF_8);
        // The upload returns an id under which the bytes are stored for this user.
        String reportId = api.errorInfoApi().upload(new ByteArrayInputStream(report), "crash.txt");
        assertArrayEquals(report, stored(uid, reportId));
    }

    @Test
    public void filteredSearchPagesKeepEncodedKeywordAndFilter() throws Exception {
        AppTestSupport.login("13800000021");
        // Two of the three jobs belong to c1002, so the filtered search below totals 2, with one
        // job per page.
        for (String companyId : new String[]{"c1002", "c1003", "c1002"}) {
            AppTestSupport.publishJob("C++ #1=首选 " + companyId, companyId, "510100", 0);
        }
        // The search is for province 510000 while the jobs are in city 510100; the keyword's "+",
        // "#", "=" and Chinese must survive encoding for any job to match.
        FilterableResource<Job> search = api.searchApi().searchWithFilter("510000", "C++ #1=首选")
                .filter("companyId", "c1002").pageSize(1);
        Page<Job> first = search.getPage(0);
        assertEquals(2, first.getTotal());
        // The next page follows from the first and keeps the keyword and filter, so page 1 still
        // holds a c1002 job.
        Page<Job> second = search.getNextPage(first);
        assertEquals(1, second.getNumber());
        assertEquals("C++ #1=首选 c1002", second.getContent().get(0).getTitle());
        // a page asked for by number keeps the filter too
        assertEquals(2, search.getPage(1).getTotal());
    }

    @Test
    public void endedSessionIsRenewedAndTheCallRetried() throws Exception {
        String uid = AppTestSupport.login("13800000022");
        assertEquals(3, api.masterDataApi().periods().size());
        // logged out and in again on the app's client: the server answers this client's ended
        // session with its 401 challenge, and the upload is rediscovered and sent again, whole
        DataService.logout();
        AppTestSupport.login("13800000022");
        byte[] report = "java.lang.OutOfMemoryError".getBytes(StandardCharsets.UTF_8);
        // The upload is compared with what is stored under the same uid, since logging in again
        // with the same phone gives the same user.
        assertArrayEquals(report, stored(uid, api.errorInfoApi().upload(new ByteArrayInputStream(report), "oom.txt")));

        // a logout drops the token that login stored
        assertTrue(api.userApi().logout());
        assertNull(SharedPreferencesUtil.getUserToken(RuntimeEnvironment.getApplication()));
    }

    private static byte[] stored(String uid, String resourceId) throws Exception {
        // The resource URL joins the user id and resource id under /api/resource.
        try (InputStream in = new URL("http://127.0.0.1:18080/api/resource/" + uid + "/" + resourceId).openStream()) {
            return in.readAllBytes();
        }
    }

    private static List<String> names(List<Location> locations) {
        // Keeps the order of the given locations, so the lists compare in order.
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            names.add(location.getName());
        }
        return names;
    }
}
