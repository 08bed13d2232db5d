package me.pelvarex.client.remote;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendCallsTest extends StubServerCalls {

    private static People friend(String name) {
        People p = new People();
        p.setName(name);
        p.setMale(true);
        p.setContact("13900000000");
        p.setEmail("friend@example.com");
        p.setIndustryId("101");
        p.setLocationId("440300");
        return p;
    }

    @Test
    public void friendWithUploadedResume() throws Exception {
        UtuiClientApi api = client(device("friend-1"));
        byte[] cv = "%PDF-1.4 张三的简历".getBytes(StandardCharsets.UTF_8);

        // as AddFriendActivity: resume, its resource, its content, then the friend
        String resumeId = api.resumeApi().createResume(new Resume());
        Resource resource = new Resource();
        resource.setMimeType("application/pdf");
        resource.setSize(cv.length);
        resource.setName("zhangsan.pdf");
        api.resumeApi().addResourceInResume(resumeId, resource);
        Resume resume = api.resumeApi().uploadResourceContent(resumeId, new ByteArrayInputStream(cv), "zhangsan.pdf");
        assertEquals(cv.length, resume.getSize());

        Resource avatar = new Resource();
        avatar.setMimeType("image/png");
        avatar.setName("avatar.png");
        avatar = api.resourceApi().uploadResource(avatar, new ByteArrayInputStream(new byte[]{1, 2, 3}), "avatar.png");
        People zhang = friend("张三");
        zhang.setResumeId(new String[]{resumeId});
        zhang.setLogoId(avatar.getResourceId());
        String zhangId = api.userApi().createFriend(zhang);
        api.userApi().createFriend(friend("李四"));
        api.userApi().createFriend(friend("王五"));

        Page<People> page = api.userApi().friends().pageSize(2).getPage(0);
        assertEquals(3, page.getTotal());
        People found = api.userApi().friends().getNextPage(page).getContent().get(0);
        assertEquals("张三", found.getName());
        assertEquals("深圳", found.getCity());
        assertEquals("软件开发", found.getIndustry());
        assertTrue(found.getAvatar().endsWith(avatar.getResourceId()));
        assertEquals("application/pdf", found.getResume().getMimeType());
        try (InputStream in = URI.create(found.getResume().getResourceURL()).toURL().openStream()) {
            assertArrayEquals(cv, in.readAllBytes());
        }

        found.setName("张三丰");
        api.userApi().updateFriend(found);
        assertEquals("张三丰", api.userApi().friends().getPage(0).getContent().get(2).getName());
        assertTrue(api.userApi().deleteFriend(zhangId).isResult());
        assertEquals(2, api.userApi().friends().getPage(0).getTotal());

        People me = api.userApi().currentUser();
        me.setEmail("me@example.com");
        api.userApi().updateProfile(me);
        api.resumeApi().emailForwardResume(resumeId, "张三丰");
    }
}
