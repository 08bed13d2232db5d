package me.pelvarex.client.remote;

import java.math.BigDecimal;
import java.util.List;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.RecmdSum;
import me.pelvarex.client.api.model.Recommend;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecmdCallsTest extends StubServerCalls {

    @Test
    public void recommendThenRejectAndAccept() {
        Device owner = device("recmd-owner");
        Device recommender = device("recmd-recommender");
        UtuiClientApi api = client(owner);
        fund(api, 500);
        String jobId = publish(api, "Java开发", "110000", 300);

        api = client(recommender);
        for (String name : new String[]{"赵六", "孙七"}) {
            People p = new People();
            p.setName(name);
            api.userApi().createFriend(p);
        }
        Job job = api.jobApi().getJob(jobId);
        for (People friend : api.userApi().friends().getPage(0)) {
            Recommend r = new Recommend();
            r.setJob(job);
            r.setCandidate(friend);
            r.setComment("很合适");
            api.recmdApi().createRecmd(r);
        }

        api = client(owner);
        List<RecmdSum> sums = api.recmdApi().listRecmdCount(new String[]{jobId});
        assertEquals(2, sums.get(0).getCount());
        Page<Recommend> received = api.recmdApi().listRecmds(jobId).getPage(0);
        assertEquals(2, received.getTotal());
        Recommend zhao = received.getContent().get(0);
        Recommend sun = received.getContent().get(1);
        assertEquals("孙七", sun.getCandidate().getName());
        assertEquals(Recommend.Status.APPROVE, sun.getStatus());
        api.recmdApi().rejectRecmd(zhao, "经验不足");
        api.recmdApi().acceptRecmd(sun, "欢迎加入");
        assertEquals(Job.Status.SUCCESS, api.jobApi().getJob(jobId).getJobStatus());

        api = client(recommender);
        Page<Recommend> mine = api.recmdApi().listMyRecmds().getPage(0);
        assertEquals(Recommend.Status.REJECT, mine.getContent().get(0).getStatus());
        assertEquals("经验不足", mine.getContent().get(0).getStatusComment());
        assertEquals("Java开发", mine.getContent().get(0).getJob().getTitle());
        assertEquals(Recommend.Status.SUCCESS, mine.getContent().get(1).getStatus());
        assertEquals(new BigDecimal(300), api.userApi().currentUserSummary().getBalance());
        assertEquals(2, api.userApi().currentUserSummary().getRecmdees());
    }
}
