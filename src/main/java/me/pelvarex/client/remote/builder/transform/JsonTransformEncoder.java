/*
 * Encodes a request object in four steps. It writes the object to JSON with the shared
 * ObjectMapper and reads that text back as plain maps and lists. It then applies the Jolt chain,
 * loaded once at construction from /META-INF/encoder/<name>.json, and writes the result as the
 * request body.
 */
package me.pelvarex.client.remote.builder.transform;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import me.pelvarex.client.api.error.UtuiApiDataException;
import me.pelvarex.client.remote.http.HttpRequestEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps an object to JSON through a transform spec
 */
public class JsonTransformEncoder<T> implements HttpRequestEncoder<T> {

    private final Class<T> type;
    private final Chainr chainr;

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonTransformEncoder.class);

    public JsonTransformEncoder(Class<T> type, String chainrSpecJSON) {
        this.type = type;

        String jsonFile = "/META-INF/encoder/" + chainrSpecJSON + ".json";
        this.chainr = Chainr.fromSpec(JsonUtils.classpathToObject(jsonFile));
        LOGGER.info("Load Json transform spec for {} from classpath: {}", type, jsonFile);
    }

    @Override
    public String encode(T data) {
    	try {
			ObjectMapper mapper = JsonTransformUtils.getObjectMapper();
			// The round trip through text gives Jolt the generic Map and List tree it works on,
			// with the mapper's field naming already applied.
			String jsonBody = mapper.writeValueAsString(data);

			LOGGER.debug("<==== JSON transform for {}\n[input]:\t{}", type, jsonBody);
			// Unlike the decoder, no context map is passed to the chain.
			Object targetJSONObject = chainr.transform(JsonUtils.jsonToObject(jsonBody));
			LOGGER.debug("====> JSON transform for {}\n[output]:\t{}", type, targetJSONObject);
			return mapper.writeValueAsString(targetJSONObject);
			
		} catch (Exception e) {
			// Any failure, in serializing or in transforming, reaches the caller as
			// UtuiApiDataException.
			throw new UtuiApiDataException("Error in converting type " + type.getName() + " to json", e);
		}
    }


}
