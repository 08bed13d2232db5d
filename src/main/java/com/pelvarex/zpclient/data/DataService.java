package com.pelvarex.zpclient.data;

import com.pelvarex.zpclient.ApplicationContextFactory;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.util.List;

import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.UtuiClientApiFactory;
import me.pelvarex.client.api.builder.search.FeedBuilder;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.AppVersion;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.DeleteResult;
import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.RecmdSum;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;
import me.pelvarex.client.api.model.Transaction;
import me.pelvarex.client.api.model.UserSummary;
import me.pelvarex.client.api.model.Withdraw;
import me.pelvarex.client.api.model.WorkExperience;
import me.pelvarex.client.api.security.UtuiUserToken;

/**
 * 数据服务
 */
public class DataService {

    private static volatile UtuiApiInfo apiInfo;
    private static volatile UtuiClientApi clientApi;


    /**
     * Builds the shared client lazily from the application context. Because the method is
     * synchronized on the class, only one client is ever created.
     */
    private synchronized static UtuiClientApi getClientApi() {
        if (clientApi == null) {
            synchronized (DataService.class) {
                clientApi = UtuiClientApiFactory.getClient(new AndroidClientConfig(ApplicationContextFactory.getApplicationContext()), null);
            }
        }
        return clientApi;
    }


    /**
     * Always asks the client again and replaces the cached apiInfo with the result.
     */
    public static UtuiApiInfo getApiInfo() {
        apiInfo = getClientApi().getApiInfo();
        return apiInfo;
    }

    /**
     * Reuses the cached apiInfo when it is present and only fetches it when it is null.
     */
    public static AppVersion getAppVersion() {
        if (apiInfo == null) {
            apiInfo = getApiInfo();
        }
        return apiInfo.getAppVersion();
    }

	/*
     * JobAPI
	 */

    /**
     * 获取首页列表内容
     *
     * @param locationCode 地区代码
     * @return 第一页内容
     */
    public static Page<Job> getHomeJobFirstPage(String locationCode) {
        return getHomeJobPage(locationCode, 0);
    }

    /**
     * 获取首页列表内容
     *
     * @param locationCode 地区代码
     * @param pageNo       页码号码
     * @return 内容
     */
    public static Page<Job> getHomeJobPage(String locationCode, int pageNo) {

        // Logged-in users read the personal feed and everyone else reads the public feed.
        // Next-page loading below makes the same choice, so both calls come from one source.
        FeedBuilder feedBuilder;
        if (hasLoggedIn()) {
            feedBuilder = getClientApi().searchApi().userFeed();
        } else {
            feedBuilder = getClientApi().searchApi().feed();
        }

        // pageNo is zero-based; getHomeJobFirstPage passes 0.
        return feedBuilder.location(locationCode).getPage(pageNo);
    }

    private static boolean hasLoggedIn() {
        UtuiUserToken token = SharedPreferencesUtil.getUserToken(ApplicationContextFactory.getApplicationContext());
        return token != null && token.getUserToken() != null;
    }

    /**
     * 获取首页更多列表内容
     *
     * @param previousPage 上一页内容
     * @return 下一页内容
     */
    public static Page<Job> getHomeJobMorePage(Page<Job> previousPage) {

        FeedBuilder feedBuilder;
        if (hasLoggedIn()) {
            feedBuilder = getClientApi().searchApi().userFeed();
        } else {
            feedBuilder = getClientApi().searchApi().feed();
        }

        // The next page is derived from previousPage, so it must be a page returned by the same
        // kind of feed.
        return feedBuilder.getNextPage(previousPage);
    }

    /**
     * 获取职位详情
     *
     * @param jobId 职位ID
     * @return 职位详情
     */
    public static Job getJobDetail(String jobId) {
        return getClientApi().jobApi().getJob(jobId);
    }

    /**
     * @param page 页面数据
     * @return 页面对应的地区
     */
    public static Location getLocationFromPage(Page<Job> page) {
        // Always uses the public feed builder to resolve the location, whatever the login state.
        return getClientApi().searchApi().feed().getLocationFromPage(page);
    }


    /**
     * 创建换人的职位
     *
     * @param jobPost 职位
     * @return 新内容
     */
    public static String createJob(Job jobPost) {
        return getClientApi().jobApi().createJob(jobPost);
    }


	/*
     * CompanyAPI
	 */

    /**
     * 获取公司详情
     *
     * @param companyId 公司ID
     * @return 详情
     */
    public static Company getCompanyDetail(String companyId) {
        return getClientApi().companyApi().company(companyId);
    }

    /**
     * 获取公司列表, 根据关键字
     *
     * @param prefix 关键字前缀
     * @param limit  得到的数据个数
     * @return 公司列表
     */
    public static List<Company> autoCompleteCompany(String prefix, int limit) {
        return getClientApi().companyApi().autoCompleteCompany(prefix, limit);
    }

