/*
 * Turns an interface into URL factories through a dynamic proxy: each annotated method call builds
 * a URL from a base address, its LinkMapping path and its LinkParameter arguments. Create wraps
 * the interface and invoke routes each call. BuildUrl fills the path placeholders first, appends
 * the finished path, then adds query parameters to a fresh UrlBuilder. It returns that builder or
 * its string form, depending on the method's return type.
 */
package me.pelvarex.client.remote.link;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pelvarex.client.api.data.PageRequest;

public class LinksBuilder implements InvocationHandler {

    private final Class<?> linksComponent;

    private final String apiBaseUrl;

    private LinksBuilder(Class<?> linksComponent, String apiBaseUrl) {
        this.linksComponent = linksComponent;
        this.apiBaseUrl = apiBaseUrl;
    }

    public static <T> T create(Class<T> linksComponent, String apiBaseUrl) {
        return linksComponent.cast(Proxy.newProxyInstance(LinksBuilder.class.getClassLoader(), new Class[]{linksComponent}, new LinksBuilder(linksComponent, apiBaseUrl)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        // Methods not declared on the interface itself, such as those from Object, or returning
        // neither UrlBuilder nor String, are run on this handler, with the underlying cause of any
        // failure rethrown.
        if (method.getDeclaringClass() != linksComponent || (method.getReturnType() != UrlBuilder.class && method.getReturnType() != String.class)) {
            try {
                result = method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } else if (method.isAnnotationPresent(LinkMapping.class)) {
            result = buildUrl(method, args);
        } else {
            // A URL-returning interface method without LinkMapping is rejected at call time, not
            // when the proxy is created.
            throw new AbstractMethodError("Require " + LinkMapping.class.getName() + " annotation on method " + method);
        }
        return result;
    }

    private Object buildUrl(Method method, Object[] args) {
        LinkMapping linkMapping = method.getAnnotation(LinkMapping.class);
        UrlBuilder builder = UrlBuilder.fromUrl(apiBaseUrl);
        String linkPath = linkMapping.value();
        Class<?>[] parameterTypes = method.getParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        int i;
        // The first pass only substitutes path parameters, so the path is complete before slash
        // appends it; every parameter must carry LinkParameter or the call fails here.
        for (i = 0; i < parameterTypes.length; i++) {
            Class<?> paramType = parameterTypes[i];
            Annotation[] annotations = parameterAnnotations[i];
            LinkParameter lp = null;
            for (Annotation an : annotations) {
                if (an.annotationType() == LinkParameter.class) {
                    lp = (LinkParameter) an;
                    break;
                }
            }
            if (lp == null) {
                throw new IllegalArgumentException("No " + LinkParameter.class + " annotation found on parameter index " + i + " for method " + method);
            }

            switch (lp.type()) {
                case "path":
                    // The value is percent-encoded, so "a/b" becomes "a%2Fb" and stays within one
                    // segment.
                    linkPath = replacePathPart(linkPath, "{" + lp.value() + "}", UrlBuilder.encode(resolveArgument(paramType, args[i], lp)));
                    break;
            }
        }
        builder.slash(linkPath);

        for (i = 0; i < parameterTypes.length; i++) {
            Class<?> paramType = parameterTypes[i];
            Annotation[] annotations = parameterAnnotations[i];
            LinkParameter lp = null;
            for (Annotation an : annotations) {
                if (an.annotationType() == LinkParameter.class) {
                    lp = (LinkParameter) an;
                    break;
                }
            }
            if (lp == null) {
                throw new IllegalArgumentException("No Link Parameter annotation found for parameter at index " + i
                        + " for method " + method);
            }
            String type = lp.type();
            String value = lp.value();
            switch (type) {
                case "query":
                    // A PageRequest adds pageNumber and pageSize only when set, whatever its
                    // required flag.
                    if (paramType == PageRequest.class) {
                        builder.pageOptional((PageRequest) args[i]);
                    } else {
                        Object arg = resolveArgument(paramType, args[i], lp);
                        // Required parameters throw on null; optional ones are skipped when null.
                        if (lp.required()) {
                            builder.query(value, arg);
                        } else {
                            builder.queryOptional(value, arg);
                        }
                    }
                    break;
                case "path":
                    // Already applied to the path above
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported link parameter type: " + type);
            }
        }
        return method.getReturnType() != UrlBuilder.class ? builder.toString() : builder;
    }

    private Object resolveArgument(Class<?> type, Object value, LinkParameter linkParameter) {
        return value;
    }

    /**
     * Replaces only segments that equal the placeholder exactly: "users/{id}/posts" with "{id}"
     * and 42 gives "users/42/posts", while "{id}.json" is left alone. Unreplaced segments and
     * slashes are copied by the next appendReplacement or by appendTail.
     */
    private String replacePathPart(String path, String part, Object value) {
        Pattern p = Pattern.compile("([^/]+)");
        Matcher matcher = p.matcher(path);
        StringBuffer builder = new StringBuffer();
        while (matcher.find()) {
            if (matcher.group().equals(part)) {
                matcher.appendReplacement(builder, String.valueOf(value));
            }
        }
        matcher.appendTail(builder);
        return builder.toString();
    }
}
