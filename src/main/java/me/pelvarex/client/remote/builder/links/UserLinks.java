/*
 * Declares user link shapes for the user component. These cover profiles, friends, company
 * affiliations and mobile authentication. Several methods share one mapping and differ only in
 * name or parameters, so callers pick the method that matches the request they intend to send.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("user")
public interface UserLinks {

    @LinkMapping("/users/{userId}")
    public UrlBuilder getUser(@LinkParameter(value = "userId", type = "path") String userId);

    /**
     * getFriend, deleteFriend and createResumeRequest share this two-placeholder mapping. Only the
     * method name distinguishes them.
     */
    @LinkMapping("/users/{userId}/friends/{friendId}")
    public UrlBuilder getFriend(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter(value = "friendId", type = "path") String friendId);

    @LinkMapping("/users/{userId}/friends/{friendId}")
    public UrlBuilder deleteFriend(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter(value = "friendId", type = "path") String friendId);

    /**
     * createFriend and updateFriend share the friends collection mapping, and getFriendsByUserId
     * reuses it with a page argument.
     */
    @LinkMapping("/users/{userId}/friends")
    public UrlBuilder createFriend(@LinkParameter(value = "userId", type = "path") String userId);

    @LinkMapping("/users/{userId}/friends")
    public UrlBuilder updateFriend(@LinkParameter(value = "userId", type = "path") String userId);

    @LinkMapping("/users/{userId}")
    public UrlBuilder updateProfile(@LinkParameter(value = "userId", type = "path") String userId);

    /**
     * myCompanyType is passed as a MyCompanyType value rather than a string.
     */
    @LinkMapping("/users/{userId}/myCompanys/info")
    public UrlBuilder getMyCompanyInfos(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter("myCompanyType") MyCompanyType myCompanyType);

    @LinkMapping("/users/{userId}/friends")
    public UrlBuilder getFriendsByUserId(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter("page") PageRequest page);

    /**
     * Argument order differs from placeholder order. keyword comes first here but fills the second
     * placeholder, so the annotation value, not the position, names the placeholder each argument
     * belongs to.
     */
    @LinkMapping("/users/{userId}/myCompanys/suggest/{keyword}")
    public UrlBuilder querySuggestMyCompany(@LinkParameter(value = "keyword", type = "path") String keyword, @LinkParameter("limit") int size, @LinkParameter(value = "userId", type = "path") String userId, @LinkParameter("myCompanyType") MyCompanyType myCompanyType);

    @LinkMapping("/users/{userId}/friends/{friendId}")
    public UrlBuilder createResumeRequest(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter(value = "friendId", type = "path") String friendId);

    /**
     * bindUser, generateValidation and checkValidation all map to /auth/mobile and differ by
     * parameters. The phone goes out under the name key.
     */
    @LinkMapping("/auth/mobile")
    public UrlBuilder bindUser();

    @LinkMapping("/auth/mobile")
    public UrlBuilder generateValidation(@LinkParameter("key") String phone);

    @LinkMapping("/auth/mobile")
    public UrlBuilder checkValidation(@LinkParameter("key") String phone, @LinkParameter("validation") String validation);

    @LinkMapping("/auth/mobile/logout/{userId}")
    public UrlBuilder unBindUser(@LinkParameter(value = "userId", type = "path") String userId);


    /**
     * Compare CompanyLinks.addCompanyRequest, which sends userId as a named parameter to /request
     * instead of as a path segment.
     */
    @LinkMapping("/users/{userId}/myCompanys/request")
    public UrlBuilder addCompanyRequest(@LinkParameter(value = "userId", type = "path") String userId);
}
