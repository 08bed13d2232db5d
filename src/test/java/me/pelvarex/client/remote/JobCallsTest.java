package me.pelvarex.client.remote;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class JobCallsTest extends StubServerCalls {

    @Test
    public void publishReadListAndCancel() {
        UtuiClientApi api = client(device("job-1"));
        String first = publish(api, "产品经理", "330100", 0);
        String second = publish(api, "iOS开发", "440300", 0);

        Job job = api.jobApi().getJob(second);
        assertEquals("iOS开发", job.getTitle());
        assertEquals("北京云帆科技有限公司", job.getCompanyName());
        assertEquals("云帆科技", job.getCompanyShortName());
        assertEquals("深圳", job.getLocationName());
        assertEquals("3-5年", job.getWorkingExperienceName());
        assertEquals(Job.Status.IN_PROGRESS, job.getJobStatus());
        assertNotNull(job.getLogo());
        assertNotNull(job.getCreatedDate());

        assertEquals(2, api.jobApi().listCompanyPublishedJobs("c1001").getPage(0).getTotal());
        api.jobApi().cancelJob(first);
        assertEquals(Job.Status.CANCEL, api.jobApi().getJob(first).getJobStatus());
        Page<Job> company = api.jobApi().listCompanyPublishedJobs("c1001").getPage(0);
        assertEquals(1, company.getTotal());
        assertEquals(second, company.getContent().get(0).getJobId());

        Page<Job> mine = api.jobApi().listMyPublishedJobs().pageSize(1).getPage(0);
        assertEquals(2, mine.getTotal());
        assertEquals(second, mine.getContent().get(0).getJobId());
        assertEquals(first, api.jobApi().listMyPublishedJobs().getNextPage(mine).getContent().get(0).getJobId());
        assertEquals(2, api.userApi().currentUserSummary().getPublishedJobs());
    }
}