    /**
     * 获取公司发布职位<br>
     * 首次获取
     *
     * @param companyId 公司ID
     * @return 第一页内容
     */
    public static Page<Job> getCompanyPublishedJobs(String companyId) {
        // Builds a new listing for the company on every call and returns page 0.
        return getClientApi().jobApi().listCompanyPublishedJobs(companyId).getPage(0);
    }

    /**
     * 获取下一页
     *
     * @param companyId    公司ID
     * @param previousPage 上一页
     * @return 下一页
     */
    public static Page<Job> getCompanyPublishedJobsMore(String companyId, Page<Job> previousPage) {
        return getClientApi().jobApi().listCompanyPublishedJobs(companyId).getNextPage(previousPage);
    }

    /*
     * UserAPI
	 */

    /**
     * 添加好友
     *
     * @param friend 朋友
     * @return 新ID
     */
    public static String createFriend(People friend) {
        return getClientApi().userApi().createFriend(friend);
    }

    /**
     * 更新朋友
     *
     * @param friend 朋友
     * @return 新ID
     */
    public static String updateFriend(People friend) {
        return getClientApi().userApi().updateFriend(friend);
    }

    /**
     * 删除朋友
     *
     * @param id ID
     * @return 返回
     */
    public static DeleteResult deleteFriend(String id) {
        return getClientApi().userApi().deleteFriend(id);
    }

    public static String updateProfile(People info) {
        return getClientApi().userApi().updateProfile(info);
    }

    /**
     * 获取朋友列表<br>
     * 第一页数据
     *
     * @return 朋友列表页
     */
    public static Page<People> getFriendList() {
        return getClientApi().userApi().friends().getPage(0);
    }

    /**
     * 获取下一页朋友列表
     *
     * @param previous 上一页
     * @return 下一页数据
     */
    public static Page<People> getMoreFriends(Page<People> previous) {
        return getClientApi().userApi().friends().getNextPage(previous);
    }

    /**
     * 刷新朋友列表
     *
     * @param pageSize 页面Size
     * @return 刷新后的第1页
     */
    public static Page<People> refreshFriends(int pageSize) {
        // Reloads from page 0 with the given size so the first page replaces what is currently
        // shown.
        return getClientApi().userApi().friends().pageSize(pageSize).getPage(0);
    }

    /**
     * 首次获取推荐列表
     *
     * @param jobId 职位Id
     * @return 第一页
     */
    public static Page<Recommend> getJobRecommend(String jobId) {
        return getClientApi().recmdApi().listRecmds(jobId).getPage(0);
    }

    /**
     * 获取更多
     *
     * @param jobId        职位Id
     * @param previousPage 上一页
     * @return 下一页
     */
    public static Page<Recommend> getMoreJobRecommends(String jobId, Page<Recommend> previousPage) {
        return getClientApi().recmdApi().listRecmds(jobId).getNextPage(previousPage);
    }

    /**
     * 刷新已经加载的列表
     *
     * @param jobId        职位Id
     * @param previousPage 上一页
     * @return 聚合的第一页
     */
    public static Page<Recommend> refreshJobRecommends(String jobId, Page<Recommend> previousPage) {
        // Counts every item already shown so that one request can reload them all. For example,
        // page number 2 (zero-based) with page size 10 holding 4 items gives 2*10+4 = 24.
        int pageSize = previousPage.getNumber() * previousPage.getPageSize() + previousPage.getSize();
        return getClientApi().recmdApi().listRecmds(jobId).pageSize(pageSize).getPage(0);
    }

    /**
     * 使用非常大的pageSize来加载所有的内容,不提供分页功能
     *
     * @param jobId 职位Id
     * @return 获取Job的所有的推荐记录
     */
    public static Page<Recommend> getAllJobRecommends(String jobId) {
        // A page size of Integer.MAX_VALUE asks for every record in a single page, with no paging.
        return getClientApi().recmdApi().listRecmds(jobId).pageSize(Integer.MAX_VALUE).getPage(0);
    }

    /**
     * 接受求职者推荐
     *
     * @param recommend 用户
     * @param comment   接受消息
     */
    public static void acceptRecommend(Recommend recommend, String comment) {
        getClientApi().recmdApi().acceptRecmd(recommend, comment);
    }

    /**
     * MasterDataAPI
     *
     * @return 行业列表
     */
    public static List<Industry> getIndustryList() {
        return getClientApi().masterDataApi().industryAndFunction();
    }

    /**
     * 拒绝求职者推荐
     *
     * @param recommend 用户
     * @param comment   拒绝消息
     */
    public static void rejectRecommend(Recommend recommend, String comment) {
        getClientApi().recmdApi().rejectRecmd(recommend, comment);
    }

