/*
 * Jolt contextual transform that applies a Chainr spec only at the positions reached by a
 * slash-separated select path, and copies everything else through. The constructor reads "select"
 * and "included" from the spec map. Each transform call resolves the spec name, substituting a
 * context variable when it is written as "{name}", loads that Chainr from the classpath, and then
 * walks the input with doTransform.
 */
package me.pelvarex.client.remote.json;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.ContextualTransform;
import com.bazaarvoice.jolt.JsonUtils;
import com.bazaarvoice.jolt.SpecDriven;
import com.bazaarvoice.jolt.exception.SpecException;
import com.bazaarvoice.jolt.exception.TransformException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class IncludeTransform implements ContextualTransform, SpecDriven {

    private final String included;

    private final String[] selectChain;

    @Inject
    public IncludeTransform(Object obj) {
        if (!(obj instanceof Map)) {
            throw new SpecException("Require map");
        }
        Map<String, Object> includedMap = (Map<String, Object>) obj;
        String selectPath = (String) includedMap.get("select");
        included = (String) includedMap.get("included");
        if (selectPath == null || included == null) {
            throw new SpecException("require \"select\" and \"included\"");
        }
        selectChain = selectPath.split("/");
    }

    @Override
    public Object transform(Object input, Map<String, Object> context) {
        String chainrSpecJSON = included;
        // A "{var}" name is looked up in the context. A missing key throws, while a key mapped to
        // null leaves no Chainr, so the selected values pass through untouched.
        if (chainrSpecJSON.startsWith("{") && chainrSpecJSON.endsWith("}")) {
            chainrSpecJSON = chainrSpecJSON.substring(1, chainrSpecJSON.length() - 1);
            if (context == null || !context.containsKey(chainrSpecJSON)) {
                throw new TransformException("No variable " + included + " in the transform context, or context is null");
            }

            Object v = context.get(chainrSpecJSON);
            if (v != null) {
                chainrSpecJSON = String.valueOf(v);
            } else {
                chainrSpecJSON = null;
            }
        }
        Chainr embeddedChainr = null;
        if (chainrSpecJSON != null) {
            if (chainrSpecJSON.startsWith("/")) {
                chainrSpecJSON = chainrSpecJSON.substring(1);
            }
            String jsonFile = "/META-INF/decoder/" + chainrSpecJSON + ".json";
            // Built on every call because the spec name can change with the context.
            embeddedChainr = Chainr.fromSpec(JsonUtils.classpathToObject(jsonFile));
        }
        return doTransform(input, embeddedChainr, context, selectChain, 0);
    }

    /**
     * Recurses one selector per level; once the selectors are used up, the Chainr, if any, runs on
     * the value reached. Maps and lists are rebuilt as a new LinkedHashMap and ArrayList, so the
     * input containers along the path are not modified, while unselected values are shared by
     * reference. Any other value met before the path ends is returned unchanged. Example: select
     * "items/0" on {items:[a,b]} transforms a and keeps b.
     */
    private Object doTransform(Object input, Chainr embeddedChainr, Map<String, Object> context, String[] selector, int selectIndex) {
        if (selector == null || selector.length <= selectIndex) {
            if (embeddedChainr != null) {
                input = embeddedChainr.transform(input);
            }
            return input;
        }

        String currentSelected = selector[selectIndex];
        if (input instanceof Map) {
            Map<Object, Object> inputMap = (Map<Object, Object>) input, retMap = new LinkedHashMap<Object, Object>();
            for (Map.Entry<Object, Object> entry : inputMap.entrySet()) {
                if (isSelected(entry.getKey(), currentSelected)) {
                    retMap.put(entry.getKey(), doTransform(entry.getValue(), embeddedChainr, context, selector, selectIndex + 1));
                } else {
                    retMap.put(entry.getKey(), entry.getValue());
                }
            }
            return retMap;
        }

        if (input instanceof List) {
            List retList = new ArrayList<>(), inputList = (List<Object>) input;
            for (int i = 0; i < inputList.size(); i++) {
                Object obj = inputList.get(i);
                if (isSelected(i, currentSelected)) {
                    retList.add(doTransform(obj, embeddedChainr, context, selector, selectIndex + 1));
                } else {
                    retList.add(obj);
                }
            }
            return retList;
        }
        return input;
    }

    private boolean isSelected(Object key, String currentSelected) {
        // List indexes are compared as text, so "0" matches index 0; "*" matches every key or
        // index.
        return currentSelected.equals("*") || currentSelected.equals(key.toString());
    }

}
