/*
 * Declares the URL shapes for the account API component. Each method pairs a mapping with named
 * parameters, and UtuiLinks builds an instance from this interface against the endpoint whose api
 * name matches account.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("account")
public interface AccountLinks {

    @LinkMapping("/{userId}/withdraw")
    public UrlBuilder withdraw(@LinkParameter(value = "userId", type = "path") String userId);

    /**
     * Unlike withdraw, userId here is not path-typed, because this mapping has no placeholder for
     * it.
     */
    @LinkMapping("/deposit/init")
    public UrlBuilder deposit(@LinkParameter("userId") String userId);

    @LinkMapping("/deposit")
    public UrlBuilder generatePayInfo(@LinkParameter("depositId") String depositId);

    @LinkMapping("/user/{userId}/transaction")
    public UrlBuilder getTransactionsByUserId(@LinkParameter(value = "userId", type = "path") String userId, @LinkParameter("page") PageRequest page);
}