    /**
     * 发布职位的区域列表城市列表
     * @return 区域列表
     */
    public static List<Location> getLocationsForJob() {
        return getClientApi().masterDataApi().locationsForJob();
    }

    public static List<Location> getLocationsForResident() {
        return getClientApi().masterDataApi().locationsForResident();
    }

    public static List<WorkExperience> getWorkExperienceList() {
        return getClientApi().masterDataApi().workExperiences();
    }

    /**
     * 获取热门城市
     * @return 热门城市
     */
    public static List<Location> getHotCityList() {
        return getClientApi().masterDataApi().hotLocations();
    }

    /**
     * 获取发布职位的有效城市列表
     * @return 城市列表
     */
    public static List<Location> getCitysForJob() {
        return getClientApi().masterDataApi().locationsCityForJob();
    }

    /**
     * 获取当前用户摘要
     * @return 摘要
     */
    public static UserSummary getUserSummary() {
        return getClientApi().userApi().currentUserSummary();
    }

    /**
     *
     * @return 当前用户信息
     */
    public static People currentUser() {
        return getClientApi().userApi().currentUser();
    }

    /**
     * 我发布的Job
     * @return 我发布的Job
     */
    public static Page<Job> getMyPublishedJobs() {
        return getClientApi().jobApi().listMyPublishedJobs().getPage(0);
    }

    /**
     * 根据JobId列表获取推荐数
     * @param jobIds JobId列表
     * @return 推荐数
     */
    public static List<RecmdSum> getRecommendCount(String[] jobIds) {
        return getClientApi().recmdApi().listRecmdCount(jobIds);
    }

    /**
     * 刷新Job
     * @param page Job页
     * @return 刷新到的Page
     */
    public static Page<Job> refreshMyPublishedJobs(Page<Job> page) {
        // Same count as refreshJobRecommends: page 1 with page size 20 and 20 items reloads 40.
        int pageSize = page.getNumber() * page.getPageSize() + page.getSize();
        return getClientApi().jobApi().listMyPublishedJobs().pageSize(pageSize).getPage(0);
    }

    /**
     * 获取更多的我的Job列表
     * @param page 上一页的Job
     * @return 下一页的Job
     */
    public static Page<Job> getMoreMyPublishedJobs(Page<Job> page) {
        return getClientApi().jobApi().listMyPublishedJobs().getNextPage(page);
    }

    /**
     * MediaServcie
     * @param resource 资源
     * @param is 文件流
     * @param fileName 文件名
     * @return 新的公共资源
     */
    public static Resource uploadResource(Resource resource, InputStream is, String fileName) {
        return getClientApi().resourceApi().uploadResource(resource, is, fileName);
    }

    /**
     * 根据定位获取服务区域
     * @param geoCode 定位
     * @return 服务地区代码
     */
    public static Location getLocationByGeoCodeForJob(String geoCode) {
        return getClientApi().masterDataApi().locationByGeoCodeForJob(geoCode);
    }


    /**
     * 发送验证码
     * @param phoneNumber 手机号
     */
    public static void generateVerifyCode(String phoneNumber) {
        getClientApi().userApi().generateVerifyCode(phoneNumber);
    }

    /**
     * 登录调用
     * @param mobile 手机号
     * @param code 验证码
     * @param channelId 设备令牌
     */
    public static void login(String mobile, String code, String channelId) {
        getClientApi().userApi().login(mobile, code, channelId);
    }

    public static void logout() {
        getClientApi().userApi().logout();
    }

    /**
     * 获取账户的流水记录
     * @param page 第几页，从0开始
     * @return 数据
     */
    public static Page<Transaction> getAccountTransactions(int page) {
        // page is zero-based.
        return getClientApi().accountApi().transactions().getPage(page);
    }

    public static void cancelJob(String jobId) {
        getClientApi().jobApi().cancelJob(jobId);
    }

    /**
     * 热搜列表根据地区筛选
     * @param locationCode 地址代码
     * @param limit 限制数量
     * @return 热搜
     */
    public static List<String> getHotSearchList(String locationCode, int limit) {
        return getClientApi().searchApi().hotSearch(locationCode, limit);
    }

    public static FilterableResource<Job> search(String locationCode, String keyword) {
        return getClientApi().searchApi().searchWithFilter(locationCode, keyword);
    }

    /**
     * 求人聘才的推荐列表
     * @return 第1页
     */
    public static Page<Recommend> getRecommendList() {
        return getClientApi().recmdApi().listMyRecmds().getPage(0);
    }

    /**
     * 获取更多
     * @param page 之前的页
     * @return 之后的页
     */
    public static Page<Recommend> getMoreRecommendList(Page<Recommend> page) {
        return getClientApi().recmdApi().listMyRecmds().getNextPage(page);
    }

