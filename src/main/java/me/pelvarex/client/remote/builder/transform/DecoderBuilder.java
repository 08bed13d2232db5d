/*
 * Assembles the JSON response decoders for the remote client. A builder starts from a class, a
 * Jackson TypeReference or a ready converter. It can then take a transform spec name and a context
 * map, and build() turns these into a JsonTransformDecoder. The collection wrappers start a fresh
 * builder whose target is a List, RemotePage or FilteredPage of the current element type. That
 * builder gets a wrapper spec name, and the element spec name travels to it through the context so
 * the wrapper's spec can refer to it.
 */
package me.pelvarex.client.remote.builder.transform;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pelvarex.client.api.ModelTransform;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.error.UtuiApiDataException;
import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.remote.data.FilteredPage;
import me.pelvarex.client.remote.data.RemotePage;
import me.pelvarex.client.remote.http.HttpResponseDecoder;

/**
 * Build a HttpResponseDecoder from BOs
 */
public class DecoderBuilder<T> {

    /**
     * Spec name; build() strips one leading slash, and the decoder loads
     * /META-INF/decoder/<name>.json from it, while null means the parsed JSON is converted with no
     * transform.
     */
    private String name;
    /**
     * Set only by type(); when present it takes precedence over typeReference and converter, both
     * in build() and in elementType().
     */
    private Class<T> type;
    private TypeReference<T> typeReference;
    private JsonTransformDecoder.JsonObjectConverter converter;
    /**
     * Held as a private HashMap copy, so later puts never reach the caller's map; the decoder
     * hands it to the Jolt chain as its context.
     */
    private Map<String, Object> context;


    /*===========================================
     *              Builder Factory
     *===========================================*/
    private DecoderBuilder() {
    }

    public static <T> DecoderBuilder<T> type(Class<T> type) {
        DecoderBuilder<T> builder = new DecoderBuilder<T>();
        builder.type = type;
        // The annotation value becomes the default spec name; a later name() call replaces it.
        ModelTransform modelTransform = type.getAnnotation(ModelTransform.class);
        if (modelTransform != null) {
            builder.name(modelTransform.value());
        }
        return builder;
    }

    public static <T> DecoderBuilder<T> reference(TypeReference<T> typeReference) {
        DecoderBuilder<T> builder = new DecoderBuilder<>();
        builder.typeReference = typeReference;
        return builder;
    }

    public static <T> DecoderBuilder<T> converter(JsonTransformDecoder.JsonObjectConverter converter) {
        DecoderBuilder<T> builder = new DecoderBuilder<>();
        // Used as is by build(), since neither type nor typeReference is set on this path.
        builder.converter = converter;
        return builder;
    }


    /*===========================================
     *              Shortcuts
     *===========================================*/
    public static HttpResponseDecoder<Void> asIgnored() {
        // The body is never parsed, so any response, even one that is not JSON, decodes to null.
        return new HttpResponseDecoder<Void>() {
            @Override
            public Void decode(String body) throws UtuiApiDataException {
                return null;
            }
        };
    }

    public static HttpResponseDecoder<String> asResourceString() {
        // The response is shaped by the resource/string spec and the result is then converted to a
        // String.
        return DecoderBuilder.type(String.class).name("/resource/string").build();
    }

    /*===========================================
     *             Customization
     *===========================================*/
    public DecoderBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public DecoderBuilder<T> context(Map<String, Object> context) {
        // A null map leaves the current context in place; otherwise the copy replaces it, dropping
        // entries added before.
        if (context != null) {
            this.context = new HashMap<>(context);
        }
        return this;
    }

    public DecoderBuilder<T> context(String key, Object value) {
        // The first entry goes through context(Map) so the immutable singleton map becomes a
        // mutable HashMap copy; the put below then writes the same pair a second time.
        if (context == null) {
            context(Collections.singletonMap(key, value));
        }
        context.put(key, value);
        return this;
    }

    /*===========================================
     *             Collection Wrapper
     *===========================================*/

