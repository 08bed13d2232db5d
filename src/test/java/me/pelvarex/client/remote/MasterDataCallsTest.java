package me.pelvarex.client.remote;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Location;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MasterDataCallsTest extends StubServerCalls {

    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(o instanceof Location ? ((Location) o).getName() : ((Industry) o).getName());
        }
        return names;
    }

    @Test
    public void masterData() {
        MasterDataApi master = client(device("master-1")).masterDataApi();

        assertEquals(List.of("互联网/IT", "金融", "教育培训", "制造业"), names(master.industries()));
        assertEquals(List.of("软件开发", "产品经理", "软件测试", "运维工程师"), names(master.functions("100")));

        assertEquals(List.of("北京", "上海", "深圳", "广州", "杭州", "成都"), names(master.hotLocations()));
        List<String> jobCities = names(master.locationsCityForJob());
        assertTrue(jobCities.contains("深圳"));
        assertFalse(jobCities.contains("佛山"));
        assertFalse(jobCities.contains("广东"));
        assertTrue(names(master.locationsForResident()).contains("佛山"));
        assertEquals(List.of("广州", "深圳", "佛山"), names(master.childLocations("440000")));
        assertEquals("440300", master.locationByGeoCodeForJob("深圳").getCode());
        assertEquals("110000", master.locationByGeoCodeForJob("拉萨").getCode());
        assertEquals("北京", master.locationByCode("110000").getName());

        assertEquals("3-5年", master.workExperiences().get(3).getName());
        assertEquals(3, master.periods().size());
    }
}