    /**
     * 刷新
     * @param page 之前的页
     * @return 刷新后第1页
     */
    public static Page<Recommend> refreshRecommendList(Page<Recommend> page) {
        // Same count as refreshJobRecommends: page 0 with page size 10 and 7 items reloads 7.
        int pageSize = page.getNumber() * page.getPageSize() + page.getSize();
        return getClientApi().recmdApi().listMyRecmds().pageSize(pageSize).getPage(0);
    }

    /**
     * 提现
     * @param withdraw 账户信息
     * @return 账户信息
     */
    public static Withdraw withdraw(Withdraw withdraw) {
        return getClientApi().accountApi().withdraw(withdraw);
    }

    /**
     * 保存求人者推荐
     * @param recommend 求人者推荐
     */
    public static String createRecommend(Recommend recommend) {
        return getClientApi().recmdApi().createRecmd(recommend);
    }

    /**
     * 验证短信验证码接口
     * @param mobileNumber 手机号
     * @param verifyCode 验证码
     */
    public static boolean checkVerifyCode(String mobileNumber, String verifyCode) {
        return getClientApi().userApi().checkValidation(mobileNumber, verifyCode);
    }

    /**
     * 充值
     * @param deposit Deposit对象
     */
    public static String deposit(Deposit deposit) {
        return getClientApi().accountApi().deposit(deposit);
    }

    /**
     * 生成支付参数
     * @param deposit 充值对象
     * @return 支付参数
     */
    public static String generatePayInfo(Deposit deposit) {
        return getClientApi().accountApi().generatePayInfo(deposit);
    }

    /**
     * 获取单个Job的推荐列表
     * @param jobId jobId
     * @return 页
     */
    public static Page<Recommend> getUserJobRecommend(String jobId) {
        // Returns every recommendation for the job as a single page.
        return getClientApi().recmdApi().listRecmds(jobId).pageSize(Integer.MAX_VALUE).getPage(0);
    }

    /**
     * 简历API
     */

    /**
     * 创建应聘简历
     * @param resume 简历
     */
    public static String createResume(Resume resume) {
        return getClientApi().resumeApi().createResume(resume);
    }

    /**
     * 添加对应的简历资源
     * @param resumeId 简历id
     * @param resource 资源
     * @return 本地简历
     */
    public static Resume addResumeResource(String resumeId, Resource resource) {
        if (resource != null) {
            // Sets the resource owner to the user ID from the current API info before it is added.
            // A null resource is passed through unchanged.
            resource.setUserId(getClientApi().getApiInfo().getAuth().getUserId());
        }
        return getClientApi().resumeApi().addResourceInResume(resumeId, resource);
    }

    /**
     * 上传简历正文
     * @param resumeId 简历id
     * @param is InputStream
     * @param fileName 文件名
     * @return 本地简历
     */
    public static Resume uploadResume(String resumeId, InputStream is, String fileName) {
        return getClientApi().resumeApi().uploadResourceContent(resumeId, is, fileName);
    }

    /**
     * 发送简历消息，请求上传简历
     * @param resumeId 简历Id
     */
    public static void uploadResumeByEmail(String resumeId, String resumeForName) {
        getClientApi().resumeApi().emailRequestResume(resumeId, resumeForName);
    }

    /**
     * 发送简历消息，更新简历
     * @param resumeId 简历Id
     */
    public static void updateResumeByEmail(String resumeId) {
        getClientApi().resumeApi().emailSendResume(resumeId);
    }

    /**
     * 邮件下载简历
     * @param resumeId 简历id
     */
    public static void downloadResumeToByEmail(String resumeId, String resumeForName) {
        getClientApi().resumeApi().emailForwardResume(resumeId, resumeForName);
    }

    /**
     * 获取h5的url
     * @return url根目录
     */
    public static String getWebUrl() {
        return getClientApi().getApiInfo().getWebUriAttribute();
    }

    /**
     * 获取公司列表
     * @param keyword 关键词
     * @param limit 限制数量
     * @return 公司列表
     */
    public static List<Company> getCompanyListForJob(String keyword, int limit) {
        // Limits results to the current user's own companies of the JOB type. By contrast,
        // getCompanyListForProfile searches all companies.
        return getClientApi().userApi().autoCompleteMyCompany(keyword, limit, MyCompanyType.JOB);
    }

    public static List<Company> getCompanyListForProfile(String keyword, int limit) {
        return getClientApi().companyApi().autoCompleteCompany(keyword, limit);
    }

    /**
     * 新增企业提示<br>
     *     向管理人员发提示消息
     */
    public static boolean addCompanyRequest() {
        return getClientApi().companyApi().addCompanyRequest();
    }

    /**
     * 申请加入企业
     */
    public static boolean authCompanyRequest() {
        return getClientApi().companyApi().authCompanyRequest();
    }
}
