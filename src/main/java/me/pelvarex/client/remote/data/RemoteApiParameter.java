/*
 * Pairs each client attribute's short query parameter name with its HTTP header name, so one value
 * can be sent either way. The seven constants are the only instances, since the constructor is
 * private. Header and Param repeat the same strings as compile-time constants, which can stand
 * where Java requires a constant expression, such as annotation values or switch labels.
 */
package me.pelvarex.client.remote.data;

public class RemoteApiParameter {

    /**
     * Example: UserId is sent as query parameter u or as header X-Utui-Api-UserId.
     */
    public static final RemoteApiParameter UserId = new RemoteApiParameter("u", "X-Utui-Api-UserId");
    public static final RemoteApiParameter AgentId = new RemoteApiParameter("a", "X-Utui-Api-AgentId");
    public static final RemoteApiParameter AgentVersion = new RemoteApiParameter("v", "X-Utui-Api-AgentVersion");
    public static final RemoteApiParameter ReleaseVersion = new RemoteApiParameter("r", "X-Utui-Api-ReleaseVersion");
    public static final RemoteApiParameter DeviceId = new RemoteApiParameter("d", "X-Utui-Api-DeviceId");
    public static final RemoteApiParameter Token = new RemoteApiParameter("UTOKEN", "X-Utui-Api-Token");
    public static final RemoteApiParameter Session = new RemoteApiParameter("USESSION", "X-Utui-Api-Session");

    private final String parameterName;
    private final String headerName;

    private RemoteApiParameter(String parameterName, String headerName) {
        this.parameterName = parameterName;
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getParameterName() {
        return parameterName;
    }


    public static class Header {
        /**
         * Every header name below starts with this prefix.
         */
        public static final String HeaderPrefix = "X-Utui-Api-";

        public static final String ApiUserId = "X-Utui-Api-UserId";
        public static final String ApiAgentId = "X-Utui-Api-AgentId";
        public static final String ApiAgentVersion = "X-Utui-Api-AgentVersion";
        public static final String ApiDeviceId = "X-Utui-Api-DeviceId";
        public static final String ApiReleaseVersion = "X-Utui-Api-ReleaseVersion";
        public static final String ApiToken = "X-Utui-Api-Token";
        public static final String ApiSession = "X-Utui-Api-Session";
    }

    public static class Param {
        /**
         * Values match the parameter names of the constants above, for example Token is UTOKEN in
         * both.
         */
        public static final String UserId = "u";
        public static final String AgentId = "a";
        public static final String AgentVersion = "v";
        public static final String ReleaseVersion = "r";
        public static final String DeviceId = "d";
        public static final String Token = "UTOKEN";
        public static final String Session = "USESSION";
    }
}
