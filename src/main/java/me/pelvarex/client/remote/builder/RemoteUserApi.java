/*
 * Implements the user API over HTTP. login posts the mobile number, verification code and device
 * token and stores the returned user id and token in the API config; logout posts to the unbind
 * URL and clears that token. Many other calls build a URL for the current user from lazily loaded
 * UserLinks and decode the response. Friend results get their first resume attached through the
 * resume API, one extra request per person. currentUserSummary copies the current user's fields
 * and loosely typed attributes into a UserSummary.
 */
package me.pelvarex.client.remote.builder;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import me.pelvarex.client.api.builder.ResumeApi;
import me.pelvarex.client.api.builder.UserApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Auth;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.DeleteResult;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Resume;
import me.pelvarex.client.api.model.UserSummary;
import me.pelvarex.client.api.security.UtuiUserToken;
import me.pelvarex.client.remote.builder.links.UserLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.data.AbstractPageableResource;
import me.pelvarex.client.remote.http.HttpResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteUserApi extends RemoteApiSupport implements UserApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteUserApi.class);

    private UserLinks links;

    @Override
    public PageableResource<People> friends() {
        return new AbstractPageableResource<People>() {
            @Override
            protected Page<People> httpGetPage(String pageableLink) {
                // Each page of friends is decoded, and every friend with resume ids gets the first
                // resume attached before the page is returned.
                Page<People> peoples = getHttpProvider()
                        .processor()
                        .httpGet(pageableLink, DecoderBuilder.type(People.class).withPage().build())
                        .get();
                for (People p : peoples) {
                    setResume(p);
                }
                return peoples;
            }

            @Override
            protected String createPageableLink(PageRequest page) {
                return getLinks().getFriendsByUserId(getUserId(), page).toString();
            }
        };
    }

    private List<Resume> getResumesByIds(String[] resumeIds) {
        return resumeIds.length > 0 ? api(ResumeApi.class).getResumesByIds(resumeIds) : null;
    }

    /**
     * Only the first resume id is used; with null or empty ids the person's resume is left as it
     * was decoded.
     */
    private void setResume(People p) {
        String[] ids = p.getResumeId();
        if (ids != null && ids.length > 0) {
            p.setResume(api(ResumeApi.class).getResume(ids[0]));
        }
    }

    @Override
    public People getUserWithoutRestriction(String userId) {
        // Fetches any user by id, not only the current one; currentUser builds on this with the
        // current user id.
        return getHttpProvider().processor()
                .httpGet(getLinks().getUser(userId).toString(),
                        DecoderBuilder.type(People.class).name("/api/user").build())
                .get();
    }

    @Override
    public People getUserFriendWithoutRestriction(String userId, String friendId) {
        People people = getHttpProvider()
                .processor()
                .httpGet(getLinks().getFriend(userId, friendId).toString(), DecoderBuilder.type(People.class).build())
                .get();
        // A null friend is returned as is, without a resume lookup.
        if (people != null) {
            setResume(people);
        }
        return people;
    }

    @Override
    public List<Company> getMyCompanies(MyCompanyType myCompanyType) {
        String url = getLinks().getMyCompanyInfos(getUserId(), myCompanyType).toString();
        HttpResult<List<Company>> result = getHttpProvider()
                .processor()
                .httpGet(url, DecoderBuilder.type(Company.class).withResourceList().build());
        return result.get();
    }

    @Override
    public boolean addCompanyRequest() {
        String url = getLinks().addCompanyRequest(getUserId()).toString();
        // The current user id goes both to the link builder and into the body as a plain string,
        // encoded with the "simple" String encoder.
        HttpResult<Boolean> result = getHttpProvider()
                .processor()
                .httpPost(url, getUserId(), EncoderBuilder.type(String.class).name("simple").build(),
                        DecoderBuilder.type(Boolean.class).build());
        return result.get();
    }

    @Override
    public List<Company> autoCompleteMyCompany(String keyword, int limit, MyCompanyType myCompanyType) {
        String url = getLinks().querySuggestMyCompany(keyword, limit, getUserId(), myCompanyType).toString();
        HttpResult<List<Company>> result = getHttpProvider()
                .processor()
                .httpGet(url, DecoderBuilder.type(Company.class).withResourceList().build());
        return result.get();
    }

    @Override
    public People currentUser() {
        return api(this).getUserWithoutRestriction(getUserId());
    }

    @Override
    public UserSummary currentUserSummary() {
        People currentUser = api(this).currentUser();
        UserSummary summary = new UserSummary();
        summary.setAvatar(currentUser.getAvatar());
        // Balance defaults to zero when the attribute is missing. Otherwise its string form is
        // parsed, so a Double 12.5 gives BigDecimal 12.5, and a non-numeric string throws
        // NumberFormatException.
        summary.setBalance(new BigDecimal(currentUser.getAttribute("balance") == null ? "0" : String.valueOf(currentUser
                .getAttribute("balance"))));
        summary.setContact(currentUser.getContact());
        summary.setEmail(currentUser.getEmail());
        summary.setName(currentUser.getName());
        summary.setRealName(currentUser.getRealName());
        // publishedJobs and recmdees must be present and numeric. A missing one makes the
        // intValue() call throw NullPointerException. Any Number type such as Long or Double is
        // accepted, and a Double is truncated to an int.
        summary.setPublishedJobs(((Number) currentUser.getAttribute("publishedJobs")).intValue());
        summary.setRecmdees(((Number) currentUser.getAttribute("recmdees")).intValue());
        // These attributes may arrive as epoch milliseconds or as Date objects; toDate handles
        // both.
        summary.setLastPublishedDate(toDate(currentUser.getAttribute("lastPublishedDate")));
        summary.setLastRecmdDate(toDate(currentUser.getAttribute("lastRecmdDate")));
        summary.setCompanyId(currentUser.getCompanyId());
        summary.setCompanyName(currentUser.getCompany());
        return summary;
    }

    @Override
    public String generateVerifyCode(String mobile) {
        String url = getLinks().generateValidation(mobile).toString();
        HttpResult<Auth> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Auth.class).build());
        // Returns only the validation field of the decoded Auth response.
        return result.get().getValidation();
    }

    @Override
    public boolean checkValidation(String mobile, String validation) {
        String url = getLinks().checkValidation(mobile, validation).toString();
        HttpResult<Boolean> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Boolean.class).build());
        return result.get();
    }

    @Override
    public boolean logout() {
        // The unbind request posts an empty Auth body, and the returned Boolean is handed back
        // after the token is cleared.
        String url = getLinks().unBindUser(getUserId()).toString();
        HttpResult<Boolean> result = getHttpProvider().processor()
                .httpPost(url, new Auth(), EncoderBuilder.type(Auth.class).build(), DecoderBuilder.type(Boolean.class).build());
        Boolean loggedOut = result.get();
        // The token that login stored is dropped with the session.
        getApiConfig().setUserToken(null);
        return loggedOut;
    }

    @Override
    public void login(String mobile, String verifyCode, String deviceToken) {
        String url = getLinks().bindUser().toString();
        Auth auth = new Auth();
        auth.setKey(mobile);
        auth.setValidation(verifyCode);
        // The login type is fixed to MOBILE, with the mobile number as key and the verification
        // code as validation.
        auth.setType("MOBILE");
        auth.setDeviceToken(deviceToken);
        HttpResult<Auth> result = getHttpProvider().processor()
                .httpPost(url, auth, EncoderBuilder.type(Auth.class).build(),
                        DecoderBuilder.type(Auth.class).build());
        Auth authResult = result.get();
        String userId = authResult.getUserId();
        String token = authResult.getToken();
        // The user id and token from the response replace whatever token the API config held
        // before.
        UtuiUserToken newUserToken = new UtuiUserToken(userId, token);
        getApiConfig().setUserToken(newUserToken);
        LOGGER.info("Login set local user token for user {}", userId);
        LOGGER.info("Login get agentId {}" , getApiConfig().getAgentId());
        // Runs only after the token is stored, so this getApiInfo(true) call happens with the new
        // user token in place.
        api().getApiInfo(true);
    }

    /**
     * Numbers are read as milliseconds since the epoch. A null passes through as null, and any
     * type other than Number or Date throws ClassCastException.
     */
    private Date toDate(Object dateObj) {
        return dateObj instanceof Number ? new Date(((Number) dateObj).longValue()) : (Date) dateObj;
    }

    @Override
    public String createFriend(People data) {
        String url = getLinks().createFriend(getUserId()).toString();
        HttpResult<String> result = getHttpProvider().processor()
                .httpPost(url, data, EncoderBuilder.type(People.class).build(), DecoderBuilder.asResourceString());
        return result.get();
    }

    @Override
    public String updateFriend(People friend) {
        String url = getLinks().updateFriend(getUserId()).toString();
        // Uses PUT with the friend in the body and only the current user id passed to the link
        // builder.
        HttpResult<String> result = getHttpProvider().processor()
                .httpPut(url, friend, EncoderBuilder.type(People.class).build(), DecoderBuilder.asResourceString());
        return result.get();
    }

    @Override
    public String updateProfile(People people) {
        String url = getLinks().updateProfile(getUserId()).toString();
        // The response is ignored, and the current user id is returned instead, whatever the
        // server sent.
        HttpResult<Void> result = getHttpProvider().processor()
                .httpPut(url, people, EncoderBuilder.type(People.class).name("api/user").build(), DecoderBuilder.asIgnored());
        result.get();
        return getUserId();
    }

    @Override
    public DeleteResult deleteFriend(String friendId) {
        // Both ids are passed to the link builder for a DELETE, and the decoded DeleteResult is
        // returned.
        String url = getLinks().deleteFriend(getUserId(), friendId).toString();
        HttpResult<DeleteResult> result = getHttpProvider().processor()
                .httpDelete(url, DecoderBuilder.type(DeleteResult.class).build());
        return result.get();
    }

    /**
     * Built on first use from getApiInfo() and cached for the life of this instance.
     */
    private UserLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), UserLinks.class);
        }
        return links;
    }
}
