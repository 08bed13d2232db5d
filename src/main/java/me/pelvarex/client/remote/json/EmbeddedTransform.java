/*
 * Jolt transform that runs a second Chainr spec, loaded from the classpath, over one property of a
 * JSON map or over each item of a bare list. The constructor resolves the spec name, either from
 * its argument or from the target type's ModelTransform annotation, and builds the Chainr once.
 * Transform then takes the embedded value, maps it through that Chainr item by item when it is a
 * list, and writes the result back under the same key.
 */
package me.pelvarex.client.remote.json;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;
import com.bazaarvoice.jolt.SpecDriven;
import com.bazaarvoice.jolt.Transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.pelvarex.client.api.ModelTransform;
import me.pelvarex.client.api.builder.search.FeedItem;

public class EmbeddedTransform implements Transform, SpecDriven {

    private final Class<?> targetType;

    private final String embedded;

    private final Chainr embeddedChainr;

    /**
     * Always targets the "content" property and takes the spec name from FeedItem's ModelTransform
     * annotation.
     */
    @Inject
    public EmbeddedTransform(Object spec) {
        this("content", FeedItem.class);
    }

    public EmbeddedTransform(String embedded, Class<?> targetType) {
        this(embedded, targetType, null);
    }

    public EmbeddedTransform(String embedded, Class<?> targetType, String chainrSpecJSON) {
        this.embedded = embedded;
        this.targetType = targetType;
        if (chainrSpecJSON == null) {
            ModelTransform modelTransform = targetType.getAnnotation(ModelTransform.class);
            if (modelTransform == null) {
                throw new IllegalArgumentException("No " + ModelTransform.class + " on " + targetType);
            }
            chainrSpecJSON = modelTransform.value();
        }
        // A leading slash is dropped so the name joins the fixed folder: "/feed/item" loads
        // "/META-INF/decoder/feed/item.json".
        if (chainrSpecJSON.startsWith("/")) {
            chainrSpecJSON = chainrSpecJSON.substring(1);
        }

        String jsonFile = "/META-INF/decoder/" + chainrSpecJSON + ".json";
        this.embeddedChainr = Chainr.fromSpec(JsonUtils.classpathToObject(jsonFile));
    }

    @Override
    public Object transform(Object input) {
        Object result;
        // A map is changed in place and returned. A list with no embedded key has each item
        // transformed into a new list. Anything else, including a list when a key is set, becomes
        // a new empty map that holds no key and is returned as is.
        if (input instanceof Map) {
            result = input;
        } else if (input instanceof List && embedded == null) {
            // Just a list, transform each item in this list
            List<Object> ret = new ArrayList<>();
            result = ret;
            for (Object o : (List) input) {
                ret.add(transformEmbedded(o));
            }
            return result;
        } else {
            result = new LinkedHashMap<>();
        }
        Map<String, Object> map = (Map<String, Object>) result;
        if (map.containsKey(embedded)) {
            Object embeddedObj = map.get(embedded);
            Object embeddedResult;
            if (embeddedObj instanceof List) {
                List<Object> embeddedList = (List<Object>) embeddedObj;
                List<Object> retList = new ArrayList<>();
                for (Object o : embeddedList) {
                    retList.add(transformEmbedded(o));
                }
                embeddedResult = retList;
            } else {
                embeddedResult = transformEmbedded(embeddedObj);
            }

            map.put(embedded, embeddedResult);
        }

        return result;
    }

    private Object transformEmbedded(Object obj) {
        return embeddedChainr.transform(obj);
    }

}
