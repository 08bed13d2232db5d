/*
 * Implements the account API over HTTP: each call builds its URL from AccountLinks, sends a GET or
 * POST through the inherited HTTP processor, and decodes the reply into model objects. The links
 * object is created once from the inherited API info and reused afterwards, so setApiInfo must run
 * before the first call. User-scoped calls read the user id from the configured token at the
 * moment the URL is built.
 */
package me.pelvarex.client.remote.builder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import me.pelvarex.client.api.builder.AccountApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.data.PageRequest;
import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Transaction;
import me.pelvarex.client.api.model.Withdraw;
import me.pelvarex.client.remote.builder.links.AccountLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.data.AbstractPageableResource;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteAccountApi extends RemoteApiSupport implements AccountApi {

    /**
     * Resolved lazily in getLinks and never refreshed, so a later setApiInfo does not change it.
     */
    private AccountLinks links;

    private AccountLinks getLinks() {
        if(links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), AccountLinks.class);
        }
        return links;
    }


    /**
     * Returns a lazy pager: AbstractPageableResource calls createPageableLink for each page
     * request and httpGetPage to fetch and decode that page, and the user id is read again each
     * time a link is made.
     */
    @Override
    public PageableResource<Transaction> transactions() {
        return new AbstractPageableResource<Transaction>() {

            @Override
            protected Page<Transaction> httpGetPage(String pageableLink) {
                return getHttpProvider().processor().httpGet(pageableLink, DecoderBuilder.type(Transaction.class).withPage().build()).get();
            }

            @Override
            protected String createPageableLink(PageRequest pageRequest) {
                return getLinks().getTransactionsByUserId(getUserId(), pageRequest).toString();
            }
        };
    }

    /**
     * Posts the deposit and returns the id of the Deposit decoded from the reply, not the id of
     * the argument.
     */
    @Override
    public String deposit(Deposit data) {
        String url = getLinks().deposit(getUserId()).toString();

        HttpResult<Deposit> result = getHttpProvider().processor().httpPost(url, data,
                EncoderBuilder.type(Deposit.class).build(),
                DecoderBuilder.type(Deposit.class).build());

        return result.get().getId();
    }

    /**
     * Needs a Deposit that already carries an id, since only that id goes into the link. The reply
     * body is URL-decoded as UTF-8, so for example a%3Db becomes a=b.
     */
    @Override
    public String generatePayInfo(Deposit data) {
        String url = getLinks().generatePayInfo(data.getId()).toString();

        HttpResult<String> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.asResourceString());
        try {
            return URLDecoder.decode(result.get(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("UTF-8 decode should supported", e);
        }
    }

    /**
     * Unlike deposit, returns the whole Withdraw object decoded from the reply.
     */
    @Override
    public Withdraw withdraw(Withdraw data) {
        String url = getLinks().withdraw(getUserId()).toString();
        HttpResult<Withdraw> result = getHttpProvider().processor().httpPost(url, data,
                EncoderBuilder.type(Withdraw.class).build(),
                DecoderBuilder.type(Withdraw.class).build());
        return result.get();
    }
}
