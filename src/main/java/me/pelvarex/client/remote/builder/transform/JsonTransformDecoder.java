/*
 * Decodes a response body in three steps. It parses the JSON into plain maps and lists, reshapes
 * that tree with an optional Jolt chain that also sees the context map, and then lets a
 * JsonObjectConverter turn it into the target object through the shared ObjectMapper. The chain is
 * built once, from a classpath spec, when the decoder is constructed, and every decode reuses it.
 */
package me.pelvarex.client.remote.builder.transform;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;
import java.util.Map;

import me.pelvarex.client.api.error.UtuiApiDataException;
import me.pelvarex.client.remote.http.HttpResponseDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json mapping to target object
 */
public class JsonTransformDecoder implements HttpResponseDecoder {


    private final Chainr chainr;
    private final JsonObjectConverter converter;
    private final Map<String, Object> context;

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonTransformDecoder.class);


    /**
     * A null chainr makes decode convert the parsed JSON as it is.
     */
    protected JsonTransformDecoder(Chainr chainr, Map<String, Object> context, JsonObjectConverter converter) {
        this.chainr = chainr;
        this.converter = converter;
        this.context = context;
    }

    public JsonTransformDecoder(String chainrSpecJSON, Map<String, Object> context, JsonObjectConverter converter) {
        // The spec is read from /META-INF/decoder/<name>.json, so errors in loading it come out of
        // this constructor rather than from decode.
        this(chainrSpecJSON == null ? null : Chainr.fromSpec(
                JsonUtils.classpathToObject("/META-INF/decoder/" + chainrSpecJSON + ".json")), context, converter);
        if (chainrSpecJSON != null) {
            // converter must be non-null here, since its target type is read for the log line.
            LOGGER.info("Load Json transform spec for type {} from classpath: {}",
                    converter.getTargetType(), "/META-INF/decoder/" + chainrSpecJSON + ".json");
        }
    }


    @Override
    public Object decode(String jsonBody) {
        LOGGER.debug("<==== JSON transform for {}\n[input]:\t{}", converter.getTargetType(), jsonBody);
        Object targetJSONObject = JsonUtils.jsonToObject(jsonBody);
        if (chainr != null) {
            targetJSONObject = chainr.transform(targetJSONObject, context);
        }
        LOGGER.debug("====> JSON transform for {}\n[output]:\t{}", converter.getTargetType(), targetJSONObject);
        // Only conversion errors are wrapped as UtuiApiDataException; parse and transform errors
        // above propagate as thrown.
        try {
            Object ret = converter.convert(JsonTransformUtils.getObjectMapper(), targetJSONObject);
            LOGGER.debug("Convert to: {}", ret);
            return ret;
        } catch (Exception e) {
            throw new UtuiApiDataException("Error in converting json to " + converter.getTargetType(), e);
        }
    }


    /**
     * getTargetType feeds the log and error messages, and DecoderBuilder uses it as the element
     * type of collection wrappers.
     */
    public interface JsonObjectConverter {
        public Object convert(ObjectMapper om, Object jsonTree);

        public Type getTargetType();
    }
}
