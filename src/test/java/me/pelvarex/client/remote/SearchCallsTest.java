package me.pelvarex.client.remote;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchCallsTest extends StubServerCalls {

    @Test
    public void feedAndSearchPageByLocationAndKeyword() {
        UtuiClientApi api = client(device("search-1"));
        for (int i = 0; i < 4; i++) {
            publish(api, "测试工程师" + i, "440300", 0);
        }
        for (int i = 0; i < 3; i++) {
            publish(api, "Android开发" + i, "440100", 0);
        }
        publish(api, "Android开发北京", "110000", 0);

        Page<Job> first = api.searchApi().feed().location("440000").pageSize(3).getPage(0);
        assertEquals(7, first.getTotal());
        assertEquals(3, first.getSize());
        assertEquals("Android开发2", first.getContent().get(0).getTitle());
        assertEquals("广东", api.searchApi().feed().getLocationFromPage(first).getName());
        Page<Job> second = api.searchApi().feed().getNextPage(first);
        Page<Job> third = api.searchApi().feed().getNextPage(second);
        assertEquals(2, third.getNumber());
        assertEquals(1, third.getSize());
        assertEquals("测试工程师0", third.getContent().get(0).getTitle());
        assertEquals(1, api.searchApi().feed().location("110000").getPage(0).getTotal());

        FilterableResource<Job> search = api.searchApi().searchWithFilter("440000", "android");
        Page<Job> found = search.pageSize(2).getPage(0);
        assertEquals(3, found.getTotal());
        assertEquals(1, search.getNextPage(found).getSize());
        assertEquals(4, api.searchApi().searchWithFilter("440300", "测试").filter("workingExperienceCode", "3")
                .getPage(0).getTotal());
        assertEquals(0, api.searchApi().searchWithFilter("440300", "测试").filter("workingExperienceCode", "1")
                .getPage(0).getTotal());
        assertEquals("测试", api.searchApi().hotSearch("440300", 5).get(0));
        assertTrue(api.searchApi().hotSearch("440300", 5).contains("android"));
    }
}
