/*
 * Builds request encoders that serialize an object and reshape it with a Jolt spec. type() takes
 * the spec name from the class's @ModelTransform annotation when present, and name() can replace
 * it. build() requires a name, strips one leading slash and creates a JsonTransformEncoder.
 */
package me.pelvarex.client.remote.builder.transform;

import me.pelvarex.client.api.ModelTransform;
import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.remote.http.HttpRequestEncoder;

/**
 * Build a JsonTransformEncoder from BOs
 */
public class EncoderBuilder<T> {

    private String name;
    private Class<T> type;


    /*===========================================
     *              Builder Factory
     *===========================================*/
    private EncoderBuilder() {}

    public static <T> EncoderBuilder<T> type(Class<T> type) {
        EncoderBuilder<T> builder = new EncoderBuilder<T>();
        builder.type = type;
        // Without the annotation the builder has no name until name() is called, and build()
        // throws IllegalArgumentException.
        ModelTransform modelTransform = type.getAnnotation(ModelTransform.class);
        if (modelTransform != null) {
            builder.name(modelTransform.value());
        }
        return builder;
    }

    public EncoderBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public HttpRequestEncoder<T> build() {
        if (name == null) {
            throw new IllegalArgumentException("No encoder found for " + type);
        }
        name = normalizeName(name);
        try {
            return new JsonTransformEncoder<T>(type, name);
        } catch (Exception e) {
            // Errors while loading the spec from /META-INF/encoder/ are rethrown as
            // UtuiApiException.
            throw new UtuiApiException("Unable to create transform encoder for " + type, e);
        }
    }

    private String normalizeName(String name) {
        return (name != null && name.startsWith("/")) ? name.substring(1) : name;
    }

}