    public DecoderBuilder<Page<T>> withPage() {
        // A wrapper needs either an element class or an element spec name to pass on.
        if (type == null && name == null) {
            throw new IllegalArgumentException("Require base build is type based, or name is null");
        }
        final Map<String, Object> originContext = context;

        // The TypeReference reports a hand-built ParameterizedType, because T is erased in the
        // anonymous subclass Jackson would otherwise inspect; the raw type RemotePage makes
        // Jackson build a RemotePage, which is a Page.
        DecoderBuilder<Page<T>> listBuilder = reference(new TypeReference<Page<T>>() {
            @Override
            public Type getType() {
                return theType;
            }

            private Type theType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    // Asked on every call, so it reflects this outer builder's fields at that
                    // moment rather than at withPage() time.
                    return new Type[]{elementType()};
                }

                @Override
                public Class<?> getRawType() {
                    return RemotePage.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }

                @Override
                public String toString() {
                    // For an element class Foo this gives the RemotePage class name followed by
                    // <Foo's full class name>.
                    return getRawType().getName() + "<" + (type != null ? type.getName() : elementType()) + ">";
                }
            };
        });
        listBuilder.name("/resource/page");
        listBuilder.context(originContext);
        // The element spec name, possibly null, reaches the page spec through the Jolt context
        // under this key.
        listBuilder.context("page.included", name);
        return listBuilder;
    }

    public DecoderBuilder<FilteredPage<T>> withFilteredPage() {
    	if (type == null && name == null) {
            throw new IllegalArgumentException("Require base build is type based, or name is null");
        }
        final Map<String, Object> originContext = context;

        // Same shape as withPage, but the raw type FilteredPage makes Jackson build the wrapper
        // holding filters, links and an inner RemotePage.
        DecoderBuilder<FilteredPage<T>> listBuilder = reference(new TypeReference<FilteredPage<T>>() {
            @Override
            public Type getType() {
                return theType;
            }

            private Type theType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[]{elementType()};
                }

                @Override
                public Class<?> getRawType() {
                    return FilteredPage.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }

                @Override
                public String toString() {
                    return getRawType().getName() + "<" + (type != null ? type.getName() : elementType()) + ">";
                }
            };
        });
        listBuilder.name("/resource/filteredPage");
        listBuilder.context(originContext);
        listBuilder.context("page.included", name);
        return listBuilder;
    }
    
    public DecoderBuilder<List<T>> withSimpleList() {
        // After build() strips the slash, this loads /META-INF/decoder/list.json, and
        // withResourceList loads resource/list.json.
        return withList("/list");
    }

    public DecoderBuilder<List<T>> withResourceList() {
        return withList("/resource/list");
    }

    @SuppressWarnings("serial")
	private DecoderBuilder<List<T>> withList(String listName) {
        if (type == null && name == null) {
            throw new IllegalArgumentException("Require base build is type based, or name is null");
        }
        final Map<String, Object> originContext = context;
        DecoderBuilder<List<T>> listBuilder = reference(new TypeReference<List<T>>() {
            @Override
            public Type getType() {
                return theType;
            }

            private Type theType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[]{elementType()};
                }

                @Override
                public Class<?> getRawType() {
                    // Raw type List, so Jackson fills a List whose elements are converted to
                    // elementType().
                    return List.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }

                @Override
                public String toString() {
                    return getRawType().getName() + "<" + (type != null ? type.getName() : elementType()) + ">";
                }
            };
        });
        listBuilder.name(listName);
        listBuilder.context(originContext);
        // Lists pass the element spec name under list.included, not page.included.
        listBuilder.context("list.included", name);
        return listBuilder;
    }

    /**
     * The element type of a collection wrapper, in build's order: the class, else the reference's
     * type, else the converter's target type.
     */
    private Type elementType() {
        // For example, withSimpleList() on type(Foo.class) targets List<Foo>, while a builder from
        // converter() uses that converter's target type.
        return type != null ? type : typeReference != null ? typeReference.getType() : converter.getTargetType();
    }

    public HttpResponseDecoder<T> build() {

        // Overwrites the converter field, so only a builder started with converter() keeps its own
        // converter.
        if (type != null) {
            converter = new JsonTransformDecoder.JsonObjectConverter() {
                @Override
                public Object convert(ObjectMapper om, Object jsonObject) {
                    return om.convertValue(jsonObject, type);
                }

                @Override
                public Class<?> getTargetType() {
                    return type;
                }
            };
        } else if (typeReference != null) {
            converter = new JsonTransformDecoder.JsonObjectConverter() {
                @Override
                public Object convert(ObjectMapper om, Object jsonObject) {
                    return om.convertValue(jsonObject, typeReference);
                }

                @Override
                public Type getTargetType() {
                    return typeReference.getType();
                }
            };
        }

        // Replaces the field itself, so the name stays in its stripped form after build().
        name = normalizeName(name);
        try {
            return new JsonTransformDecoder(name, context, converter);
        } catch (Exception e) {
            throw new UtuiApiException("Unable to create transform decoder", e);
        }
    }

    /**
     * Example: "/resource/page" becomes "resource/page"; a name without a leading slash, or null,
     * is returned unchanged.
     */
    private String normalizeName(String name) {
        return (name != null && name.startsWith("/")) ? name.substring(1) : name;
    }
}
