/*
 * Checks that encoders built by EncoderBuilder turn Job, People and the Status enums into JSON
 * text. Each test builds an encoder for one type, sometimes under a name, and encodes a filled
 * model. It then either parses the text back to check fields one by one, or compares the exact
 * text when a single value is encoded.
 */
package me.pelvarex.client.remote.builder.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;

/**
 * The encoders the Remote*Api classes build write models the way the server reads them.
 */
public class EncoderBuilderTest {

    /**
     * Parses with the mapper from JsonTransformUtils, so checks look fields up by key and don't
     * depend on field order or spacing in the encoded text.
     */
    private static JsonNode read(String json) throws Exception {
        return JsonTransformUtils.getObjectMapper().readTree(json);
    }

    @Test
    public void jobIsWrittenWithItsBeanNamesAndStatusName() throws Exception {
        Job job = new Job();
        job.setTitle("Java");
        job.setCompanyId("c1");
        job.setSalaryMin(10000);
        job.setReward(500);
        job.setJobStatus(Job.Status.DRAFT);

        JsonNode json = read(EncoderBuilder.type(Job.class).build().encode(job));

        assertEquals("Java", json.get("title").asText());
        assertEquals("c1", json.get("companyId").asText());
        assertEquals(10000, json.get("salaryMin").asInt());
        assertEquals(500, json.get("reward").asInt());
        assertEquals("DRAFT", json.get("jobStatus").asText());
        // A bare enum is written as a JSON string, so the expected text keeps its quotation marks
        // around CANCEL.
        assertEquals("\"CANCEL\"", EncoderBuilder.type(Job.Status.class).build().encode(Job.Status.CANCEL));
    }

    @Test
    public void peopleIsWrittenForFriendsAndProfile() throws Exception {
        People friend = new People();
        friend.setName("小王");
        friend.setMale(true);
        friend.setLogoId("res1");
        friend.setResumeId(new String[]{"cv1"});

        JsonNode json = read(EncoderBuilder.type(People.class).build().encode(friend));
        assertEquals("小王", json.get("name").asText());
        assertTrue(json.get("male").asBoolean());
        assertEquals("res1", json.get("logoId").asText());
        // The String[] resumeId comes out as a JSON array, so its first element is read by index.
        assertEquals("cv1", json.get("resumeId").get(0).asText());

        // Giving the encoder the name "api/user" must not change how the name field is written.
        JsonNode profile = read(EncoderBuilder.type(People.class).name("api/user").build().encode(friend));
        assertEquals("小王", profile.get("name").asText());
    }

    @Test
    public void recommendStatusIsWrittenAsItsName() {
        assertEquals("\"SUCCESS\"", EncoderBuilder.type(Recommend.Status.class).build().encode(Recommend.Status.SUCCESS));
        assertEquals("\"REJECT\"", EncoderBuilder.type(Recommend.Status.class).build().encode(Recommend.Status.REJECT));
        // A plain String through the encoder named "simple" is also written as quoted JSON text,
        // not as the raw value.
        assertEquals("\"u1\"", EncoderBuilder.type(String.class).name("simple").build().encode("u1"));
    }
}
