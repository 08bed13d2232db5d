package me.pelvarex.client.remote.builder.transform;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared ObjectMapper of the transform decoders and encoders; unknown properties are ignored.
 */
public class JsonTransformUtils {

    /**
     * One mapper serves every caller. A configured ObjectMapper may be shared across threads, but
     * it must not be reconfigured once it is in use.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }
}
