package me.pelvarex.client.remote;

import android.content.Context;

import java.util.Properties;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.UtuiClientApiFactory;
import me.pelvarex.client.api.error.UtuiApiErrorHandler;
import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.security.UtuiUserToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Runs the client library against the stand-in server: one server per test class, clients made by
 * UtuiClientApiFactory from a config shaped like the app's AndroidClientConfig.
 */
public abstract class StubServerCalls {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A device: its id and the user token the client keeps for it. */
    protected static Device device(String deviceId) {
        return new Device(deviceId);
    }

    /** A new client for the device, as DataService makes it. The last one made serves the library's inner calls. */
    protected static UtuiClientApi client(Device device) {
        return UtuiClientApiFactory.getClient(device, null);
    }

    protected static void login(UtuiClientApi api, String mobile) {
        api.userApi().generateVerifyCode(mobile);
        api.userApi().login(mobile, server.lastSmsCode(mobile), "channel-1");
    }

    /** Deposits and pays the amount. */
    protected static void fund(UtuiClientApi api, int amount) {
        Deposit deposit = new Deposit();
        deposit.setAmount(amount);
        deposit.setId(api.accountApi().deposit(deposit));
        server.payDeposit(deposit.getId());
    }

    /** Publishes a job of 北京云帆科技 as CreateJobFragment builds it. */
    protected static String publish(UtuiClientApi api, String title, String locationCode, int reward) {
        Job job = new Job();
        job.setCompanyId("c1001");
        job.setCompanyName("北京云帆科技有限公司");
        job.setLocationCode(locationCode);
        job.setTitle(title);
        job.setAddress("科技园1号");
        job.setIndustryCode("101");
        job.setIndustryName("软件开发");
        job.setDescription("负责移动应用开发");
        job.setWorkingExperienceCode("3");
        job.setSalaryMin(200000);
        job.setSalaryMax(300000);
        job.setReward(reward);
        job.setJobStatus(Job.Status.DRAFT);
        return api.jobApi().createJob(job);
    }

    protected static final class Device implements ClientApiConfig {
        private final String deviceId;
        private final Properties properties = new Properties();
        private UtuiUserToken token;

        Device(String deviceId) {
            this.deviceId = deviceId;
            properties.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/api");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public String getClientType() {
            return "remote";
        }

        @Override
        public String getReleaseVersion() {
            return "4";
        }

        @Override
        public String getAgentId() {
            return "Android";
        }

        @Override
        public String getAgentVersion() {
            return "35 (15)";
        }

        @Override
        public Context getApplicationContext() {
            return null;
        }

        @Override
        public UtuiUserToken getUserToken() {
            return token;
        }

        @Override
        public void setUserToken(UtuiUserToken userToken) {
            token = userToken;
        }

        @Override
        public Properties getApiProperties() {
            return properties;
        }

        @Override
        public UtuiApiErrorHandler getApiErrorHandler() {
            return null;
        }
    }
}
