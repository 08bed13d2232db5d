package me.pelvarex.client.api.builder;

import java.util.List;

import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.DeleteResult;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.UserSummary;

/**
 * User api builder used in
 * {@link UtuiClientApi.userApi()}
 */
public interface UserApi {

    /**
     * Get user profile API
     *
     * @return User profile set
     */
    public People currentUser();

    /**
     * Get user summary API
     *
     * @return User summary for current user
     */
    public UserSummary currentUserSummary();

    /**
     * Update User Profile API
     *
     * @param profile  profile to update
     * @return         profile updated
     */
    public String updateProfile(People profile);

    /**
     * Create friend
     *
     * @param friend   friend to create
     * @return         friend created
     */
    public String createFriend(People friend);

    /**
     * Update friend (firstName, lastName)
     *
     * @param friend   friend to update
     * @return         friend updated
     */
    public String updateFriend(People friend);

    /**
     * Deletes the friend with this id and returns a DeleteResult describing the outcome.
     */
    public DeleteResult deleteFriend(String friendId);

    /**
     * friends
     *
     * @return        friends of current user
     */
    public PageableResource<People> friends();

    //#region     UserRegister done via API

    /**
     * login with username and password
     *
     * @param username        phone number
     * @param password        password
     * @param verifyCode      verification code
     */
    public void login(String username, String password, String verifyCode);

    public boolean logout();

    /**
     * Sends a verification code to the phone number; checkValidation then confirms it.
     */
    public String generateVerifyCode(String phoneNumber);

    public boolean checkValidation(String phoneNumber, String verifyCode);

    //#endregion

    //#region		auto-complete
    public List<Company> autoCompleteMyCompany(String val, int limit, MyCompanyType type);

    /**
     * Lists the user's companies of the given type, without autocomplete.
     */
    public List<Company> getMyCompanies(MyCompanyType type);

    /**
     * Create Company request (auto-complete).
     *
     * @return This request is approved by Admin and Company is auditing.
     */
    @Deprecated
    public boolean addCompanyRequest();

//#region provide by :me RestService

    @Deprecated
    public People getUserWithoutRestriction(String uid);

    /**
     * Deprecated; fetches a friend of the given user.
     */
    @Deprecated
    public People getUserFriendWithoutRestriction(String userId, String friendId);

//#endregion
}
